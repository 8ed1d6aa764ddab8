/*
 * Shows the tracking history for one parcel, identified by the cid, kid and companycode intent
 * extras. onCreate wires the buttons and calls retry, which starts SetDataTask to query a tracking
 * service in the background. The task's onPostExecute either hands the parsed entries to
 * onRequestResult as a success, or falls back to a DataManager request whose answer reaches the
 * same callback. onRequestResult stores the entries in logList, which LogAdapter reads on every
 * call, and resetLog refreshes the list and the button visibility. The waitRetry flag keeps one
 * lookup in flight; a successful direct lookup also records history and starts UpDataTask.
 */
package com.lorvavo.kdt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.bean.ExpressLog;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.kdt.util.HttpUtils;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.SharePopWindow;
import com.lorvavo.log.LogUtil;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchOrderResultActivity extends XDBaseActivity implements RequestManager.OnGetDataResult{
	
	private static final String TAG = "SearchOrderResultActivity";
	private TextView orderid;
	private TextView company;
	private ViewGroup container;
	private ListView logLv;
	private boolean waitRetry;
	/**
	 * Created on the first resetLog call and reused afterwards; it keeps no list of its own, so a
	 * refresh works by replacing logList and calling notifyDataSetChanged.
	 */
	private LogAdapter adapter;
	private String cid;
	private String kid;
	private String companycode;
	/**
	 * Replaced as a whole by each result and each sort; after a sort it is a fixed-size list from
	 * Arrays.asList.
	 */
	private List<ExpressLog> logList;
	private TextView sortTv;
	private ImageView sortIv;
	private View sortBtn;
	private View tvSearchRetry;
	/**
	 * Progress indicator that retry shows and that any result reaching onRequestResult hides.
	 */
	private ImageView  searchOrderWaiting;
	private Button  share_btn;
	/**
	 * True when the last toggle sorted oldest first; it starts false, so the first tap sorts
	 * ascending.
	 */
	private boolean  up = false;
	/**
	 * Also serves as a marker: resetLog and SetDataTask.onPostExecute compare entry text against
	 * it to detect the empty state.
	 */
	private String noResultContent = "暂无结果，一般发件后1小时左右才能查询。";
	private View notifyBtn;
	private View view_pop_up_order;

	private String shareNotifyUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_order_result);
		orderid = (TextView) findViewById(R.id.kid);
		company = (TextView) findViewById(R.id.comapny);
		container = (ViewGroup) findViewById(R.id.container);
		logLv = (ListView) findViewById(R.id.lv_log);
		view_pop_up_order=findViewById(R.id.view_pop_up_order);
		sortTv = (TextView) findViewById(R.id.tv_sort_label);
		sortIv = (ImageView) findViewById(R.id.iv_sort);
		sortBtn=findViewById(R.id.ll_sort_btn);
		tvSearchRetry = findViewById(R.id.tv_search_retey);
		searchOrderWaiting = (ImageView) findViewById(R.id.search_order_wating);
		view_pop_up_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_pop_up_order.setVisibility(View.GONE);
			}
		});
		
		// Sorting needs at least two entries; with fewer, a tap does nothing and leaves up
		// unchanged. After sorting, the label and arrow show the opposite order, which is the one
		// the next tap will apply.
		sortBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(logList!=null && logList.size()>=2){
				up = !up;
				if(up){// 按时间升序排列
					sortByUp();
					sortTv.setText("降序");
					sortTv.setTextColor(0xff1ABC9C);
					sortIv.setImageResource(R.drawable.down_point);
				}else{// 按时间降序排列
					sortByDown();
					sortTv.setText("升序");
					sortTv.setTextColor(0xfffb7f42);
					sortIv.setImageResource(R.drawable.up_point);
				}
				resetLog();
				}
			}
		});
		
		
		share_btn = (Button) findViewById(R.id.btn_result_share);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwindow(1);
				view_pop_up_order.setVisibility(View.VISIBLE);
				onPause();
			}
		});
		
		notifyBtn = findViewById(R.id.btnSearchNotify);
		notifyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopwindow(2);
				view_pop_up_order.setVisibility(View.VISIBLE);
				onPause();
			}
		});
		
		tvSearchRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retry();
			}
		});
		
		// A missing cid makes SetDataTask's equals call throw inside its try, so the task returns
		// an empty list and onPostExecute falls through to the DataManager request.
		Intent intent = getIntent();
		cid = intent.getStringExtra("cid");
		kid = intent.getStringExtra("kid");
		companycode = intent.getStringExtra("companycode");
		shareNotifyUrl="http://tracking.example/tools/tool-track-tel.html?appKey=KDT&companyCode="+cid+"."+companycode+"&expressCode="+kid;
		shareNotifyUrl ="http://download.example/down.html";
		LogUtil.i(TAG, companycode+"");
		// append adds the number after any label text the layout already puts in this view.
		orderid.append(kid);
		company.setText("品牌：" + intent.getStringExtra("cname"));
		// The first lookup starts here; later ones come only from the retry link.
		retry();
	}

	/**
	 * Bubble sort by timestamp, oldest first: each pass moves the latest remaining entry to the
	 * end, and only strictly later times swap, so equal times keep their order. Example: 10:00,
	 * 08:00, 09:00 becomes 08:00, 09:00, 10:00.
	 */
	private void sortByUp() {
		int k = logList.size();
		ExpressLog[] expresses = new ExpressLog[k];
		logList.toArray(expresses);
		for (int i = 0; i < k - 1; i++) {
			for (int j = 0; j < k - i - 1; j++) {
				if (expresses[j].getTime().getTime() > expresses[j + 1].getTime().getTime()) {
					ExpressLog temp = expresses[j];
					expresses[j] = expresses[j + 1];
					expresses[j + 1] = temp;
				}
			}
		}
		// The result is a fixed-size list backed by the array, so later code must replace logList
		// rather than add to it or remove from it.
		logList = Arrays.asList(expresses);
	}
	
	/**
	 * Same bubble sort with the comparison reversed, so the earliest remaining entry sinks to the
	 * end on each pass. Example: 08:00, 10:00, 09:00 becomes 10:00, 09:00, 08:00.
	 */
	private void sortByDown() {
		int k = logList.size();
		ExpressLog[] expresses = new ExpressLog[k];
		logList.toArray(expresses);
		for (int i = 0; i < k - 1; i++) {
			for (int j = 0; j < k - i - 1; j++) {
				if (expresses[j].getTime().getTime() < expresses[j + 1].getTime().getTime()) {
					ExpressLog temp = expresses[j];
					expresses[j] = expresses[j + 1];
					expresses[j + 1] = temp;
				}
			}
		}
		logList = Arrays.asList(expresses);
	}
	
	
	/**
	 * waitRetry is cleared only when a LOGISTICS_TRACK result reaches onRequestResult, so a second
	 * tap before the answer arrives starts no new task.
	 */
	private void retry() {
		if (!waitRetry) {
			searchOrderWaiting.setVisibility(View.VISIBLE);
			waitRetry = true;
			new SetDataTask(this).execute();
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		// This runs before the token check, so a result for any token hides the spinner.
		searchOrderWaiting.setVisibility(View.GONE);
		if (RequestToken.LOGISTICS_TRACK.equals(requestToken)) {
			waitRetry = false;
			// RESULT_OK means success, and data is then the List<ExpressLog>. Any other code replaces the
			// log with the single no-result entry.
			if(RESULT_OK == resultCode){
				notifyBtn.setVisibility(View.VISIBLE);
				// When SetDataTask succeeds it passes its own parsed list here; otherwise the list
				// comes from the DataManager request.
				logList = (List<ExpressLog>) data;
				resetLog();
			}else{
				// Failure builds a fresh one-entry list stamped with the current time; because of
				// the marker text, resetLog then hides the sort, share and notify buttons.
				logList = new ArrayList<ExpressLog>();
				logList.add(new ExpressLog(new Date(),noResultContent));
				resetLog();
				notifyBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An entry with no time, or with the no-result text, marks the empty state, and the loop stops
	 * at the first such entry. A lone failure entry hides all three buttons, while a list of
	 * parsed entries shows them, overriding the notify visibility set just before in
	 * onRequestResult.
	 */
	private void resetLog() {
		boolean noList = false;
		for (ExpressLog log : logList) {
			if (log.getTime() == null||noResultContent.equals(log.getContent())) {
				noList = true;
				break;
			}
		}
		if (noList) {
			sortBtn.setVisibility(View.GONE);
			share_btn.setVisibility(View.GONE);
			notifyBtn.setVisibility(View.GONE);
		}else {
			share_btn.setVisibility(View.VISIBLE);
			notifyBtn.setVisibility(View.VISIBLE);
			sortBtn.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			adapter = new LogAdapter();
			logLv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * @param type 1 分享应用  2 分享通知链接
	 */
	private void  showPopwindow(int type){
		// A new pop-up is built on each tap at full screen width and content height, then anchored
		// to the bottom of the main layout.
		View convertView = View.inflate(this, R.layout.popup, null);
		SharePopWindow popWindow = new SharePopWindow(this, convertView, getResources().getDisplayMetrics().widthPixels,
				LayoutParams.WRAP_CONTENT);
		// Type 1 shares a fixed promotional text and type 2 shares shareNotifyUrl; any other value
		// leaves the share text unset.
		if(type==1){
			popWindow.setShareStr("我正在使用[雷鸟速递]进行叫快递，感觉很好用，分享给您! http://www.app.example/down.html 猛戳下载");
		}else if(type== 2) {
			popWindow.setShareStr(shareNotifyUrl);
		}
		popWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
		LogUtil.i("123", "show  over");
	}
	
	
	/**
	 * Reads the outer logList on every call, so it always reflects the latest assignment,
	 * including the arrays produced by sorting.
	 */
	private class LogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return logList.size();
		}

		@Override
		public Object getItem(int position) {
			return logList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ExpressLog log = logList.get(position);
			View view = View.inflate(SearchOrderResultActivity.this, R.layout.item_log, null);
			TextView tvLogContent = (TextView) view.findViewById(R.id.tv_log_content);
			TextView tvLogTime = (TextView) view.findViewById(R.id.tv_log_time);
			
			String log_content = log.getContent();
			// The helper returns the phone numbers found in the text, separated by commas; a blank
			// result means there are none, and the text is then shown plain.
			String tel = StringUtils.getStringTelephone(log_content, false);
			if(!StringUtils.isBlank(tel)){
				// 电话号码可点击拨打
				SpannableString spStr = new SpannableString(log_content);
				String[] tels = tel.split(",");
				for(final String phone:tels){
					ClickableSpan clickablespan = new ClickableSpan() {
						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setColor(Color.parseColor("#fb7f42"));    
							ds.setUnderlineText(false);    
						}

						@Override
						public void onClick(View widget) {
							startActivity(IntentUtils.getDialIntent(phone));
						}
					};
					// indexOf locates the first occurrence of each number in the text; the span is
					// drawn orange with no underline and dials that number when tapped.
					spStr.setSpan(clickablespan, log_content.indexOf(phone), log_content.indexOf(phone)+phone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				tvLogContent.append(spStr);
				// LinkMovementMethod is what lets the TextView pass taps on to the ClickableSpan.
				tvLogContent.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				tvLogContent.setText(log_content);
			}
			tvLogTime.setText(DateUtils.getTimeStr(log.getTime()));
			return view;
		}
	}
	
	/**
	 * Runs the direct lookup off the main thread. doInBackground returns an empty list when the
	 * response is blank or any exception occurs, and a one-entry no-result list when the response
	 * has no data field.
	 */
	class  SetDataTask extends AsyncTask<Void, Void, List<ExpressLog>>{

		private SearchOrderResultActivity context;
		@Override
		protected List<ExpressLog> doInBackground(Void... params) {
			String result = null;
			List<ExpressLog> expressLogList = new ArrayList<ExpressLog>();
			try {
				// Known short codes are mapped to the names the service's type parameter expects,
				// e.g. "yd" becomes "yunda"; any other cid is sent unchanged.
				String cidNew= context.cid;
				if(context.cid.equals("yd")){
					cidNew="yunda";
				}else if(context.cid.equals("sf")){
					cidNew="shunfeng";
				}else if(context.cid.equals("yto")){
					cidNew="yuantong";
				}else if(context.cid.equals("sto")){
					cidNew="shentong";
				}else if(context.cid.equals("zto")){
					cidNew="zhongtong";
				}else if(context.cid.equals("ht")){
					cidNew="huitongkuaidi";
				}else if(context.cid.equals("tt")){
					cidNew="tiantian";
				}else if(context.cid.equals("gto365")){
					cidNew="guotongkuaidi";
				}else if(context.cid.equals("sure")){
					cidNew="suer";
				}else if(context.cid.equals("jiaji")){
					cidNew="jiajiwuliu";
				}else if(context.cid.equals("deppon")){
					cidNew="debangwuliu";
				}else if(context.cid.equals("fkd")){
					cidNew="zengyisudi";
				}else if(context.cid.equals("nd")){
					cidNew="ganzhongnengda";
				}else if(context.cid.equals("kj")){
					cidNew="kuaijiesudi";
				}else if(context.cid.equals("lts")){
					cidNew="lianhaowuliu";
				}else if(context.cid.equals("lb")){
					cidNew="longbanwuliu";
				}else if(context.cid.equals("qfkd")){
					cidNew="quanfengkuaidi";
				}else if(context.cid.equals("apex100")){
					cidNew="quanyikuaidi";
				}else if(context.cid.equals("qrt")){
					cidNew="quanritongkuaidi";
				}else if(context.cid.equals("rfd")){
					cidNew="rufengda";
				}else if(context.cid.equals("us")){
					cidNew="youshuwuliu";
				}else if(context.cid.equals("xbwl")){
					cidNew="xinbangwuliu";
				}else if(context.cid.equals("ytkd")){
					cidNew="yuntongkuaidi";
				}
				
				
				// The base URL comes from the kdt.kuaidi system property, with a built-in default.
				// Both values are URL-encoded, so a kid containing spaces or & stays a single
				// parameter.
				result = HttpUtils.sendPostMethod(System.getProperty("kdt.kuaidi", "http://www.kuaidi100.com")+"/query?type="+URLEncoder.encode(cidNew, "utf-8")+"&postid="+URLEncoder.encode(context.kid, "utf-8"), "utf-8");
				if(!StringUtils.isBlank(result)){
					JSONObject jsonObject = new JSONObject(result);
					// Each entry's time string is parsed with this pattern. A time that does not
					// fit makes parse throw, and the catch then returns whatever entries were
					// already added.
					SimpleDateFormat times = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
					if(!jsonObject.isNull("data")){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Entries of the data array become ExpressLog items in the order the
						// response gives them.
						if(jsonArray != null && jsonArray.length() > 0){
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jo = jsonArray.getJSONObject(i);
								expressLogList.add(new ExpressLog(times.parse(jo.getString("time")), jo.getString("context")));
							}
						}
					}else{
						expressLogList.add(new ExpressLog(new Date(), noResultContent));
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return expressLogList;
		}

		public SetDataTask(SearchOrderResultActivity context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPostExecute(List<ExpressLog> list) {
			// There are three outcomes. The lone no-result entry or an empty list passes the
			// lookup to DataManager, whose answer reaches onRequestResult later; any other list is
			// shown at once. Only this direct success path records history and starts UpDataTask.
			if(list.size()==1 && noResultContent.equals(list.get(0).getContent())){
				
				DataManager.getInstance().requestForResult(RequestToken.LOGISTICS_TRACK, context, RequestToken.LOGISTICS_TRACK.makeRequestParam(context.cid, context.kid,context.companycode, DataManager.getInstance().getToken()));
			}else if(list!=null && list.size()>0){
				DataManager.getInstance().addHistory(context.cid, context.getIntent().getStringExtra("cname"), context.kid, context.companycode);
				// Passing RESULT_OK reuses the success branch of onRequestResult, which also clears
				// waitRetry.
				context.onRequestResult(RequestToken.LOGISTICS_TRACK, RESULT_OK, list);
				new UpDataTask(context).execute();
			}else{
				DataManager.getInstance().requestForResult(RequestToken.LOGISTICS_TRACK, context, RequestToken.LOGISTICS_TRACK.makeRequestParam(context.cid, context.kid,context.companycode, DataManager.getInstance().getToken()));
			}
		}
	}
	
	/**
	 * Posts the tracked parcel to a backend as XML and ignores the response.
	 */
	class  UpDataTask extends AsyncTask<Void, Void, Void>{
		private SearchOrderResultActivity context;
		
		public UpDataTask(SearchOrderResultActivity context) {
			super();
			this.context = context;
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The document is built by concatenation; only the three intent-derived values pass
			// through escapeXml, while the token and the device id are inserted as returned.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			xml = xml +"<KDT>";
			xml = xml +"<REQUESTTYPE>85</REQUESTTYPE>";
			xml = xml +"<APPID>YOUR_APP_ID</APPID>";
			xml = xml +"<APPKEY>YOUR_APP_KEY</APPKEY>";
			xml = xml +"<TOKEN>"+DataManager.getInstance().getToken()+"</TOKEN>";
			xml = xml +"<BUSSINESS>";
			xml = xml +"<IMEI>"+PhoneUtil.getDeviceId((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))+"</IMEI>";
			xml = xml +"<SEARCHCODE>"+escapeXml(context.cid)+"</SEARCHCODE>";
			xml = xml +"<COMPANYCODE>"+escapeXml(context.companycode)+"</COMPANYCODE>";
			xml = xml +"<BARCODE>"+escapeXml(context.kid)+"</BARCODE>";
			xml = xml +"<CONTENT></CONTENT>";
			xml = xml +"</BUSSINESS>";
			xml = xml +"</KDT>";
			// The endpoint comes from the kdt.server system property, with a built-in default.
			HttpUtils.sendPostMethod(System.getProperty("kdt.server", "http://www.tracking.example/userxml.action"), xml, "utf-8");
			return null;
		}

		// 转义XML特殊字符
		private String escapeXml(String value) {
			// String.valueOf turns a null extra into the text "null" before encoding; htmlEncode
			// replaces characters such as & and <, e.g. "A&B" becomes "A&amp;B".
			return TextUtils.htmlEncode(String.valueOf(value));
		}
	}
	
}
