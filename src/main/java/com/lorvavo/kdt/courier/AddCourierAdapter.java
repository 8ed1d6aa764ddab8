/*
 * Feeds a list of Courier entries into an AdapterView, one courier_item row per entry, and reacts
 * to taps on rows and icons. getView reuses recycled rows through a ViewHolder, and setUpHolder
 * fills them. Avatars come first from a weak in-memory map, then from a cache file; failing both,
 * a download starts and its completion redraws the list. Row, phone and favourite taps report an
 * action letter to the server through logToServer, then open the detail screen, dial, or toggle
 * the favourite. The list passed in is kept by reference, so favourite flags changed by
 * ToggleListener show up in it directly.
 */
package com.lorvavo.kdt.courier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.CourierDetailActivity;
import com.lorvavo.kdt.LoginActivity;
import com.lorvavo.kdt.OrderActivity;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.widget.SendAreaDialog;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.io.File;
import java.util.List;
import java.util.WeakHashMap;

public class AddCourierAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "AddCourierAdapter";
	public XDLocationUtils locationUtils;
	private List<Courier> data;
	/**
	 * In-memory avatar cache keyed by image URL; being weak-keyed, entries can disappear once a
	 * URL string is no longer otherwise referenced, so the cache file on disk acts as the second
	 * tier.
	 */
	WeakHashMap<String, BitmapDrawable> weakDrawable = new WeakHashMap<String, BitmapDrawable>();
	private LayoutInflater inflater;
	private XDBaseActivity context;
	/**
	 * Absolute path of the DataManager cache directory, where avatar files are stored as
	 * "img_pic_" plus an id.
	 */
	String cache;
	/**
	 * Screen density in dpi, used to scale decoded avatars to this display.
	 */
	int targetDensity;

	public AddCourierAdapter(XDBaseActivity con, List<Courier> list) {
		data = list;
		context = con;
		inflater = LayoutInflater.from(context);
		cache = DataManager.getInstance().getCache().getAbsolutePath();
		targetDensity = con.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * Sends a usage log for courier cid at site siteId with the last known longitude and latitude
	 * from XDLocationUtils and the current token; the listener is null, so no result is handled
	 * here.
	 */
	private void logToServer(String cid, String siteId, String type) {
		LogUtil.i("日志类型:" + type);
		DataManager.getInstance().requestForResult(
				RequestToken.COURIER_LOG,
				null,
				RequestToken.COURIER_LOG.makeRequestParam(cid, siteId,
						String.valueOf(XDLocationUtils.lon),
						String.valueOf(XDLocationUtils.lat), type,
						DataManager.getInstance().getToken()));
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Courier getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Rows have no stable id of their own, so the position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.i(TAG, " position:" + position);
		// A holder is built only when a new row is inflated; recycled rows already carry theirs in
		// the tag, and every row is refilled below.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.courier_item, parent, false);
			holder.company = (TextView) convertView.findViewById(R.id.company);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_scope);
			holder.favourite = (ImageView) convertView
					.findViewById(R.id.favourite);
			holder.img = (ImageView) convertView.findViewById(R.id.picture);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phoneContainer = (LinearLayout) convertView
					.findViewById(R.id.phone_container);
			convertView.setTag(holder);
		
		}
		LogUtil.i(TAG, " holder::::");
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setUpHolder(holder, position);
        LogUtil.i(TAG," 完成数据填充");
		return convertView;
	}
	
	
	/**
	 * Returns null while no cached image exists yet; the caller then shows the default contact
	 * picture until the download finishes and the list redraws.
	 */
	private Drawable getDrawable(String url, String id){
		Drawable drawable = null;
		if (!TextUtils.isEmpty(url)) {
			drawable = weakDrawable.get(url);
			if (drawable == null) {
				// The file is named by the id the caller passes, while the memory map is keyed by
				// URL, so both must stay stable for a courier to hit either cache.
				File img = new File(cache, "img_pic_" + id);
				if (img.exists()) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					BitmapFactory.decodeFile(img.getAbsolutePath(), opts);
					// Treats the file as high-density (240 dpi) art scaled to the screen; on a 480
					// dpi screen a 100-pixel-wide image decodes to 200 pixels.
					opts.inDensity = DisplayMetrics.DENSITY_HIGH;
					opts.inScreenDensity = targetDensity;
					opts.inTargetDensity = targetDensity;
					BitmapDrawable draw = new BitmapDrawable(
							BitmapFactory.decodeFile(img.getAbsolutePath(),
									opts));
					weakDrawable.put(url, draw);
					drawable = weakDrawable.get(url);
				} else {
					// Writes to the same path checked above, so the next getView for this row
					// finds the file once DownListener has triggered a redraw.
					DataManager.getInstance().downLoad(new DownListener(), url,
							img.getAbsolutePath());
				}
			}
		}
		return drawable;
	}

	private void setUpHolder(ViewHolder holder, int position) {
		Courier courier = data.get(position);
		// Couriers show their personal name; any other type shows the site name.
		holder.name.setText(courier.isCourier() ? courier.name
				: courier.siteName);
		String company = "";
		if (!TextUtils.isEmpty(courier.companyName)) {
			company = String.format("(%s)", courier.companyName);
		}
		holder.company.setText(company);
		holder.favourite
				.setImageResource(courier.favourite ? R.drawable.ac_fav_yes
						: R.drawable.ac_fav_no);
		// Only couriers can be favourited, so other entries hide the icon but still keep its space
		// in the layout.
		holder.favourite
				.setVisibility(courier.isCourier() ? View.VISIBLE : View.INVISIBLE);
		holder.distance.setText(courier.sendArea);
		// The cache id joins the full phone string with getId(), for example phone "123" and id
		// "C9" give file "img_pic_123C9".
		Drawable d=getDrawable(courier.img, courier.phone+courier.getId());
		LogUtil.i(TAG," setupandholder");
        if (d!=null) {
			holder.img.setImageDrawable(d);
		}else {
			holder.img.setImageResource(R.drawable.ic_contact_picture);
		}

		ActionClickListener listener = new ActionClickListener(courier);
		// Recycled rows still hold the previous courier's phone rows, so they must be cleared
		// before adding this courier's.
		holder.phoneContainer.removeAllViews();
		LogUtil.e("p:"+courier.phone);
		if (!TextUtils.isEmpty(courier.phone)) {
			// Several numbers arrive in one string separated by semicolons; "123;;456" splits into
			// three parts, and the empty middle part is skipped, giving two phone rows.
			String[] p = courier.phone.split(";");
			for (int i = 0; i < p.length; i++) {
				if (!TextUtils.isEmpty(p[i])) {
					View view = inflater.inflate(R.layout.phone_item, holder.phoneContainer, false);
					TextView t = (TextView) view.findViewById(R.id.v_tel);
					t.setText(p[i]);
					ImageView iv = (ImageView) view.findViewById(R.id.imageview);
					iv.setOnClickListener(new DialListener(p[i],courier.cid, courier.siteId));
					holder.phoneContainer.addView(view);
				}
			}
		}
		// Only the favourite icon gets ActionClickListener here; each phone row has its own
		// DialListener.
		holder.favourite.setOnClickListener(listener);
	}

	private SendAreaDialog sAreaDialog;

	/**
	 * Creates one dialog lazily and reuses it, swapping in the courier on each call.
	 */
	private void showAreaDialog(Courier c) {
		if (sAreaDialog == null) {
			sAreaDialog = new SendAreaDialog(context);
			sAreaDialog.setOwnerActivity(context);
		}
		sAreaDialog.setCourier(c);
		sAreaDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, CourierDetailActivity.class);
		// Reads the item through the parent, so positions shifted by any header views still map to
		// the right courier.
		Courier c = (Courier) parent.getItemAtPosition(position);
		logToServer(c.cid, c.siteId, "D");
		intent.putExtra("courier", c);
		// Courier is Serializable, so it travels whole in the extra; request code 1 identifies
		// this launch in the activity's onActivityResult.
		context.startActivityForResult(intent, 1);
	}

	/**
	 * Dispatches by the clicked view's id, logging "T" for call, "M" for message and "O" for order
	 * before starting the matching intent.
	 */
	private class ActionClickListener implements View.OnClickListener {

		Courier courier;

		public ActionClickListener(Courier cour) {
			courier = cour;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.call:
			case R.id.v_tel:
				logToServer(courier.cid, courier.siteId, "T");
				context.startActivity(IntentUtils.getDialIntent(courier.phone));
				break;
			case R.id.message:
				logToServer(courier.cid, courier.siteId, "M");
				context.startActivity(IntentUtils.sendSMS(courier.phone,
						"请输入您的姓名、地址以及手机号"));
				break;

			case R.id.order: {
				// Without a token the user is sent to login, and nothing is logged.
				if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				} else {
					logToServer(courier.cid, courier.siteId, "O");
					Intent intent = IntentUtils.getBtnClickOpenIntent(context,
							OrderActivity.class);
					intent.putExtra("courier", courier);
					context.startActivity(intent);
				}
				break;
			}

			// The result comes back through ToggleListener, which updates the flag only on
			// success.
			case R.id.favourite:
				DataManager.getInstance().toggleCourierFavState(courier, "A",
						new ToggleListener(courier));
				break;
			case R.id.area:
				showAreaDialog(courier);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Dials one specific number from the split phone list rather than the whole semicolon-joined
	 * string.
	 */
	private class DialListener implements View.OnClickListener {

		private String phone;
		private String cid;

		private String site;

		public DialListener(String p,String cid,String site) {
			phone = p;
			this.site=site;
			this.cid=cid;
		}

		@Override
		public void onClick(View v) {
			logToServer(cid, site, "T");
			context.startActivity(IntentUtils.getDialIntent(phone));
		}

	}

	private class DownListener implements RequestManager.DownloadListener {

		@Override
		public void onDownLoad(String url, String path) {
			// Redraws all rows so getDrawable runs again and picks up the newly written file.
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById lookups.
	 */
	private class ViewHolder {
		ImageView img;
		TextView name;
		ImageView favourite;
		TextView company;
		TextView distance;
		
		LinearLayout phoneContainer;
	}

	/**
	 * Matches the request token to know whether an add or a delete finished, then sets the shared
	 * courier's flag and redraws; any other code shows a failure toast.
	 */
	private class ToggleListener implements RequestManager.OnGetDataResult {
		Courier courier;

		public ToggleListener(Courier c) {
			courier = c;
		}

		@Override
		public void onRequestResult(RequestToken requestToken, int resultCode,
				Object data) {
			if (RequestToken.ADD_FAC_COURIER.equals(requestToken)) {
				if (resultCode == Activity.RESULT_OK) {
					courier.favourite = true;
					notifyDataSetChanged();
				} else {
					context.showToast("操作失败");
				}
			} else if (RequestToken.DEL_FAV_COURIER.equals(requestToken)) {
				if (resultCode == Activity.RESULT_OK) {
					courier.favourite = false;
					notifyDataSetChanged();
				} else {
					context.showToast("操作失败");
				}
			}
		}
	}

}
