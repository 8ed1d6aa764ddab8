/*
 * Shows a bottom popup with two linked wheels, provinces on the left and the chosen province's
 * cities on the right, both filled from DataManager. Turning the province wheel reloads the city
 * wheel through updateCities, and the city wheel's change listener tracks the chosen city, so
 * getProvince and getCity hold the current choice. The OK button marks the choice as confirmed and
 * closes the popup. The caller opens it with show and reads the selection afterwards.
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

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ProvincePickerWindow extends PopupWindow{
    
    /**
     * True while the province wheel is being dragged or flung. Change events are ignored then, so
     * the city list is loaded once when scrolling ends rather than for every province passed.
     */
    private boolean scrolling = false;
    private WheelView provinceView;
    private WheelView cityView;
    private City province;
    private City city;
    private List<City> provinceData;
    private List<City> cityData;
    /**
     * Set by the OK button and cleared again at the end of dismiss.
     */
    private boolean isOkClicked;
    private View decorView;
  
    public interface OnProvinceSelectedListener {
        /**
            * Called when a province and a city are selected
        */
        void onProvinceSelectedListener(String pvcName, int pvcId, String cityName, int cityId);
    }
    
	public ProvincePickerWindow(View parent){
		super(parent.getContext());
		this.decorView = parent;
		provinceData = DataManager.getInstance().getProvince();
		Context context =parent.getContext();
		View contentView = LayoutInflater.from(context).inflate(R.layout.province_picker, null);
		provinceView = (WheelView)contentView.findViewById(R.id.province);
		provinceView.setVisibleItems(8);
		cityView = (WheelView)contentView.findViewById(R.id.city);
		cityView.setVisibleItems(8);
		
		ArrayWheelAdapter<City> pvcAdapter = new ArrayWheelAdapter<City>(context, provinceData.toArray(new City[0]));
        pvcAdapter.setTextSize(18);
		provinceView.setViewAdapter(pvcAdapter);
		
		provinceView.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!scrolling) {
                    updateCities(cityView, newValue);
                }
			}
		});
		
		provinceView.addScrollingListener(new OnWheelScrollListener() {
			
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(cityView, provinceView.getCurrentItem());
			}
		});
		
		provinceView.setCurrentItem(0);
		// Loads the first province's cities before the city listener is added, so cityData is
		// filled before that listener can read it.
		updateCities(cityView, 0);
        cityView.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue indexes the current cityData, which updateCities replaces whenever the
				// province changes.
				city = cityData.get(newValue);
			}
		});
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		contentView.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				isOkClicked = true;
				dismiss();
			}
		});
		
		setOutsideTouchable(true);
		setContentView(contentView);
	}
	
    /**
     * super.dismiss() runs first, so isOkClicked() reads true only while it is running after an OK
     * click. Afterwards the flag is false again, whether OK or an outside touch closed the popup.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        isOkClicked = false;
    }
	
	public boolean isOkClicked() {
        return isOkClicked;
    }
	
	/**
	 * Looks up the province at wheel index newValue and fetches its cities by province id. It then
	 * installs a fresh adapter and resets both the wheel and the city field to the first city. The
	 * parameter city is the wheel and shadows the field, hence this.city below. A province with no
	 * cities makes get(0) throw IndexOutOfBoundsException.
	 */
	private void updateCities(WheelView city, int newValue) {
		province = provinceData.get(newValue);
		cityData = DataManager.getInstance().getCityByPid(province.id);
		ArrayWheelAdapter<City> cityAdapter = new ArrayWheelAdapter<City>(city.getContext(), cityData.toArray(new City[cityData.size()]));
		cityAdapter.setTextSize(18);
		city.setViewAdapter(cityAdapter);
		city.requestLayout();
		city.setCurrentItem(0);
		this.city = cityData.get(0);
	}
	public City getProvince(){
		return province;
	}
	
	public City getCity(){
	    return city;
	}
	public void show(){
		showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
	}
}
