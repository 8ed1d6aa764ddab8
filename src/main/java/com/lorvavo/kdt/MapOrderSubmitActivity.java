/*
 * Places an order from location and order details passed in the launching intent, and falls back
 * to SMS verification when the first attempt is refused. onCreate binds the views, starts the scan
 * animation and wires the resend link and the submit button, then submits at once with an empty
 * code. If that first submission does not return RESULT_OK, the screen starts the 60-second
 * countdown, registers an SMS observer bound to the code field and requests a code; later failures
 * only show the returned message. The countdown, the observer and the single toast are shared by
 * these callbacks, and onDestroy releases the first two.
 */
package com.lorvavo.kdt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.bean.Refer;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.observer.SmsContent;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.view.SweepGradientView;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.lorvavo.xdcommonapp.XDBaseAdapter;

import java.util.List;

@SuppressLint("NewApi")
public class MapOrderSubmitActivity extends XDBaseActivity {
	/**
	 * Launching intent; every request reads its extras (lng, lat, tel and the order fields), so
	 * getExtras() must not return null.
	 */
	private Intent intent;

	private ClearEditText etMapTelCode;
	private TextView tvMapOrder;
	private LinearLayout llMapOrder;
	private LinearLayout llMapOrderSuccess;
	private LinearLayout llMapWait;
	private TextView tvMapOrderTitle;
	private Button btnMapSubmit;
	/**
	 * Runs 60,000 ms and ticks every 500 ms, so the seconds label refreshes twice a second and
	 * never skips a value.
	 */
	private CountDownTimer countDown = new CountDown(60000, 500);
	/**
	 * True until the first refused submission, so the SMS observer is registered and a code
	 * requested automatically only once.
	 */
	private boolean smsFlag = true;
	private TextView tvOrderTip;
	private TextView tvMapOrderContentTitle;
	private ListView lvReferList;
	private LinearLayout llMapRefer;
	private Toast toast;
	private ImageView imScan;
	private SweepGradientView llMapSgv;
	private FrameLayout flMapSgv;
	private ImageView imDian;
	/**
	 * Stays null until the first refused submission; onDestroy checks it before unregistering.
	 */
	private SmsContent sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maporder_submit);

		etMapTelCode = (ClearEditText) findViewById(R.id.et_map_tel_code);
		tvMapOrder = (TextView) findViewById(R.id.tv_map_order);
		llMapOrder = (LinearLayout) findViewById(R.id.ll_map_order);
		llMapOrderSuccess = (LinearLayout) findViewById(R.id.ll_map_order_success);
		llMapWait = (LinearLayout) findViewById(R.id.ll_map_wait);
		tvMapOrderTitle = (TextView) findViewById(R.id.tv_map_order_title);
		btnMapSubmit = (Button) findViewById(R.id.btn_map_submit);
		tvOrderTip = (TextView) findViewById(R.id.tv_order_tooltip);
		tvMapOrderContentTitle = (TextView) findViewById(R.id.tv_map_order_content_title);
		lvReferList = (ListView) findViewById(R.id.lv_refer_list);
		llMapRefer = (LinearLayout) findViewById(R.id.ll_map_refer);
		imScan = (ImageView) findViewById(R.id.im_scan);
		
		//扫描动画
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		ra.setDuration(2000);
		ra.setRepeatCount(Animation.INFINITE);
		imScan.startAnimation(ra);
		llMapRefer.requestDisallowInterceptTouchEvent(true);
		intent = getIntent();

		tvMapOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling and greying the link before the countdown starts stops repeated taps
				// from requesting more codes during the 60 seconds; CountDown.onFinish undoes
				// both.
				tvMapOrder.setClickable(false);
				tvMapOrder.setTextColor(Color.parseColor("#cbcbcb"));
				countDown.start();
				getVerCode();
			}
		});

		btnMapSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code only marks the field and sends nothing.
				if (TextUtils.isEmpty(etMapTelCode.getText())) {
					etMapTelCode.setError("请输入验证码！");
				} else {
					// The button stays disabled until the submitOrder callback enables it again,
					// so a second tap cannot send a duplicate order while one is pending.
					btnMapSubmit.setClickable(false);
					submitOrder(etMapTelCode.getText().toString());
				}
			}
		});

		// The first submission carries no code; its result alone decides between the success panel
		// and the SMS verification flow.
		submitOrder("");
	}

	/**
	 * Shows the refer list only when resultCode is RESULT_OK. Reads the lng and lat extras, so the intent
	 * must carry extras.
	 */
	public void getReferList() {
		DataManager.getInstance().requestForResult(RequestToken.REFER_LIST, new RequestManager.OnGetDataResult() {
			
			@Override
			public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
				// Any other result is ignored, so the refer panel stays hidden.
				if (RESULT_OK == resultCode) {
					// The callback data is assumed to be a List of Refer for this token.
					List<Refer> referList = (List<Refer>) data;
					ReferAdapter ra = new ReferAdapter(referList);
					lvReferList.setAdapter(ra);
					llMapRefer.setVisibility(View.VISIBLE);
				}
			}
		}, RequestToken.REFER_LIST.makeRequestParam(DataManager.getInstance()
				.getToken(),
				intent.getExtras().getString("lng"),
				intent.getExtras().getString("lat")
		));	
	}

	private void submitOrder(String code) {
		DataManager
				.getInstance()
				.requestForResult(RequestToken.MAP_ORDER,
						new RequestManager.OnGetDataResult() {
							@Override
							public void onRequestResult(
									RequestToken requestToken, int resultCode,
									Object data) {
								// Runs for every outcome, so the submit button is usable again and
								// the wait panel gone whether or not the order went through.
								btnMapSubmit.setClickable(true);
								llMapWait.setVisibility(View.GONE);
								// RESULT_OK is the success code. Any other value keeps the order form
								// visible.
								if (RESULT_OK == resultCode) {
									llMapOrder.setVisibility(View.GONE);
									llMapOrderSuccess
											.setVisibility(View.VISIBLE);
									tvMapOrderTitle.setText("下单成功");
									// The success panel is shown even when data is not an Order;
									// then the title and tip keep their layout text.
									if (data instanceof Order) {
										Order order = (Order)data;
										// Promotions are appended under the success title only
										// when the text is not blank.
										if (!StringUtils.isBlank(order.getPromotions())) {
											tvMapOrderContentTitle.setText("下单成功\n" + order.getPromotions());
										}
										tvOrderTip.setText("我们已将订单推送到您附近的快递员，\n他们会主动和您联系，谢谢使用.");
									}
								} else {
									// smsFlag is switched off inside this branch, so only the
									// first refusal starts the countdown and observer; each later
									// refusal falls to the toast.
									if (smsFlag) {
										smsFlag = false;
										tvMapOrder.setClickable(false);
										tvMapOrder.setTextColor(Color
												.parseColor("#cbcbcb"));
										countDown.start();
										sc = new SmsContent(
												MapOrderSubmitActivity.this , 
												new Handler(), etMapTelCode);
										getContentResolver().registerContentObserver(
												Uri.parse("content://sms/"),
												true ,
												sc);
										getVerCode();
									}else 
										showToast(data + "");
									// Any refusal leaves the order form visible with the
									// confirmation title.
									llMapOrder.setVisibility(View.VISIBLE);
									llMapOrderSuccess.setVisibility(View.GONE);
									tvMapOrderTitle.setText("下单确认");
								}
							}
						},
						RequestToken.MAP_ORDER.makeRequestParam(DataManager
								.getInstance().getToken(), intent.getExtras()
								.getString("lng"), intent.getExtras().getString(
								"lat"), intent.getExtras().getString("tel"),
								intent.getExtras().getString("cost"),
								intent.getExtras().getString("title"),
								intent.getExtras().getString("excType"), code,
								intent.getExtras().getString("promo")
														));
	}

	@Override
	protected void onDestroy() {
		// The SMS observer and the countdown hold this screen; both end with it.
		if (sc != null) {
			getContentResolver().unregisterContentObserver(sc);
		}
		// Cancelling stops further ticks from writing to the link after the screen is gone.
		countDown.cancel();
		super.onDestroy();
	}

	@Override
	public void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text of the one on screen instead of
		// queuing another.
		if (toast == null)
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}

	/**
	 * 验证码定时器
	 */
	private class CountDown extends CountDownTimer {
		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, e.g. 45,300 ms left shows 45.
			tvMapOrder.setText(String.format("还剩%d秒",
					millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// Restores the colour, clickability and label that the click handler and the refusal
			// path changed.
			tvMapOrder.setTextColor(Color.parseColor("#4cd0bb"));
			tvMapOrder.setClickable(true);
			tvMapOrder.setText("重新获取");
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerCode() {
		// A failure shows its message and frees the resend link at once. The tel extra and "B" are
		// the request parameters.
		DataManager.getInstance().requestForResult(
				RequestToken.VERIFICATION_CODE, new RequestManager.OnGetDataResult() {

					@Override
					public void onRequestResult(RequestToken requestToken,
							int resultCode, Object data) {
						if (RESULT_OK != resultCode) {
							// Cancelling first keeps later ticks from overwriting the label that
							// onFinish sets.
							countDown.cancel();
							countDown.onFinish();
							showToast(data + "");
						}
					}
				}, RequestToken.VERIFICATION_CODE.makeRequestParam(
								intent.getExtras().getString("tel"), "B"));

	}
	
	/**
	 * Wraps the list given at construction; it keeps the reference and reads it on every call.
	 */
	private class ReferAdapter extends XDBaseAdapter {
		private List<Refer> referList;
		
		public ReferAdapter(List<Refer> referList) {
			this.referList = referList;
		}

		@Override
		public int getCount() {
			return referList.size();
		}

		@Override
		public Object getItem(int position) {
			return referList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReferHolder holder;
			// A new row is inflated only when no recycled view is offered; its three text views
			// are cached in a holder stored as the tag.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.refer_list_item, parent, false);
				holder = new ReferHolder();
				holder.content = (TextView) convertView.findViewById(R.id.refer_item_content);
				holder.same = (TextView) convertView.findViewById(R.id.refer_item_same);
				holder.inter = (TextView) convertView.findViewById(R.id.refer_item_inter);
				convertView.setTag(holder);
			}else 
				holder = (ReferHolder) convertView.getTag();
			// The listener returns true, consuming every touch on the row, and lets the parent
			// intercept touch events again.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
					return true;
				}
			});
			convertView.setClickable(false);
			Refer refer = referList.get(position);
			// Each backslash in the content becomes a line break, e.g. "a\b" shows as two lines.
			holder.content.setText(refer.getContent().replace("\\", "\n"));
			holder.same.setText(refer.getSame());
			holder.inter.setText(refer.getInter());
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's three text views so a recycled row skips findViewById.
	 */
	private class ReferHolder {
		private TextView content;
		private TextView inter;
		private TextView same;
	}
}
