/*
 * Registers a phone number, or binds one to the current account, through the shared DataManager.
 * The code button asks for an SMS code and runs a 60 second countdown. The submit button checks
 * the form and sends REGISTER or BIND_PHONE. Replies arrive in onRequestResult. A successful
 * REGISTER triggers a LOGIN with the same phone and password, and only the LOGIN reply finishes
 * the screen.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

/**
 * Registers a phone number with an SMS code and a password, then logs in. With the extra "bind"
 * it binds the phone to the logged-in account instead and returns it under "phone".
 */
public class RegistActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {
	private ClearEditText phone;
	private ClearEditText code;
	private ClearEditText pwd;
	private TextView vCodeBtn;
	private boolean bind;
	/**
	 * Ticks every 500 ms and shows whole seconds: at 59500 ms left, 59500 / 1000 shows 59. The
	 * button stays unclickable until onFinish re-enables it.
	 */
	private CountDownTimer countDown = new CountDownTimer(60 * 1000, 500) {
		@Override
		public void onTick(long millisUntilFinished) {
			vCodeBtn.setText(String.format("还剩%d秒", millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			vCodeBtn.setTextColor(Color.parseColor("#4cd0bb"));
			vCodeBtn.setClickable(true);
			vCodeBtn.setText("重新获取");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		bind = getIntent().getBooleanExtra("bind", false);
		phone = (ClearEditText) findViewById(R.id.phone);
		code = (ClearEditText) findViewById(R.id.veri_code);
		pwd = (ClearEditText) findViewById(R.id.pwd);
		vCodeBtn = (TextView) findViewById(R.id.vCodeBtn);
		if (bind) {
			((TextView) findViewById(R.id.title)).setText("绑定手机号");
			((TextView) findViewById(R.id.regist_btn)).setText("绑定");
			// Binding needs only the phone and the code, so the password field is hidden and
			// submit never checks it in this mode.
			pwd.setVisibility(View.GONE);
		}
		vCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isBlank(phone.getText().toString())) {
					showToast("请输入手机号！");
					return;
				}
				// The button is disabled before the request goes out, so repeated taps cannot
				// start a second countdown or send a second code request.
				vCodeBtn.setClickable(false);
				vCodeBtn.setTextColor(Color.parseColor("#cbcbcb"));
				countDown.start();
				// The second parameter fills the TYPE field of VERIFICATION_CODE; "R" is sent for
				// both registering and binding.
				DataManager.getInstance().requestForResult(RequestToken.VERIFICATION_CODE, RegistActivity.this,
						RequestToken.VERIFICATION_CODE.makeRequestParam(phone.getText(), "R"));
			}
		});
		findViewById(R.id.regist_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * The checks run in order and only the first failing one shows a toast. In bind mode the
	 * password check is skipped entirely.
	 */
	private void submit() {
		String p = phone.getText().toString();
		if (TextUtils.isEmpty(p)) {
			showToast("请输入手机号！");
		} else if (!StringUtils.isMobile(p)) {
			showToast("请输入正确的手机号！");
		} else if (TextUtils.isEmpty(code.getText())) {
			showToast("请输入短信验证码！");
		} else if (bind) {
			DataManager.getInstance().requestForResult(RequestToken.BIND_PHONE, this,
					RequestToken.BIND_PHONE.makeRequestParam(p, code.getText(), DataManager.getInstance().getToken()));
		} else if (TextUtils.isEmpty(pwd.getText())) {
			showToast("请输入密码！");
		} else {
			DataManager.getInstance().requestForResult(RequestToken.REGISTER, this,
					RequestToken.REGISTER.makeRequestParam(p, pwd.getText(), code.getText()));
		}
	}

	@Override
	public void onRequestResult(RequestToken token, int resultCode, Object data) {
		// A reply can come after the user has left the screen; nothing is shown or started then.
		if (isFinishing()) {
			return;
		}
		if (resultCode != RESULT_OK) {
			showToast(data.toString());
		} else if (RequestToken.REGISTER.equals(token)) {
			// This screen is passed as the callback again, so the LOGIN reply comes back into this
			// method and takes the next branch.
			DataManager.getInstance().login(phone.getText().toString(), pwd.getText().toString(),
					PhoneUtil.getDeviceId((TelephonyManager) getSystemService(TELEPHONY_SERVICE)), this, "", "");
		} else if (RequestToken.LOGIN.equals(token)) {
			showToast("注册成功！");
			KDTApplication app = KDTApplication.getKDTApplication();
			// The user id comes from DataManager, where the LOGIN reply was stored before this
			// callback runs.
			app.setJPushUid(DataManager.getInstance().getUserId());
			app.setLogin(true);
			finish();
		} else if (RequestToken.BIND_PHONE.equals(token)) {
			showToast("绑定成功！");
			// The returned phone is the one typed in the form, the same value BIND_PHONE stored
			// under "phone".
			setResult(RESULT_OK, new Intent().putExtra("phone", phone.getText().toString()));
			finish();
		}
	}
}
