/*
 * Builds and submits a complaint form. Two radio groups choose the complaint types, the company
 * comes from CompanyPickerWindow, and the tracking number can be typed or scanned through
 * CaptureActivity. The phone field is prefilled from the device's line number. Asking for a
 * verification code validates the form without the code, disables getCode and runs a 60-second
 * CountDown; an SmsContent observer on the SMS provider is given etCode. Submitting validates
 * every field, including the code, and sends COMPLAIT_ADD, finishing on success. onDestroy
 * unregisters the observer and cancels the timer.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.observer.SmsContent;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.widget.CompanyPickerWindow;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

public class ComplaitActivity extends XDBaseActivity {

	private RadioGroup rgType;
	private RadioGroup rgType2;

	private ClearEditText company;
	private ClearEditText expressCode;
	private EditText content;
	private ClearEditText phone;

	private ClearEditText etCode;
	private TextView phone12305;
	private TextView getCode;
	private Button btnScan;
	private Button btnSubmit;
	private CompanyPickerWindow companyPicker;
	/**
	 * Runs for 60,000 ms with a tick every 500 ms; each tick shows the whole seconds left.
	 */
	private CountDownTimer countDown = new CountDown(60 * 1000, 500);
	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complait);
		rgType = (RadioGroup) findViewById(R.id.rg_type);
		rgType2 = (RadioGroup) findViewById(R.id.rg_type2);
		// Each group starts with a selection, which the submit handler maps to its type numbers.
		rgType.check(R.id.rg_type11);
		rgType2.check(R.id.rg_type21);
		company = (ClearEditText) findViewById(R.id.complait_company);
		company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCompanyPicker();

			}
		});
		expressCode = (ClearEditText) findViewById(R.id.complait_express_code);
		content = (EditText) findViewById(R.id.complait_content);
		phone = (ClearEditText) findViewById(R.id.complait_phone);
		etCode = (ClearEditText) findViewById(R.id.complait_et_code);
		getCode = (TextView) findViewById(R.id.complait_get_code);

		btnScan = (Button) findViewById(R.id.complait_express_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComplaitActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		btnSubmit = (Button) findViewById(R.id.complait_btn_submit);
		phone12305 = (TextView) findViewById(R.id.phone12305);
		phone12305.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(IntentUtils.getBtnClickOpenIntent(
						ComplaitActivity.this, ComplaitTelActivity.class));
			}
		});
		getCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check(false) skips the code field, because the user hasn't received a code yet.
				if (check(false)) {
					// Stays unclickable until CountDown.onFinish re-enables it, which blocks new
					// code requests for 60 seconds.
					getCode.setClickable(false);
					getCode.setTextColor(Color.parseColor("#cbcbcb"));
					countDown.start();
					getVerCode();
				}
			}
		});

		TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The line number may be blank depending on the SIM; only a non-blank value fills the
		// field.
		String tel = phoneMgr.getLine1Number();
		if (!StringUtils.isBlank(tel)) {
			// The +86 prefix is removed so the field holds only the local number, for example
			// "+86" followed by 11 digits becomes the 11 digits.
			if (tel.startsWith("+86")) {
				tel = tel.replace("+86", "");
			}
			phone.setText(tel);
		}
		smsContent = new SmsContent(this, new Handler(), etCode);
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check(true)) {
					// type is 2 for rg_type12 and otherwise 1; type2 is 2 for rg_type22, 3 for
					// rg_type23 and otherwise 1.
					int type = 1;
					int type2 = 1;
					if (rgType.getCheckedRadioButtonId() == R.id.rg_type12) {
						type = 2;
					}
					if (rgType2.getCheckedRadioButtonId() == R.id.rg_type22) {
						type2 = 2;
					} else if (rgType2.getCheckedRadioButtonId() == R.id.rg_type23) {
						type2 = 3;
					}
					// Parameters in order: token, type, type2, company name, tracking number,
					// description, phone, verification code.
					DataManager
							.getInstance()
							.requestForResult(
									RequestToken.COMPLAIT_ADD,
									new RequestManager.OnGetDataResult() {

										@Override
										public void onRequestResult(
												RequestToken requestToken,
												int resultCode, Object data) {
											if (RESULT_OK == resultCode) {
												showToast("提交成功");
												finish();
											} else {
												showToast(String.valueOf(data));
											}
										}
									},
									RequestToken.COMPLAIT_ADD
											.makeRequestParam(DataManager
													.getInstance().getToken(),
													type,
													type2,
													company.getText()
															.toString(),
													expressCode.getText()
															.toString(),
													content.getText()
															.toString(), phone
															.getText()
															.toString(), etCode
															.getText()
															.toString()));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the SMS observer from reaching this activity's views after it is
		// destroyed; cancelling the timer stops onTick and onFinish from touching getCode.
		getContentResolver().unregisterContentObserver(smsContent);
		countDown.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the barcode scan started from btnScan. The scanned text is in the
		// "result" extra.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String barCode = StringUtils.nullStr(data
						.getStringExtra("result"));
				expressCode.setText(barCode);
			}
		}
	}

	private void getVerCode() {
		// Clears any earlier error on the code field before a new request.
		etCode.setError(null);
		DataManager
				.getInstance()
				.requestForResult(RequestToken.VERIFICATION_CODE,
						new RequestManager.OnGetDataResult() {

							@Override
							public void onRequestResult(
									RequestToken requestToken, int resultCode,
									Object data) {
								// Only failures are shown; the countdown started earlier keeps
								// running, so getCode stays disabled until it ends even after a
								// failure.
								if (RESULT_OK != resultCode) {
									showToast(String.valueOf(data));
								}
							}
						},
						RequestToken.VERIFICATION_CODE.makeRequestParam(phone
								.getText(), "M"));
	}

	/**
	 * Checks company, tracking number, description and phone in that order, then the code only
	 * when verFlag is true. It stops at the first blank field, sets an error on it and returns
	 * false.
	 */
	private boolean check(boolean verFlag) {
		if (StringUtils.isBlank(company.getText().toString())) {
			company.setError("请选择公司");
		} else if (StringUtils.isBlank(expressCode.getText().toString())) {
			expressCode.setError("请输入快递单号");
		} else if (StringUtils.isBlank(content.getText().toString())) {
			content.setError("请填写说明");
		} else if (StringUtils.isBlank(phone.getText().toString())) {
			phone.setError("请填写您的手机");
		} else if (verFlag
				&& StringUtils.isBlank(etCode.getText().toString())) {
			etCode.setError("请填写验证码");
		} else {
			return true;
		}
		return false;
	}

	private void showCompanyPicker() {
		// The window is created on first use, anchored to the first child of the content view, and
		// reused after that.
		if (companyPicker == null) {
			companyPicker = new CompanyPickerWindow(((ViewGroup) findViewById(android.R.id.content))
					.getChildAt(0));

			companyPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// The company field is filled only when the window was closed with its OK
					// action; any other dismissal leaves the field unchanged.
					if (companyPicker.isOkClicked()) {
						company.setError(null);
						company.setText(companyPicker.getCompany().getCompanyName());
					}
				}
			});
		}
		companyPicker.show();
	}

	private class CountDown extends CountDownTimer {

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// For example, 59,500 ms remaining shows 59; since ticks come every 500 ms, each
			// number usually shows on two ticks.
			getCode.setText(String.format("还剩%d秒", millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			getCode.setTextColor(Color.parseColor("#4cd0bb"));
			getCode.setClickable(true);
			getCode.setText("重新获取");
		}
	}
}
