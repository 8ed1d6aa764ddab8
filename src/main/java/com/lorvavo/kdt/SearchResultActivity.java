/*
 * Lists couriers that match a keyword within a company; both values come from intent extras, with
 * null turned into an empty string. requestData asks DataManager for SEARCH_BY_KEYWORD results.
 * onRequestResult then either fills the list with a new CourierAdapter or shows a no-result toast
 * and background. The request runs from onCreate and again on every onResume, so returning to the
 * screen refreshes the results.
 */
package com.lorvavo.kdt;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;

import com.ln.R;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.CourierAdapter;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.view.SharePopWindow;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.List;

public class SearchResultActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {
	private ListView list;
	private String search;
	private String cid;
	private Button btn_search_result_share;
	private View view_pop_up;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		view_pop_up= findViewById(R.id.view_pop_up);
		// Tapping the dim overlay hides it; onResume hides it as well.
		view_pop_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view_pop_up.setVisibility(View.GONE);
			}
		});
		
		btn_search_result_share = (Button) findViewById(R.id.btn_search_result_share);
		btn_search_result_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share pop-up and the overlay appear together.
				showPopwindow();
				onPause();
				view_pop_up.setVisibility(View.VISIBLE);
			}
		});
		list = (ListView) findViewById(R.id.list);
		// Null extras become "" so that makeRequestParam always receives strings.
		search = toSafeString(getIntent().getStringExtra("key"));
		cid = toSafeString(getIntent().getStringExtra("cid"));
		requestData();
	}

	private void requestData() {
		DataManager dm = DataManager.getInstance();
		dm.requestForResult(RequestToken.SEARCH_BY_KEYWORD, this, RequestToken.SEARCH_BY_KEYWORD.makeRequestParam(cid, search, dm.getToken()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate, so the first display sends this request
		// twice.
		requestData();
		view_pop_up.setVisibility(View.GONE);

	}

	
	
	@Override
	public void onTitleBackClicked(View v) {
		finish();
	}

	private String toSafeString(String str) {
		if (str == null) {
			str = "";
		}
		return str;
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object object) {
		if(RequestToken.SEARCH_BY_KEYWORD.equals(requestToken)) {
			// RESULT_OK means success. Otherwise object carries a message that is shown as a toast.
			if(RESULT_OK == resultCode) {
				List<Courier> data = (List<Courier>) object;
				// A null or empty list takes the no-result branch; the share button is made
				// visible only here.
				if(data!=null&&data.size()>0){
					// The adapter doubles as the item click listener.
					CourierAdapter adapter = new CourierAdapter(this, (List<Courier>) object);
					adapter.setNearBy(false);
					list.setAdapter(adapter);
					list.setOnItemClickListener(adapter);
					btn_search_result_share.setVisibility(View.VISIBLE);
					list.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}else {
					showToast("无搜索结果, 请重新输入关键字搜索，或通过找网点的方式查找自己附近的快递员和网点");
					list.setBackgroundResource(R.drawable.no_result);
				}
			}else {
				showToast(object.toString());
			}
		}
	}

	
	
	
	private void showPopwindow() {
		View rootView = View.inflate(this, R.layout.popup, null);
		SharePopWindow popWindow = new SharePopWindow(this, rootView,
				getResources().getDisplayMetrics().widthPixels, LayoutParams.WRAP_CONTENT);
		popWindow.showAtLocation((View) findViewById(R.id.ll_search_result), Gravity.BOTTOM, 0, 0);
		LogUtil.i("123", "show  over");
	}


}
