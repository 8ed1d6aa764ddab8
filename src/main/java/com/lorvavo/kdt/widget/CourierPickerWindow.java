/*
 * Shows a bottom popup with two linked wheels. The company wheel lists the given companies, and
 * the courier wheel lists the couriers stored in courierData under the selected company's id.
 * updateCouriers rebuilds the courier wheel and resets company and courier whenever the company
 * changes, and a scrolling flag defers this until a drag ends. The courier wheel's listener looks
 * the list up again by company id and picks courier by position. getCompany and getCourier return
 * the current pair.
 */
package com.lorvavo.kdt.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ln.R;
import com.lorvavo.kdt.courier.CourierNameAndComment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Two-wheel picker: companies on the left, and on the right the couriers that courierData maps to the
 * selected company's id.
 */
public class CourierPickerWindow extends PopupWindow {
	private WheelView companyView;
	private WheelView courierView;
	private ArrayList<CourierNameAndComment> companyData;
	private Map<String,ArrayList<CourierNameAndComment>> courierData;
	/**
	 * Set while the company wheel is dragged, so onChanged skips the courier rebuild for each row
	 * and onScrollingFinished does it once.
	 */
	private boolean scrolling = false;
	private boolean isOkClicked;
	private CourierNameAndComment company;
	private CourierNameAndComment courier;
	private View decorView;

	public CourierPickerWindow(View decorView,
                               ArrayList<CourierNameAndComment> companyData,Map<String,ArrayList<CourierNameAndComment>> courierData) {
		super(decorView.getContext());
		this.decorView = decorView;
		this.companyData = companyData;
		Context context = decorView.getContext();
		View content = LayoutInflater.from(context).inflate(
				R.layout.province_picker, null);

		companyView = (WheelView) content.findViewById(R.id.province);
		this.courierData = courierData;
		companyView.setVisibleItems(8);

		courierView = (WheelView) content.findViewById(R.id.city);
		courierView.setVisibleItems(8);
		
		
		ArrayWheelAdapter<CourierNameAndComment> adapter = new ArrayWheelAdapter<CourierNameAndComment>(context, 
				companyData.toArray(new CourierNameAndComment[] {}));
		adapter.setTextSize(18);
		companyView.setViewAdapter(adapter);

		companyView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCouriers(courierView, newValue);
				}
				
			}
		});
		companyView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCouriers(courierView, companyView.getCurrentItem());
			}
		});
		companyView.setCurrentItem(0);
		// courierData must contain an entry for the first company's id, or updateCouriers fails on a
		// null list.
		updateCouriers(courierView, 0);

		courierView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Guards against a null company, an empty id or a missing or empty courier list;
				// in any of these cases courier keeps its previous value.
				if(company != null && !TextUtils.isEmpty(company.getId())) {
					ArrayList<CourierNameAndComment> temps = courierData.get(company.getId());
					if(temps != null && temps.size() > 0) {
						// newValue indexes the list that updateCouriers gave the adapter for this
						// company, because both read the same map entry.
						courier = temps.get(newValue);
					}
				}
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

	private void updateCouriers(WheelView wheel, int id) {
		// id is a position in companyData. A null entry there sets company to null and returns
		// early, leaving the courier wheel and courier unchanged.
		company = companyData.get(id);
		if(company == null) {
			return;
		}
		// Concatenating an empty string turns the id into the String key the map uses. The list
		// found must exist and be non-empty, because toArray and get(0) below need it.
		List<CourierNameAndComment> couriers = courierData.get(company.getId()+"");
		ArrayWheelAdapter<CourierNameAndComment> adapter = new ArrayWheelAdapter<CourierNameAndComment>(
				wheel.getContext(), couriers.toArray(new CourierNameAndComment[couriers.size()]));
		adapter.setTextSize(18);
		wheel.setViewAdapter(adapter);
		wheel.requestLayout();
		// Resetting to the first row keeps courier matched to what the new adapter shows.
		wheel.setCurrentItem(0);
		courier = couriers.get(0);
	}

	public CourierNameAndComment getCompany() {
		return company;
	}
	
	public CourierNameAndComment getCourier() {
		return courier;
	}

	public void show() {
		showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
	}

	public interface OnProvinceSelectedListener {
		public void onProvinceSelectedListener(String provinceName, int provinceId,
				 String cityName, int id);
	}

}
