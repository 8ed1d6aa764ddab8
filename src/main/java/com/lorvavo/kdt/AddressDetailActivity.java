/*
 * Creates or edits one saved address: if no Address extra is passed the form starts empty,
 * otherwise it is filled from that Address. A KEY_TYPE of sender picks the title, the add call,
 * and the type code "S" (otherwise "A") used for updates. The region comes from a
 * ProvinceAreaPickerWindow, whose OK dismissal sets province, city and area. Save checks the input
 * and calls DataManager to add or update; delete calls delAddress. Each reply reaches
 * onRequestResult, which turns save back on and closes the screen on success.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.widget.ProvinceAreaPickerWindow;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class AddressDetailActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {

	private boolean send;
	private String type;
	private EditText name;
	private EditText phone;
	private EditText detail;
	private View save;

	private TextView addressBtn;
	private ProvinceAreaPickerWindow areaWindow;

	/**
	 * Null means a new address; if set, its id is reused for the update and the delete button
	 * stays visible.
	 */
	private Address edit;
	private City area;
	private City city;
	private City province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_detail);

		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		detail = (EditText) findViewById(R.id.detail);
		save = findViewById(R.id.save);
		addressBtn = (TextView) findViewById(R.id.address_btn);
		addressBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showPickerWindow();
			}
		});

		edit = (Address) getIntent().getSerializableExtra(
				AddressActivity.KEY_ADDRESS);

		send = AddressActivity.TYPE_SEND.equals(getIntent().getStringExtra(
				AddressActivity.KEY_TYPE));
		// "S" for the sender book, "A" otherwise; passed only to updateAddress.
		type = send ? "S" : "A";
		TextView title = (TextView) findViewById(R.id.title);
		if (send) {
			title.setText("寄件人地址");
		} else {
			title.setText("收件人地址");
		}

		if (edit == null) {
			findViewById(R.id.del_btn).setVisibility(View.GONE);
		} else {
			editAddress(edit);
		}
	}

	public void onProvinceClicked(View v) {
		showPickerWindow();
	}

	private void showPickerWindow() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when a view has focus, because its window token is needed
		// for the call.
		if (inputMethodManager.isAcceptingText() && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		if (areaWindow == null) {
			// The picker is created once and anchored to the content root; its listener only
			// copies the region when OK closed it.
			areaWindow = new ProvinceAreaPickerWindow(findViewById(android.R.id.content));
			areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							if (areaWindow.isOkClicked()) {
								addressBtn
										.setText(areaWindow.toDisplayString());
								area = areaWindow.getArea();
								city = areaWindow.getCity();
								province = areaWindow.getProvince();
							}
						}
					});
		}

		areaWindow.show();
	}

	private void editAddress(Address address) {
		name.setText(address.name);
		// Puts the cursor after the last character of the name.
		name.setSelection(address.name.length());
		phone.setText(address.phone);
		detail.setText(address.detailAddress);

		addressBtn
				.setText(new StringBuilder(String.valueOf(address.province.name)).append("/")
						.append(address.city.name).append("/")
						.append(address.area.name).toString());

		area = address.area;
		city = address.city;
		province = address.province;
	}

	public void onSaveClicked(View v) {
		// All three region levels must be set, either by the picker or from the address being
		// edited.
		if (area ==null || city ==null || province ==null ) {
			Toast.makeText(getApplicationContext(), "请选择省市", Toast.LENGTH_SHORT).show();
		} else {
			if (checkInput()) {
				// Save stays disabled until onRequestResult runs, so repeated taps cannot send
				// duplicate requests.
				save.setClickable(false);
				Address address = new Address();
				address.detailAddress = detail.getText().toString();
				address.name = name.getText().toString();
				address.phone = phone.getText().toString();
				address.area = area;
				address.city = city;
				address.province = province;
				if (edit == null) {
					if (send) {
						DataManager.getInstance().addSendAddress(address, this);
					} else {
						DataManager.getInstance().addReceiveAddress(address, this);
					}
				} else {
					// Keeping the original id makes the update apply to the same stored record.
					address.id = edit.id;
					DataManager.getInstance().updateAddress(address, type, this);

				}
			}
		}
	}

	private boolean checkInput() {
		// Only the first failing field gets an error, checked in the order name, phone, region,
		// detail; e.g. phone "138 0000" fails isDigitsOnly because of the space.
		boolean valid = false;
		if (checkEditEmpty(name)) {
			name.setError("请输入姓名");
		} else if (checkEditEmpty(phone)) {
			phone.setError("请输入手机号");
		} else if (!TextUtils.isDigitsOnly(phone.getText())) {
			phone.setError("请输入正确的手机号");
		} else if (areaWindow == null && edit == null) {
			showToast("选择地区");
		} else if (checkEditEmpty(detail)) {
			detail.setError("请输入详细地址");
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean checkEditEmpty(EditText edit) {
		return TextUtils.isEmpty(edit.getText());
	}

	public void onDelClicked(View v) {
		// Only reachable while edit is set, because the delete button is hidden for new addresses.
		DataManager.getInstance().delAddress(edit, this);
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		if (!isFinishing()) {
			// Save is turned back on for every reply, so a failed save can be tried again.
			save.setClickable(true);
			// Success closes the screen, and failure shows the returned
			// message.
			if (resultCode == RESULT_OK) {
				showToast("操作成功");
				finish();
			} else {
				showToast(data.toString());
			}
		}
	}
}
