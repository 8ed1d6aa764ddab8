/*
 * Shows the user's saved sender or receiver address book in a pull-to-refresh list, choosing the
 * book from the KEY_TYPE extra. When opened with the PICK action, the add button is hidden and
 * tapping a row returns that Address as the activity result. Otherwise, tapping a row opens
 * AddressDetailActivity to edit it. Each resume and each pull-down requests FAV_ADDRESS through
 * DataManager. On success, resetAdapter rebuilds the list from DataManager's stored sender or
 * receiver addresses; a reply matching the user validation failure string opens LoginActivity.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.widget.PullToRefreshListView;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.List;

public class AddressActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult {

	PullToRefreshListView list;

	public static final String TYPE_RECEIVE = "receive";
	public static final String TYPE_SEND = "sender";
	public static final String KEY_TYPE = "address_type";
	public static final String KEY_ADDRESS = "address";
	/**
	 * Intent action compared in onCreate to switch the screen into pick-and-return mode.
	 */
	public static final String PICK = "con.lorvavo.kdt.PICK_ADDRESS";

	private AddressAdapter adapter;

	private String provinces;
	/**
	 * While true, updateData sends no request; onRequestResult sets it back to false.
	 */
	private boolean waitUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		list = (PullToRefreshListView) findViewById(R.id.list);

		list.setOnRefreshListener(new PullToRefreshListView.OnPullDownRefreshListener() {

			@Override
			public void onRefresh() {
				updateData();
			}
		});

		String action = getIntent().getAction();
		if (PICK.equals(action)) {
			findViewById(R.id.add_btn).setVisibility(View.GONE);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent data = new Intent();
					data.putExtra(KEY_ADDRESS,
							(Address) list.getItemAtPosition(position));
					setResult(RESULT_OK, data);
					finish();
				}
			});
		} else {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = IntentUtils.getBtnClickOpenIntent(
							AddressActivity.this, AddressDetailActivity.class);
					intent.putExtra(KEY_ADDRESS,
							(Address) list.getItemAtPosition(position));
					intent.putExtra(KEY_TYPE,
							getIntent().getStringExtra(KEY_TYPE));
					startActivity(intent);
				}
			});
		}

		resetAdapter();
		list.setState(2);
		list.changeHeaderViewByState();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Requesting on every resume makes changes saved in AddressDetailActivity show when the
		// user returns.
		updateData();
	}

	private void updateData() {
		if (!waitUpdate) {
			// The reply comes back to onRequestResult with the FAV_ADDRESS token.
			DataManager dataManager = DataManager
					.getInstance();
			dataManager.requestForResult(RequestToken.FAV_ADDRESS, this,
					RequestToken.FAV_ADDRESS
							.makeRequestParam(dataManager.getToken()));
		}
	}

	private void resetAdapter() {
		TextView title = (TextView) findViewById(R.id.title);
		String type = getIntent().getStringExtra(KEY_TYPE);
		DataManager dataManager = DataManager.getInstance();
		
		// For orderType "U" the lists are fetched with provinces "110000"; otherwise provinces
		// keeps its earlier value, which starts as null.
		if ("U".equals(getIntent().getStringExtra("orderType"))) {
			provinces="110000";
		}
		// Any type other than TYPE_RECEIVE, including a missing extra, shows the sender book.
		if (TYPE_RECEIVE.equals(type)) {
			title.setText("收件人地址簿");
			adapter = new AddressAdapter(
					dataManager.getReceiverAddress(provinces));
		} else {
			title.setText("寄件人地址簿");
			adapter = new AddressAdapter(dataManager.getSenderAddress(provinces));
		}
		list.setAdapter(adapter);
	}

	public void onAddClicked(View v) {
		Intent intent = IntentUtils.getBtnClickOpenIntent(AddressActivity.this,
				AddressDetailActivity.class);
		intent.putExtra(KEY_TYPE, getIntent().getStringExtra(KEY_TYPE));
		startActivity(intent);
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {
		// Once the activity is finishing, no adapter, toast or navigation work is done.
		if (!isFinishing()) {
			waitUpdate = false;

			if (RequestToken.FAV_ADDRESS.equals(requestToken)) {
				if (resultCode == Activity.RESULT_OK) {
					resetAdapter();
				} else {
					// Only a failure message equal to the user_validation_failure string opens
					// LoginActivity; any other message is shown as a toast.
					if (!TextUtils.isEmpty(data.toString())
							&& getString(R.string.user_validate_failure)
									.equals(data.toString())) {
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					} else {
						showToast(data.toString());
					}

				}
			}

			// Ends the refresh animation after any reply, whatever its token or result.
			list.onRefreshComplete();
		}
	}

	private class AddressAdapter extends BaseAdapter {
		List<Address> data;

		public AddressAdapter(List<Address> address) {
			data = address;
			for (int i = 0; i < address.size(); i++) {
				Log.i("AddRess", address.get(i).toString());
			}
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The string id is parsed as a long, so an id that is not a number throws
			// NumberFormatException.
			return Long.parseLong(data.get(position).id);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when there is no recycled view; a reused row gets its
			// ViewHolder back from the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.address_item, parent, false);
				holder = new ViewHolder();
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.detailAddress = (TextView) convertView
						.findViewById(R.id.detailAddress);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindView(holder, data.get(position));
			return convertView;
		}

		private void bindView(ViewHolder holder, final Address address) {
			holder.name.setText(address.name);
			holder.phone.setText(address.phone);
			// Tapping the phone number opens the dialer with that number.
			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(IntentUtils.getDialIntent(address.phone));
				}
			});
			holder.detailAddress.setText(address.detailAddress);
			// The region label is formatted as province/city/area.
			holder.address.setText(new StringBuilder(String.valueOf(address.province.name))
					.append("/").append(address.city.name).append("/")
					.append(address.area.name).toString());
		}
	}

	private class ViewHolder {
		TextView name;
		TextView phone;
		TextView detailAddress;
		TextView address;
	}
}
