/*
 * Collects a sender's name, phone, area, street address, parcel count and pickup time, and submits
 * them as a pickup notice for the courier passed in the launching intent. onCreate prefills fields
 * from DataManager's stored user profile, then wires four controls: an address-book button whose
 * pick comes back through onActivityResult, an area popup, a time-slot popup and the submit
 * button. The shared sender Address carries the province, city and area ids. The area popup and
 * the address-book result both write to it, and submit reads its ids. Submission runs only after
 * the form validates, and the screen closes when the request reports success.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.widget.ProvinceAreaPickerWindow;
import com.lorvavo.kdt.widget.SelectPickerWindow;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderNotifyActivity extends XDBaseActivity{
	
	
	private Button btnSendSel;			//发件人通讯录
	private ClearEditText cetSendName;		//名字
	private ClearEditText cetSendPhone;	//手机号码
	private TextView cetSendArea;	//地区
	private ClearEditText cetSendAddress;	//地址
	private ClearEditText cetSendNum; 	//件数
	private TextView cetSendTime;	//交件时间
	private Address sender; 	//发件人
	private CheckBox chkSendSave; 	//保存为默认寄件地址
	private Button btnSendSubmit; 	//通知提交
	/**
	 * Request code that marks the address-book result in onActivityResult.
	 */
	private final int SEND_SEL = 1; 	//发件人-通讯录
	
	private ProvinceAreaPickerWindow areaPicker;
	private SelectPickerWindow selectPicker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any prefill so the area popup has an object to write its picks into even
		// when no stored area exists.
		sender = new Address();
		setContentView(R.layout.activity_order_notify);
		cetSendName = (ClearEditText)findViewById(R.id.on_send_name);
		cetSendPhone = (ClearEditText)findViewById(R.id.on_send_phone);
		cetSendArea = (TextView)findViewById(R.id.on_send_area);
		cetSendAddress = (ClearEditText)findViewById(R.id.on_send_address);
		cetSendNum = (ClearEditText)findViewById(R.id.on_send_num);
		cetSendTime = (TextView)findViewById(R.id.on_send_time);
		btnSendSel = (Button)findViewById(R.id.on_send_sel);
		btnSendSubmit = (Button)findViewById(R.id.on_send_submit);
		chkSendSave = (CheckBox)findViewById(R.id.on_send_save);
		
		DataManager dm = DataManager.getInstance();
		cetSendName.setText(StringUtils.nullStr(dm.getName()));
		cetSendPhone.setText(StringUtils.nullStr(dm.getPhone()));
		// The stored province, city and district codes are looked up in DataManager's tables to
		// get display names; a missing entry leaves that name null, which skips the prefill below.
		final String userProvince = DataManager.getInstance().getUserInfo("provincecode"); 
		final String userCity = DataManager.getInstance().getUserInfo("citycode");
		final String userCityarea = DataManager.getInstance().getUserInfo("cityareacode");
		String provinceStr = null; 
		String cityStr = null ;
		String cityareaStr = null ;
		City province =DataManager.getInstance().getProvince(userProvince);
		if(province!=null){
			provinceStr =province.name;
		}
		City city= DataManager.getInstance().getCity(userCity);
		if(city!=null){
			cityStr = city.name;
		}
		City cityarea = DataManager.getInstance().getArea(userCityarea);
		if(cityarea !=null){
			cityareaStr = cityarea.name;
		}
		// The stored area fills the sender only when its province, city and district are all known.
		if(!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(cityareaStr)){
			// The codes are stored as strings, so they are parsed back to ints for the City ids;
			// the text uses the same slash-joined form as showSendAddress(), so names A, B and C
			// show as A/B/C.
			sender.province= new City(Integer.parseInt(userProvince),provinceStr);
			sender.city = new City(Integer.parseInt(userCity), cityStr);
			sender.area = new City(Integer.parseInt(userCityarea), cityareaStr);
			cetSendArea.setText(provinceStr+"/"+cityStr+"/"+cityareaStr);
			cetSendAddress.setText(dm.getAddress());
		}
		
		//通讯录
		btnSendSel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action and the address_type extra of sender go with the request; the reply
				// is handled in onActivityResult under SEND_SEL, which reads an address extra from
				// it.
				Intent intent = IntentUtils.getBtnClickOpenIntent(OrderNotifyActivity.this, AddressActivity.class);
				intent.setAction("con.lorvavo.kdt.PICK_ADDRESS");
				intent.putExtra("address_type", "sender");	//类型 发件人:sender
				startActivityForResult(intent, SEND_SEL);
			}
		});
		//选择地区
		cetSendArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPickerWindow();
			}
		});
		
		//交件时间
		cetSendTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectPickerWindow();
			}
		});
		//通知提交
		btnSendSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in form order, and each failure marks its own field and returns, so
				// only the first problem is flagged per tap; the phone must be non-empty and then
				// pass StringUtils.isMobile. The pickup time is not checked, so an unselected time
				// goes out as the field's current text.
				if(TextUtils.isEmpty(cetSendName.getText())){
					cetSendName.setError("请输入姓名！");
					return;
				}
				if(TextUtils.isEmpty(cetSendPhone.getText())){
					cetSendPhone.setError("请输入手机号！");
					return;
				}
				if(!StringUtils.isMobile(cetSendPhone.getText().toString())){
					cetSendPhone.setError("请输入正确的手机号！");
					return;
				}
				if(TextUtils.isEmpty(cetSendArea.getText())){
					cetSendArea.setError("请选择所在地区！");
					return;
				}
				if(TextUtils.isEmpty(cetSendAddress.getText())){
					cetSendAddress.setError("请输入详细地址！");
					return;
				}
				if(TextUtils.isEmpty(cetSendNum.getText())){
					cetSendNum.setError("请输入发件数量！");
					return;
				}
				submit();
			}
		});
	}
	
	//提交
	private void submit() {
			// The courier comes from the launching intent's extras under the key courier; its cid
			// is sent with the notice.
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();	
			Courier courier = (Courier)bundle.get("courier");
		  // The reply arrives in the callback: RESULT_OK shows a confirmation and closes the
		  // screen, and any other code shows data as text via String.valueOf.
		  DataManager.getInstance().requestForResult(
				  RequestToken.MAP_ORDER_NOTIFY, 
				  new RequestManager.OnGetDataResult() {
					
					@Override
					public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
						if(RESULT_OK == resultCode){
							showToast("通知已发出！");
							finish();
						}
						else{
							showToast(String.valueOf(data));
						}
					}
				}, 
				RequestToken.MAP_ORDER_NOTIFY.makeRequestParam(
						DataManager.getInstance().getToken(),
						cetSendPhone.getText(),
						cetSendAddress.getText(),
						cetSendName.getText(), 
						sender.province.id, 
						sender.city.id, 
						sender.area.id, 
						cetSendNum.getText(), 
						cetSendTime.getText(),
						courier.cid,
						chkSendSave.isChecked() ? "Y" : "N"));
	}

	//获取时间段
	private void showSelectPickerWindow(){
		// Hides the soft keyboard first, but only when an input is accepting text and a view holds
		// focus, so the popup is not covered.
		InputMethodManager manager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager.isAcceptingText() && getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		// The slot list is built only when the picker is first created and is then reused, so the
		// hours reflect the time of the first opening, not of later ones.
		if(selectPicker == null){
			List<String> typeList = new ArrayList<String>();
			// The immediate-pickup choice is always first; hourly slots follow, with the last one
			// always 21:00-22:00.
			typeList.add("立即取");
			int hour = new Date().getHours();
			// Outside 8 to 21 o'clock, the full day of 14 slots starting at 8:00-9:00 is offered;
			// otherwise slots start at the current hour. At 14:35, hour is 14 and the list holds
			// 14:00-15:00 through 21:00-22:00, which is eight slots.
			if(hour < 8 || hour > 21)
			{
				for(int i=8;i<22;i++)
				{
					typeList.add(i+":00-"+(i+1)+":00");
				}
			}else{
				for(int i=hour;i<22;i++)
				{
					typeList.add(i+":00-"+(i+1)+":00");
				}
			}
			selectPicker = new SelectPickerWindow(getWindow().getDecorView(),typeList);
			selectPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Only a dismissal after OK copies the chosen item into the time field;
					// closing any other way keeps the earlier choice.
					if(selectPicker.isOkClicked()){
						cetSendTime.setText(selectPicker.getSelectItem());
					}
				}
			});
		}
		selectPicker.show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned address replaces sender wholesale, so its province, city and area take the
		// place of any picked in the area popup.
		if(requestCode == SEND_SEL){
			if(RESULT_OK == resultCode){
				//联系人
				sender = (Address)data.getSerializableExtra("address");
				if(null != sender){
					// The no-argument overload updates the area text only when all three area
					// parts are set; the other overload then fills name, phone and street address.
					showSendAddress();
					showSendAddress(sender);
				}
			}
		}
	}

	private void showSendAddress(Address address) {
			cetSendName.setText(address.name);
			// Puts the cursor at the end of the filled name.
			cetSendName.setSelection(cetSendName.length());
			cetSendPhone.setText(address.phone);
			cetSendAddress.setText(address.detailAddress);
			
	}
	
	private void showPickerWindow() {
		InputMethodManager manager=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager.isAcceptingText() && getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		// The window and its listener are created once; later calls reopen the same window.
		if(areaPicker == null){
			areaPicker = new ProvinceAreaPickerWindow(getWindow().getDecorView());
			areaPicker.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					// On OK, the three picks go into sender, whose ids submit later sends, and the
					// area text is refreshed.
					if(areaPicker.isOkClicked()){
						sender.province = areaPicker.getProvince();
						sender.city = areaPicker.getCity();
						sender.area = areaPicker.getArea();
						showSendAddress();
					}
					
				}});
		}
		areaPicker.show();
		
	}

	
	private void showSendAddress(){
		// Leaves the text unchanged if any part is missing, so a partial selection is never shown;
		// a full one reads province/city/area.
		if(	sender != null 
			&& sender.province != null 
			&& sender.city != null 
			&& sender.area != null)
			cetSendArea.setText(sender.province.name+"/"+sender.city.name+"/"+sender.area.name);
	}
}
