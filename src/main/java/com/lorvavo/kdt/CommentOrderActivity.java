/*
 * Lets the user rate an order on two rating bars and write a comment, then submits it as a new
 * comment or as an update depending on the "update" extra. In update mode the previous ratings and
 * text come from the intent and prefill the views. onCommitClicked sends the request through
 * DataManager with this activity as listener. onRequestResult clears waitCommit, then finishes on
 * success or shows the returned message as a toast.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class CommentOrderActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {

	private RatingBar time;
	private RatingBar atti;
	private EditText content;

	/**
	 * Order id from the "id" extra, or -1 when the extra is absent.
	 */
	private long id;
	/**
	 * start and leave default to 5 and are replaced from the intent only in update mode, where
	 * they seed the two rating bars.
	 */
	private float start = 5;
	private float leave = 5;
	private String lastContent = new String();

	private boolean waitCommit;
	private boolean update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_order);
		time = (RatingBar) findViewById(R.id.time_rate);
		atti = (RatingBar) findViewById(R.id.atti_rate);
		content = (EditText) findViewById(R.id.content);
		Intent intent = getIntent();
		id = intent.getLongExtra("id", -1);
		update = intent.getBooleanExtra("update", false);

		if (update) {
			start = intent.getFloatExtra("start", 5);
			leave = intent.getFloatExtra("leave", 5);
			lastContent = intent.getStringExtra("content");
			time.setRating(start);
			atti.setRating(leave);
			content.setText(lastContent);
		}
	}

	public void onCommitClicked(View v) {
		// Taps are ignored while a request is pending; onRequestResult resets the flag.
		if (waitCommit)
			return;

		if (TextUtils.isEmpty(content.getText())) {
			content.setError("请输入您的评价");
		} else {
			waitCommit = true;
			// The cast truncates half stars, so a rating of 3.5 is sent as 3.
			int eTime = (int) time.getRating();
			int eService = (int) atti.getRating();
			LogUtil.i("评论等级:" + eTime + "~~~" + eService);
			// Both branches send the same parameters in the same order (id, time rating, service
			// rating, text, token); only the request token differs.
			if (update) {
				DataManager
						.getInstance()
						.requestForResult(
								RequestToken.UPDATE_ORDER_COMMENT,
								this,
								RequestToken.UPDATE_ORDER_COMMENT
										.makeRequestParam(
												id,
												eTime,
												eService,
												content.getText(),
												DataManager.getInstance()
														.getToken()));
			} else {
				DataManager
						.getInstance()
						.requestForResult(
								RequestToken.ADD_ORDER_COMMENT,
								this,
								RequestToken.ADD_ORDER_COMMENT.makeRequestParam(
										id,
										eTime,
										eService,
										content.getText(),
										DataManager.getInstance().getToken()));
			}

		}

	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		waitCommit = false;
		if (resultCode == RESULT_OK) {
			showToast("提交成功");
			finish();
		} else {
			showToast(data.toString());
		}
	}
}
