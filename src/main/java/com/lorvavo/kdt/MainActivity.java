/*
 * Hosts a tabbed screen in which a CheckGroup menu picks which of several fragment objects is
 * drawn into one container. checkView swaps pages by pausing the current one, then refilling and
 * resuming the target. The current page, kept in curFrag, receives the activity's resume, pause,
 * stop, destroy, back and activity-result calls. onCreate builds every page and sets curFrag
 * before checking the first menu item, so checkView and the lifecycle forwards find it set.
 * Update-check and re-login results arrive through onRequestResult, and openTheTimer schedules a
 * re-login every three minutes.
 */
package com.lorvavo.kdt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.widget.CheckGroup;
import com.lorvavo.log.LogUtil;
import com.lorvavo.other.PhoneUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends XDBaseActivity implements RequestManager.OnGetDataResult{
	/**
	 * The page now shown; checkView begins by pausing it and every lifecycle forward calls it, so
	 * it has to be non-null from onCreate on.
	 */
	IFragment curFrag;
	
	CheckGroup menuGroup;
	/**
	 * Menu id of the page last switched to; starts at 0, so the first check always differs, and is
	 * used to restore the menu when the order tab is refused.
	 */
	int lastCheckedID;
	/**
	 * Request code for the order screen, also accepted by checkView as if it were a menu id, so a
	 * result's action extra can select the kdFrag page.
	 */
	public static final int CREATE_ORDER = 1;
	public static final int SELECT_COURIER = 3;
	private Button createOrderBtn;
	private ImageView iv;
	ViewGroup container;
	/**
	 * Built on the first newer-version result and reused afterwards, so later results show the
	 * same title, message and link.
	 */
	private AlertDialog update;
	JKDFragment kdFrag;
	MapOrderFragment mapOrderFrag;
	IFragment grFrag;
	IFragment msgFrag;
	IndexFragment indexFrag;
	IFragment searchFrag;
	private KDTApplication application;
	private SharedPreferences sp;
	private String user;
	private String pswd;
	private XDLocationUtils locationUtils;
	private TextView title;
	private RelativeLayout relative;
	/**
	 * Holds the most recently created instance for getInstance(); cleared when that instance is
	 * destroyed.
	 */
	private static MainActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("MainActivity-----onCreate----");
		application = KDTApplication.getKDTApplication();
		locationUtils = XDLocationUtils.getInstance(getApplicationContext());
		instance = this;
		setContentView(R.layout.activity_main);
		// 第三方分享SDK初始化
		ShareSDK.initSDK(this);
		title=(TextView)findViewById(R.id.title);
		// The file is named after the login screen's simple class name, so the user, password and
		// imei keys are read from the same store that screen uses.
		sp = getSharedPreferences(LoginActivity.class.getSimpleName(), MODE_PRIVATE);
		user = sp.getString("user", "");
		pswd = sp.getString("password", "");
		// With stored credentials present, any timer already in the field is cancelled and
		// dropped; openTheTimer is what starts a new one.
		if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pswd)&& timer!=null) {
			timer.cancel();
			timer = null;
		} 		
		createOrderBtn = (Button) findViewById(R.id.btn_create_order);
		iv=(ImageView)findViewById(R.id.iv_left_back);
		relative=(RelativeLayout)findViewById(R.id.relative);
		// This first listener opens the order screen for a result; choosing the order tab replaces
		// it, and other tabs only hide the button, so the replacement then stays.
		createOrderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this.getApplicationContext(), OrderActivity.class);
				startActivityForResult(intent, CREATE_ORDER);
			}
		});
		container = (ViewGroup) findViewById(R.id.main_container);
		kdFrag = new JKDFragment(this, container);
		indexFrag = new IndexFragment(this, container);
		grFrag = new GRFragment(container);
		searchFrag = new SearchOrder(container);
		mapOrderFrag = new MapOrderFragment();
		msgFrag = new MsgFragment(this, container, savedInstanceState);
		// Set before the menu is checked because checkView pauses curFrag first.
		curFrag = indexFrag;
		menuGroup = (CheckGroup) findViewById(R.id.menu_group);
		menuGroup.setOnCheckedChangeListener(new CheckGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CheckGroup group, int checkedId) {
				// Skips re-selecting the shown page; since checkView updates lastCheckedID before
				// its own final menuGroup.check, that check doesn't switch again.
				if (lastCheckedID != checkedId) {
					checkView(checkedId);
				}
			}
		});
		menuGroup.check(R.id.main_menu_kd);
		// This activity is the listener, and onRequestResult handles the CHECK_UPDATE reply.
		DataManager.getInstance().checkUpdate(this, getResources().getString(R.string.version_name));
	}

	public void openTheTimer(){
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer's thread and only for non-QQ logins that still hold a token;
				// passing this activity as listener routes the reply to onRequestResult as LOGIN.
				if(application.isLoginByQQ()==false&&!TextUtils.isEmpty(DataManager.getInstance().getToken())){										
				LogUtil.i("隔三分钟请求一次token值");	
				DataManager.getInstance().login(user, pswd, getImei(sp),
						MainActivity.this,new String(),new String());
				 }
			}
		};
		// First run 180000 ms (3*60*1000) after scheduling, then every 180000 ms.
		timer.schedule(task, 3*60*1000,3*60*1000);
	}

	/**
	 * Every case except the refused order tab and unknown ids sets title, banner and button,
	 * pauses curFrag, then refills and resumes the target; leaving for any page but the order tab
	 * also calls msgFrag.onDestroy.
	 */
	public void checkView(final int checkedId) {
		switch (checkedId) {
		case R.id.main_menu_kd:
			menuGroup.setVisibility(View.VISIBLE);
			hideCreateOrder();
			/**********1.隐藏引导活动标识,2.将创建订单按钮移除********************************************/
			relative.setVisibility(View.VISIBLE);
			title.setText("雷鸟速递");		
			curFrag.onPause();
			lastCheckedID = checkedId;
			indexFrag.reFillIn();
			curFrag = indexFrag;
			curFrag.onResume();
			msgFrag.onDestroy();
			break;
		case R.id.main_menu_xd:
			menuGroup.setVisibility(View.VISIBLE);
			// Without a token the menu returns to the previous page and login opens; the return
			// skips the final check so the refused id is never checked.
			if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
				menuGroup.check(lastCheckedID);
				Intent intent = IntentUtils.getBtnClickOpenIntent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			relative.setVisibility(View.GONE);
			title.setText("一键下单");
			curFrag.onPause();
			msgFrag.reFillIn();
			curFrag = msgFrag;
			curFrag.onResume();
			createOrderBtn.setVisibility(View.VISIBLE);
			createOrderBtn.setText("订单");
			// From here on the button opens MapOrderFragment as an activity instead of the order
			// screen.
			createOrderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, MapOrderFragment.class);
					startActivity(intent);                
				}
				
			});
			lastCheckedID = checkedId;
			break;
		case R.id.main_menu_gr:
			menuGroup.setVisibility(View.VISIBLE);
			hideCreateOrder();
			/**********1.隐藏引导活动标识,2.将创建订单按钮移除********************************************/
			relative.setVisibility(View.GONE);
			title.setText("查快递");
			curFrag.onPause();
			lastCheckedID = checkedId;
			curFrag = searchFrag;
			searchFrag.reFillIn();
			curFrag.onResume();
			msgFrag.onDestroy();
			break;
		case R.id.main_menu_sz:
			menuGroup.setVisibility(View.VISIBLE);
			hideCreateOrder();
			/**********1.隐藏引导活动标识,2.将创建订单按钮移除********************************************/
			relative.setVisibility(View.VISIBLE);
			title.setText("个人中心");
			curFrag.onPause();
			grFrag.reFillIn();
			curFrag = grFrag;
			curFrag.onResume();
			lastCheckedID = checkedId;
			msgFrag.onDestroy();
			break;
		// Shows kdFrag with the menu hidden; the final check still passes 1 to the group.
		case CREATE_ORDER:
			hideCreateOrder();
			/**********1.隐藏引导活动标识,2.将创建订单按钮移除********************************************/
			relative.setVisibility(View.GONE);
			title.setText("雷鸟速递");
			curFrag.onPause();
			lastCheckedID = checkedId;
			kdFrag.reFillIn();
			curFrag = kdFrag;
			curFrag.onResume();
			msgFrag.onDestroy();
			menuGroup.setVisibility(View.GONE);
			break;
		// Unknown ids leave curFrag and lastCheckedID as they were.
		default:		
			menuGroup.setVisibility(View.VISIBLE);
			createOrderBtn.setVisibility(View.GONE);
			break;
		}
		menuGroup.check(checkedId);
	}
	/**
	 * The device id is read from telephony once and cached under imei; an empty stored value
	 * triggers a fresh read.
	 */
	private String getImei(SharedPreferences sp) {
		String imei = sp.getString("imei", "");
		if(TextUtils.isEmpty(imei)){
			imei = PhoneUtil.getDeviceId((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
			sp.edit().putString("imei", imei).commit();
		}
		return imei;
	}

	@Override
	protected void onResume() {
		super.onResume();
		curFrag.onResume();
		// The order button shows only on the message page; the banner is hidden on kd, message and
		// search pages and shown on index and others such as grFrag.
		if (curFrag == msgFrag) {
			relative.setVisibility(View.GONE);
			createOrderBtn.setVisibility(View.VISIBLE);
		} else {
			createOrderBtn.setVisibility(View.GONE);
		}
		if (curFrag==indexFrag) {
			relative.setVisibility(View.VISIBLE);
		}else if (curFrag==kdFrag) {
			relative.setVisibility(View.GONE);
		}else if (curFrag==msgFrag) {
			relative.setVisibility(View.GONE);
		}else if (curFrag instanceof SearchOrder) {
			relative.setVisibility(View.GONE);
		}else {
			relative.setVisibility(View.VISIBLE);
		}
		// Location updates run only while visible; onStop stops them.
		locationUtils.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		curFrag.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		curFrag.onStop();
		hideCreateOrder();
		locationUtils.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		curFrag.onDestroy();
		// Clears the static reference only if it still points here, so a newer instance created
		// before this one is destroyed keeps its entry.
		if (instance == this) {
			instance = null;
		}
		if(timer!=null)
		{					
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The page gets first claim on back; only when it returns false is the share SDK stopped
		// and the default handling run.
		if(!curFrag.onBackPressed()){
			ShareSDK.stopSDK(this);
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		curFrag.onResult(requestCode, resultCode, data);
		LogUtil.e("创建返回");
		// Success returns to the main page; on failure an action id other than -1 goes straight to
		// checkView, where it may be a menu id or CREATE_ORDER.
		if (requestCode == CREATE_ORDER && data != null) {
			boolean success = data.getBooleanExtra("success", false);
			if (success) {
				LogUtil.e("创建成功");
				checkView(R.id.main_menu_kd);
			} else {
				LogUtil.e("创建失败");
				int action = data.getIntExtra("action", -1);
				if (action != -1) {
					checkView(action);
				}
			}
		} else if (requestCode == 2 && data != null) {
			boolean success = data.getBooleanExtra("success", false);
			if (success) {
				menuGroup.check(lastCheckedID);
			}
		}
	}

	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode, Object data) {
		if (RequestToken.CHECK_UPDATE.equals(requestToken)) {
			// A resultCode of RESULT_OK is treated as success here, and data is then expected to be an
			// Intent.
			if (RESULT_OK == resultCode) {
				Intent i = (Intent) data;
				showUpdateDialog(i.getStringExtra("version"), i.getStringExtra("desc"),
						i.getStringExtra("date"), i.getStringExtra("url"));
			}
		}else if (RequestToken.LOGIN.equals(requestToken)) {
			if (resultCode == RESULT_OK) {
				LogUtil.i("登录成功");
				KDTApplication application = (KDTApplication) getApplication();
				application.setJPushUid(DataManager.getInstance().getUserId());
			}else {				
				LogUtil.i("登录失败");
			}
		}
	}
	private void showUpdateDialog(String version, String desc, String time, final String url) {
		// The dialog appears only if the server's version is newer, e.g. local 1.2 against 1.2.0
		// gives false and no dialog.
		if (isNewer(getResources().getString(R.string.version_name), version)) {
			if (update == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("检查到新版本"+version);
				builder.setMessage(time+"\n"+desc);
				builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				});
				builder.setNegativeButton("取消", null);
				update = builder.create();
			}
			update.show();
		}
	}
	public void showCreateOrder()
	{
		createOrderBtn.setVisibility(View.VISIBLE);
	}
	public void hideCreateOrder()
	{
		createOrderBtn.setVisibility(View.GONE);
	}
	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Whether version is newer than current, comparing the dotted parts as numbers, so 1.10.0 is
	 * newer than 1.9.0. A missing part counts as 0 and only the digits of a part count.
	 */
	static boolean isNewer(String current, String version) {
		String[] a = current.split("\\."), b = version.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Prefixing 0 lets an empty or letter-only part parse as 0, e.g. 2b becomes 02, which
			// is 2, and rc becomes 0; digits beyond the long range make parseLong throw.
			long x = i < a.length ? Long.parseLong("0" + a[i].replaceAll("\\D", "")) : 0;
			long y = i < b.length ? Long.parseLong("0" + b[i].replaceAll("\\D", "")) : 0;
			// The first differing part decides, e.g. 1.4.9 against 1.5 returns true at 4 against 5
			// without reading 9.
			if (x != y) {
				return y > x;
			}
		}
		// Equal in every part, counting missing parts as 0, means not newer.
		return false;
	}
}
