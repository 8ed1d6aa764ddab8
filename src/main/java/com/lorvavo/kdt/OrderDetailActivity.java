/*
 * Shows one courier order and lets the user attach a waybill number to it. onCreate reads the
 * order id from the intent and binds the views, and onResume requests the order detail each time
 * the screen returns. When that request succeeds, onRequestResult calls resetState, which fills
 * the courier, sender, receiver, status and review sections from the map DataManager keeps for
 * that id. A waybill number typed in, or scanned through CaptureActivity and returned in
 * onActivityResult, is sent with UPDATE_ORDER_MONADID. The track button opens a search screen with
 * that number, and the comment button hands the current ratings and text to CommentOrderActivity.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

public class OrderDetailActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {

	/**
	 * Read from the "id" extra, or -1 when that extra is absent; it goes into every request, and
	 * onAddCommitClicked does nothing unless it is positive.
	 */
	private long orderId;
	private View commentContainer;
	private TextView commentTimeTv;
	private TextView commentContentTv;
	private TextView commentLabelTv;
	private View orderIdInputArea;
	private EditText orderIdET;
	// 标示用户是否评论过订单，能否修改评论
	private boolean update;
	private Button addComment;
	private XDLocationUtils locationUtils;
	/**
	 * Filled by resetState from COURIERCODE and read by sendLog, so it stays null until a detail
	 * request has succeeded.
	 */
	private String courierCode;
	private final static String TAG = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// The same extra is read again in resetState, so both places agree on the id, including
		// the -1 default.
		orderId = getIntent().getLongExtra("id", -1);
		findThirdPageView();
	}

	/**
	 * Must run before any detail result arrives, since resetState writes into every view bound
	 * here; onCreate calls it before onResume sends the request.
	 */
	private void findThirdPageView() {
		resultOrderId = (TextView) findViewById(R.id.result_order_id);
		resultRname = (TextView) findViewById(R.id.result_receive_name);
		resultRaddress = (TextView) findViewById(R.id.result_receive_address);
		resultRarea = (TextView) findViewById(R.id.result_receive_area);
		resultRphone = (TextView) findViewById(R.id.result_receive_phone);
		resultNote = (TextView) findViewById(R.id.result_note);
		resultPackageType = (TextView) findViewById(R.id.result_package_type);
		order_result_state = (TextView) findViewById(R.id.order_result_state);
		resultSname = (TextView) findViewById(R.id.result_send_name);
		resultSaddress = (TextView) findViewById(R.id.result_send_address);
		resultSarea = (TextView) findViewById(R.id.result_send_area);
		resultSphone = (TextView) findViewById(R.id.result_send_phone);
		resultCname = (TextView) findViewById(R.id.result_courier_name);
		resultCphone = (TextView) findViewById(R.id.result_courier_phone);
		addComment = (Button) findViewById(R.id.add_comment);
		orderIdInputArea = findViewById(R.id.input_area);
		// Looked up inside the input area rather than the whole layout, so the field and its
		// container hide and show together.
		orderIdET = (EditText) orderIdInputArea.findViewById(R.id.order_id_input);
		trackBtn = findViewById(R.id.track_btn);
		order_result_id = (TextView) findViewById(R.id.order_result_id);
		order_result_comp = (TextView) findViewById(R.id.order_result_comp);
		order_result_time = (TextView) findViewById(R.id.order_result_time);
		efficRb = (RatingBar) findViewById(R.id.rb_comment_effic);
		attitRb = (RatingBar) findViewById(R.id.rb_comment_attit);
		commentTimeTv = (TextView) findViewById(R.id.tv_comment_time);
		commentContentTv = (TextView) findViewById(R.id.tv_comment_content);
		commentLabelTv = (TextView) findViewById(R.id.tv_comment_label);
		commentContainer = findViewById(R.id.ll_comment_container);
	}

	/**
	 * Taken from SEARCHCODE and sent to the tracking screen as the "cid" extra.
	 */
	private String companyId;
	private TextView order_result_id;
	private TextView order_result_comp;
	private TextView order_result_time;
	private RatingBar efficRb;
	private RatingBar attitRb;
	private TextView resultOrderId;
	private TextView resultPackageType;
	private TextView resultRname;
	private TextView resultRphone;
	private TextView resultRaddress;
	private TextView resultRarea;
	private TextView resultNote;
	private TextView order_result_state;
	private TextView resultSname;
	private TextView resultSphone;
	private TextView resultSaddress;
	private TextView resultSarea;
	private TextView resultCname;
	private TextView resultCphone;
	/**
	 * Both ratings start at 5 and fall back to 5 whenever the START or LEAVE value cannot be
	 * parsed, so the rating bars and the comment screen always get a number.
	 */
	private float startLv = 5.0f, leave = 5.0f;
	private String content = new String();
	private View trackBtn;
	private TextView resultState;
	private String companycode;
	/**
	 * Looks up the cached detail by the id as a decimal string, for example 42 becomes "42" and a
	 * missing extra becomes "-1"; an empty map leaves every view as it was.
	 */
	private void resetState() {
		Map<String, String> map = DataManager.getInstance().getOrderDetail(
				Long.toString(getIntent().getLongExtra("id", -1)));
		if (!map.isEmpty()) {
			courierCode = map.get("COURIERCODE");
			final String barcode = map.get("BARCODE");
			// Without a barcode, the input area is shown so the waybill number can be typed or
			// scanned; otherwise the number is shown and prefilled for tracking.
			if (TextUtils.isEmpty(barcode)) {
				orderIdInputArea.setVisibility(View.VISIBLE);
				resultOrderId.setVisibility(View.GONE);
			} else {
				resultOrderId.setText("运单号:" + barcode);
				resultOrderId.setVisibility(View.VISIBLE);
				orderIdET.setText(barcode);
			}

			resultCname.setText(map.get("COURIERNAME") + "(" + map.get("COMPANY") + ")");
			final String phone = map.get("COURIERTEL");
			resultCphone.setText(phone);
			resultCphone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendLog();
					startActivity(IntentUtils.getDialIntent(phone));
				}
			});
			// The green color and link movement make the number look tappable; the tap handler
			// logs the call through sendLog before it opens the dialer.
			resultCphone.setTextColor(getResources().getColor(R.color.theme_green));
			resultCphone.setMovementMethod(LinkMovementMethod.getInstance());
			resultNote.setText(map.get("REMARK"));
			// Only "F" shows the document label; any other value, including a missing TYPE, shows
			// the parcel label.
			resultPackageType.setText("F".equals(map.get("TYPE")) ? "文件" : "包裹");
			order_result_id.setText("订单号：" + map.get("CODE"));
			order_result_comp.setText("品牌：" + map.get("COMPANY"));
			order_result_time.setText("下单时间：" + map.get("DATE"));
			// Only STATUS values "1" to "4" set a text, so any other value keeps whatever the view
			// already showed.
			if ("1".equals(map.get("STATUS"))) {
				order_result_state.setText("状态：" + "已提交");
			} else if ("2".equals(map.get("STATUS"))) {
				order_result_state.setText("状态：" + "已响应");

			} else if ("3".equals(map.get("STATUS"))) {
				order_result_state.setText("状态：" + "已取件");
			} else if ("4".equals(map.get("STATUS"))) {
				order_result_state.setText("状态：" + "已收件");
			}
			// Checked after STATUS so that a cancelled ("5") or deleted ("6") order overrides the
			// progress text.
			String cancel = map.get("CANCEL");
			LogUtil.i(TAG, ""+cancel);
            if ("6".equals(cancel)) {
                LogUtil.i(TAG, "删");
                order_result_state.setText("状态：" + "已删除");
            } else if ("5".equals(cancel)) {
                order_result_state.setText("状态：" + "已取消");
            }
			resultRaddress.setText(map.get("AADDRESS"));

			// The receiver's region text is set only when the province, city and area codes all
			// resolve, so one unknown code leaves the whole line unchanged.
			City provinceCity = DataManager.getInstance().getProvince(
					map.get("RPROVINCECODE"));
			City cityCity = DataManager.getInstance().getCity(map.get("RCITYCODE"));
			City areaCity = DataManager.getInstance().getArea(map.get("RAREACODE"));

			if (provinceCity != null && cityCity != null && areaCity != null) {
				resultRarea.setText(provinceCity.name + "/" + cityCity.name + "/"
						+ areaCity.name);
			}

			resultRname.setText(map.get("ANAME"));
			final String atel = map.get("ATEL");
			resultRphone.setText(atel);
			resultRphone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(IntentUtils.getDialIntent(atel));
				}
			});
			resultRphone.setMovementMethod(LinkMovementMethod.getInstance());

			// The same three variables are reused for the sender's codes; the receiver's text was
			// already built from the earlier values.
			provinceCity = DataManager.getInstance().getProvince(map.get("PROVINCECODE"));
			cityCity = DataManager.getInstance().getCity(map.get("CITYCODE"));
			areaCity = DataManager.getInstance().getArea(map.get("AREACODE"));

			resultSaddress.setText(map.get("SADDRESS"));
			if (provinceCity != null && cityCity != null && areaCity != null) {
				resultSarea.setText(provinceCity.name + "/" + cityCity.name + "/"
						+ areaCity.name);
			}
			resultSname.setText(map.get("SNAME"));
			final String stel = map.get("STEL");
			resultSphone.setText(stel);
			resultSphone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(IntentUtils.getDialIntent(stel));
				}
			});
			resultSphone.setMovementMethod(LinkMovementMethod.getInstance());

			companyId = map.get("SEARCHCODE");
			companyName = map.get("COMPANY");
			companycode = map.get("COMPANYCODE");
			
			// 是否可评
			commentContainer.setVisibility(View.VISIBLE);
			commentLabelTv.setVisibility(View.VISIBLE);
			String editstatus = map.get("EDITSTATUS");
			String comment_time = map.get("REVIEWTIME");
			if (TextUtils.isEmpty(editstatus)) {
				addComment.setVisibility(View.GONE);
				if (TextUtils.isEmpty(comment_time)) {
					commentContainer.setVisibility(View.GONE);
					commentLabelTv.setVisibility(View.GONE);
				}
			}
			if ("Y".equals(editstatus)) {
				addComment.setText("修改评论");
				update = true;
				addComment.setVisibility(View.VISIBLE);
			} else if ("S".equals(editstatus)) {
				addComment.setText("添加评论");
				update = false;
				addComment.setVisibility(View.VISIBLE);
				commentContainer.setVisibility(View.GONE);
				commentLabelTv.setVisibility(View.GONE);
			}
			// A missing or non-numeric START throws inside parseFloat, so the catch resets the
			// rating to 5.
			try {
				startLv = Float.parseFloat(map.get("START"));
			} catch (Exception e) {
				startLv = 5;
			}
			try {
				leave = Float.parseFloat(map.get("LEAVE"));
			} catch (Exception e) {
				leave = 5;
			}
			content = map.get("CONTENT");

			efficRb.setRating(startLv);
			attitRb.setRating(leave);
			commentContentTv.setText(map.get("CONTENT"));
			commentTimeTv.setText(comment_time);
		}
	}

	/**
	 * Reports a courier call of type "T" with the courier code, the coordinates held in
	 * XDLocationUtils' static fields and the session token; the null listener means no result
	 * comes back to this activity.
	 */
	private void sendLog() {
		LogUtil.i("日志类型: T");
		DataManager.getInstance().requestForResult(
				RequestToken.COURIER_LOG,
				null,
				RequestToken.COURIER_LOG.makeRequestParam(
						courierCode,
						"",
						String.valueOf(XDLocationUtils.lon),
						String.valueOf(XDLocationUtils.lat), "T",
						DataManager.getInstance().getToken()));
	}

	/**
	 * Maps "1" to "3" to their labels; any other value, including null, gets the received label.
	 */
	private String getState(String status) {
		if ("1".equals(status)) {
			return "已提交";
		} else if ("2".equals(status)) {
			return "已应答";
		} else if ("3".equals(status)) {
			return "已取件";
		} else {
			return "已收件";
		}
	}

	/**
	 * Set from COMPANY in resetState and sent as the "cname" extra when tracking.
	 */
	private String companyName;

	/**
	 * A result code of RESULT_OK means success; any other code shows data as the error text.
	 */
	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		// Both tokens follow the same pattern: on failure, data is shown as the toast text, so it
		// is expected to be non-null there.
		if (RequestToken.ORDER_DETAIL.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				resetState();
			} else {
				showToast(data.toString());
			}
		} else if (RequestToken.UPDATE_ORDER_MONADID.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				showToast("修改成功");
			} else {
				showToast(data.toString());
			}
		}
	}

	/**
	 * Passes the edit flag, both ratings and the review text so the comment screen can start from
	 * the existing review; nothing happens while orderId is not positive.
	 */
	public void onAddCommitClicked(View view) {
		if (orderId > 0) {
			Intent intent = IntentUtils.getBtnClickOpenIntent(this,
					CommentOrderActivity.class);
			intent.putExtra("id", orderId);
			intent.putExtra("update", update);
			intent.putExtra("start", startLv);
			intent.putExtra("leave", leave);
			intent.putExtra("content", content);
			startActivity(intent);
		}
	}

	/**
	 * Request code 1 is the one onActivityResult checks for a scanned number.
	 */
	public void onScanClicked(View view) {
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent, 1);
	}

	/**
	 * Sends the field's text as typed, with the order id and token; the outcome comes back as a
	 * toast through onRequestResult.
	 */
	public void onSaveOrderIdClicked(View sender) {
		if (checkInput()) {
			showToast("正在发送数据");
			DataManager.getInstance().requestForResult(
					RequestToken.UPDATE_ORDER_MONADID,
					this,
					RequestToken.UPDATE_ORDER_MONADID.makeRequestParam(orderId,
							orderIdET.getText(),
							DataManager.getInstance().getToken()));
		}
	}

	@Override
	protected void onResume() {
		// Sent on every resume, so a review written on the comment screen shows up when the user
		// returns.
		super.onResume();
		// Sent on every resume, after onCreate has bound the views that resetState writes into, so
		// a review made on the comment screen shows on return.
		DataManager.getInstance().requestForResult(RequestToken.ORDER_DETAIL, this,
				RequestToken.ORDER_DETAIL.makeRequestParam(orderId, DataManager.getInstance()
						.getToken()));
	}

	/**
	 * An empty field gets an error hint and the focus, and returns false so no request is sent.
	 */
	private boolean checkInput() {
		boolean result = true;
		if (TextUtils.isEmpty(orderIdET.getText())) {
			orderIdET.setError("请输入订单号");
			orderIdET.requestFocus();
			result = false;
		}
		return result;
	}

	/**
	 * With an empty field nothing opens; otherwise the search screen gets the company id, the
	 * company name and the typed number.
	 */
	public void onTrackClicked(View view) {
		if (!TextUtils.isEmpty(orderIdET.getText())) {
			Intent intent = IntentUtils.getBtnClickOpenIntent(this,
					SearchOrderResultActivity.class);
			intent.putExtra("cid", companyId);
			intent.putExtra("companycode", "");
			intent.putExtra("cname", companyName);
			intent.putExtra("kid", orderIdET.getText().toString());
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled scan, is ignored; a successful scan fills the
		// label and the field and then submits at once, just like the save button.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String id = data.getStringExtra("result");
			resultOrderId.setText("运单号:" + id);
			orderIdET.setText(id);
			if (checkInput()) {
				showToast("正在发送数据");
				DataManager.getInstance().requestForResult(
						RequestToken.UPDATE_ORDER_MONADID,
						this,
						RequestToken.UPDATE_ORDER_MONADID.makeRequestParam(orderId,
								orderIdET.getText(),
								DataManager.getInstance().getToken()));
			}
		}

	}
}
