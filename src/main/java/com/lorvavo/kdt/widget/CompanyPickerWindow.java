/*
 * Shows a bottom popup with two linked wheels: courier company types on the left, sorted once at
 * construction, and on the right the companies DataManager returns for the selected type's company
 * code. Picking a type rebuilds the right wheel through updateCompanies, which also resets the
 * selection to that type's first company. A scrolling flag holds the rebuild back until a drag on
 * the type wheel ends. The type and company fields hold the current choice, which getType and
 * getCompany read after show has displayed the window.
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
import com.lorvavo.kdt.courier.CourierCompany;
import com.lorvavo.kdt.courier.DataManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CompanyPickerWindow extends PopupWindow {
    private WheelView typeView;
    private WheelView companyView;
    /**
     * True between the type wheel's scroll start and finish, so the row changes passed during a
     * drag do not refetch companies for each row.
     */
    private boolean scrolling = false;
    private boolean isOkClicked;
    private CourierCompany type;
    private CourierCompany company;
    private List<CourierCompany> typeList;
    private List<CourierCompany> companyList;
    private View decorView;

    public CompanyPickerWindow(View decorView) {
        super(decorView.getContext());
        this.decorView = decorView;
        typeList = DataManager.getInstance().getCourierCompanyType();
        // Sorting happens before the adapter is built from typeList, so wheel positions match the
        // indices that updateCompanies reads from the list.
        Collections.sort(typeList, new SortTypeVO());
        Context context = decorView.getContext();

        View content = LayoutInflater.from(context).inflate(R.layout.province_picker, null);
        typeView = (WheelView) content.findViewById(R.id.province);
        typeView.setVisibleItems(8);

        companyView = (WheelView) content.findViewById(R.id.city);
        companyView.setVisibleItems(8);

        ArrayWheelAdapter<CourierCompany> adapter = new ArrayWheelAdapter<CourierCompany>(context, typeList.toArray(new CourierCompany[]{}));
        adapter.setTextSize(18);
        typeView.setViewAdapter(adapter);

        typeView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateCompanies(companyView, newValue);
                }

            }
        });
        typeView.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // Refreshes once from the row the wheel settled on, which covers the changes
                // skipped while scrolling was true.
                updateCompanies(companyView, typeView.getCurrentItem());
            }
        });
        typeView.setCurrentItem(0);
        // Fills the company wheel and the type and company fields for the first type before any
        // user input, so typeList must not be empty.
        updateCompanies(companyView, 0);

        companyView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue indexes companyList, which updateCompanies replaces together with the
                // adapter.
                company = companyList.get(newValue);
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
        super.dismiss();
        isOkClicked = false;
    }

    public boolean isOkClicked() {
        return isOkClicked;
    }

    /**
     * 更新快递公司列表
     */
    private void updateCompanies(WheelView wheel, int id) {
        // id is a position in typeList, and the company list fetched for it must hold at least one
        // entry, because get(0) below throws otherwise.
        type = typeList.get(id);
        List<CourierCompany> companyList = DataManager.getInstance().getCourierCompany(type.getCompanyCode());
        ArrayWheelAdapter<CourierCompany> adapter = new ArrayWheelAdapter<CourierCompany>(wheel.getContext(), companyList.toArray(new CourierCompany[companyList.size()]));
        adapter.setTextSize(18);
        wheel.setViewAdapter(adapter);
        wheel.requestLayout();
        // The field is set before setCurrentItem, so a change event from the company wheel indexes
        // the new type's list and not the previous one.
        this.companyList = companyList;
        wheel.setCurrentItem(0);
        company = companyList.get(0);

    }


    public CourierCompany getType() {
        return type;
    }

    public CourierCompany getCompany() {
        return company;
    }

    public void show() {
        showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
    }

    public interface OnProvinceSelectedListener {
        public void onProvinceSelectedListener(String provinceName, int provinceId,
                                               String cityName, int id);
    }


    /**
     * Orders types by company code, but an entry whose code is the fixed literal is compared as if
     * its code were "0". With codes "B", "A" and the literal, the literal sorts first because "0"
     * is less than "A" and "B", which gives literal, A, B.
     */
    class SortTypeVO implements Comparator<CourierCompany> {
        public int compare(CourierCompany o1, CourierCompany o2) {
            if ("常用快递".equals(o1.getCompanyCode())) {
                return "0".compareTo(o2.getCompanyCode());
            } else if ("常用快递".equals(o2.getCompanyCode())) {
                return o1.getCompanyCode().compareTo("0");
            }
            return o1.getCompanyCode().compareTo(o2.getCompanyCode());
        }
    }

}
