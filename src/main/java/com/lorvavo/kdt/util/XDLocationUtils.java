/*
 * Keeps one configured location client for the app and publishes its latest good fix in the static
 * lon and lat fields. getInstance builds the client once: the constructor sets the access key and
 * options, then registers locationListener. start() starts the client if needed and asks for a
 * fix. The result later reaches onReceiveLocation, which overwrites lon and lat only for the
 * accepted type codes. stop() halts updates, and lon and lat keep their last values.
 */
package com.lorvavo.kdt.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lorvavo.log.LogUtil;

public class XDLocationUtils {
	
	public static final int LOC_TYPE_1 = 61;
	public static final int LOC_TYPE_2 = 62;
	public static final int LOC_TYPE_3 = 63;
	public static final int LOC_TYPE_4 = 65;
	public static final int LOC_TYPE_5 = 66;
	public static final int LOC_TYPE_6 = 67;
	public static final int LOC_TYPE_7 = 68;
	public static final int LOC_TYPE_8 = 161;
	public static final int LOC_TYPE_9 = 162;
	public static final int LOC_TYPE_10 = 163;
	public static final int LOC_TYPE_11 = 164;
	public static final int LOC_TYPE_12 = 165;
	public static final int LOC_TYPE_13 = 166;
	public static final int LOC_TYPE_14 = 167;
	
	/**
	 * Both stay -1 until the first fix, so -1 means no fix yet.
	 */
	public static double lon=-1;
	public static double lat=-1;
	
	/**
	 * Set by the first getInstance call; the Context from that call is the one the client keeps.
	 */
	private static XDLocationUtils instance;
	
	/**
	 * Field initializers for key, COOR_TYPE_1 and locationListener run before this body even
	 * though they are declared further down, so all three are already set here.
	 */
	private XDLocationUtils(Context context) {
		mLocationClient = new LocationClient(context);     //声明LocationClient类
		mLocationClient.setAK(key);
		LocationClientOption option = new LocationClientOption();
		/**
		 * 获取经纬度地址等信息,默认all
		 */
		option.setAddrType("all");
		/**
		 * 设置坐标类型
		 */
		option.setCoorType(COOR_TYPE_1);
		// The repeat interval in milliseconds: 300000 is five minutes between automatic fixes.
		option.setScanSpan(300000);
		
		/**
		 * 设置是否使用缓存定位结果
		 */
		option.disableCache(true);
		
		/**
		 * 设置是否使用gps定位
		 */
		option.setOpenGps(true);
		
		/**
		 * 设置周边poi数量
		 */
		 option.setPoiNumber(5);
		 
		 /**
		  * 设置poi查询距离
		  */
		 option.setPoiDistance(1000);
		 
		 /**
		  * 设置是否获取poi额外信息
		  */
		 option.setPoiExtraInfo(true);
		 
		// Options are applied before the listener is registered and before any start(), so the
		// first fix already uses them.
		mLocationClient.setLocOption(option);
		//注册一个定位监听器
		registerLocationListener(locationListener);
	}
	
	private final String key = "YOUR_BAIDU_AK";
	
	private LocationClient mLocationClient;
	
	/**
	 * Later calls ignore their context and return the same instance, with its first configuration.
	 */
	public static XDLocationUtils getInstance(Context context){
		if(instance == null){
			instance = new XDLocationUtils(context);
		}
		return instance;
	}
	
	/**
	 * Coordinate system names for setCoorType; only COOR_TYPE_1 is used, so lon and lat are in
	 * that system.
	 */
	public final String COOR_TYPE_1 = "gcj02";
	public final String COOR_TYPE_2 = "bd09";
	public final String COOR_TYPE_3 = "bd09ll";
	
	/**
	 * 实现定位回调监听
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		
		// POI callbacks are ignored; only onReceiveLocation changes state.
		@Override
		public void onReceivePoi(BDLocation location) {
		}
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Logged for every callback, failures included, before the type check.
			LogUtil.i(location.getLocType()+"~~"+location.getLongitude()+":"+location.getLatitude());
			// Only a fix (GPS, cached, offline or network) is stored; a failure type keeps the last
			// good fix for the readers.
			int type = location.getLocType();
			if (type == LOC_TYPE_1 || type == LOC_TYPE_4 || type == LOC_TYPE_5 || type == LOC_TYPE_7 || type == LOC_TYPE_8) {
				lon=location.getLongitude();
				lat=location.getLatitude();
			}
		}
	};
	/**
	 * 注册位置监听器
	 * @param l
	 */
	public void registerLocationListener(BDLocationListener l){
		mLocationClient.registerLocationListener(l);
	}

	/**
	 * 开始定位
	 */
	public void start() {
		// Guarded so that repeated calls do not restart a running client.
		if(!mLocationClient.isStarted()){
			LogUtil.i("开启定位");
			mLocationClient.start();
		}
	    if (mLocationClient == null) {
            Log.e("LocSDK3", "空");
        }
        // Each call asks for a fresh fix, which arrives asynchronously through the registered
        // listeners rather than as a return value.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        } else {
            Log.e("LocSDK3", "locClient is null or not started");
        }
	}
	
	/**
	 * 取消位置监听
	 * @param l
	 */
	public void unRegisterLocationListener(BDLocationListener l){
		mLocationClient.unRegisterLocationListener(l);
	}
	
	/**
	 * 停止定位
	 */
	public void stop(){
		LogUtil.i("关闭定位");
		// Unregistered listeners stay unregistered, and the registered ones stay attached, so
		// start() can resume updates.
		mLocationClient.stop();
	}

}
