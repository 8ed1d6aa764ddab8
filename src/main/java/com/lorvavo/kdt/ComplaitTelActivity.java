/*
 * Shows a list of companies and dials the one the user taps. onCreate sends a COMPANY_LIST request
 * with the session token and passes this activity as the callback. On success, onRequestResult
 * builds the rows from DataManager's company list plus one fixed entry. On any other result code
 * it hides the list and shows the noresult frame instead. A tap dials the row's "tel" value and
 * then sends a FUN_LOG request whose answer is ignored.
 */
package com.lorvavo.kdt;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class ComplaitTelActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {
	private static final String TAG = "ComplaitTelActivity";
	
	private ListView container;
	private FrameLayout noresult;
	/**
	 * Assigned only in resetListView, which runs after a successful result. The click listener
	 * reads it, which works because rows exist only once this adapter has been set on the list.
	 */
	CompanyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complait_tel);
		container = (ListView)findViewById(R.id.list);
		noresult = (FrameLayout)findViewById(R.id.noresult);
		
		container.setOnItemClickListener(new PickListener());
		
		DataManager.getInstance().requestForResult(RequestToken.COMPANY_LIST, this, RequestToken.COMPANY_LIST.makeRequestParam(DataManager.getInstance().getToken()));
		
	}
	
	/**
	 * Appends a fixed postal entry to the list from getCompany(). Its id, tel and companycode all
	 * hold "12305" and its img is empty. For example, three companies from the server give four
	 * rows, with the fixed one last.
	 */
	private void resetListView(){
		List<HashMap<String, String>> datas = DataManager.getInstance().getCompany();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", "12305");
		data.put("name", "邮政局");
		data.put("img", "");
		data.put("tel", "12305");
		data.put("companycode", "12305");
		datas.add(data);
		// A new adapter is built and set on each call, so the list shows exactly what datas holds
		// at this moment.
		adapter = new CompanyAdapter(datas);
		container.setAdapter(adapter);
		// Only the fixed entry: the server listed no company.
		if(datas.size()==1){
			showToast("暂无数据");
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		// RESULT_OK is the success code, as in the other request callbacks; any other code hides the list
		// and shows the noresult view instead.
		if(RESULT_OK == resultCode){
			resetListView();
		}else{
			container.setVisibility(View.GONE);
			noresult.setVisibility(View.VISIBLE);
		}
	}
	
	private class PickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position indexes straight into the adapter's companies list, the same list
			// resetListView built.
			HashMap<String, String> company = adapter.getItem(position);
			// The dial intent is started first. The FUN_LOG request then passes "C" and the same
			// number, and its callback is empty, so its success or failure has no effect here.
			startActivity(IntentUtils.getDialIntent(company.get("tel")));
			DataManager.getInstance().requestForResult(RequestToken.FUN_LOG, new RequestManager.OnGetDataResult() {
				@Override public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {}
			}, RequestToken.FUN_LOG.makeRequestParam("C", company.get("tel").toString()));
		}
		
	}
	
	private class CompanyAdapter extends BaseAdapter{
		List<HashMap<String, String>> companies;
		WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
		String cache;
		int targetDensity ;
		public CompanyAdapter(List<HashMap<String, String>> datas) {
			companies = datas;
			cache = DataManager.getInstance().getCache().getAbsolutePath();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			targetDensity = dm.densityDpi;
		}
		
		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated. Inflating with attachToRoot false takes layout params
			// from the list without adding the row to it twice.
			if(null == convertView){
				convertView = getLayoutInflater().inflate(R.layout.company_item, container, false);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.phone = (TextView)convertView.findViewById(R.id.phone);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			HashMap<String, String> row = companies.get(position);
			
			holder.name.setText(row.get("name"));
			// Every row hides its image view, so a row's "img" value is never shown.
			holder.img.setVisibility(View.GONE);

			String phone = row.get("tel");
			
			holder.phone.setText(phone);
			
			
			
			return convertView;
		}
		
	}
	
	private class ViewHolder{
		TextView name;
		TextView phone;
		ImageView img;
	}

}
