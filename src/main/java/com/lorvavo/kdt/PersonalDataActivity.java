/*
 * Shows and edits the logged-in user's profile: nickname, real name, sex, area and street address,
 * plus a phone number that can only be bound here, not edited. Fields load from DataManager in
 * onCreate, and area and address load in the first onResume. The screen also logs in again with
 * credentials saved in the login screen's preferences. Taps on fields turn on editing through the
 * shared onClick. The save button validates, turns the slash-joined area text back into ids and
 * sends an update. The login and update replies both come back through onRequestResult, which
 * tells them apart by request token.
 */
package com.lorvavo.kdt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.widget.ProvinceAreaPickerWindow;
import com.lorvavo.kdt.widget.ProvincePickerWindow;
import com.lorvavo.log.LogUtil;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import org.apache.commons.lang3.StringUtils;

public class PersonalDataActivity extends XDBaseActivity implements View.OnClickListener ,RequestManager.OnGetDataResult{

	/**
	 * Request code for the phone-binding screen, matched in onActivityResult.
	 */
	public static final int BIND = 1;

	private static final String TAG = null;

	private RadioGroup sexGroup;

	private EditText name;

	private EditText sex;

	private EditText nickName;

	private TextView phone;

	private String cid;

	private ProvincePickerWindow provincePicker;

	private ProvinceAreaPickerWindow areaWindow;

	private LinearLayout ll_personal_data;

	private EditText address;

	private EditText city;

	private Button editBtn;

	boolean edit;

	private boolean filled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		//重新登陆
		login();
		nickName = (EditText) findViewById(R.id.nick_name);
		phone = (TextView) findViewById(R.id.phone);
		sex = (EditText) findViewById(R.id.sex);
		name = (EditText) findViewById(R.id.name);
		sexGroup = (RadioGroup) findViewById(R.id.edit_sex);
		ll_personal_data = (LinearLayout) findViewById(R.id.ll_personal_data);
		edit = true;
		city = (EditText) findViewById(R.id.et_select_city);
		address = (EditText) findViewById(R.id.et_address_info);
		name.setOnClickListener(this);

		nickName.setOnClickListener(this);

		sex.setOnClickListener(this);
		city.setOnClickListener(this);
		address.setOnClickListener(this);
		editBtn = (Button) findViewById(R.id.editOrSave);
		editBtn.setOnClickListener(this);

		//设置显示
		DataManager dm = DataManager.getInstance();
		String phoneStr = dm.getPhone();
		phone.setText(phoneStr);
 		//phone checks
		if(TextUtils.isEmpty(phoneStr)){
			// With no bound phone, tapping the number offers binding; a bound number gets a fixed
			// grey color and no listener, so it cannot be changed here.
			phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bindPhone();
				}
			});
		}else{
			//已绑定手机号
			phone.setTextColor(0xff898989);
		}
			nickName.setText(dm.getNickName());
			name.setText(dm.getName());
		
		// Sex code 1 means male; any other value, including null, shows female and checks the
		// female button.
		String sexValue = dm.getSex();
		if ("1".equals(sexValue)) {
			sex.setText("男");
			sexGroup.check(R.id.sex_man);
		} else {
			sexGroup.check(R.id.sex_woman);
			sex.setText("女");
		}

		}

	private void bindPhone() {
		// Confirming opens the registration screen with bind set to true for result BIND;
		// cancelling just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您还没有绑定手机号，现在绑定？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(PersonalDataActivity.this, RegistActivity.class);
				intent.putExtra("bind", true);
				startActivityForResult(intent, BIND);
				
			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Every tap first puts sex back in its text form, so the radio group is visible only right
		// after the sex field itself is tapped.
		sex.setVisibility(View.VISIBLE);
		sexGroup.setVisibility(View.GONE);
		switch (v.getId()) {

		case R.id.name:
			LogUtil.i(TAG, "name ");
			// A tap makes the field focusable by touch so it can be edited.
			name.setFocusableInTouchMode(true);
			break;
		case R.id.nick_name:
			LogUtil.i(TAG, "nick name ");
			nickName.setFocusableInTouchMode(true);
			break;
		case R.id.sex:
			LogUtil.i(TAG, "name ");
			sex.setVisibility(View.GONE);
			sexGroup.setVisibility(View.VISIBLE);
			break;
		case R.id.et_select_city:
			LogUtil.i(TAG,"点击地区选择");
			showSitePicker();
			break;
		case R.id.et_address_info:
			LogUtil.i(TAG, "点击详情选择");
			address.setFocusableInTouchMode(true);
			break;

		case R.id.editOrSave:
			LogUtil.i(TAG,"点击保存");
			if(checkInput()){
				//不可点击
				editBtn.setClickable(false);
				String sexCode ;
				// The radio group, not the sex text, decides the code: 1 for man, 0 otherwise.
				if (sexGroup.getCheckedRadioButtonId() == R.id.sex_man) {
					sexCode = "1";
				} else {
					sexCode = "0";
				}
				//获取城市 省市区代码
				String citynameString = city.getText().toString();
				//获取省名
				String provincename = StringUtils.substringBefore(citynameString, "/");
				//市
				String cityname = StringUtils.substringBetween(citynameString, "/", "/");
				//区
				String areaname = StringUtils.substringAfter(StringUtils.substringAfter(citynameString, "/"), "/");
				int provincecode = DataManager.getInstance().getProvinceByName(provincename).id;
				int citycode = DataManager.getInstance().getCityByName(cityname).id;
				int areacode = DataManager.getInstance().getAreaByName(areaname).id;
				LogUtil.i(TAG, provincecode+":"+citycode+":"+areacode+":");
				// This activity is the listener, so the reply reaches onRequestResult under
				// UPDATE_PERSONAL_INFO.
				DataManager.getInstance().updateUserInfo(nickName.getText().toString(), sexCode, name.getText().toString(),
						provincecode, citycode, areacode, address.getText().toString(), this);
		}
			break;
		}

	}

	private void showSitePicker() {
		if (areaWindow == null) {
			// Anchored on the content layout; on OK, the field shows the window's display string,
			// which save later splits at slashes.
			areaWindow = new ProvinceAreaPickerWindow(rootView());
			areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (areaWindow.isOkClicked()) {
						String siteName = areaWindow.toDisplayString();
						city.setText(siteName);
						Integer.toString(areaWindow.getArea().id);
					}
				}
			});
		}
		areaWindow.show();
	}

	private void showProvincePicker() {
		if (provincePicker == null) {
			// On OK, writes the province and city names joined by a space into the area field and
			// keeps the city id in cid.
			provincePicker = new ProvincePickerWindow(findDecorView());
			provincePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(provincePicker.isOkClicked()){
						cid= Integer.toString(provincePicker.getCity().id);
						city.setText(provincePicker.getProvince().name+" "+provincePicker.getCity().name);
					}
				}
			});
		}
		provincePicker.show();
	}

	private View findDecorView() {
		// Walks up from the content layout while each parent is a View and returns the topmost
		// one.
		View result = rootView();

		for (ViewParent parent = result.getParent(); parent != null
				&& parent instanceof View; parent = result.getParent()) {
			result = (View) parent;
		}

		return result;
	}

	private ViewGroup rootView() {
		return ll_personal_data;
	}
	
	//检查提交信息
	private boolean checkInput() {
		// Nickname is checked before name, and each check first moves focus to the field it tests,
		// so focus ends on nickname when it is empty and on name otherwise.
		if(checkEmpty(nickName)){
			nickName.setError("请输入昵称");
			return false;
		}else if(checkEmpty(name)){
			name.setError("请输入姓名");
			return false;
		}
		return true;
	}

	private boolean checkEmpty(EditText edit){
	    edit.requestFocus();
		return TextUtils.isEmpty(edit.getText());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null result intent are checked; the returned phone
		// replaces the shown one and the tap-to-bind listener is removed.
		if(requestCode==BIND && data != null){
			String phoneStr = data.getStringExtra("phone");
			phone.setText(phoneStr);
			phone.setOnClickListener(null);
		}
		
	}
	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		// Two replies share this callback: the profile update sent from onClick and the login
		// started by login().
		if (RequestToken.UPDATE_PERSONAL_INFO.equals(requestToken)) {
			editBtn.setClickable(true);
			if (RESULT_OK == resultCode) {
				showToast("更新成功");
				//重新登陆
				login();
				finish();
			} else {
				// A failure whose text equals the user_validate_failure string opens the login
				// screen; any other failure text is shown as a toast.
				if (!TextUtils.isEmpty(data.toString()) && getString(R.string.user_validate_failure).equals(data.toString())) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					showToast(data.toString());
				}
			}
		}else if (RequestToken.LOGIN.equals(requestToken)) {
			if (resultCode == RESULT_OK) {
				//用户ID设置到JPush
				KDTApplication app = (KDTApplication) getApplication();
				app.setJPushUid(DataManager.getInstance().getUserId());
				app.setLogin(true);
			} else {
				showToast(data.toString());
			}
		}
	}
	@Override
	protected void onResume() {
		// The codes from stored user info are resolved to names as in onCreate; a missing entry
		// leaves its name null and skips the area text.
		final String userProvince = DataManager.getInstance().getUserInfo("provincecode");
		final String userCity = DataManager.getInstance().getUserInfo("citycode");
		final String userCityarea = DataManager.getInstance().getUserInfo("cityareacode");

		String provinceStr = null;
		String cityStr = null;
		String cityareaStr = null;
		City c = DataManager.getInstance().getProvince(userProvince);
		if (c != null) {
			provinceStr = c.name;
		}
		c = DataManager.getInstance().getCity(userCity);
		if (c != null) {
			cityStr = c.name;
		}
		c = DataManager.getInstance().getArea(userCityarea);
		if (c != null) {
			cityareaStr = c.name;
		}
		final String addressInfo = DataManager.getInstance().getAddress();
		LogUtil.i(TAG,""+addressInfo);

		// The stored values fill the fields on the first resume only, so that edits not yet saved
		// stay when the user comes back from another screen.
		if (!filled) {
			if (!TextUtils.isEmpty(provinceStr) && ! TextUtils.isEmpty(cityStr) && ! TextUtils.isEmpty(cityareaStr)) {
				city.setText(provinceStr + "/" + cityStr + "/" + cityareaStr);
			}
			// The street address is filled even when the area names are incomplete.
			address.setText(addressInfo);
			filled = true;
		}
		LogUtil.i(TAG,"更新数据库");
		// Runs on every resume, whatever the filled flag, and writes the stored codes and address
		// back through setuseraddress.
		DataManager.getInstance().setuseraddress(userProvince, userCity, userCityarea, addressInfo);
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void login(){
		// Credentials come from the preferences file named after LoginActivity; login runs only
		// when both user and password are non-empty.
		final SharedPreferences sp = getSharedPreferences(
				LoginActivity.class.getSimpleName(), MODE_PRIVATE);
		final String user = sp.getString("user", "");
		final String pswd = sp.getString("password", "");
		LogUtil.i(TAG,"个人资料里更新");
		if(!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pswd)){
			LogUtil.i(TAG,"开启登陆接口，个人资料里更新");
			DataManager.getInstance().login(user, pswd, getImei(sp),this,new String(),new String());
		}
	}

	private String getImei(SharedPreferences sp){
		// The device id is kept in the same preferences. On first use it is fetched through
		// PhoneUtil and saved with commit, which writes synchronously, so later calls reuse the
		// stored value.
		String imei = sp.getString("imei", "");
		if(TextUtils.isEmpty(imei)){
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = PhoneUtil.getDeviceId(tm);
			sp.edit().putString("imei",imei).commit();
		}
		return imei;
	}
}
