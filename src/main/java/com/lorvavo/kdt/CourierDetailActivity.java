/*
 * Shows the detail screen for one courier or site, built from the Courier passed as the "courier"
 * intent extra: name, company, distance, send area, average ratings, a paged comment list,
 * favourite state and a photo. onCreate fills the views, takes the send area from the DataManager
 * cache or requests it, and then calls requestComment. onRequestResult receives every reply: it
 * appends comment pages, sets the send area, and updates the favourite state after a toggle.
 * Scrolling to the end of the list asks for the next page, with the waiting flag blocking
 * overlapping requests. When an order screen started with request code 1 reports success, this
 * screen returns result code 10 and finishes.
 */
package com.lorvavo.kdt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.bean.CommentDetail;
import com.lorvavo.kdt.bean.Page;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.view.ListViewForScrollView;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CourierDetailActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult, View.OnClickListener {

	private Courier courier;
	private TextView tvSendArea;
	private ImageButton btnNotifyOrder;
	private TextView sendArea;
	private ListViewForScrollView commentList;
	private CommentAdapter comAdapter;
	private TextView commentCount;
	private TextView name;
	private TextView company;
	private TextView distance;
	private RatingBar timeRating;
	private RatingBar attiRating;
	private Button addFavBtn;
	private ImageView picture;
	private ImageView favState;
	private View orderBtn;
	private ImageButton msgIb;

	private TextView footer;
	/**
	 * Next page to request; onRequestResult recomputes it from how many comments are loaded,
	 * starting from 1.
	 */
	int page = 1;
	int limit = 10;
	/**
	 * Set to the current time after each successful comment reply.
	 */
	long time = 0;
	/**
	 * True while a comment request is outstanding; requestComment and the scroll listener do
	 * nothing while it is set.
	 */
	private boolean waiting = false;
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	/**
	 * Total comment count reported by the server; the scroll listener stops paging once cmtList
	 * reaches it.
	 */
	private int count;
	private String id;
	private List<CommentDetail> cmtList = new ArrayList<CommentDetail>();
	private boolean favourite = false;
	private DataManager dataManager;
	/**
	 * Chooses the follow wording (1) or the collect wording (2) in resetFavState, and which att
	 * value a successful add stores; onCreate derives it from att.
	 */
	private int type = 1;

	int minLines;
	/**
	 * Screen density used as the target when scaling the cached photo in getDrawable.
	 */
	int targetDensity;
	private XDLocationUtils locationUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_courier_detail);
		minLines = getResources().getInteger(R.integer.send_area_lines);
		targetDensity = getResources().getDisplayMetrics().densityDpi;
		// Every later step dereferences courier, so the launching intent must carry this extra.
		courier = (Courier) getIntent().getSerializableExtra("courier");

		tvSendArea = (TextView) findViewById(R.id.tv_sendarea);
		tvSendArea.setOnClickListener(this);

		btnNotifyOrder = (ImageButton) findViewById(R.id.notifyOrder);

		sendArea = (TextView) findViewById(R.id.send_area);
		commentList = (ListViewForScrollView) findViewById(R.id.courier_comment);
		commentList.setOnScrollListener(new ScrollListener());
		commentCount = (TextView) findViewById(R.id.comment_count);
		commentCount.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		company = (TextView) findViewById(R.id.company);
		distance = (TextView)findViewById(R.id.distance);
		
		timeRating = (RatingBar) findViewById(R.id.time_level);
		attiRating = (RatingBar) findViewById(R.id.atti_level);
		addFavBtn = (Button) findViewById(R.id.add_fav_detail);
		picture = (ImageView) findViewById(R.id.picture);
		favState = (ImageView) findViewById(R.id.gray_heart);
		orderBtn = findViewById(R.id.order);
		msgIb = (ImageButton) findViewById(R.id.message);
		// Screens opened with from="fav" get the notify button, which opens OrderNotifyActivity,
		// instead of the order button. Both use request code 1, so onActivityResult handles them
		// the same way.
		if ("fav".equals(getIntent().getExtras().getString("from"))) {
			orderBtn.setVisibility(View.GONE);
			btnNotifyOrder.setVisibility(View.VISIBLE);
			btnNotifyOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = IntentUtils.getBtnClickOpenIntent(CourierDetailActivity.this,
							OrderNotifyActivity.class);
					intent.putExtra("courier", courier);
					startActivityForResult(intent, 1);
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout when the courier
			// cannot take orders.
			orderBtn
					.setVisibility((courier.isCourier() && courier
							.canTakeOrder()) ? View.VISIBLE : View.INVISIBLE);
			orderBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onOrderClick(v);
				}
			});
		}
		msgIb.setVisibility(courier.isCourier() ? View.VISIBLE : View.INVISIBLE);

		name.setText(courier.getName());
		company.setText("(" + courier.companyName+ ")");
		distance.setText(courier.distance);

		sendArea.setText(courier.sendArea);

		// The send area is looked up by courier or by site. An empty cache entry starts
		// updateSendArea with this activity as listener, and the reply arrives as SEND_AREA in
		// onRequestResult.
		DataManager instance = DataManager.getInstance();
		id = courier.getId();
		String area;
		if(courier.isCourier()){
			area=instance.getCourierSendArea(id);
		}
		else{
			area = instance.getSiteSendArea(id);
		}
		if (TextUtils.isEmpty(area)) {
			instance.updateSendArea(courier.getId(),courier.siteId, this);
		} else {
			sendArea.setText(area);
		}

		// Must be assigned before requestComment below, which calls methods on dataManager.
		this.dataManager = instance;

		// att "0" or "1" gives type 1 and "2" gives type 2; an empty att, or any other value,
		// leaves type at 1.
		if (!TextUtils.isEmpty(courier.getAtt())) {
			if ("1".equals(courier.getAtt())
					|| "0".equals(courier.getAtt()))
				type = 1;
			else if ("2".equals(courier.getAtt()))
				type = 2;
		} else {
			type = 1;
		}
		requestComment();
		addFavBtn
				.setVisibility(!courier.isCourier() ? View.INVISIBLE
						: View.VISIBLE);
		resetFavState();
		resetDrawable();
	}
	/**
	 * Sends a log request with the caller's ids, the current location as strings and the action
	 * type. A null listener means nothing handles the reply.
	 */
	private void logToServer(String cid, String siteId, String type){
		LogUtil.i("日志类型:"+type);
		DataManager.getInstance().requestForResult(RequestToken.COURIER_LOG, null, 
				RequestToken.COURIER_LOG.makeRequestParam(cid, siteId, String.valueOf(XDLocationUtils.lon),
				String.valueOf(XDLocationUtils.lat), type, DataManager.getInstance().getToken()));
	}
	/**
	 * Requests the current page of comments for id, sending page, limit, the current time and the
	 * login token. The reply arrives as COURIER_COMMENT in onRequestResult, which clears waiting.
	 */
	private void requestComment() {
		if (!waiting) {
			waiting = true;
			if (!TextUtils.isEmpty(id)) {				
				dataManager.requestForResult(RequestToken.COURIER_COMMENT, this,
						RequestToken.COURIER_COMMENT.makeRequestParam(id, page,
								limit, timeFormatter.format(new Date()),dataManager.getToken()));
			}
		}
	}

	/**
	 * Only couriers show the favourite button and heart. att "1" shows the cancel-follow text with
	 * the filled heart. "0" shows the follow or collect text, chosen by type. "2" shows the
	 * cancel-collect text. Empty att shows follow. Any other value leaves the button text
	 * unchanged.
	 */
	private void resetFavState() {
		if (courier.isCourier()) {
			addFavBtn.setVisibility(View.VISIBLE);
			favState.setVisibility(View.VISIBLE);
		} else {
			addFavBtn.setVisibility(View.GONE);
			favState.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(courier.getAtt())) {
			if ("1".equals(courier.getAtt())) {
				addFavBtn.setText("取消关注");
				favState.setImageResource(R.drawable.ac_fav_yes);
			} else if ("0".equals(courier.getAtt())) {
				if (type == 1) {
					addFavBtn.setText("关注");
				} else if (type == 2) {
					addFavBtn.setText("收藏");
				}
				favState.setImageResource(R.drawable.ac_fav_no);
			} else if ("2".equals(courier.getAtt())) {
				addFavBtn.setText("取消收藏");
				favState.setImageResource(R.drawable.ac_fav_no);
			}
		} else if (TextUtils.isEmpty(courier.getAtt())) {
			addFavBtn.setText("关注");
			favState.setImageResource(R.drawable.ac_fav_no);
		}

	}
	/**
	 * Same log request as the other overload, but it uses this courier's cid and siteId and passes
	 * the coordinates without converting them.
	 */
	private void logToServer(String type){
		LogUtil.i("日志类型:"+type);
		DataManager.getInstance().requestForResult(RequestToken.COURIER_LOG, null, 
				RequestToken.COURIER_LOG.makeRequestParam(courier.cid, courier.siteId, XDLocationUtils.lon,
				XDLocationUtils.lat, type, DataManager.getInstance().getToken()));
	}

	/**
	 * Logs action "T" and then opens the dialer for courier.phone; both token branches do the same
	 * thing.
	 */
	public void onCallClicked(View v) {
		logToServer("T");
		String token=DataManager.getInstance().getToken();
		if(!TextUtils.isEmpty(token)){
			startActivity(IntentUtils.getDialIntent(courier.phone));
		}else{
			startActivity(IntentUtils.getDialIntent(courier.phone));
		}

	}

	/**
	 * Logs action "M" and opens an SMS to courier.phone with a prompt text already filled in.
	 */
	public void onMsgClicked(View v) {
		logToServer("M");
		startActivity(IntentUtils.sendSMS(courier.phone, "请输入您的姓名、地址以及手机号"));
	}

	/**
	 * Does nothing when the courier cannot take orders. Without a login token it opens the login
	 * screen. Otherwise it logs "O" and opens OrderActivity with request code 1.
	 */
	public void onOrderClick(View v) {
		if (courier.canTakeOrder()) {
			if(TextUtils.isEmpty(DataManager.getInstance().getToken())){
				jump2Login();
			}else{
				logToServer("O");
				Intent intent = IntentUtils.getBtnClickOpenIntent(this,
						OrderActivity.class);
				intent.putExtra("courier", courier);
				startActivityForResult(intent, 1);
			}
			
		}
	}

	/**
	 * Request code 1 covers both OrderActivity and OrderNotifyActivity. A true "success" extra is
	 * copied into this activity's own intent and returned with result code 10. Missing data or a
	 * false flag keeps the screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			LogUtil.d("创建订单返回~~"+requestCode+"~~~~"+resultCode);
			if (data != null) {
				boolean success = data.getBooleanExtra("success", false);
				if (success) {
					LogUtil.i("创建订单成功");
					Intent intent = getIntent();
					intent.putExtra("success", true);
					setResult(10, intent);
					finish();
				} else {
					LogUtil.i("创建订单失败");
				}
			}
		}
	}

	private void jump2Login() {
		Intent intent = IntentUtils.getBtnClickOpenIntent(this,
				LoginActivity.class);
		startActivity(intent);
	}

	public void onAreaClicked(View v) {

	}


	/**
	 * The adapter is created on the first non-empty page; later pages only notify it, because it
	 * reads cmtList directly.
	 */
	private void updateDetail(int timeLevel, int attiLevel) {
		commentCount.setVisibility(View.VISIBLE);
		timeRating.setRating(timeLevel);
		attiRating.setRating(attiLevel);
		if (comAdapter == null) {
			comAdapter = new CommentAdapter();
			commentList.setAdapter(comAdapter);
		} else {
			comAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the next page when scrolling stops with the last child visible. For example, 10
	 * children with lastVisible 9 and 10 of 25 comments loaded triggers a request. No request is
	 * made while a footer is present or a request is in flight.
	 */
	private class ScrollListener implements AbsListView.OnScrollListener {
		boolean shouldRequest = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (footer == null && !waiting && !shouldRequest) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					int size = commentList.getChildCount();
					int lastVisible = commentList.getLastVisiblePosition();
					LogUtil.i(size + "~~" + lastVisible);
					if (size - 1 == lastVisible && cmtList.size() < count) {
						requestComment();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * The cache key joins phone and id, so phone "123" with id "45" gives the file name
	 * img_pic_12345. Without an image URL the picture is left unchanged.
	 */
	private void resetDrawable() {
		String url = courier.img;
		String id = new StringBuilder().append(courier.phone).append(courier.getId())
				.toString();
		if (!TextUtils.isEmpty(url)) {
			picture.setImageDrawable(getDrawable(url, id));
		}
	}

	/**
	 * Once the download has finished, resetDrawable runs again and now finds the cached file.
	 */
	private class DownListener implements RequestManager.DownloadListener {
		@Override
		public void onDownLoad(String url, String path) {
			resetDrawable();
		}
	}

	/**
	 * A cached file is decoded as a high-density (240 dpi) image scaled to the screen density. For
	 * example, on a 480 dpi screen a 100 px wide image becomes 200 px. A missing file starts a
	 * download into the same path and returns the placeholder picture for now.
	 */
	private Drawable getDrawable(String url, String id) {
		Drawable drawable;
		File img = new File(DataManager.getInstance().getCache(),
				"img_pic_" + id);
		if (img.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
			opts.inDensity = DisplayMetrics.DENSITY_HIGH;
			opts.inScreenDensity = targetDensity;
			opts.inTargetDensity = targetDensity;
			drawable = new BitmapDrawable(BitmapFactory.decodeFile(
					img.getAbsolutePath(), opts));
		} else {
			DataManager.getInstance().downLoad(new DownListener(), url,
					img.getAbsolutePath());
			drawable = getResources().getDrawable(R.drawable.ic_contact_picture);
		}
		return drawable;
	}

	/**
	 * Without a login token this opens the login screen. For non-couriers it does nothing.
	 */
	public void onAddFavClicked(View v) {
		if(TextUtils.isEmpty(DataManager.getInstance().getToken())){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else{
			if (courier.isCourier()) {
				showToast("正在发送数据");
				// An empty `att` counts as "0", not followed yet.
				if (TextUtils.isEmpty(courier.getAtt())) {
					courier.setAtt("0");
				}
				if (!TextUtils.isEmpty(courier.getAtt())) {
					// "1" and "2" each send their own toggle code. "0" sends "A" or "T" depending
					// on type.
					if ("1".equals(courier.getAtt())) {
						DataManager.getInstance().toggleCourierFavState(courier,
								"A", this);
						
					} else if ("0".equals(courier.getAtt())) {
						if (type == 1) {
							DataManager.getInstance().toggleCourierFavState(
									courier, "A", this);							
						} else {
							DataManager.getInstance().toggleCourierFavState(
									courier, "T", this);							
						}
					} else if ("2".equals(courier.getAtt())) {
						DataManager.getInstance().toggleCourierFavState(courier, "T",
								this);
					}
				}

			}

		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		// Replies that arrive after the activity starts finishing are dropped so views are not
		// updated.
		if (this.isFinishing())
			return;
		if (RequestToken.COURIER_COMMENT.equals(requestToken)) {
			LogUtil.i("请求快递员评论返回结果");
			waiting = false;
			Page<CommentDetail> p = (Page<CommentDetail>) data;
			// In this handler, a result code of RESULT_OK marks success; any other value shows `data` as
			// a message.
			if (RESULT_OK == resultCode && p != null) {
				// An empty page hides the comment count and leaves page unchanged.
				count = p.getCount();
				List<CommentDetail> newList = p.getList();
				if (newList != null && newList.size() > 0) {
					cmtList.addAll(newList);
					// For example, 10 loaded comments with limit 10 give page 2, and 15 give
					// 15/10+1 = 2.
					page = cmtList.size() / limit + 1;
					updateDetail(p.getAvgStart(), p.getAvgLeave());
					commentCount.setText("评论(" + count + ")");
				} else {
					commentCount.setVisibility(View.GONE);
				}
				time = System.currentTimeMillis();
			} else {
				// Failure replies are shown by calling toString on data, so data must be non-null
				// here.
				showToast(data.toString());
			}
			if (null != footer) {
				commentList.removeFooterView(footer);
				footer = null;
			}
			waiting = false;
		} else if (RequestToken.SEND_AREA.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				Intent i = (Intent) data;
				sendArea.setText(i.getStringExtra("area"));
			} else {
				showToast(data.toString());
			}
		} else if (RequestToken.ADD_FAC_COURIER.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				if (type == 1) {
					courier.setAtt("1");
				} else if (type == 2) {
					courier.setAtt("2");
				}
				resetFavState();
				showToast("操作成功");
			} else {
				showToast(data.toString());
			}
		} else if (RequestToken.DEL_FAV_COURIER.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				courier.setAtt("0");
				resetFavState();
				showToast("操作成功");
			} else {
				showToast(data.toString());
			}
		}
	}

	/**
	 * Both the send-area label and the comment count toggle between the comment list and the send
	 * area, so only one of the two is visible at a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sendarea:
			if (sendArea.getVisibility() == View.GONE) {
				commentList.setVisibility(View.GONE);
				sendArea.setVisibility(View.VISIBLE);
			} else {
				commentList.setVisibility(View.VISIBLE);
				sendArea.setVisibility(View.GONE);
			}
			break;
		case R.id.comment_count:
			if (commentList.getVisibility() == View.GONE) {
				commentList.setVisibility(View.VISIBLE);
				sendArea.setVisibility(View.GONE);
			} else {
				commentList.setVisibility(View.GONE);
				sendArea.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Reads cmtList directly, so it only sees new comments after notifyDataSetChanged, which
	 * updateDetail calls.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cmtList.size();
		}

		@Override
		public Object getItem(int position) {
			return cmtList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused rows keep their ViewHolder in the tag, so findViewById runs only when a row is
		 * inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.comment_item, parent, false);
				holder = new ViewHolder();
				holder.attiR = (RatingBar) convertView
						.findViewById(R.id.atti_ra);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.name = (TextView) convertView
						.findViewById(R.id.name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.phone);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.timeR = (RatingBar) convertView.findViewById(R.id.time_ra);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(holder, cmtList.get(position));
			return convertView;
		}

		private void bindView(ViewHolder holder, CommentDetail comment) {
			holder.content.setText(comment.getContent());
			holder.name.setText(comment.getNickName());
			// The phone field is always cleared rather than filled from the comment.
			holder.phone.setText("");
			holder.time.setText(DateUtils.getIntactTime(comment.getDate()));
			holder.timeR.setRating(comment.getStart());
			holder.attiR.setRating(comment.getLeave());
		}

	}

	/**
	 * Caches one comment row's views between getView calls.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView phone;
		private TextView time;
		private RatingBar timeR;
		private RatingBar attiR;
		private TextView content;

	}
}
