/*
 * Runs the courier pickup-order screen. It fills the contact and phone fields from values saved at
 * the last order, and fills the city and address fields from a Baidu location fix. getNearByList
 * registers a one-shot location listener; when a fix arrives it writes the address and stores lon
 * and lat, and when asked it also sends a FIND_BY_MAP request. That result returns to
 * onRequestResult, which builds a CourierNewPickerWindow listing nearby couriers. The order button
 * validates the fields, saves contact and phone, and sends TAKE_ONE_KEY_ORDER with the courier
 * held by newWindow and the stored coordinates; that outcome also arrives in onRequestResult.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.CourierNameAndComment;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.widget.CourierNewPickerWindow;
import com.lorvavo.kdt.widget.CourierPickerWindow;
import com.lorvavo.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FKDFragment extends IFragment implements  RequestManager.OnGetDataResult, View.OnClickListener{

	private Button btnOneTime;
	private TextView searchBrand;

	private CourierPickerWindow window;
	private Toast toast;
	/**
	 * Preferences file named after LoginActivity's simple name; it holds the last contact and
	 * phone under the keys lastContacts and lastPhone.
	 */
	private SharedPreferences sp;
	
	/**
	 * Picker built from the latest FIND_BY_MAP result. onClick reads the chosen courier from it,
	 * so no order is sent until a search has succeeded and a courier with a non-empty id is
	 * selected.
	 */
	private CourierNewPickerWindow newWindow;
	private EditText contacts;
	private EditText telephone;
	private EditText takeToPlace;
	private EditText takeToPlaceDetail;
	
	private TextView textViewGotoUpdate;
	private TextView tvRefresh;
	
	private XDLocationUtils locationUtils;
	private BDLocationListener locationListener;
	
	/**
	 * Coordinates of the last fix, sent with the order. They stay 0.0 until the first fix arrives.
	 */
	private double lon;
	private double lat;
	
	public FKDFragment(ViewGroup content) {
		super(content, R.layout.fragment_fkd);
		sp = context().getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	@Override
	protected void fillIn(ViewGroup content) {
		locationUtils  = XDLocationUtils.getInstance(context());
		
		contacts = (EditText) id(R.id.edittext_contacts);
		telephone = (EditText) id(R.id.edittext_telephone);
		takeToPlace = (EditText) id(R.id.edittext_taketo_place);
		takeToPlaceDetail = (EditText) id(R.id.edittext_taketo_place_detail);
		searchBrand = (TextView) id(R.id.edittext_search_brand);
		btnOneTime = (Button) id(R.id.button_one_time);
		textViewGotoUpdate = (TextView) id(R.id.textview_goto_upload);
		textViewGotoUpdate.setOnClickListener(this);
		
		tvRefresh = (TextView) id(R.id.tv_refresh);
		tvRefresh.setOnClickListener(this);
		
		btnOneTime.setOnClickListener(this);
		// Restores what onClick saved at the last order; each field is empty when nothing has been
		// saved.
		contacts.setText(sp.getString("lastContacts", ""));
		telephone.setText(sp.getString("lastPhone", ""));
		
		// Tapping the brand field is the only path that asks the server for nearby couriers;
		// onResume and the refresh link only refill the address.
		searchBrand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNearByList(true);
			}
		});
	}
	
	@Override
	public void onResume() {
		getNearByList(false);
	}
	
	@Override
	public void onPause() {
		// A fix still pending is not waited for; onResume asks for a new one.
		if(locationListener != null) {
			locationUtils.unRegisterLocationListener(locationListener);
			locationUtils.stop();
		}
	}
	
	@Override
	public void onStop() {
	}
	
	/**
	 * Each call registers a new listener and starts location. needSendToServer decides whether the
	 * fix is also sent as a FIND_BY_MAP search, with an empty third parameter.
	 */
	private void getNearByList(final boolean needSendToServer) {
		locationUtils.registerLocationListener(locationListener = new BDLocationListener() {
			// 接收位置信息
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Unregisters and stops on the first fix, so each call fills the fields once
				// rather than on every later update.
				locationUtils.unRegisterLocationListener(this);
				locationUtils.stop();
				takeToPlace.setText(location.getCity());
				String address = location.getAddrStr();
				// Removes the city from the address because the city already sits in takeToPlace.
				// For example, city "Xcity" and address "Xcity Lake Rd 1" give " Lake Rd 1".
				// replace drops every occurrence of the city, not only a leading one. When either
				// value is empty, the address is kept unchanged.
				if(!TextUtils.isEmpty(location.getAddrStr()) && !TextUtils.isEmpty(location.getCity()) && location.getAddrStr().contains(location.getCity())) {
					address = location.getAddrStr().replace(location.getCity(), "");
				}
				takeToPlaceDetail.setText(address);
				lon = location.getLongitude();
				lat = location.getLatitude();
				if(needSendToServer) {
					DataManager.getInstance().requestForResult(RequestToken.FIND_BY_MAP, FKDFragment.this, RequestToken.FIND_BY_MAP.makeRequestParam(location.getLongitude(), location.getLatitude(), ""));
				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
				// POI callbacks are only logged; they change no field.
				LogUtil.i("location ------" + location.getAddrStr());
			}
		});
		locationUtils.start();
	}
	
	@Override
	public void onDestroy() {
		if(window != null) {
			window = null;
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		// Both search tokens are handled the same way, though this screen itself only sends
		// FIND_BY_MAP.
		if(RequestToken.FIND_BY_MAP.equals(requestToken) || RequestToken.FIND_BY_MAP_Y.equals(requestToken)) {
			// Here RESULT_OK is the success code. On success, data is a List of Courier, and an empty or
			// null list shows a hint instead of the picker.
			if(resultCode == Activity.RESULT_OK) {
				List lists = (List) data;
				if(lists == null ||lists.size() <= 0) {
					showToast("请先通过[叫快递]主动联系快递员");
					return ;
				}
				ArrayList<CourierNameAndComment> names = new ArrayList<CourierNameAndComment>();
				for(int i=0; i<lists.size();i++) {
					Courier c = (Courier) lists.get(i);
					String aveStar = changeCourierAveStar(c);
					// Builds the label "company - name(stars)". For example, company "A", name "B"
					// and star 3 give "A - B(三星)". onClick later splits this label back into
					// company and courier name.
					CourierNameAndComment name = new CourierNameAndComment(c.getId(), c.getCompanyName() + " - " + c.getName() + "(" + aveStar + ")", c.getPhone());
					names.add(name);
				}
				// The picker is built again for every result, so it lists the couriers of the
				// latest search. Only an OK-confirmed dismiss with a selected courier updates
				// searchBrand.
				newWindow = new CourierNewPickerWindow(content(), names);
				newWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						if(newWindow.isOkClicked()) {
							CourierNameAndComment courier = newWindow.getCourier();
							if(courier != null) {
								searchBrand.setText(courier.getName());
							}
						}
					}
				});
				newWindow.show();
			} else {
				showToast(data.toString());
			}
		}
		if(RequestToken.TAKE_ONE_KEY_ORDER.equals(requestToken)) {
			// On success, data is the order time as a Long. Zero shows no toast. On failure, data is
			// the message.
			if(resultCode != Activity.RESULT_OK) {
				showToast(String.valueOf(data));
				return;
			}
			Long orderTime = (Long) data;
			if(!orderTime.equals(0L)) {
				showToast("下单成功，请等待快递员电话");
			}
		}
	}
	
	/**
	 * Maps an average star value of 1 to 5 to its word. Any other value, such as 0 or 6, falls
	 * back to the five-star text set first.
	 */
	private String changeCourierAveStar(Courier c) {
		String aveStar = "五星";
		switch(c.getAveStar()) {
			case 1:
				aveStar = "一星";
				break;
			case 2:
				aveStar = "二星";
				break;
			case 3:
				aveStar = "三星";
				break;
			case 4:
				aveStar = "四星";
				break;
			case 5:
				aveStar = "五星";
				break;
		}
		return aveStar;
	}

	/**
	 * Reuses one Toast, so a new message replaces the one on screen instead of queuing behind it.
	 */
	private void showToast(String msg) {
		if(toast == null) {
			toast = Toast.makeText(context(), msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}
	
	/**
	 * Opens the location-source settings page. If no activity handles that action, it retries with
	 * the general settings page, and if that also fails nothing happens. FLAG_ACTIVITY_NEW_TASK
	 * lets the intent start from a context that is not an Activity.
	 */
	private void gotoGpsSettingPage(){
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context().startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction("android.settings.SETTINGS");
			try {
				context().startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_one_time:
			// Checks run in the order contact, phone, courier. Contact and phone are saved before
			// the courier check, so they are stored even when no courier is chosen yet.
			if(TextUtils.isEmpty(contacts.getText().toString())) {
				showToast("联系人不能为空");
			} else if(TextUtils.isEmpty(telephone.getText().toString())) {
				showToast("电话号码不能为空");
			} else {
				// 保存最近一次的联系人和电话号码
				SharedPreferences sp = context().getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				sp.edit().putString("lastContacts", contacts.getText().toString()).commit();
				sp.edit().putString("lastPhone", telephone.getText().toString()).commit();
				
				if(newWindow == null || newWindow.getCourier() == null || TextUtils.isEmpty(newWindow.getCourier().getId())) {
					showToast("快递员不能为空");
				} else {
					String text = newWindow.getCourier().getName();
					String courierPhone = newWindow.getCourier().getPhone();
					// 名称格式为 "公司 - 快递员(星级)"
					String[] nameParts = text.split("-");

					// Company and courier name are recovered from the picker label. For example,
					// "A - B(三星)" splits on "-" into "A " and " B(三星)", giving company "A" and
					// name "B", the text before "(". When the label holds more than one "-", there
					// are not two parts and both values are sent as "". The stored lon and lat go
					// with the order.
					DataManager.getInstance().requestForResult(RequestToken.TAKE_ONE_KEY_ORDER, this, RequestToken.TAKE_ONE_KEY_ORDER.makeRequestParam(
							contacts.getText().toString(), telephone.getText().toString(), takeToPlace.getText().toString(), takeToPlaceDetail.getText().toString(), 
							newWindow.getCourier().getId(), lon, lat, (nameParts != null && nameParts.length == 2) ? nameParts[0].trim() : "",
									(nameParts != null && nameParts.length == 2 && !TextUtils.isEmpty(nameParts[1].trim())) ? nameParts[1].trim().substring(0,nameParts[1].trim().indexOf("(")): "",(TextUtils.isEmpty
											(courierPhone) ? "" : courierPhone)));
				}
			}
			break;
		case R.id.tv_refresh:
			// Refresh only refills the city and address; the picker and the chosen courier stay as
			// they were.
			getNearByList(false);
			break;
		case R.id.textview_goto_upload:
			gotoGpsSettingPage();
			break;
		}
	}
}
