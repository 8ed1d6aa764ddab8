/*
 * Shows a bottom popup with a single wheel listing the given strings, starting at the first one.
 * The OK button sets a confirmation flag and closes the popup, and getSelectItem maps the wheel's
 * current position back to the caller's list.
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

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SelectPickerWindow extends PopupWindow {
    private WheelView selectView;
    private List<String> typeList = new ArrayList<String>();
    private boolean isOkClicked;
    private View decorView;

    public SelectPickerWindow(View parent, List<String> list) {
        super(parent.getContext());
        // The caller's list is kept, not copied, and getSelectItem indexes it by wheel position,
        // so it must keep the order and size it had here.
        typeList = list;
        this.decorView = parent;
        Context context = parent.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_picker, null);
        selectView = (WheelView)contentView.findViewById(R.id.select_picker);
        selectView.setVisibleItems(8);

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context,
                typeList.toArray(new String[0]));
        adapter.setTextSize(18);
        selectView.setViewAdapter(adapter);

        selectView.setCurrentItem(0);

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isOkClicked = true;
                dismiss();
            }
        });

        setOutsideTouchable(true);
        setContentView(contentView);
    }

    /**
     * Reads the wheel position on each call, so it returns the highlighted item whether or not OK
     * was pressed. An empty list makes this throw.
     */
    public String getSelectItem() {
        return typeList.get(selectView.getCurrentItem());
    }

    /**
     * The flag is cleared after super.dismiss() returns, so only code that runs during it can see
     * an OK click.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        isOkClicked = false;
    }

    public boolean isOkClicked() {
        return isOkClicked;
    }

    public void show() {
        showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
    }

}
