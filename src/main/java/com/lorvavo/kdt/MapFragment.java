/*
 * Lets the user pick a pickup point on an AMap map and then place an order for it. The point comes
 * from one of three places: a location fix, a map tap resolved to an address by reverse geocoding,
 * or a result returned from MapPoiSelActivity. Each of these sets latlng and markTitle, fills the
 * address field and redraws the single marker. The order button checks the phone and address, can
 * verify a promo code through DataManager, and then asks for confirmation before starting
 * MapOrderSubmitActivity. fillIn must run before any other path, because it creates the map and
 * binds every view; a 12-second handler timeout stops locating if no fix has arrived.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.view.LoadingDialog;

/**
 * Runnable is the location timeout posted in fillIn. Location fixes arrive only through
 * onLocationChanged(AMapLocation); the other listener methods here have empty bodies.
 */
public class MapFragment extends IFragment implements RequestManager.OnGetDataResult,
		View.OnClickListener, Runnable, AMapLocationListener {
	/** 地图 */
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	/**
	 * The one pickup marker; addMarkersToMap removes it before adding a new one, so the map holds
	 * at most one.
	 */
	private Marker marker;
	private Marker markerRadar;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private Toast toast;
	private ClearEditText etMapTel;
	private ClearEditText etMapAddress, etMapYh;
	// 下单按钮
	private ImageView ivMapOrder;
	private RadioGroup radMapGroup;

	/**
	 * Stays null until the first fix arrives; run() checks it to decide whether the timeout should
	 * stop locating.
	 */
	private AMapLocation aMapLocation;
	// 高德定位
	private LocationManagerProxy aMapLocManager = null;
	private Handler handler = new Handler();
	/**
	 * The chosen pickup point, shared by every path that picks a location; null means none is
	 * chosen yet. The order button refuses to continue while it is null, and a marker (and so its
	 * info window) exists only once it is set.
	 */
	private LatLng latlng = null;
	private String markTitle = "";
	private String cityCode = "";
	/**
	 * Tip chosen with the four amount views: 0, 2, 5 or 10. justOrder sends it as a string, so
	 * choosing 5 gives cost "5".
	 */
	private int money = 0;
	// 基本金额
	private TextView tvMoney0, tvMoney2, tvMoney5, tvMoney10;
	private CheckBox yhChk;
	private boolean waityh = false;
	private MainActivity activity;
	LoadingDialog dialog;
	/**
	 * Kept so that fillIn can pass it to mapView.onCreate later.
	 */
	private Bundle savedInstanceState;

	public MapFragment(ViewGroup content, int resId) {
		super(content, resId);
	}

	/**
	 * No views exist yet at this point, so only the geocoder listener is registered here;
	 * everything that needs a view waits for fillIn.
	 */
	public MapFragment(final MainActivity activity, ViewGroup content,
			Bundle savedInstanceState) {
		super(content, R.layout.fragment_map);
		this.activity = activity;
		this.dialog = new LoadingDialog(activity);
		this.savedInstanceState = savedInstanceState;
		geocoderSearch = new GeocodeSearch(activity);
		// 注册逆地理编码查询监听器
		this.geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A code of 0 counts as success. A result without a formatted address is ignored,
				// which keeps the previous title and marker. latlng was already set by the tap, so
				// the marker goes on the tapped point with the address plus a fixed suffix.
				if (rCode == 0) {
					if (result != null
							&& result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress()
									.getFormatAddress() != null) {
						markTitle = result.getRegeocodeAddress()
								.getFormatAddress() + "附近";
						etMapAddress.setText(markTitle);
						addMarkersToMap(markTitle);
					}
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int state,
			Object data) {
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The positive button maps the radio choice to excType: "Y" when rad_map_y is checked,
	 * otherwise "N". It uses request code 1, the same code as the POI selection, so onResult must
	 * cope with results from either activity.
	 */
	private void justOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(com.lorvavo.R.drawable.ic_launcher);
		builder.setTitle("你确定要下单吗？");
		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String excType = radMapGroup.getCheckedRadioButtonId() == R.id.rad_map_y ? "Y"
						: "N";
				Intent intent = new Intent(MapFragment.this.context(),
						MapOrderSubmitActivity.class);
				intent.putExtra("lat", String.valueOf(latlng.latitude));
				intent.putExtra("lng", String.valueOf(latlng.longitude));
				intent.putExtra("title", etMapAddress.getText().toString());
				intent.putExtra("tel", etMapTel.getText().toString());
				intent.putExtra("cost", "" + money);
				intent.putExtra("excType", excType);
				intent.putExtra("promo", etMapYh.getText().toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				((Activity) context()).startActivityForResult(intent, 1);
			}
		})

		// 取消
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						builder.create().dismiss();
					}
				});

		// 创建Dialog并显示
		builder.create().show();
	}

	/**
	 * Called from fillIn once mapView exists. It wires the location source, map taps, info-window
	 * taps, the form views, the phone prefill, the order button and the amount selectors.
	 */
	private void init() {
		aMap = mapView.getMap();
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void deactivate() {
				stopLocation();
			}

			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				// deactivate goes through stopLocation, which sets the proxy to null, so each
				// activation gets the proxy again instead of reusing a destroyed one.
				aMapLocManager = LocationManagerProxy.getInstance(activity);
				aMapLocManager.requestLocationData(
						"lbs", -1, 10, MapFragment.this);
			}
		});
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。

		// 点击地图选择位置
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng llng) {
				// latlng is set before the asynchronous query, so the geocoder callback places the
				// marker on this point. The query searches a 200 m radius using autonavi
				// coordinates.
				latlng = llng;
				RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
						llng.latitude, llng.longitude), 200,
						"autonavi");
				geocoderSearch.getFromLocationAsyn(query);
			}
		});
		// 注册infowindow点击
		aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker clickedMarker) {
				Intent intent = new Intent(MapFragment.this.context(),
						MapPoiSelActivity.class);
				// These coordinates are sent as doubles, whereas justOrder sends them as strings.
				intent.putExtra("lat", latlng.latitude);
				intent.putExtra("lng", latlng.longitude);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				((Activity) context()).startActivityForResult(intent, 1);
			}
		});

		radMapGroup = (RadioGroup) id(R.id.rad_map_group);
		etMapTel = (ClearEditText) id(R.id.et_map_tel);
		etMapAddress = (ClearEditText) id(R.id.et_map_address);
		etMapYh = (ClearEditText) id(R.id.et_map_yh);
		yhChk = (CheckBox) id(R.id.et_map_yh_chk);
		yhChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					etMapYh.setVisibility(View.VISIBLE);
				} else {
					etMapYh.setVisibility(View.GONE);
				}
			}
		});
		// 取已保存的手机号
		String tel = "";
		// The saved phone number is tried first. Any exception leaves tel as "", which triggers
		// the device-number fallback below.
		try {
			tel = StringUtils.nullStr(DataManager.getInstance().getPhone());
			etMapTel.setText(tel);
		} catch (Exception e) {
		}
		if (StringUtils.isBlank(tel)) {
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(activity.TELEPHONY_SERVICE);
			tel = tm.getLine1Number();// 获取本机号码
			if (!StringUtils.isBlank(tel)) {
				// A device number that starts with +86 has that prefix removed before it fills the
				// field.
				if (tel.startsWith("+86")) {
					tel = tel.replace("+86", "");
				}
				etMapTel.setText(tel);
			}
		}
		ivMapOrder = (ImageView) id(R.id.iv_map_order);
		ivMapOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order (location, empty phone, phone format, address), and only
				// the first one that fails is reported.
				if (latlng == null) {
					showToast("无法获取您的位置信息，请稍候重试！");
				} else if (TextUtils.isEmpty(etMapTel.getText())) {
					etMapTel.setError("请输入手机号！");
				} else if (StringUtils.isMobile(etMapTel.getText()
						.toString()) == false) {
					etMapTel.setError("请输入正确的手机号");
				} else if (TextUtils.isEmpty(etMapAddress.getText())) {
					etMapAddress.setError("请输入正确的取件地址");
				} else {
					// Shows the loading dialog and sends the token, phone and code as a PROMO_CODE
					// request; only a reply equal to "Y" goes on to the confirmation dialog.
					if (yhChk.isChecked()) {
						dialog.show();
						DataManager.getInstance().requestForResult(RequestToken.PROMO_CODE,
								new RequestManager.OnGetDataResult() {
									@Override
									public void onRequestResult(
											RequestToken requestToken,
											int state, Object data) {
										dialog.hide();
										if ("Y".equals(data)) {
											justOrder();
										} else {
											showToast("优惠码验证失败！");
										}
									}
								}, RequestToken.PROMO_CODE.makeRequestParam(
										DataManager.getInstance()
												.getToken(), etMapTel
												.getText(), etMapYh
												.getText()));
					} else {
						justOrder();
					}
				}
			}
		});

		tvMoney0 = (TextView) id(R.id.tvMoney0);
		tvMoney2 = (TextView) id(R.id.tvMoney2);
		tvMoney5 = (TextView) id(R.id.tvMoney5);
		tvMoney10 = (TextView) id(R.id.tvMoney10);

		tvMoney0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each amount view sets money, marks itself with fkd_crile_sel and resets the
				// other three, so exactly one view looks selected.
				money = 0;
				tvMoney0.setBackgroundResource(R.drawable.fkd_crile_sel);
				tvMoney2.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney5.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney10.setBackgroundResource(R.drawable.fkd_crile);
			}
		});
		tvMoney2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				money = 2;
				tvMoney0.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney2.setBackgroundResource(R.drawable.fkd_crile_sel);
				tvMoney5.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney10.setBackgroundResource(R.drawable.fkd_crile);
			}
		});
		tvMoney5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				money = 5;
				tvMoney0.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney2.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney5.setBackgroundResource(R.drawable.fkd_crile_sel);
				tvMoney10.setBackgroundResource(R.drawable.fkd_crile);
			}
		});
		tvMoney10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				money = 10;
				tvMoney0.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney2.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney5.setBackgroundResource(R.drawable.fkd_crile);
				tvMoney10.setBackgroundResource(R.drawable.fkd_crile_sel);
			}
		});
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of the last one.
	 */
	private void showToast(String s) {
		// 创建一个Toast提示消息
		if (toast == null) {
			toast = Toast.makeText(context(), s, Toast.LENGTH_SHORT);
		}
		toast.setText(s);
		toast.show();
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			markTitle = data.getStringExtra("desc");
			etMapAddress.setText(markTitle);
			latlng = new LatLng(data.getDoubleExtra("lat", 0),
					data.getDoubleExtra("lng", 0));
			addMarkersToMap(markTitle);
		}
	}

	/**
	 * Looks for residential and office POIs within 1000 m of latlng, taking page 0 with up to 10
	 * items, so latlng must be set before this is called. A matching result opens
	 * MapPoiSelActivity with no extras.
	 */
	protected void doSearchQuery() {

		query = new PoiSearch.Query("", "小区|写字楼", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		PoiSearch poiSearch = new PoiSearch(activity, query);
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latlng.latitude,
				latlng.longitude), 1000));

		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						// The equality check throws away the result of an older query if a newer
						// one has since replaced the query field.
						if (result.getQuery().equals(query)) {// 是否是同一条
							poiResult = result;
							// 取得搜索到的poiitems有多少页
							poiResult.getPageCount();
							// 取得第一页的poiitem数据，页数从数字0开始
							poiResult.getPois();
							poiResult.getSearchSuggestionCitys();
							Intent intent = new Intent(MapFragment.this
									.context(), MapPoiSelActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							((Activity) context()).startActivityForResult(
									intent, 1);
						}
					}
				}
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
			}
		});
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		// The timeout, the location requests and the map end with the screen.
		handler.removeCallbacks(this);
		stopLocation();
		// mapView is null if fillIn never ran.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Does nothing while latlng is null. Otherwise it removes the old marker, moves the camera to
	 * zoom 18 with no tilt or bearing, adds a draggable marker and opens its info window, which
	 * leads on to the POI selection.
	 */
	private void addMarkersToMap(String title) {

		if (latlng != null) {
			if (marker != null) {
				marker.remove();
			}
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
					latlng, 18, 0, 0)));
			marker = aMap.addMarker(new MarkerOptions().position(latlng)// 定位点图标
					.title(title)
					.icon(BitmapDescriptorFactory.defaultMarker(210.0F))
					.perspective(true).draggable(true));
			// 显示infowindow
			marker.showInfoWindow();
		}

	}

	/**
	 * Colours the whole marker title red at size 15; a null title clears the text.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view
				.findViewById(R.id.customer_info_title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(android.graphics.Color.RED),
					0, titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
	}

	@Override
	protected void fillIn(ViewGroup content) {
		mapView = (MapView) id(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		// 初始化定位
		aMapLocManager = LocationManagerProxy.getInstance(activity);
		aMapLocManager.requestLocationData(
				"lbs", -1, 10, MapFragment.this);
		// After 12000 ms, run() is called to stop locating if nothing has arrived.
		this.handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
		// 重新加载图标_和地址
		if (latlng != null) {
			etMapAddress.setText(markTitle);
			addMarkersToMap(markTitle);
		}
	}

	/**
	 * 
	 * 高德定位回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Every fix replaces the current point, including one the user tapped. citycode and desc
		// come from the extras, and spaces are removed from desc, so "A B" becomes "AB". A null
		// desc gives an empty title, but the marker is still moved.
		if (aLocation != null) {
			aMapLocation = aLocation;// 判断超时机制
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			String desc = "";
			Bundle locBundle = aLocation.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			if (desc != null) {
				markTitle = desc.replace(" ", "");
			} else {
				markTitle = "";
			}
			etMapAddress.setText(markTitle);
			latlng = new LatLng(geoLat, geoLng);
			addMarkersToMap(markTitle);

		}
	}

	/**
	 * 停止定位并释放定位资源
	 */
	private void stopLocation() {
		// Setting the proxy to null makes repeated calls harmless; the timeout, deactivate and
		// onDestroy can each call this.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(MapFragment.this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * 定位超时处理：由handler延时调用，超时仍未定位到则停止定位
	 */
	@Override
	public void run() {
		// The timeout stops locating only when no fix has arrived; if a fix came earlier, updates
		// keep running.
		if (aMapLocation == null) {
			// 超时还没返回了
			stopLocation();
		}

	}
}
