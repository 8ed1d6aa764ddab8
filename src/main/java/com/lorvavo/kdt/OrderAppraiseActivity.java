/*
 * Lets the user rate and comment on an order. onCreate fills the text and the star bar from the
 * launching intent, with defaults when those extras are missing. onCommitClicked checks that the
 * text is not empty, then sends the token, orderCode, rating and text as an ORDER_APPRAISE
 * request. On success it returns the rating and text to the caller and closes; on failure it shows
 * the message and stays open.
 */
package com.lorvavo.kdt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class OrderAppraiseActivity extends XDBaseActivity {

	private EditText appraise;
	private RatingBar star;
	private Toast toast;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_appraise);
		
		Intent intent = getIntent();
		
		appraise = (EditText) findViewById(R.id.ordera_appraise);
		// Defaults to "服务很好" when no content extra is given; getExtras() must not return null.
		appraise.setText(intent.getExtras().getString("content", "服务很好"));
		
		star = (RatingBar) findViewById(R.id.ordera_star);
		// Defaults to five stars when no starNum extra is given.
		star.setRating(intent.getExtras().getFloat("starNum", 5f));
	}

	@Override
	public void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text of the one on screen.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	public void onCommitClicked(View v) {
		// Empty text only marks the field and sends nothing.
		if (TextUtils.isEmpty(appraise.getText())) {
			appraise.setError("请输入您的评价！");
		} else {
			Intent intent = getIntent();
			DataManager
					.getInstance()
					.requestForResult(
							RequestToken.ORDER_APPRAISE,
							new RequestManager.OnGetDataResult() {

								@Override
								public void onRequestResult(
										RequestToken requestToken,
										int resultCode, Object data) {
									if (resultCode == RESULT_OK) {
										showToast("评价成功！");
										Intent intent = new Intent();
										intent.putExtra("starNum", star.getRating());
										intent.putExtra("content", appraise.getText().toString());
										// The caller receives the rating and
										// text that were just submitted.
										setResult(RESULT_OK,intent);
										finish();
									} else {
										// On failure the screen stays open so the user can retry.
										showToast(data+"");
									}
								}
							},
							RequestToken.ORDER_APPRAISE.makeRequestParam(
									DataManager.getInstance().getToken(),
									intent.getExtras().getString("orderCode"),
									star.getRating() + "",
									appraise.getText().toString()));
		}
	}
}
