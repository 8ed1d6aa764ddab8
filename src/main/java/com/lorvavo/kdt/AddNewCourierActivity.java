/*
 * Lets the user find couriers in two ways: by keyword within a picked city, or by a courier id
 * that is typed or scanned from a QR code. Both ways call DataManager.requestForResult with a
 * RequestToken, and the reply comes back to onRequestResult. That method stores the list in datas
 * and posts to the handler, which rebuilds the list adapter on the main thread. The city id is set
 * only when the province picker is closed with OK, and keyword search refuses to run until it is
 * set. A scan comes back through onActivityResult, which fills the id field and runs the id
 * search. Tapping a row opens OrderActivity for that courier.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.kdt.courier.AddCourierAdapter;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.widget.ProvincePickerWindow;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.lorvavo.xdcommonapp.XDBaseAdapter;
import com.zxing.activity.CaptureActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddNewCourierActivity extends XDBaseActivity implements
		RequestManager.OnGetDataResult, View.OnClickListener {

	private static final String TAG = "AddNewCourierActivity";

	/**
	 * Used as the request code for both CaptureActivity and OrderActivity, so a RESULT_OK from
	 * either one takes the scan branch in onActivityResult.
	 */
	private static final int REQUEST_SCAN = 1;

	private Button btn_back_add;

	private ClearEditText et_kuaidi_id;
	private Button btn_search_ok;

	private Button btn_search_erweima;

	private AddCourierAdapter adapter;

	private ListView list;

	/**
	 * Latest search result, replaced on each successful reply; the handler builds the adapter from
	 * it and the row click listener indexes into it by position.
	 */
	private List<Courier> datas;

	/**
	 * The "search" preferences file holding the last submitted keyword search: its city id,
	 * keyword and the picker label.
	 */
	private SharedPreferences sp;

	/**
	 * onRequestResult posts message 1 here after replacing datas, so the adapter is rebuilt from
	 * the new list on the main thread; the message's what value is not checked.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.i(TAG, "接收消息");
			adapter = new AddCourierAdapter(AddNewCourierActivity.this, datas);
			LogUtil.i(TAG, "加载list中的item");
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		};
	};

	private Button searchBtn;
	private ClearEditText search;
	private TextView provinceBtn;
	/**
	 * City id from the province picker as a decimal string; it stays null until a city is
	 * confirmed, and while null findCourierByArea only shows a toast.
	 */
	private String cid;
	private ProvincePickerWindow provincePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_courier);
		sp = getSharedPreferences("search", MODE_PRIVATE);
		btn_back_add = (Button) findViewById(R.id.btn_back);
		btn_search_ok = (Button) findViewById(R.id.btn_search_ok);
		btn_search_erweima = (Button) findViewById(R.id.btn_search_erweima);
		btn_search_erweima.setOnClickListener(this);
		btn_search_ok.setOnClickListener(this);
		list = (ListView) findViewById(R.id.lv_add_courier);
		et_kuaidi_id = (ClearEditText) findViewById(R.id.et_kuaidi_id);
		btn_back_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run after list is looked up above, because initEvents attaches the row click
		// listener to it.
		initEvents();
	}

	private void initEvents() {

		provinceBtn = (TextView) findViewById(R.id.province_city_btn);
		provinceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProvincePicker();
			}
		});

		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "btn_search_ok");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard and drops focus from the keyword field before the request is
				// sent.
				imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				search.clearFocus();
				findCourierByArea();
			}
		});

		// Assigned after the button listener is created; this works because the listener only
		// reads search when it is clicked.
		search = (ClearEditText) findViewById(R.id.search_text);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddNewCourierActivity.this,
						OrderActivity.class);
				// The position is used directly as an index into datas, so datas must be the same
				// list the current adapter shows.
				intent.putExtra("courier", datas.get(position));
				startActivityForResult(intent, REQUEST_SCAN);
			}
		});

	}

	/**
	 * 根据条件查询快递员--请求数据
	 * 
	 * @param cid
	 * @param search
	 */
	private void requestData(String cid, String search) {

		// The reply arrives in onRequestResult under SEARCH_BY_KEYWORD; the parameters go in the
		// order city id, keyword, then session token.
		DataManager dataManager = DataManager.getInstance();
		dataManager.requestForResult(
				RequestToken.SEARCH_BY_KEYWORD,
				this,
				RequestToken.SEARCH_BY_KEYWORD.makeRequestParam(cid, search,
						dataManager.getToken()));

	}

	/**
	 * 根据地区查快递员
	 */
	private void findCourierByArea() {

		String key = search.getText().toString();

		// The city is checked before the keyword, e.g. with a city chosen and an empty keyword,
		// only the keyword toast shows and nothing is sent.
		if (TextUtils.isEmpty(cid)) {
			Toast.makeText(getApplicationContext(), "请选择省市", Toast.LENGTH_LONG)
					.show();
		} else if (TextUtils.isEmpty(key)) {
			Toast.makeText(getApplicationContext(), "请输入关键字",
					Toast.LENGTH_LONG).show();
		} else {

			// 保存搜索条件
			SharedPreferences.Editor edi = sp.edit();
			edi.putString("cid", cid);
			edi.putString("key", key);
			edi.putString("name", provinceBtn.getText().toString());
			// commit writes the conditions synchronously, so they are stored before the request is
			// sent.
			edi.commit();
			// 请求数据
			requestData(cid, key);

		}

	}

	private void showProvincePicker() {
		// The picker is built once and reused; its dismiss listener reads isOkClicked, so
		// cancelling keeps the previous cid and label.
		if (provincePicker == null) {
			provincePicker = new ProvincePickerWindow(findDecorView());
			provincePicker
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							if (provincePicker.isOkClicked()) {
								// A city with id 42 gives cid "42", and the label becomes the
								// province name, a space, then the city name.
								cid = Integer.toString(provincePicker.getCity().id);
								provinceBtn
										.setText(new StringBuilder(String.valueOf(
												provincePicker.getProvince().name))
												.append(" ")
												.append(provincePicker
														.getCity().name)
												.toString());
							}

						}
					});
		}
		provincePicker.show();
	}

	private View findDecorView() {
		return findViewById(R.id.ll_add_courier);
	}

	/**
	 * 接收请求数据
	 */
	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {

		// Replies for other tokens fall through both branches and are ignored.
		if (RequestToken.SEARCH_BY_KEYWORD.equals(requestToken)) {
			if (RESULT_OK == resultCode) {
				datas = (List<Courier>) data;
				// datas is already replaced, so when the handler runs on the main thread it builds
				// the adapter from this reply.
				handler.sendEmptyMessage(1);
				LogUtil.i(TAG, "发送消息");
				
				
				// An empty result shows a hint toast and the no_result drawable as the list
				// background; any result resets the background to white.
				if (datas.size() == 0) {
					showToast("无搜索结果, 请重新输入关键字搜索，或通过找网点的方式查找自己附近的快递员和网点");
					list.setBackgroundResource(R.drawable.no_result);
				} else {
					LogUtil.i(TAG, "jinru  else");
					list.setAdapter(adapter);
					list.setBackgroundColor(this.getResources().getColor(android.R.color.white));
				}
			} else {
				// On failure the reply's data is treated as a message and shown as-is.
				showToast(data.toString());
			}
		}

		else if (RequestToken.SEARCH_COURIER_BY_ID.equals(requestToken)) {
			if (resultCode == RESULT_OK) {
				datas = (List<Courier>) data;
				// 发送消息
				handler.sendEmptyMessage(1);
				
				if (datas != null && datas.size() > 0) {
					showToast("操作成功");
					// The first courier found is passed to toggleCourierFavState with "A", and
					// this activity receives the callback.
					if (data != null && ((List) data).size() > 0) {
						Courier c = (Courier) ((List) data).get(0);
						DataManager.getInstance().toggleCourierFavState(c,
								"A", this);
					}
				} else {
					showToast("查无此人!");
				}

			} else {
				showToast(data.toString());
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search_ok:
			// 根据id查找快递员
			search();
			break;
		// Hides the keyboard, then opens the scanner; its result returns through onActivityResult
		// under REQUEST_SCAN.
		case R.id.btn_search_erweima:
			LogUtil.i(TAG, "btn_search_erweima");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
			//这里为了隐藏软键盘
			
			search.clearFocus();
			
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_SCAN);

		default:
			break;
		}

	}

	private void search() {
		// This local cid shadows the field and holds the courier id text; trimming makes
		// whitespace-only input count as empty.
		String cid = et_kuaidi_id.getText().toString().trim();
		if (TextUtils.isEmpty(cid)) {
			showToast("快递员id不能为空!");
		} else {
			DataManager dataManager = DataManager.getInstance();
			dataManager.requestForResult(
					RequestToken.SEARCH_COURIER_BY_ID,
					this,
					RequestToken.SEARCH_COURIER_BY_ID.makeRequestParam(cid,
							dataManager.getToken()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
			String resultString = data.getStringExtra("result");
			LogUtil.i(TAG, resultString);
			// With input "...courierCode=123", substringAfter yields "123"; text without the
			// marker yields "", and search() then shows the empty-id toast.
			String courierCode = StringUtils.substringAfter(resultString,
					"courierCode=");
			LogUtil.i(TAG, courierCode);
			et_kuaidi_id.setText(courierCode);
			search();

		}
	}

	/**
	 * Reports a fixed count of 10 and inflates a fresh courier_item for each row, with no data
	 * bound and convertView never reused.
	 */
	class MyAdapter extends XDBaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return super.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogUtil.i(TAG, "*************************************");
			return View.inflate(AddNewCourierActivity.this,
					R.layout.courier_item, null);
		}

		class ViewHolder {
			ImageView img;
			TextView name;
			TextView company;
			TextView distance;
			LinearLayout phoneContainer;
			ImageView favourite;
		}
	}
}
