/*
 * Shows the couriers of one site, identified by the id and cid intent extras, and reuses the
 * keyword search layout. One SEARCH_SITE request goes out from onCreate through DataManager.
 * onRequestResult then loads the returned couriers into a CourierAdapter or shows a toast.
 */
package com.lorvavo.kdt;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ln.R;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.CourierAdapter;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.List;

public class SearchSiteResultActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchresult);
		list = (ListView) findViewById(R.id.list);

		// Missing extras become "" before they reach makeRequestParam.
		String id = toSafeString(getIntent().getStringExtra("id"));
		String cid = toSafeString(getIntent().getStringExtra("cid"));
		DataManager dm = DataManager.getInstance();
		dm.requestForResult(RequestToken.SEARCH_SITE, this, RequestToken.SEARCH_SITE.makeRequestParam(id, cid, dm.getToken()));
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
		if(RequestToken.SEARCH_SITE.equals(requestToken)) {
			if(RESULT_OK == resultCode) {
				CourierAdapter adapter = new CourierAdapter(this, (List<Courier>) object);
				adapter.setNearBy(false);
				list.setAdapter(adapter);
				list.setOnItemClickListener(adapter);
				// Emptiness is judged from the list view's count after the adapter is set; an
				// empty result shows a toast and the no-result background.
				if(list.getCount()==0){
					showToast("无搜索结果");
					list.setBackgroundResource(R.drawable.no_result);
				}else{
					list.setBackgroundResource(getResources().getColor(android.R.color.transparent));
				}
			}else {
				showToast(object.toString());
			}
		}
	}
}
