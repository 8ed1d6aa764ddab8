/*
 * Lets the user pick a company for the site given by the "aid" extra and returns the chosen id and
 * name. onCreate requests the site's companies from DataManager. onRequestResult then either
 * rebuilds the list from DataManager.getSiteCompany() or shows the returned data as a toast. Each
 * row shows name, phone and logo; logos come from a cache file named after the company id or are
 * downloaded into it, and the download callback refreshes the list so the row can pick up the
 * file. Tapping a phone opens the dialer; tapping a row finishes with RESULT_OK.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class SiteCompanyPickerActivity extends XDBaseActivity implements RequestManager.OnGetDataResult
{
	private ListView container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_picker);

		container = (ListView) findViewById(R.id.list);
		container.setOnItemClickListener(new PickListener());

		// locationUtils is used only by logToServer.
		locationUtils = XDLocationUtils.getInstance(getApplicationContext());

		String aid = getIntent().getStringExtra("aid");
		DataManager.getInstance().requestForResult(RequestToken.SITE_COMPANY,
				this, RequestToken.SITE_COMPANY.makeRequestParam(aid,
						DataManager.getInstance().getToken()));
		showToast("正在刷新");

	}

	/**
	 * 重新填充数据
	 */
	private void resetListView() {
		// The list is read back from DataManager rather than from the callback's data argument, so
		// it shows whatever the SITE_COMPANY request stored there.
		List<HashMap<String, String>> data = DataManager.getInstance()
				.getSiteCompany();
		LogUtil.e("data:" + data.size());
		adapter = new CompanyAdapter(data);
		container.setAdapter(adapter);

		if (data.size() == 0)
			showToast("暂无数据");
	}

	/**
	 * Set by resetListView; PickListener and DownListener both read it, so they rely on a
	 * successful request having come first.
	 */
	CompanyAdapter adapter;

	private class CompanyAdapter extends BaseAdapter {
		List<HashMap<String, String>> company;
		String cache;
		int targetDensity;

		public CompanyAdapter(List<HashMap<String, String>> data) {
			company = data;
			cache = DataManager.getInstance().getCache().getAbsolutePath();
			// Screen dpi, used below as the target density when decoding logos.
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
			ViewHolder holder = null;
			// Rows are inflated once and then reused with their ViewHolder kept in the tag; every
			// field is set again below so a recycled row shows no stale data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.company_item, container, false);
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

			// May be null while the logo is still downloading, which also clears any image left on
			// a recycled row.
			holder.img.setImageDrawable(getDrawable(url, id));

			String phone = map.get("tel");
			holder.phone.setText(phone);
			// 设置拨号的监听
			holder.phone.setOnClickListener(new TelListener(phone));
			return convertView;
		}

		/**
		 * Looks first in the in-memory weak map by url, then in the cache file img_com_<id>, and
		 * otherwise starts a download and returns null; once the download completes,
		 * notifyDataSetChanged makes the next getView find the file.
		 */
		private Drawable getDrawable(String url, String id) {
			Drawable drawable = weakDrawable.get(url);
			if (drawable == null) {
				File img = new File(cache, "img_com_" + id);
				if (img.exists()) {

					BitmapFactory.Options opts = new BitmapFactory.Options();
					BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
					// 改变像素密度
					opts.inDensity = DisplayMetrics.DENSITY_HIGH;
					// With inDensity at DENSITY_HIGH (240) and the target at the screen dpi, the
					// bitmap is scaled by targetDensity/240; e.g. on a 480 dpi screen a 100 px
					// wide file decodes to 200 px.
					opts.inScreenDensity = targetDensity;
					opts.inTargetDensity = targetDensity;

					BitmapDrawable draw = new BitmapDrawable(
							BitmapFactory.decodeFile(img.getAbsolutePath(),
									opts));
					weakDrawable.put(url, draw);
					drawable = weakDrawable.get(url);
				} else if (!TextUtils.isEmpty(url)) {
					DataManager.getInstance().downLoad(new DownListener(), url,
							img.getAbsolutePath());
				}
			}
			return drawable;
		}

		/**
		 * Keyed weakly by url, so an entry can be dropped by garbage collection once nothing else
		 * refers to its key string.
		 */
		WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
	}

	private class ViewHolder {
		TextView name;
		TextView phone;
		ImageView img;
	}

	private class DownListener implements RequestManager.DownloadListener {
		@Override
		public void onDownLoad(String url, String path) {
			// Skips the refresh once the activity is finishing, since a download can complete
			// after the user has left.
			if (!isFinishing())
				adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		// On any other code data is shown as the error text.
		if (RESULT_OK == resultCode) {
			resetListView();
		} else {
			showToast(data.toString());
		}
	}

	private class PickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The "id" and "name" extras come straight from the row's map and are null if the map
			// lacks those keys.
			HashMap<String, String> data = adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("id", data.get("id"));
			intent.putExtra("name", data.get("name"));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	/**
	 * 监听拨号事件
	 *
	 */
	private class TelListener implements View.OnClickListener {

		private String number;

		/**
		 * 构造器
		 * 
		 * @param phone
		 *            要拨打的号码
		 */
		public TelListener(String phone) {
			number = phone;
		}

		@Override
		public void onClick(View v) {
			startActivity(IntentUtils.getDialIntent(number));
		}
	}

	private XDLocationUtils locationUtils;


	/**
	 * Waits for one location fix, then sends a COURIER_LOG request with company id, site id,
	 * longitude, latitude, type and token, passing no result receiver.
	 */
	private void logToServer(final String cid, final String siteId,
			final String type) {
		locationUtils.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation location) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				LogUtil.i("日志类型:" + type);
				// Unregistering and stopping on the first fix keeps each call to a single log
				// request.
				locationUtils.unRegisterLocationListener(this);
				locationUtils.stop();
				DataManager
						.getInstance()
						.requestForResult(
								RequestToken.COURIER_LOG,
								null,
								RequestToken.COURIER_LOG.makeRequestParam(cid,
										siteId, location.getLongitude(),
										location.getLatitude(), type,
										DataManager.getInstance().getToken()));

			}
		});
		locationUtils.start();
	}
}
