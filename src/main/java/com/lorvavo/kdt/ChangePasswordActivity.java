/*
 * Shows the user's stored phone number and lets them change their password. onChangeClicked checks
 * the three fields with checkInput, sets waitCommit and passes the current and new passwords to
 * DataManager.changePwd, with this activity as the callback. onRequestResult clears waitCommit and
 * closes the screen on success. On failure it opens LoginActivity when the returned message equals
 * the user_validate_failure string, and otherwise shows the message as a toast.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class ChangePasswordActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {

	private TextView phone;
	private EditText pwd, npwd, cpwd;

	/**
	 * True from sending a change request until its result arrives, so repeated taps don't send
	 * duplicate requests.
	 */
	private boolean waitCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		phone = (TextView) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.nowPwd);
		npwd = (EditText) findViewById(R.id.newPwd);
		cpwd = (EditText) findViewById(R.id.confirmPwd);
		phone.setText(DataManager.getInstance().getPhone());
		LogUtil.e("phone:" + DataManager.getInstance().getPhone());
	}

	public void onChangeClicked(View v) {
		if (waitCommit || !checkInput())
			return;

		waitCommit = true;
		DataManager.getInstance().changePwd(pwd.getText().toString(),
				npwd.getText().toString(), this);
	}

	/**
	 * Checks the fields in order and stops at the first failure, setting an error on that field
	 * only. The confirmation must equal the new password exactly; the current password is only
	 * checked for emptiness.
	 */
	private boolean checkInput() {
		boolean result = false;
		String pwdText = pwd.getText().toString();
		String newPwdText = npwd.getText().toString();
		String confirmText = cpwd.getText().toString();

		if (TextUtils.isEmpty(pwdText)) {
			pwd.setError("请输入密码");
		} else if (TextUtils.isEmpty(newPwdText)) {
			npwd.setError("请输入新密码");
		} else if (TextUtils.isEmpty(confirmText)) {
			cpwd.setError("请输入确认密码");
		} else if (!newPwdText.equals(confirmText)) {
			cpwd.setError("两次输入的密码不一致");
		} else {

			result = true;
		}
		return result;
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		// Cleared before anything else so the user can try again after either outcome.
		waitCommit = false;
		// RESULT_OK is treated as success. Any other code carries a message in data.
		if (resultCode == RESULT_OK) {
			showToast("修改成功");
			finish();
		} else {
			// The returned message is compared with the user_validate_failure string to detect a
			// rejected login, which sends the user to LoginActivity instead of showing a toast.
			if (!TextUtils.isEmpty(data.toString())
					&& getString(R.string.user_validate_failure).equals(
							data.toString())) {
				Intent intent = new Intent(ChangePasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				showToast(data.toString());
			}
		}
	}
}
