/*
 * Runs a courier-finding screen with three panels: a search form, a nearby-courier list and a
 * favourites list, switched by a segmented title bar. For the nearby list, getNearByList asks
 * XDLocationUtils for one location fix and sends a FIND_BY_MAP_Y request through DataManager.
 * DataManager calls back into onRequestResult, which fills the list or shows the no-result image.
 * Favourites need a login token; without one the login screen is opened, and onResult resumes on
 * the favourites panel after a successful login. A courier id, typed or read from a QR scan, is
 * looked up and its favourite state toggled. Shaking the device re-requests the nearby list, at
 * most once every five seconds. fillIn must run before onResume, because onResume uses views that
 * fillIn looks up.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.CourierAdapter;
import com.lorvavo.kdt.courier.CourierFavAdapter;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.view.ClearEditText;
import com.lorvavo.kdt.view.SegmentView3;
import com.lorvavo.kdt.view.SharePopWindow;
import com.lorvavo.kdt.widget.ProvinceAreaPickerWindow;
import com.lorvavo.kdt.widget.ProvincePickerWindow;
import com.lorvavo.kdt.widget.PullToRefreshListView;
import com.lorvavo.kdt.widget.PullToRefreshListView.OnPullDownRefreshListener;
import com.lorvavo.log.LogUtil;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as both the DataManager result callback and the accelerometer listener, so network
 * results and shake events all come back to this one instance.
 */
public class JKDFragment extends IFragment implements
        RequestManager.OnGetDataResult, SensorEventListener {
    private static final int NEAR_LIST = 0;
    private static final int SEARCH_AREA = 1;
    private static final int FAV_LIST = 2;
    /**
     * Request codes given to startActivityForResult and matched again in onResult, which also
     * checks SEARCH_AREA (1).
     */
    private static final int REQUEST_SCAN = 13;
    private static final int COURIER_ADD = 11;
    private static final int LOGIN_STATUS = 12;
    private XDLocationUtils locationUtils;

    private ImageView ivNoResult;
    private CourierAdapter nearAdapter;
    private PullToRefreshListView listviewSearchNear;

    KLocationListener listener = new KLocationListener();

    SensorManager sensorManager = null;
    Vibrator vibrator = null;
    /**
     * lastTime is stamped after each nearby result; lastShakeTime limits shake handling to one
     * trigger per 5000 ms.
     */
    private long lastTime = 0;
    private long lastShakeTime = 0;

    private ProvincePickerWindow provincePicker;
    private ProvinceAreaPickerWindow areaWindow;
    private LinearLayout linearLayout;
    private Button btnLeftBack, btnShare;
    /**
     * Start at -1 and are overwritten only when KLocationListener receives a usable fix.
     */
    public static double lon = -1;
    public static double lat = -1;

    private SharedPreferences sp;
    PullToRefreshListView favList;
    private LinearLayout llFav;
    private Button searchBtn;
    private SegmentView3 sv;

    private Button btnSearchOk;
    private Button btnSearchErweima;
    private Button btnCourierAdd;
    /**
     * The panels indexed by curPosition: 0 is searchArea, 1 is searchSiteArea and 2 is llFav. Each
     * segment handler hides tab[curPosition] before it changes curPosition and shows the new entry
     * afterwards.
     */
    private View[] tab;
    private int curPosition;
    private CourierFavAdapter favAdapter;
    private TextView provinceBtn;
    ViewGroup searchSiteArea;
    private ImageView iv;
    private String siteId;
    protected String siteName;
    private TextView searchCompTV;
    private String companyId;
    private String companyName;
    LocationManager locationManager;
    private EditText search;
    private ClearEditText etCourierId;
    private String cid;
    ViewGroup searchArea;
    private MainActivity activity;
    private int curId;
    private int lastId = R.id.call_search_btn;
    /**
     * While true, the next onResume shows the nearby waiting image and clears the flag, so the
     * image appears only once. favWaitingFlag is set again on every resume, so the first
     * favourites tap after a resume shows its own waiting image.
     */
    private boolean nearWaitingFlag = true;
    private boolean favWaitingFlag;
    private Toast toast;

    private ImageView ivNoWaiting;
    private ImageView ivFavWaiting;

    public JKDFragment(MainActivity activity, ViewGroup content) {
        super(content, R.layout.fragment_jkd);
        this.activity = activity;

        locationManager = (LocationManager) context().getSystemService(
                Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，if为true则开启
        boolean gpsEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When the GPS provider is off, a dialog offers the system location settings. The positive
        // button does nothing beyond closing the dialog, and only the negative button opens the
        // settings screen.
        if (!gpsEnabled) {
            AlertDialog.Builder builder = new Builder(context());
            builder.setTitle("  GPS" + "未开启");
            builder.setMessage("检查到GPS未开启,是否打开");
            builder.setPositiveButton("取消",
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.setNegativeButton("设置",
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    });
            builder.show();
        }

        curId = R.id.call_search_btn;
        sp = context()
                .getSharedPreferences("search", Context.MODE_PRIVATE);
        // shake for courier
        sensorManager = (SensorManager) context().getSystemService(
                Service.SENSOR_SERVICE);
        vibrator = (Vibrator) context().getSystemService(Service.VIBRATOR_SERVICE);
        // Allows two sounds at once on the music stream. The loaded shake sample is stored under
        // key 1, the key that onSensorChanged passes to playSounds.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        spMap = new HashMap<Integer, Integer>();
        spMap.put(1, soundPool.load(context(), R.raw.shake, 1));
    }

    /**
     * Acts only while the image view iv is visible. It then swaps in the nearby list and stops
     * accelerometer events, so shaking stays off until the next onResume registers the listener
     * again.
     */
    private void changeTab() {
        if (iv.getVisibility() == View.VISIBLE) {
            listviewSearchNear.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void fillIn(ViewGroup content) {
        // Reset here so the first onResume after the views are built shows the nearby waiting
        // image.
        nearWaitingFlag = true;
        ivNoWaiting = (ImageView) id(R.id.iv_no_wating);
        ivFavWaiting = (ImageView) id(R.id.iv_fav_wating);
        sv = (SegmentView3) id(R.id.seg_jkd_title);
        btnCourierAdd = (Button) id(R.id.btn_ccourier_add);
        btnCourierAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = IntentUtils.getBtnClickOpenIntent(context(),
                        CourierAddActivity.class);
                ((Activity) context()).startActivityForResult(intent, COURIER_ADD);
            }
        });
        // 附近
        sv.getSegTv1().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nearby segment: hides the add button and the current panel, moves to index 1,
                // then starts a fresh location-based request before showing that panel.
                btnCourierAdd.setVisibility(View.INVISIBLE);
                tab[curPosition].setVisibility(View.GONE);
                sv.segTv1Sel();
                curPosition = 1;
                lastId = curId;
                getNearByList(false);
                tab[curPosition].setVisibility(View.VISIBLE);
            }
        });
        // 收藏列表
        sv.getSegTv2().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favourites segment: without a token, login opens and curPosition stays the same,
                // so the same panel is shown again further down. With a token, the segment
                // switches to index 2 and loads the list.
                tab[curPosition].setVisibility(View.GONE);

                String token = getToken();
                if (TextUtils.isEmpty(token)) {
                    Intent intent = new Intent(context(), LoginActivity.class);
                    MainActivity.getInstance().startActivityForResult(intent, LOGIN_STATUS);
                } else {
                    sv.segTv2Sel();
                    btnCourierAdd.setVisibility(View.VISIBLE);
                    curPosition = 2;
                    // The flag is consumed here, so the favourites waiting image is shown at most
                    // once per resume.
                    if (favWaitingFlag) {
                        favWaitingFlag = false;
                        ivFavWaiting.setVisibility(View.VISIBLE);
                    }
                    getFavouriteCourier();
                }
                tab[curPosition].setVisibility(View.VISIBLE);
                changeTab();
            }
        });

        // 搜索
        sv.getSegTv3().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCourierAdd.setVisibility(View.INVISIBLE);
                tab[curPosition].setVisibility(View.GONE);
                sv.segTv3Sel();
                // Search segment: index 0 is the search form, and no request is sent.
                curPosition = 0;
                lastId = curId;
                tab[curPosition].setVisibility(View.VISIBLE);
                changeTab();
            }
        });

        listviewSearchNear = (PullToRefreshListView) id(R.id.listview_search_nearby);
        ivNoResult = (ImageView) id(R.id.iv_no_result);
        listviewSearchNear
                .setOnRefreshListener(new OnPullDownRefreshListener() {
                    // Pulling down repeats the whole location fix and nearby request;
                    // onRequestResult ends the refresh indicator when the answer comes back.
                    @Override
                    public void onRefresh() {
                        getNearByList(true);
                    }
                });

        linearLayout = (LinearLayout) id(R.id.linearlayout);
        locationUtils = XDLocationUtils.getInstance(context());

        search = (EditText) id(R.id.search_text);
        iv = (ImageView) id(R.id.imageview);
        searchSiteArea = (ViewGroup) id(R.id.search_site_area);
        btnLeftBack = (Button) id(R.id.btn_courier_left);
        btnShare = (Button) id(R.id.btn_share);
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopwindow();
            }
        });
        btnLeftBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does not pop anything here; it asks the activity to switch to
                // the main_menu_kd view.
                activity.checkView(R.id.main_menu_kd);
            }
        });

        favList = (PullToRefreshListView) id(R.id.fav_list);
        favList.setOnRefreshListener(new OnPullDownRefreshListener() {
            @Override
            public void onRefresh() {
                getFavouriteCourier();
            }
        });
        llFav = (LinearLayout) id(R.id.ll_fav_list);

        // search KD by areaId
        searchBtn = (Button) id(R.id.search_btn);
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findCourierByArea();
            }

        });
        provinceBtn = (TextView) id(R.id.province_city_btn);
        provinceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showProvincePicker();
            }
        });
        searchArea = (ViewGroup) id(R.id.search_area);
        // The array order must match the curPosition values that the three segment handlers
        // assign.
        tab = new View[]{searchArea, searchSiteArea, llFav};
        // show nearByList init
        curPosition = 1;

        favList.setAdapter(favAdapter);

        etCourierId = (ClearEditText) id(R.id.et_kuaidi_id);

        btnSearchErweima = (Button) id(R.id.btn_search_erweima);
        btnSearchErweima.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the keyboard and clears focus before the scanner opens. onResult handles
                // the REQUEST_SCAN result by filling the id field and searching.
                InputMethodManager im = (InputMethodManager) context()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(search.getWindowToken(), 0);
                search.clearFocus();
                Intent intent = new Intent(context(), CaptureActivity.class);
                MainActivity.getInstance().startActivityForResult(intent,
                        REQUEST_SCAN);
            }
        });

        btnSearchOk = (Button) id(R.id.btn_search_ok);
        btnSearchOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /**
     * Each call registers a fresh one-shot listener. On its first fix it unregisters itself and
     * stops the location client, then sends longitude, latitude and the current token as a
     * FIND_BY_MAP_Y request. The result is handled in onRequestResult.
     */
    private void getNearByList(boolean refresh) {
        locationUtils.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                locationUtils.unRegisterLocationListener(this);
                locationUtils.stop();
                DataManager.getInstance().requestForResult(
                        RequestToken.FIND_BY_MAP_Y,
                        JKDFragment.this,
                        RequestToken.FIND_BY_MAP_Y.makeRequestParam(
                                location.getLongitude(), location.getLatitude(),
                                DataManager.getInstance().getToken()));
            }
        });
        // Location updates start only after the listener is in place.
        locationUtils.start();
    }

    /**
     * Restores the last saved search from preferences, using empty strings for keys not yet
     * written. The keys match those written by findCourierByArea (cid, key, name) and by
     * searchSite (company_* and site_*).
     */
    private void showSearchHistory() {
        cid = sp.getString("cid", "");
        provinceBtn.setText(sp.getString("name", ""));
        search.setText(sp.getString("key", ""));

        companyId = sp.getString("company_id", "");
        companyName = sp.getString("company_name", "");
        searchCompTV.setText(companyName);

        siteId = sp.getString("site_id", "");
        siteName = sp.getString("site_name", "");
    }

    /**
     * Hides the keyboard only when it is accepting text and a view has focus. The picker is built
     * once and reused.
     */
    private void showProvincePicker() {
        InputMethodManager imm = (InputMethodManager) context()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            if (null != ((Activity) context()).getCurrentFocus()) {
                imm.hideSoftInputFromWindow(
                        ((Activity) context()).getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (null == provincePicker) {
            provincePicker = new ProvincePickerWindow(findDecorView());
            provincePicker.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Fields change only when the picker was confirmed, so cancelling keeps the
                    // previous city. For example, confirming a city with id 12 sets cid to "12",
                    // and the button then shows the province and city names separated by a space.
                    if (provincePicker.isOkClicked()) {
                        cid = Integer.toString(provincePicker.getCity().id);
                        provinceBtn.setText(provincePicker.getProvince().name
                                + " " + provincePicker.getCity().name);
                    }
                }
            });
        }
        provincePicker.show();
    }

    /**
     * Climbs the parent chain from content() and stops when the parent is null or not a View,
     * returning the topmost View ancestor, to which the province picker is anchored.
     */
    private View findDecorView() {
        View v = content();
        ViewParent p = v.getParent();
        while (p != null && p instanceof View) {
            v = (View) p;
            p = v.getParent();
        }
        return v;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true (handled) when an open province picker is closed; otherwise the base class
        // decides.
        boolean ret = true;
        if (provincePicker != null && provincePicker.isShowing()) {
            provincePicker.dismiss();
        } else {
            ret = super.onBackPressed();
        }

        return ret;
    }

    private void findCourierByGPS() {
        findCourierByGPS(true);
    }

    private void findCourierByGPS(boolean wait) {
    }

    /**
     * Checks the city first, then the keyword. Only when both are present does it save cid, key
     * and the button text with a synchronous commit and open SearchResultActivity with key and cid
     * extras.
     */
    private void findCourierByArea() {
        Intent intent = IntentUtils.getBtnClickOpenIntent(context(),
                SearchResultActivity.class);

        String key = search.getText().toString();
        if (TextUtils.isEmpty(cid)) {
            Toast.makeText(context(), "请选择省市", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(key)) {
            Toast.makeText(context(), "请输入关键字", Toast.LENGTH_LONG).show();
        } else {
            intent.putExtra("key", key);
            intent.putExtra("cid", cid);
            Editor editor = sp.edit();
            editor.putString("cid", cid);
            editor.putString("key", key);
            editor.putString("name", provinceBtn.getText().toString());
            editor.commit();
            context().startActivity(intent);
        }
    }

    /**
     * The share popup spans the full screen width, is as tall as its content, and sits at the
     * bottom of the relativelayout view.
     */
    private void showPopwindow() {
        View rootView = View.inflate(context(), R.layout.popup, null);
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        SharePopWindow popWindow = new SharePopWindow(context(), rootView, dm.widthPixels,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        popWindow.showAtLocation(id(R.id.relativelayout), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sends the current token, which may be empty; the answer arrives under FAV_COURIER in
     * onRequestResult.
     */
    private void getFavouriteCourier() {
        String token = getToken();
        DataManager.getInstance().requestForResult(RequestToken.FAV_COURIER,
                this, RequestToken.FAV_COURIER.makeRequestParam(token));
    }

    private String getToken() {
        return DataManager.getInstance().getToken();
    }

    /**
     * One Toast is reused, so a new message replaces the visible text instead of queuing another
     * toast.
     */
    private void showToast(String msg) {
        if (null == toast) {
            toast = Toast.makeText(context(), msg, Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    /**
     * In every branch, a resultCode of RESULT_OK means success; anything else carries a message in data.
     */
    @Override
    public void onRequestResult(RequestToken requestToken, int resultCode,
                                Object data) {
        // Both map-based request tokens share this handling.
        if (RequestToken.FIND_BY_MAP.equals(requestToken)
                || RequestToken.FIND_BY_MAP_Y.equals(requestToken)) {
            if (resultCode == Activity.RESULT_OK) {
                ivNoWaiting.setVisibility(View.GONE);
                LogUtil.i("data---" + data);
                // A null or empty list is shown as a failure. The refresh completes, but returning
                // here skips the lastTime update.
                if (data == null
                        || (data != null && ((List<?>) data).size() == 0)) {
                    showToast("加载失败!");
                    listviewSearchNear.setVisibility(View.GONE);
                    ivNoResult.setVisibility(View.VISIBLE);
                    listviewSearchNear.onRefreshComplete();
                    return;
                }
                ivNoResult.setVisibility(View.GONE);
                listviewSearchNear.setVisibility(View.VISIBLE);
                // A new adapter is built for each successful result, and the same list is also
                // stored in the application. The adapter doubles as the item click listener.
                nearAdapter = new CourierAdapter((XDBaseActivity) context(),
                        (List<Courier>) data);
                KDTApplication.getKDTApplication().setCouriers((List<Courier>) data);
                nearAdapter.setNearBy(true);
                listviewSearchNear.setAdapter(nearAdapter);
                listviewSearchNear.setOnItemClickListener(nearAdapter);
            } else {
                // On failure, data is shown as text, the no-result image appears, and the list
                // visibility is left as it was.
                showToast(data.toString());
                ivNoResult.setVisibility(View.VISIBLE);
            }
            lastTime = System.currentTimeMillis();
            listviewSearchNear.onRefreshComplete();

        } else if (RequestToken.FAV_COURIER.equals(requestToken)) {
            // The favourites waiting image is hidden for any answer, whether it succeeded or
            // failed.
            ivFavWaiting.setVisibility(View.GONE);
            if (Activity.RESULT_OK == resultCode) {
                // An empty favourites list completes the refresh and returns.
                if (data == null
                        || (data != null && ((List<?>) data).size() == 0)) {
                    showToast("暂无常用联系人!");
                    favList.onRefreshComplete();
                    return;
                }
                favAdapter = new CourierFavAdapter((XDBaseActivity) context(),
                        (List<Courier>) data);
                favAdapter.setNearBy(false);
                favList.setAdapter(favAdapter);
            } else {
                // A failure message equal to the user_validate_failure string opens login under
                // LOGIN_STATUS; any other message is only shown as a toast.
                if (!TextUtils.isEmpty(data.toString())
                        && context().getString(
                        R.string.user_validate_failure).equals(
                        data.toString())) {
                    Intent intent = new Intent(context(), LoginActivity.class);
                    MainActivity.getInstance().startActivityForResult(intent, LOGIN_STATUS);
                } else {
                    showToast(data.toString());
                }
            }
            favList.onRefreshComplete();

        } else if (RequestToken.SEARCH_COURIER_BY_ID.equals(requestToken)) {
            // Only the first matching courier is used; its favourite state is toggled through
            // DataManager, with this fragment as the callback.
            if (Activity.RESULT_OK == resultCode) {
                List<Courier> couriers = (List<Courier>) data;
                if (couriers == null || couriers != null && couriers.size() <= 0) {
                    showToast("查无此人!");
                    return;
                }
                if (couriers != null && couriers.size() > 0) {
                    Courier courier = couriers.get(0);
                    DataManager.getInstance().toggleCourierFavState(courier,
                            this);
                } else {
                    showToast("查无此人!");
                }

            } else {
                showToast(data.toString());
            }
        } else if (RequestToken.ADD_FAC_COURIER.equals(requestToken)) {
            if (Activity.RESULT_OK == resultCode) {
                // After a favourite change succeeds, the favourites list is requested again so it
                // reflects the change.
                getFavouriteCourier();// refresh the list
                showToast("操作成功");
            } else {
                showToast(data.toString());
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume sends a fresh nearby request, arms the favourites waiting image, and
        // registers the accelerometer at normal rate.
        if (nearWaitingFlag) {
            nearWaitingFlag = false;
            ivNoWaiting.setVisibility(View.VISIBLE);
        }
        getNearByList(false);
        favWaitingFlag = true;
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        // Unregistering stops sensor callbacks while paused. ivvisibility is saved as the opposite
        // of linearLayout's visibility: visible stores false, while hidden or null stores true.
        sensorManager.unregisterListener(this);
        if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
            sp.edit().putBoolean("ivvisibility", false).commit();
        } else {
            sp.edit().putBoolean("ivvisibility", true).commit();
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Releases the sound pool and nulls it, so a repeated onDestroy skips the release.
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The favourites list is reloaded only when the returned status extra is "SUCCESS"; the
        // result code is not checked.
        if (requestCode == COURIER_ADD) {
            if (data != null
                    && "SUCCESS".equals(data
                    .getStringExtra("status"))) {
                getFavouriteCourier();
            }
        } else if (requestCode == SEARCH_AREA) {
            if (resultCode == Activity.RESULT_OK) {
                companyId = data.getStringExtra("id");
                companyName = data.getStringExtra("name");
                searchCompTV.setText(companyName);
            }
        } else if (requestCode == REQUEST_SCAN) {
            if (data != null) {
                String result = data.getStringExtra("result");
                LogUtil.i(result);
                if (!TextUtils.isEmpty(result)) {
                    // Keeps only the text after "courierCode="; for example, "…?courierCode=12345"
                    // gives "12345". If the marker is missing, substringAfter returns "", and
                    // search() then shows the prompt to enter an id.
                    String code = StringUtils.substringAfter(result,
                            "courierCode=");
                    LogUtil.i(code);
                    etCourierId.setText(code);
                    search();
                }
            }
        } else if (requestCode == LOGIN_STATUS) {
            LogUtil.i("xxxxxxxxxxxxxxxxxxxxxxxxx-----LOGIN_STATUS------------------------");
            // After a successful login it moves to the favourites panel and loads the list. If the
            // token is still empty, login is opened again under LOGIN_STATUS.
            if (data != null) {
                boolean success = data.getBooleanExtra("success", false);
                if (success) {
                    btnLeftBack.setVisibility(View.GONE);
                    tab[curPosition].setVisibility(View.GONE);

                    String token = getToken();
                    if (TextUtils.isEmpty(token)) {
                        Intent intent = new Intent(context(), LoginActivity.class);
                        MainActivity.getInstance().startActivityForResult(intent, LOGIN_STATUS);
                    } else {
                        favWaitingFlag = false;
                        ivFavWaiting.setVisibility(View.VISIBLE);
                        sv.segTv2Sel();
                        btnCourierAdd.setVisibility(View.VISIBLE);
                        curPosition = 2;
                        if (favWaitingFlag) {
                            favWaitingFlag = false;
                            ivFavWaiting.setVisibility(View.VISIBLE);
                        }
                        getFavouriteCourier();
                    }
                    tab[curPosition].setVisibility(View.VISIBLE);
                    changeTab();

                }
            }
        }
    }

    /**
     * Uses the trimmed courier id from etCourierId. This local cid hides the city field of
     * the same name.
     */
    private void search() {
        // Trims before checking, so "  123 " is sent as "123" and an input of only spaces counts
        // as empty.
        String cid = etCourierId.getText().toString().trim();
        if (TextUtils.isEmpty(cid)) {
            showToast("输入快递员ID或者扫二维码");
        } else {
            DataManager.getInstance().requestForResult(
                    RequestToken.SEARCH_COURIER_BY_ID,
                    this,
                    RequestToken.SEARCH_COURIER_BY_ID.makeRequestParam(cid,
                            DataManager.getInstance().getToken(), getImei(sp)));
        }
    }

    /**
     * The device id is read from the phone only while the stored "imei" value is empty. Once
     * saved, later calls return the stored value without querying the phone.
     */
    private String getImei(SharedPreferences sp) {
        String imei = sp.getString("imei", "");
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(
                    Context.TELEPHONY_SERVICE);
            imei = PhoneUtil.getDeviceId(tm);
            Editor edit = sp.edit();
            edit.putString("imei", imei);
            edit.commit();
        }
        return imei;
    }

    /**
     * Works like showProvincePicker, but the area window is anchored to content() rather than to
     * the decor view. Confirming stores the display text and area id used by searchSite.
     */
    private void showSitePicker() {
        InputMethodManager imm = (InputMethodManager) context()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            if (null != ((Activity) context()).getCurrentFocus()) {
                imm.hideSoftInputFromWindow(
                        ((Activity) context()).getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (null == areaWindow) {
            areaWindow = new ProvinceAreaPickerWindow(content());
            areaWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (areaWindow.isOkClicked()) {
                        siteName = areaWindow.toDisplayString();
                        siteId = Integer.toString(areaWindow.getArea().id);
                    }
                }
            });
        }
        areaWindow.show();
    }

    /**
     * Checks the area first, then the company. It saves all four values, then opens
     * SearchSiteResultActivity; there the "cid" extra carries the company id, not a city id.
     */
    private void searchSite() {
        if (TextUtils.isEmpty(siteId)) {
            showToast("选择区域");
        } else if (TextUtils.isEmpty(companyId)) {
            showToast("请选择快递公司");
        } else {
            Editor edit = sp.edit();
            edit.putString("company_id", companyId);
            edit.putString("company_name", companyName);
            edit.putString("site_id", siteId);
            edit.putString("site_name", siteName);
            edit.commit();
            Intent intent = IntentUtils.getBtnClickOpenIntent(context(),
                    SearchSiteResultActivity.class);
            intent.putExtra("cid", companyId);
            intent.putExtra("id", siteId);
            startActivity(intent);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int type = event.sensor.getType();
        float[] values = event.values;
        if (type == Sensor.TYPE_ACCELEROMETER) {
            // Fires when any axis exceeds 17 in magnitude and at least 5000 ms have passed since
            // the last shake. For example, values (3, 18.2, 9.8) trigger if the last shake was 6 s
            // ago, but not if it was 4 s ago.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17
                    || Math.abs(values[2]) > 17)
                    && System.currentTimeMillis() - lastShakeTime >= 5000) {
                changeTab();
                getNearByList(true);
                vibrator.vibrate(500);
                playSounds(1, 1);
                // Stamped after the reactions run, so events during the next five seconds are
                // ignored.
                lastShakeTime = System.currentTimeMillis();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class KLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Location types 163 to 167 are treated as failure and shown as a toast; any other
            // type stores the static lon and lat and calls findCourierByGPS.
            if (location.getLocType() >= 163 && location.getLocType() <= 167) {
                Toast.makeText(context(), "获取位置信息失败", Toast.LENGTH_SHORT)
                        .show();
            } else {
                lon = location.getLongitude();
                lat = location.getLatitude();
                findCourierByGPS();
            }
        }

        @Override
        public void onReceivePoi(BDLocation location) {
        }
    }

    private SoundPool soundPool;
    private HashMap<Integer, Integer> spMap;

    /**
     * 按当前媒体音量播放音效
     *
     * @param sound  spMap 中音效的键
     * @param number 未使用
     */
    public void playSounds(int sound, int number) {
        AudioManager am = (AudioManager) context()
                .getSystemService(Context.AUDIO_SERVICE);// 实例化AudioManager对象
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的最大音量值
        float audioCurrentVolumn = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);// 返回当前AudioManager对象的音量值
        // Plays at the current media volume as a fraction of the maximum; for example, volume 6 of
        // 15 gives 0.4 on both channels. The sound argument must be a key in spMap, and only key 1
        // is loaded.
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        soundPool.play(spMap.get(sound), volumnRatio,
                volumnRatio, 1, 0, 1f);// 播放音频，第二个参数为左声道音量；第三个参数为右声道音量；第四个参数为优先级；第五个参数为循环次数，0不循环，-1循环；第六个参数为回放速度，该值在0.5-2.0之间，1为正常速度
    }
}
