/*
 * Shows a bottom popup with three cascading wheels for province, city and area/county, all filled
 * from DataManager. updateCity loads the cities of the selected province and centres the city
 * wheel. updateArea loads the areas of the selected city, centres that wheel and sets area. Change
 * listeners call these only when their wheel is not being dragged, and scroll-finish listeners
 * call them once when it settles. The province, city and area fields are filled during init, so
 * the getters and toDisplayString work before the user touches a wheel.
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
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 省,市,区/县选择器
 */
public class ProvinceAreaPickerWindow extends PopupWindow {
	private WheelView provinceView;
	private WheelView cityView;
	private WheelView areaView;
	private List<City> provinceData;
	private List<City> cityData;
	private List<City> areaData;
	/**
	 * scrolling and cityScroll are set while the province and city wheels are dragged, which holds
	 * back reloads for each row until the drag finishes.
	 */
	private boolean scrolling = false;
	private boolean cityScroll;
	private boolean isOkClicked;
	private City province;
	private City city;
	private City area;
	private View decorView;
	private String orderType;

	public ProvinceAreaPickerWindow(View view) {
		super(view.getContext());
		init(view);
	}

	public ProvinceAreaPickerWindow(View view,String orderType) {
		super(view.getContext());
		this.orderType = orderType;
		init(view);
	}

	public void init(View view) {
		this.decorView = view;
		// With order type "U", the province wheel offers only the one province looked up by a
		// fixed code. Any other value, including null from the one-argument constructor, lists the
		// provinces DataManager returns.
		if("U".equals(orderType)){
			provinceData = new ArrayList<City>();
			province = DataManager.getInstance().getProvince("110000");
			provinceData.add(province);
		}else{
			provinceData = DataManager.getInstance().getProvince();
		}
		Context context = view.getContext();
		View content = LayoutInflater.from(context).inflate(
				R.layout.province_area_picker, null);

		provinceView = (WheelView) content.findViewById(R.id.province);
		provinceView.setVisibleItems(8);

		cityView = (WheelView) content.findViewById(R.id.city);
		cityView.setVisibleItems(8);

		areaView = (WheelView) content.findViewById(R.id.area);
		areaView.setVisibleItems(8);
		
		ArrayWheelAdapter<City> adapter = new ArrayWheelAdapter<City>(
				context, provinceData.toArray(new City[] {}));
		adapter.setTextSize(18);
		provinceView.setViewAdapter(adapter);
		// Runs before the listeners are attached, so the province at the wheel's starting
		// position, its middle city and that city's middle area are loaded directly.
		updateCity();
		updateArea();
		provinceView.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCity();
				}
			}
		});
		provinceView.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCity();
				// updateArea must follow updateCity because it reads cityData and the city wheel
				// position that updateCity has just reset.
				updateArea();
			}
		});
		provinceView.setCurrentItem(0);

		cityView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!cityScroll) {
					updateArea();
				}
			}
		});
		cityView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				cityScroll = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				cityScroll = false;
				updateArea();
			}
		});

		areaView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes areaData, which updateArea replaces together with the area
				// adapter.
				area = areaData.get(newValue);
			}
		});
		areaView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		LogUtil.e("w:" + view.getWidth() + "h:" + view.getHeight());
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
		setFocusable(true);
		// -1 selects the platform's default popup animation.
		setAnimationStyle(-1);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isOkClicked = false;
	}

	public City getProvince() {
		return province;
	}

	public City getCity() {
		return city;
	}

	public City getArea() {
		return area;
	}

	public boolean isOkClicked() {
		return isOkClicked;
	}

	public void show() {
		showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
	}

	private void updateCity() {
		province = provinceData.get(provinceView.getCurrentItem());
		cityData = DataManager.getInstance().getCityByPid(province.id);
		ArrayWheelAdapter<City> adapter = new ArrayWheelAdapter<City>(
				decorView.getContext(), cityData.toArray(new City[cityData.size()]));
		adapter.setTextSize(18);
		cityView.setViewAdapter(adapter);
		// Selects the middle city: 5 cities give index 2, 4 give index 2 and 1 gives index 0.
		// cityData must be non-empty for the get in updateArea to succeed.
		cityView.setCurrentItem(cityData.size() / 2);
		cityView.requestLayout();
	}

	private void updateArea() {
		// Reads the city wheel's current position, so after a province change it must run after
		// updateCity or it would index the previous province's cities.
		city = cityData.get(cityView.getCurrentItem());
		areaData = DataManager.getInstance().getAreaByCid(city.id);
		ArrayWheelAdapter<City> adapter = new ArrayWheelAdapter<City>(
				decorView.getContext(), areaData.toArray(new City[areaData.size()]));
		adapter.setTextSize(18);
		areaView.setViewAdapter(adapter);
		areaView.setCurrentItem(areaData.size() / 2);
		areaView.requestLayout();
		// area is set from the same middle index, so the field matches the row shown without
		// waiting for a change event; areaData must be non-empty.
		area = areaData.get(areaData.size() / 2);
	}

	/**
	 * Joins the three names with slashes, so names a, b and c give a/b/c. It relies on init having
	 * filled all three fields.
	 */
	public String toDisplayString() {
		StringBuilder sb = new StringBuilder();
		sb.append(province.name);
		sb.append("/");
		sb.append(city.name);
		sb.append("/");
		sb.append(area.name);
		return sb.toString();
	}

}
