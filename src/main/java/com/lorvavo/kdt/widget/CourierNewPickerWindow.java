/*
 * Shows a bottom popup with one wheel listing the given courier entries, using the two-wheel
 * layout with its second wheel hidden. The constructor preselects the first entry. Each wheel
 * change then sets the chosen entry by indexing companyData with the new position, so the list
 * order must match the adapter built from it. getCourier reads the choice after show has displayed
 * the window.
 */
package com.lorvavo.kdt.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ln.R;
import com.lorvavo.kdt.courier.CourierNameAndComment;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CourierNewPickerWindow extends PopupWindow {
    private WheelView companyView;
    /**
     * Kept by reference, and the change listener indexes this same list, while the adapter was
     * given an array made from it at construction.
     */
    private ArrayList<CourierNameAndComment> companyData;
    private boolean scrolling = false;
    private CourierNameAndComment company;
    private boolean isOkClicked;
    private View decorView;

    public CourierNewPickerWindow(View decorView, ArrayList<CourierNameAndComment> companyData) {
        super(decorView.getContext());
        this.decorView = decorView;
        this.companyData = companyData;
        // companyData must not be empty, because get(0) throws on an empty list. The first entry
        // is preselected so getCourier() has a value before the user scrolls.
        company = companyData.get(0);
        Context context = decorView.getContext();
        View content = LayoutInflater.from(context).inflate(R.layout.province_picker, null);

        companyView = (WheelView) content.findViewById(R.id.province);
        companyView.setVisibleItems(8);

        WheelView courierView = (WheelView) content.findViewById(R.id.city);
        // The layout's second wheel is hidden because this picker has only one level.
        courierView.setVisibility(View.GONE);

        ArrayWheelAdapter<CourierNameAndComment> adapter = new ArrayWheelAdapter<CourierNameAndComment>(context, companyData.toArray(new CourierNameAndComment[]{}));
        adapter.setTextSize(18);
        companyView.setViewAdapter(adapter);
        companyView.setCurrentItem(0);

        companyView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Runs on every position change, including rows passed during a fling, so company
                // follows each row and ends on the one the wheel settles on.
                company = companyData.get(newValue);
            }
        });

        companyView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
            }
        });

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        View okBtn = content.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isOkClicked = true;
                dismiss();
            }
        });

        setOutsideTouchable(true);
        setContentView(content);
    }

    @Override
    public void dismiss() {
        // Clears the confirmation flag after closing, whether the popup was closed by OK, by an
        // outside touch or by the caller.
        super.dismiss();
        isOkClicked = false;
    }

    public boolean isOkClicked() {
        return isOkClicked;
    }


    public CourierNameAndComment getCourier() {
        return company;
    }

    public void show() {
        showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
    }

}
