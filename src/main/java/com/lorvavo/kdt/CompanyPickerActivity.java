/*
 * Fetches the company list from the server, shows it, and returns the company the user picks to
 * the calling activity. onCreate sends COMPANY_LIST. onRequestResult then either builds a
 * CompanyAdapter over DataManager's company maps or hides the list and shows the noresult view.
 * Each row loads its logo from a cache file and starts a download when the file is missing;
 * DownListener then refreshes the list so that getView retries from the file. Tapping a row
 * returns id, name and companycode as extras with RESULT_OK, and tapping a phone number opens the
 * dialer.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class CompanyPickerActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {
	private static final String TAG = "CompanyPickerActivity";
	private ListView container;
	private FrameLayout noresult;

	/**
	 * Created only after a successful response; PickListener and DownListener both read it, so
	 * they rely on the list having been filled first.
	 */
	CompanyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_picker);
		container = (ListView) findViewById(R.id.list);
		noresult = (FrameLayout) findViewById(R.id.noresult);
		container.setOnItemClickListener(new PickListener());
		DataManager
				.getInstance()
				.requestForResult(
						RequestToken.COMPANY_LIST,
						CompanyPickerActivity.this,
						RequestToken.COMPANY_LIST.makeRequestParam(DataManager
								.getInstance().getToken()));
	}

	/**
	 * Takes the rows from DataManager rather than from the callback's data argument, so the list
	 * comes from what DataManager holds after the request.
	 */
	private void resetListView() {
		List<HashMap<String, String>> data = DataManager.getInstance()
				.getCompany();
		adapter = new CompanyAdapter(data);
		container.setAdapter(adapter);
		System.out.println(data.size() + "--------------");
		if (data.size() == 0) {
			showToast("暂无数据");
		}
	}

	/**
	 * 选择listview中的item时，返回所选公司的信息
	 * 
	 */
	private class PickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Each row is a map of string fields; this listener and getView read the keys id,
			// name, companycode, img and tel.
			HashMap<String, String> data = adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("id", data.get("id"));
			intent.putExtra("name", data.get("name"));
			// A missing companycode is only logged; the extra is still put, with a null value.
			if (data.get("companycode") == null) {
				LogUtil.i(TAG, "weikong");
			}
			intent.putExtra("companycode", data.get("companycode"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 公司列表的适配器
	 * 
	 */
	private class CompanyAdapter extends BaseAdapter {

		String cache;
		/**
		 * Decoded logos keyed by image URL. Because this is a WeakHashMap, an entry can be dropped
		 * once nothing else references its key, and the logo is then decoded again from its file.
		 */
		WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
		List<HashMap<String, String>> company;

		int targetDensity;

		public CompanyAdapter(List<HashMap<String, String>> data) {
			company = data;
			// Directory where logos are stored as img_com_ followed by the company id.
			cache = DataManager.getInstance().getCache().getAbsolutePath();
			// Screen density, used as the target density when decoding logos.
			targetDensity = getResources().getDisplayMetrics().densityDpi;
		}

		@Override
		public int getCount() {
			return company.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return company.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.company_item,
						container, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> map = company.get(position);
			String url = map.get("img");
			String id = map.get("id");
			holder.name.setText(map.get("name"));
			holder.img.setImageDrawable(getDrawable(url, id));

			String phone = map.get("tel");
			holder.phone.setText(phone);
			// A new listener is created on every bind, so a recycled row dials the number of the
			// company it currently shows.
			holder.phone.setOnClickListener(new TelListener(phone));
			return convertView;
		}

		/**
		 * Returns the cached drawable if there is one. Otherwise it decodes the cached file, or,
		 * when the file doesn't exist, starts a download and returns null, so the row shows no
		 * logo until the list is refreshed.
		 */
		private Drawable getDrawable(String url, String id) {
			BitmapDrawable drawable = weakDrawable.get(url);

			if (drawable == null) {
				File img = new File(cache, "img_com_" + id);

				if (img.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
					// Declaring the source as low density (120 dpi) makes the decoder scale to the
					// screen; for example, on a 480 dpi screen a logo 50 pixels wide decodes 200
					// pixels wide.
					opts.inDensity = DisplayMetrics.DENSITY_LOW;
					opts.inScreenDensity = targetDensity;
					opts.inTargetDensity = targetDensity;
					BitmapDrawable draw = new BitmapDrawable(
							BitmapFactory.decodeFile(img.getAbsolutePath(),
									opts));
					weakDrawable.put(url, draw);
					drawable = weakDrawable.get(url);
				} else {

					// The download writes to the same path the branch above checks, so the getView
					// calls that follow DownListener's refresh find the file.
					DataManager.getInstance().downLoad(new DownListener(), url,
							img.getAbsolutePath());
				}

			}
			return drawable;
		}

	}

	private class DownListener implements RequestManager.DownloadListener {

		@Override
		public void onDownLoad(String url, String path) {
			// The refresh is skipped once the activity is finishing.
			if (!CompanyPickerActivity.this.isFinishing())
				adapter.notifyDataSetChanged();

		}
	}

	/**
	 * 点击电话的监听器
	 * 
	 */
	private class TelListener implements View.OnClickListener {

		private String number;

		public TelListener(String phone) {
			number = phone;
		}

		@Override
		public void onClick(View v) {
			startActivity(IntentUtils.getDialIntent(number));
		}
	}

	/**
	 * listview 中的holder模式
	 * 
	 */
	private class ViewHolder {
		ImageView img;
		TextView name;
		TextView phone;

	}

	/**
	 * 实现接口RequestManager的方法，当此页面向服务器发送请求时，如果有结果返回，会触发此方法
	 */
	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		// Any code other than RESULT_OK hides the list and shows the noresult view.
		if (RESULT_OK == resultCode) {
			resetListView();
		} else {
			container.setVisibility(View.GONE);
			noresult.setVisibility(View.VISIBLE);
		}
	}
}
