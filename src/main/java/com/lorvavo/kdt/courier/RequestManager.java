/*
 * Runs server requests and file downloads on background threads and hands each result back on the
 * thread that built the manager. A request goes through requestForResult to a WorkRunnable: the
 * RequestToken fetches an HttpResponse, saveData checks the HTTP status and the service state code
 * and caches the body, and getSavedData turns the request Intent into a result object chosen by
 * the token ordinal. The one request Intent carries the whole exchange in extras such as
 * resultCode, data, requestCode, cache and reply. Finished requests and downloads are posted to
 * MyHandler under the codes REQUEST_COURIER_GPS and REQUEST_COURIER_AREA, and MyHandler calls the
 * matching listener.
 */
package com.lorvavo.kdt.courier;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.lorvavo.kdt.bean.CommentDetail;
import com.lorvavo.kdt.bean.ExpressLog;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.bean.Page;
import com.lorvavo.kdt.bean.Refer;
import com.lorvavo.kdt.net.SyncHttpClient;
import com.lorvavo.kdt.net.XMLResponse;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.kdt.util.FileUtils;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.util.XMLParserUtil;
import com.lorvavo.log.LogUtil;

import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

/**
 * 数据请求管理
 */
public class RequestManager {
	/**
	 * Used as the Message what code for a finished request task; MyHandler reads it to cast
	 * msg.obj to a WorkRunnable.
	 */
	public static final int REQUEST_COURIER_GPS=1;//地图搜索
	/**
	 * Used as the Message what code for a finished download; MyHandler reads it to cast msg.obj to
	 * a DownTask.
	 */
	public static final int REQUEST_COURIER_AREA=2;//区域搜索
	private static final String TAG = null;
	/**
	 * Downloads share one thread, so they run one at a time in the order downLoad was called.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private SQLiteDatabase dataBase;
	/**
	 * App cache directory from Context.getCacheDir; writeToCache puts each response body in a temp
	 * file here.
	 */
	private File cache;
	/**
	 * Handler() binds to the Looper of the thread running the constructor, so every callback runs
	 * on that thread, usually the main thread; MyHandler is static and keeps no reference to this
	 * manager.
	 */
	private Handler handler = new MyHandler();
	/**
	 * Up to two requests run at once, so callbacks can arrive in a different order from the calls
	 * to requestForResult.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	/**
	 * Called on the handler thread. The type of data depends on the token: a list of couriers, a
	 * Page, a Long, an Intent, or the message String when the request failed.
	 */
	public interface OnGetDataResult {
		/**
		 * 回调数据
		 * 
		 * @param token
		 *            请求token
		 * @param resultCode
		 *            0、数据处理失败 -1、成功
		 * @param data
		 *            回调数据
		 */
		void onRequestResult(RequestToken token, int resultCode, Object data);
	}

	/**
	 * Called on the handler thread only after a download answered with status 200 and was written
	 * to path; a failed download never calls it.
	 */
	public interface DownloadListener {
		void onDownLoad(String url, String path);
	}

	/**
	 * The database is read here for cached courier tables and passed to each token when it stores
	 * a successful reply.
	 */
	protected RequestManager(Context context, SQLiteDatabase db) {
		cache = context.getCacheDir();
		dataBase = db;

	}

	/**
	 * Queues the download on the single download thread and returns at once; the listener later
	 * gets the same url and path back.
	 */
	public void downLoad(DownloadListener listener, String url, String downPath) {
		executor.execute(new DownTask(listener, url, downPath));
	}

	/**
	 * 异步请求数据
	 * 
	 * @param token
	 *            请求ID
	 * @param result
	 *            请求回调
	 * @param requestParam
	 *            请求参数
	 */
	public void requestForResult(RequestToken token, OnGetDataResult result, Intent requestParam) {
		// The token must not be null, since its toString is logged here and again on the worker
		// thread.
		LogUtil.d("add task:"+token.toString());
		// The worker thread adds extras to requestParam, such as resultCode, data and reply, so
		// the caller should not reuse or change that Intent while the request runs.
		threadPool.submit(new WorkRunnable(token, result, requestParam));
	}

	/**
	 * 将请求异常对应的提示信息写入Intent
	 * 
	 * @param data
	 * @param e
	 */
	public void setDataWithException(Intent data, Exception e) {
		// Classes are compared with equals on getClass, not instanceof, so a subclass of one of
		// these exceptions falls through to the generic message.
		String msg = "未知异常";
		if (e.getClass().equals(ConnectTimeoutException.class)) {
			msg = "网络连接超时";
		} else if (e.getClass().equals(UnknownHostException.class)) {
			msg = "网络异常";
		} else if (e.getClass().equals(SocketTimeoutException.class)) {
			msg = "socket超时";
		}else if(ConnectException.class.equals(e.getClass())){
			msg="未连接到网络";
		}
		data.putExtra("data", msg);
		// A resultCode of 0 makes getSavedData treat the request as failed and pass the message
		// string straight on as the result data.
		data.putExtra("resultCode", 0);
		LogUtil.w(e);
	}

	/**
	 * 取出Intent中的请求数据
	 * 
	 * @param intent
	 * @param data
	 * @throws Exception
	 */
	private void getSavedData(Intent intent, DataHolder data) throws Exception {
		// A missing resultCode defaults to 0, so any request that never reached the status check
		// is reported as a failure with the data extra, which may be null.
		int code = intent.getIntExtra("resultCode", 0);
		data.setResultCode(code);
		if (code == 0)
			data.setData(intent.getStringExtra("data"));
		else {
			/* 分解缓存信息 */
			int rCode = intent.getIntExtra("requestCode", -1);
			// Each branch compares the stored request code with a token ordinal, so reordering the
			// RequestToken constants changes which branch a saved code selects.
			if (RequestToken.FIND_BY_GPS.ordinal() == rCode) {
				// Reads every row of the courier table, with no filter or ordering, and closes the
				// cursor once the list is built.
				Cursor c = getDataBase().query("courier", null, null, null, null, null, null);
				data.setData(cursorToList(c));
				c.close();
			} else if (RequestToken.LOGIN.ordinal() == rCode) {
			} else if (RequestToken.FAV_COURIER.ordinal() == rCode) {
				Cursor c = getDataBase().query("fav_courier", null, null, null, null, null, null);
				data.setData(cursorToList(c));
				c.close();
			} else if (RequestToken.SEARCH_BY_KEYWORD.ordinal() == rCode || RequestToken.SEARCH_SITE.ordinal() == rCode) {
				Cursor c = getDataBase().query("sea_courier", null, null, null, null, null, null);
				data.setData(cursorToList(c));
				c.close();
			} else if (RequestToken.COURIER_COMMENT.ordinal() == rCode) {
				getCourierComment(data, intent);
			} else if (RequestToken.LOGISTICS_TRACK.ordinal() == rCode) {
				getOrderTrack(data, intent);
			} else if (RequestToken.CHECK_UPDATE.ordinal() == rCode) {
				getUpdate(data, intent);
			} else if (RequestToken.SEND_AREA.ordinal() == rCode) {
				getSendArea(data, intent);
			} else if (RequestToken.ORDER_LIST.ordinal() == rCode) {
				getOrderList(data, intent);
			} else if (RequestToken.MAP_ORDER_LIST.ordinal() == rCode) {
				getMapOrderList(data, intent);
			} else if (RequestToken.TAKE_ORDER.ordinal() == rCode) {
				getOrderIdByTakeOrder(data, intent);
			} else if (RequestToken.TAKE_ONE_KEY_ORDER.ordinal() == rCode) {
				getOrderIdByTakeOrder(data, intent);
			} else if (RequestToken.HISTORY_INQUIRY.ordinal() == rCode) {
				getHistoryItem(data, intent);
			}else if(RequestToken.SEARCH_COURIER_BY_ID.ordinal()==rCode){
				// Searching a courier by ID reads the whole fav_courier table, the same as the
				// favourites request.
				Cursor c = getDataBase().query("fav_courier", null, null, null, null, null, null);
				data.setData(cursorToList(c));
				c.close();
			}else if (RequestToken.FIND_BY_MAP.ordinal() == rCode||RequestToken.FIND_BY_MAP_Y.ordinal() == rCode) {
				getNearestCourierInfors(data, intent);
			}else if(RequestToken.ADD_FAC_COURIER.ordinal() == rCode){
				// Hands back a copy of the request Intent, including every extra added while the
				// request ran.
				data.setData(new Intent(intent));
			}else if(RequestToken.MAP_ORDER.ordinal()==rCode){
				getMapOrder(data,intent);
			}else if(RequestToken.PROMO_CODE.ordinal()==rCode){
				getPromoCode(data,intent);
			}else if(RequestToken.REFER_LIST.ordinal()==rCode){
				getReferList(data,intent);
			}else if(RequestToken.TAKE_ORDER_MONEY.ordinal()==rCode){
				getTakeOrderMoney(data,intent);
			}
		}
	}

	/**
	 * Builds an Order holding only the distance and the price; an extra that is blank leaves that
	 * field at its default.
	 */
	private void getTakeOrderMoney(DataHolder data, Intent intent) throws Exception {
		Order order=new Order();
		if(!StringUtils.isBlank(intent.getStringExtra("distance"))){
			order.setDistance(intent.getStringExtra("distance"));
		}
		if(!StringUtils.isBlank(intent.getStringExtra("price"))){
			order.setMoney(intent.getStringExtra("price"));
		}
		data.setData(order);
	}

	private void getReferList(DataHolder data, Intent intent) throws Exception {
		// The cache extra must hold a File; each ITEM element becomes one Refer.
		File cache=(File)intent.getSerializableExtra("cache");
		NodeList nodes=XMLParserUtil.domParseXML(new FileInputStream(cache)).getElementsByTagName("ITEM");
		List<Refer> referList=new ArrayList<Refer>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList list = node.getChildNodes();
			Refer refer=new Refer();
			// Whitespace between tags shows up as text nodes named "#text", which match no tag
			// here and are skipped.
			for (int j = 0; j < list.getLength(); j++) {
				Node n = list.item(j);
				String name = n.getNodeName();
				String value = n.getTextContent();
				if("NAME".equals(name)){
					refer.setName(value);
				}else if("CONTENT".equals(name)){
					refer.setContent(value);
				}else if("SAME".equals(name)){
					refer.setSame(value);
				}else if("INTER".equals(name)){
					refer.setInter(value);
				}
			}
			referList.add(refer);
		}
		data.setData(referList);
	}

	/**
	 * Passes on the status extra as a String; a blank status leaves the holder's data unchanged.
	 */
	private void getPromoCode(DataHolder data, Intent intent) throws FileNotFoundException, Exception {
		if(!StringUtils.isBlank(intent.getStringExtra("status"))){
			data.setData(intent.getStringExtra("status"));
		}
	}

	/**
	 * Builds an Order holding only the nums, promotions and beforeNums extras; blank ones are left
	 * unset.
	 */
	private void getMapOrder(DataHolder data, Intent intent) throws FileNotFoundException, Exception {
		Order order=new Order();
		if(!StringUtils.isBlank(intent.getStringExtra("nums"))){
			order.setNums(intent.getStringExtra("nums"));
		}
		if(!StringUtils.isBlank(intent.getStringExtra("promotions"))){
			order.setPromotions(intent.getStringExtra("promotions"));
		}
		if(!StringUtils.isBlank(intent.getStringExtra("beforeNums"))){
			order.setBeforeNums(intent.getStringExtra("beforeNums"));
		}
		data.setData(order);
	}

	/**
	 * 解析WS返回的拿个包含所有附近快递员信息的XML
	 * @param data
	 * @param intent
	 * @throws Exception
	 */
	private void getNearestCourierInfors(DataHolder data, Intent intent) throws Exception {
		// The cache extra must hold a File of the service XML; each ITEM element becomes one
		// Courier.
		File cache = (File) intent.getSerializableExtra("cache");
		Element element = XMLParserUtil.domParseXML(new FileInputStream(cache));
		NodeList nodes = element.getElementsByTagName("ITEM");
		List<Courier> couriers = new ArrayList<Courier>();
		/**
		 * <COMPANYCODE>YD</COMPANYCODE><=快递公司编号=> <COURIERCODE>066</COURIERCODE><=快递员编号=>
		 * <COMPANYNAME>圆通</COMPANYNAME><=快递公司名称=>
		 * <COURIERNAME></COURIERNAME><=快递员姓名=> <TYPE>2</TYPE><=快递员工作状态
		 * 0、离线，1、已下单，2、空闲=> <TELEPHONE></TELEPHONE><=快递员电话=>
		 * <SENDAREA>三城区</SENDAREA><=快递员配送区域=> <SITECODE>44200002</SITECODE><=代理点编号=>
		 * <SITENAME>圆通三城区代理</SITENAME><=代理点名称=> <ATT>1</ATT><=是否关注该快递员 1、已关注 0、未关注=>
		 * <DISTANCE>16723</DISTANCE><=距离单位米=> <IMG></IMG>
		 * <ORDERFLAG>1</ORDERFLAG><=1、支持2、不支持 下单状态=> <AVESTART>4</AVESTART>
		 * <AVELEAVE>4</AVELEAVE> <KEYWORD>pst</KEYWORD><=匹配关键字，此字段有和无状态是一致的=>
		 */
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList list = node.getChildNodes();
			Courier courier = new Courier();
			for (int j = 0; j < list.getLength(); j++) {
				Node n = list.item(j);
				String name = n.getNodeName();
				String value = n.getTextContent();
				if ("COMPANYCODE".equals(name)) {
					courier.setCompanyCode(value);
				} else if ("COURIERCODE".equals(name)) {
					courier.setCourierCode(value);
				} else if ("COMPANYNAME".equals(name)) {
					courier.setCompanyName(value);
				} else if ("COURIERNAME".equals(name)) {
					courier.setName(value);
				} else if ("TYPE".equals(name)) {
					courier.setType(value);
				} else if ("TELEPHONE".equals(name)) {
					courier.setPhone(value);
				} else if ("SENDAREA".equals(name)) {
					courier.setSendArea(value);
				} else if ("SITECODE".equals(name)) {
					courier.setSiteId(value);
				} else if ("SITENAME".equals(name)) {
					courier.setSiteName(value);
				} else if ("ATT".equals(name)) {
					courier.setAtt(value);
				} else if ("DISTANCE".equals(name)) {
					courier.setDistance(value);
				} else if ("IMG".equals(name)) {
					courier.setImg(value);
				} else if ("ORDERFLAG".equals(name)) {
					courier.setOrderFlag(value);
				} else if ("AVESTART".equals(name)) {
					// Integer.parseInt throws on an empty or non-numeric value, so an empty
					// AVESTART or AVELEAVE fails the whole list: WorkRunnable then reports
					// resultCode 0 with the generic message.
					courier.setAveStar(Integer.parseInt(value));
				} else if ("AVELEAVE".equals(name)) {
					courier.setAveLevel(Integer.parseInt(value));
				} else if ("KEYWORD".equals(name)) {
					courier.setKeyword(value);
				}
			}
			// One Courier is added per ITEM even when none of its children match, so the list
			// length always equals the ITEM count.
			couriers.add(courier);
		}
		data.setData(couriers);
	}

	/**
	 * Each ITEM becomes a map with the keys cname, kid, time, cid and companycode; a tag missing
	 * from an item leaves its key out of that map.
	 */
	private void getHistoryItem(DataHolder data, Intent intent) throws Exception {
		File cache = (File) intent.getSerializableExtra("cache");
		Element element = XMLParserUtil.domParseXML(new FileInputStream(cache));
		NodeList nodes = element.getElementsByTagName("ITEM");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList childs = node.getChildNodes();
			HashMap<String, String> map = new HashMap<String, String>();
			LogUtil.i("------------------------");
			for (int j = 0; j < childs.getLength(); j++) {
				Node n = childs.item(j);
				String name = n.getNodeName();
				String value = n.getTextContent();
				LogUtil.i(name + "~~~" + value);
				if ("COMPANYNAME".equals(name)) {
					map.put("cname", value);
				} else if ("EXPRESSCODE".equals(name)) {
					map.put("kid", value);
				} else if ("TIME".equals(name)) {
					LogUtil.i(TAG, value);
					map.put("time", value);
				} else if("SEARCHCODE".equals(name)){
					LogUtil.i(TAG, value);
					map.put("cid", value);
				}else if("COMPANYCODE".equals(name)){
					LogUtil.i(TAG, value);
					map.put("companycode", value);
				}
			}
			list.add(map);
		}
		data.setData(list);
	}

	private void getHistoryItem1(DataHolder data, Intent intent) {
		XmlPullParser parse = Xml.newPullParser();
		File file = (File) intent.getSerializableExtra("cache");
		try {
			InputStream is = new FileInputStream(file);
			parse.setInput(is, "UTF-8");
			HashMap<String, String> fields = new HashMap<String, String>();

			fields.put("COMPANYNAME", "companyname");
			fields.put("EXPRESSCODE", "expresscode");
			fields.put("SEARCHTIME", "searchtime");
			List<ContentValues> models = XMLParserUtil.parseListXml(parse, fields);
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (ContentValues cv : models) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("cname", cv.getAsString("companyname"));
				map.put("kid", cv.getAsString("expresscode"));
				map.put("time", cv.getAsString("searchtime"));
				list.add(map);
			}
			data.setData(list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TAKE_ORDER and TAKE_ONE_KEY_ORDER both end here, and the result data is a boxed Long.
	 */
	private void getOrderIdByTakeOrder(DataHolder data, Intent intent) throws FileNotFoundException, Exception {
		File cache = (File) intent.getSerializableExtra("cache");
		// Uses the first ORDERCODE in the document; if it is missing or not numeric this throws
		// and the callback gets the generic failure.
		Long orderId = Long.parseLong(XMLParserUtil.domParseXML(new FileInputStream(cache))
				.getElementsByTagName("ORDERCODE").item(0).getTextContent());
		data.setData(orderId);
	}

	/**
	 * COUNT and SEARCHTIME are read from their first occurrence anywhere in the document. If
	 * either is missing, item(0) returns null and the call throws, so the request fails.
	 */
	private void getMapOrderList(DataHolder data, Intent intent) throws Exception {
		File cache = (File) intent.getSerializableExtra("cache");
		Element element = XMLParserUtil.domParseXML(new FileInputStream(cache));
		NodeList nodes = element.getElementsByTagName("ITEM");
		NodeList ns = element.getElementsByTagName("COUNT");
		NodeList times = element.getElementsByTagName("SEARCHTIME");
		int count = Integer.parseInt(ns.item(0).getTextContent());
		String searchTime = times.item(0).getTextContent();
		LogUtil.i("订单总数:" + count + "请求时间" + searchTime);
		Page<Order> page = new Page<Order>();
		page.setSearchTime(searchTime);
		// The count is the server's total, not the size of this page: with COUNT 37 and 10 ITEM
		// elements, the page holds count 37 and a list of 10 orders.
		page.setCount(count);
		List<Order> list = new ArrayList<Order>();
		// <ORDERCODE>150601867</ORDERCODE><=ITEM订单编号=> <ORDERTIME
		// timestamp="I"></ORDERTIME>
		// <SENDADDRESS></SENDADDRESS><=ITEM寄件人地址=>
		// <RESPONSETIME>5</RESPONSETIME><=ITEM快递员响应时间=>
		// <ORDERSTATUS>2</ORDERSTATUS><=ITEM订单状态
		// 1、快递员已接单2、快递员已派件3、快递员已收件4、快递员已签收=>
		// <CANCEL>1</CANCEL><=ITEM 订单是否可取消 1可以0不可以=>
		// <APPRAISESTAR></APPRAISESTAR><=ITEM评论星级=> [1,2,3,4,5]
		// <APPRAISECONTENT></APPRAISECONTENT><=ITEM评论内容=>
		// <COURIERNAME></COURIERNAME><=ITEM快递员姓名=>
		// <COURIERTEL></COURIERTEL><=ITEM快递员电话=>
		// <COMPANYNAME>圆通</COMPANYNAME><=ITEM快递公司名称=>
		// <EXPRESSCODE>000111</EXPRESSCODE><=ITEM快递条形码=>
		// <NEARBYCOURIERS>0</NEARBYCOURIERS>
		// <URGENFLAG>0</URGENFLAG><=ITEM0、普通订单1、加急订单=>
		// <SENDTEL></SENDTEL><=ITEM寄件人电话=>
		// <EXCCOMPANYCODE>0</EXCCOMPANYCODE><=ITEM异种类型公司编码
		// (使用于查询单个订单接口中)=>
		// <EXCCOMPANYNAME></EXCCOMPANYNAME><=ITEM异种类型公司名称
		// (使用于查询单个订单接口中)=>
		// <SEARCHCODE>0</SEARCHCODE><=ITEM查询气质编号(使用于查询单个订单接口中)=>

		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList childs = node.getChildNodes();
			Order order = new Order();
			LogUtil.i("------------------------");
			for (int j = 0; j < childs.getLength(); j++) {
				Node n = childs.item(j);
				String name = n.getNodeName();
				String value = n.getTextContent();
				LogUtil.i(name + "~~~" + value);
				if ("ORDERCODE".equals(name)) {
					order.setCode(value);
				} else if ("ORDERTIME".equals(name)) {
					order.setDate(value);
				} else if ("SENDADDRESS".equals(name)) {
					order.setSendAddress(value);
				} else if ("RESPONSETIME".equals(name)) {
					order.setResponseTime(value);
				} else if ("ORDERSTATUS".equals(name)) {
					order.setStatus(value);
				} else if ("CANCEL".equals(name)) {
					order.setCancel(value);
				} else if ("APPRAISESTAR".equals(name)) {
					order.setAppraiseStar(value);
				} else if ("APPRAISECONTENT".equals(name)) {
					order.setAppraiseContent(value);
				} else if ("COURIERNAME".equals(name)) {
					order.setCouriername(value);
				} else if ("COURIERTEL".equals(name)) {
					order.setCourierPhone(value);
				} else if ("COMPANYNAME".equals(name)) {
					order.setCompanyName(value);
				} else if ("EXPRESSCODE".equals(name)) {
					order.setBarCode(value);
				} else if ("NEARBYCOURIERS".equals(name)) {
					// The number of nearby couriers is stored in the order's nums field.
					order.setNums(value);
				} else if ("URGENFLAG".equals(name)) {
					order.setUrgentFlag(value);
				} else if ("SENDTEL".equals(name)) {
					order.setSendTel(value);
				} else if ("EXCCOMPANYCODE".equals(name)) {
					order.setExcompanyCode(value);
				} else if ("EXCCOMPANYNAME".equals(name)) {
					order.setExcompanyName(value);
				} else if ("SEARCHCODE".equals(name)) {
					order.setSearchCode(value);
				}
			}
			list.add(order);
		}
		page.setList(list);
		data.setData(page);
	}

	/**
	 * Same page layout as getMapOrderList but with the shorter tag set of the order list, where
	 * ANAME fills the receiver name.
	 */
	private void getOrderList(DataHolder data, Intent intent) throws Exception {
		File cache = (File) intent.getSerializableExtra("cache");
		Element element = XMLParserUtil.domParseXML(new FileInputStream(cache));
		NodeList nodes = element.getElementsByTagName("ITEM");
		NodeList ns = element.getElementsByTagName("COUNT");
		NodeList times = element.getElementsByTagName("SEARCHTIME");
		int count = Integer.parseInt(ns.item(0).getTextContent());
		String searchTime = times.item(0).getTextContent();
		LogUtil.i("订单总数:" + count + "请求时间" + searchTime);
		Page<Order> page = new Page<Order>();
		page.setSearchTime(searchTime);
		page.setCount(count);
		List<Order> list = new ArrayList<Order>();
		//
		// <CODE>150410781</CODE><=ITEM订单编号=> <DATE
		// timestamp="I">2015-04-10 15:11</DATE>
		// <SADDRESS></SADDRESS><=ITEM发货地址=>
		// <ANAME></ANAME><=ITEM收货人姓名=> <STATUS>1</STATUS><=ITEM订单状态
		// 1、快递员已接单2、快递员已派件3、快递员已收件4、快递员已签收=>
		// <CANCEL>1</CANCEL><=ITEM可取消 1、可以可以 2、不可以=>
		// <COURIERNAME></COURIERNAME><=ITEM快递员姓名=>
		// <COMPANYNAME>圆通</COMPANYNAME>
		// <BARCODE></BARCODE><=ITEM条形码=>
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList childs = node.getChildNodes();
			Order order = new Order();
			LogUtil.i("------------------------");
			for (int j = 0; j < childs.getLength(); j++) {
				Node n = childs.item(j);
				String name = n.getNodeName();
				String value = n.getTextContent();
				LogUtil.i(name + "~~~" + value);
				if ("CODE".equals(name)) {
					order.setCode(value);
				} else if ("DATE".equals(name)) {
					order.setDate(value);
				} else if ("SADDRESS".equals(name)) {
					order.setSendAddress(value);
				} else if ("ANAME".equals(name)) {
					order.setReceiverName(value);
				} else if ("STATUS".equals(name)) {
					order.setStatus(value);
				} else if ("CANCEL".equals(name)) {
					order.setCancel(value);
				} else if ("COURIERNAME".equals(name)) {
					order.setCouriername(value);
				} else if ("COMPANYNAME".equals(name)) {
					order.setCompanyName(value);
				} else if ("BARCODE".equals(name)) {
					order.setBarCode(value);
				}
			}
			list.add(order);
		}
		page.setList(list);
		data.setData(page);
	}

	/**
	 * Both averages default to 5. An empty tag keeps 5, and a missing tag makes item(0) null; the
	 * exception is caught and the value stays 5.
	 */
	private void getCourierComment(DataHolder data, Intent intent) throws Exception {
		Element element = XMLParserUtil.domParseXML(new FileInputStream((File) intent.getSerializableExtra("cache")));
		NodeList nodes = element.getElementsByTagName("ITEM");
		int start = 5;
		int leave = 5;
		try {
			NodeList ns = element.getElementsByTagName("AVESTART");
			start = TextUtils.isEmpty(ns.item(0).getTextContent()) ? 5 : Integer.parseInt(ns.item(0).getTextContent());
			ns = element.getElementsByTagName("AVELEAVE");
			leave = TextUtils.isEmpty(ns.item(0).getTextContent()) ? 5 : Integer.parseInt(ns.item(0).getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			NodeList ns = element.getElementsByTagName("AVELEAVE");
			leave = TextUtils.isEmpty(ns.item(0).getTextContent()) ? 5 : Integer.parseInt(ns.item(0).getTextContent());
		} catch (Exception e) {
			e.printStackTrace();
			leave = 5;
		}

		Page<CommentDetail> page = new Page<CommentDetail>();

		// COUNT is outside any try, so a missing COUNT tag fails the request, while an empty one
		// gives a count of 0.
		String temp = element.getElementsByTagName("COUNT").item(0).getTextContent();
		int count = 0;
		if (!TextUtils.isEmpty(temp)) {
			count = Integer.parseInt(temp);
		}
		LogUtil.i("评论总数:" + count);
		page.setAvgLeave(leave);
		page.setAvgStart(start);
		page.setCount(count);

		List<CommentDetail> commentList = new ArrayList<CommentDetail>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// Children are read by position, not by name: user code, order code, type, nickname,
			// date, star, level, content. The service must send them in that order with no
			// whitespace text nodes between them, or the fields shift.
			NodeList ns = nodes.item(i).getChildNodes();
			CommentDetail cmtDetail = new CommentDetail();
			cmtDetail.setUserCode(ns.item(0).getTextContent());
			cmtDetail.setOrderCode(ns.item(1).getTextContent());
			cmtDetail.setType(ns.item(2).getTextContent());
			cmtDetail.setNickName(ns.item(3).getTextContent());
			cmtDetail.setDate(DateUtils.getDateByIntactStr(ns.item(4).getTextContent()));
			// Star and level must be integer text; anything else throws and the whole comment page
			// fails.
			cmtDetail.setStart(Integer.parseInt(ns.item(5).getTextContent()));
			cmtDetail.setLeave(Integer.parseInt(ns.item(6).getTextContent()));
			cmtDetail.setContent(ns.item(7).getTextContent());

			commentList.add(cmtDetail);
		}
		page.setList(commentList);
		data.setData(page);
	}

	private void getOrderTrack(DataHolder data, Intent intent) throws Exception {
		// The pattern fixes minute precision, so two track entries in the same minute parse to
		// equal dates.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		File cache = (File) intent.getSerializableExtra("cache");

		Element element = XMLParserUtil.domParseXML(new FileInputStream(cache));
		NodeList nodes = element.getElementsByTagName("ITEM");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		List<ExpressLog> logList = new ArrayList<ExpressLog>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			NodeList ns = node.getChildNodes();
			ExpressLog log = new ExpressLog();
			// In each ITEM the first child is the time and the second is the text;
			// DateUtils.getDateByStr parses the time.
			log.setTime(DateUtils.getDateByStr(ns.item(0).getTextContent()));
			log.setContent(ns.item(1).getTextContent());
			logList.add(log);
		}
		for (int i = 0; i < nodes.getLength(); i++) {
			NodeList ns = nodes.item(i).getChildNodes();
			list.add(nodeToMap(ns));
		}
		Collections.sort(list, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				String t1 = lhs.get("time");
				String t2 = rhs.get("time");
				int result = 0;
				try {
					Date date1 = format.parse(t1);
					Date date2 = format.parse(t2);
					result = (int) (date2.getTime() - date1.getTime());
				} catch (Exception e) {
					LogUtil.e(e);
				}
				return result;
			}
		});

		// The result is the ExpressLog list, in the same order as the ITEM elements in the
		// document.
		data.setData(logList);
	}

	/**
	 * Returns an Intent whose id is the cached file's name and whose area is the file's text when
	 * the file exists.
	 */
	private void getSendArea(DataHolder data, Intent intent) {
		Intent result = new Intent();
		File area = (File) intent.getSerializableExtra("cache");
		result.putExtra("id", area.getName());
		if (area != null && area.exists()) {
			result.putExtra("area", FileUtils.readFile(area.getAbsolutePath()).toString());
		}
		data.setData(result);
	}

	private void getUpdate(DataHolder data, Intent intent) {
		data.setData(new Intent(intent));
	}

	/**
	 * Keys are node names in lower case. An element's own node value is null, so the value is
	 * taken from its first child: <CONTENT>abc</CONTENT> gives "content" mapped to "abc".
	 */
	private HashMap<String, String> nodeToMap(NodeList ns) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < ns.getLength(); i++) {
			Node node = ns.item(i);
			String value = node.getNodeValue();

			Node firstChild = node.getFirstChild();
			if (TextUtils.isEmpty(value) && firstChild != null) {
				value = firstChild.getNodeValue();

			}
			map.put(node.getNodeName().toLowerCase(Locale.CHINA), value);
		}
		return map;
	}

	private SQLiteDatabase getDataBase() {
		return dataBase;
	}

	/**
	 * Walks the cursor from its current position to the end, so a fresh cursor yields every row.
	 * The caller still owns and closes the cursor.
	 */
	private List<Courier> cursorToList(Cursor c) {
		List<Courier> list = new ArrayList<Courier>();
		while (c.moveToNext()) {
			Courier cour = new Courier();
			cour.companyName = c.getString(c.getColumnIndex("companyname"));
			cour.distance = c.getString(c.getColumnIndex("distance"));
			// A courier counts as a favourite only when att is exactly "1"; null or any other text
			// gives false.
			cour.favourite = "1".equals(c.getString(c.getColumnIndex("att")));
			cour.att = c.getString(c.getColumnIndex("att"));
			cour.setAtt(c.getString(c.getColumnIndex("att")));
			cour.cid = c.getString(c.getColumnIndex("couriercode"));
			cour.img = c.getString(c.getColumnIndex("img"));
			cour.name = c.getString(c.getColumnIndex("couriername"));
			cour.phone = c.getString(c.getColumnIndex("telephone"));
			cour.sendArea = c.getString(c.getColumnIndex("sendarea"));
			cour.siteId = c.getString(c.getColumnIndex("sitecode"));
			cour.siteName = c.getString(c.getColumnIndex("sitename"));
			cour.type = c.getString(c.getColumnIndex("type"));
			cour.orderFlag=c.getString(c.getColumnIndex("orderflag"));
			list.add(cour);
		}
		return list;
	}

	private Courier cursorToObject(Cursor c) {
		Courier cour = null;
		while (c.moveToNext()) {
			cour = new Courier();
			cour.companyName = c.getString(c.getColumnIndex("companyname"));
			cour.distance = c.getString(c.getColumnIndex("distance"));
			cour.favourite = "1".equals(c.getString(c.getColumnIndex("att")));
			cour.cid = c.getString(c.getColumnIndex("couriercode"));
			cour.img = c.getString(c.getColumnIndex("img"));
			cour.name = c.getString(c.getColumnIndex("couriername"));
			cour.phone = c.getString(c.getColumnIndex("telephone"));
			cour.sendArea = c.getString(c.getColumnIndex("sendarea"));
			cour.siteId = c.getString(c.getColumnIndex("sitecode"));
			cour.siteName = c.getString(c.getColumnIndex("sitename"));
			cour.type = c.getString(c.getColumnIndex("type"));
			cour.orderFlag=c.getString(c.getColumnIndex("orderflag"));
		}
		return cour;
	}

	/**
	 * 解析通过REST API从服务器返回的数据，如果正确返回，保存数据到本地缓存
	 * 
	 * @param response
	 *            数据
	 * @param extra
	 *            请求参数
	 * @throws Exception
	 */
	public void saveData(HttpResponse response, Intent extra) throws Exception {
		// A non-200 response is marked failed without reading its body. Otherwise the body is
		// cached, its service state is parsed, and only a good state lets the token store it.
		StatusLine line = response.getStatusLine();
		LogUtil.d(extra.getStringExtra("requestName") + line.getStatusCode() + " " + line.getReasonPhrase());
		if (isResponseOK(response)) {
			LogUtil.i(TAG, "******************");
			XmlPullParser parser = Xml.newPullParser();
			// The charset comes from the Content-Type header of the entity.
			String enc = EntityUtils.getContentCharSet(response.getEntity());
			// A content type that names no charset is read as UTF-8, the charset of the service.
			if (enc == null) {
				enc = "UTF-8";
			}
			File c = writeToCache(response.getEntity().getContent(), enc);
			// The reply file is read until getSavedData has run; WorkRunnable then deletes it.
			extra.putExtra("reply", c);
			InputStream in = new FileInputStream(c);
			Intent sta;
			try {
				parser.setInput(in, enc);
				// The parser returns an Intent with the service state under "state" and its text
				// under "phrase".
				sta = XMLParserUtil.parseStateAndPhrase(parser);
			} finally {
				in.close();
			}
			// A reply with no state gives -1, which falls into the failure branch with the reason
			// phrase for -1.
			int state = sta.getIntExtra("state", -1);
			// Only state 99 counts as success (resultCode RESULT_OK); the token then stores the cached
			// file into the database before getSavedData reads it back.
			if (99 == state) {
				extra.putExtra("resultCode", Activity.RESULT_OK);
				// requestName must be the exact name of a RequestToken constant, or valueOf throws
				// IllegalArgumentException and run reports a failure.
				RequestToken.valueOf(extra.getStringExtra("requestName")).saveData(getDataBase(), c, extra);
			} else {
				extra.putExtra("resultCode", 0);
				extra.putExtra("data", XMLResponse.getReasonPhrase(state));
				// For state 49 the server's own phrase replaces the local reason text shown to the
				// user.
				if (state == 49) {
					extra.putExtra("data", sta.getStringExtra("phrase"));
				}
			}
		} else {
			extra.putExtra("resultCode", 0);
			extra.putExtra("data", "未知异常");
		}
	}

	/**
	 * Package-level access to the cache directory set in the constructor.
	 */
	File getCache() {
		return cache;
	}

	private File writeToCache(InputStream input, String encode) throws Exception {
		// The body goes to a temp file in the app cache directory, in the body's own charset, so it
		// can be parsed here for state and read again later by the token and the parsers.
		File c = File.createTempFile("cache", "", cache);
		// Writer and reader use the same charset, so the file keeps the body's encoding, which the
		// parser in saveData is then told.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(c), encode));
		Reader r = new InputStreamReader(input, encode);
		// The CharArrayWriter keeps a second full copy of the body in memory for logging, so
		// memory use grows with the size of the reply.
		CharArrayWriter ca = new CharArrayWriter();
		char[] b = new char[1024];
		try {
			// Reads up to 1024 chars at a time until read returns -1, writing each chunk to both
			// the file and the memory copy.
			for (int len = r.read(b); len != -1; len = r.read(b)) {
				writer.write(b, 0, len);
				ca.write(b, 0, len);
				writer.flush();
				ca.flush();
			}
		} finally {
			r.close();
			writer.close();
		}
		// The full reply text is logged at debug and at info level.
		LogUtil.d(ca.toString());
		LogUtil.i(ca.toString());
		ca.close();
		return c;
	}

	/**
	 * 请求任务
	 */
	private class WorkRunnable implements Runnable, DataHolder {
		public WorkRunnable(RequestToken token, OnGetDataResult result, Intent intent) {
			this.result = result;
			this.requestParam = intent;
			this.token = token;

		}

		RequestToken token;
		OnGetDataResult result;
		Intent requestParam;
		int resultCode;
		Object data;

		@Override
		public void run() {
			LogUtil.d("run task:"+token.toString());
			try {
				// The token performs the HTTP call from the request Intent; saveData then records
				// the outcome in the same Intent.
				saveData(token.getData(requestParam), requestParam);
			} catch (Exception e) {
				try {
					// A network or parse failure becomes a message and resultCode 0 in the Intent,
					// so getSavedData still runs and reports the failure.
					setDataWithException(requestParam, e);
				} catch (Exception e1) {
					LogUtil.e(e1);
				}
			}
			// An exception thrown while turning the result into data is a failure with the
			// generic message, so the caller's callback still fires for this request.
			try {
				getSavedData(requestParam, this);
			} catch (Exception e) {
				LogUtil.e(e);
				resultCode = 0;
				data = "未知异常";
			}
			// The reply extra exists only when the status was 200, and the file is deleted whether
			// the service state meant success or not.
			File reply = (File) requestParam.getSerializableExtra("reply");
			if (reply != null) {
				reply.delete();
			}
			// Posting to the handler moves the callback onto the handler's thread; a message is
			// sent for every request, whatever its result.
			Message.obtain(handler, REQUEST_COURIER_GPS, this).sendToTarget();
			LogUtil.d("task finish..."+token.toString());
		}

		@Override
		public void setResultCode(int result) {
			this.resultCode = result;
		}

		@Override
		public void setData(Object data) {
			this.data = data;
		}

		@Override
		public int getResultCode() {
			return resultCode;
		}

		@Override
		public Object getData() {
			return data;
		}

	}

	/**
	 * Any exception thrown by a listener is logged and swallowed here, so one failing callback
	 * does not stop later messages.
	 */
	private static class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == REQUEST_COURIER_GPS) {
					WorkRunnable item = (WorkRunnable) msg.obj;
					if (item != null && item.result != null)
						item.result.onRequestResult(item.token, item.getResultCode(), item.getData());
				} else if (msg.what == REQUEST_COURIER_AREA) {
					DownTask task = (DownTask) msg.obj;
					if (task.listener != null) {
						task.listener.onDownLoad(task.downUrl, task.downPath);
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}
	}

	/**
	 * The interface getSavedData and the parsers write through: a resultCode, plus a result object
	 * whose type depends on the token.
	 */
	public interface DataHolder {
		void setResultCode(int result);

		void setData(Object data);

		int getResultCode();

		Object getData();
	}

	/**
	 * Carries the url, path and listener from downLoad to the download thread and then, as the
	 * message object, to MyHandler.
	 */
	private class DownTask implements Runnable {

		public DownTask(DownloadListener listener, String url, String downPath) {
			this.listener = listener;
			this.downUrl = url;
			this.downPath = downPath;
		}

		private String downUrl;
		private String downPath;
		DownloadListener listener;

		@Override
		public void run() {
			try {
				SyncHttpClient client = new SyncHttpClient();
				HttpResponse response = client.get(downUrl);
				// Only status 200 writes the file and notifies the listener; any other status is
				// logged and the listener is not called.
				if (response.getStatusLine().getStatusCode() == 200) {
					File path = new File(downPath);
					// The parent folders are created, and the download is written to a file of its
					// own beside the path and then moved over any old file there, so a screen that
					// reads the path never finds it missing or half written.
					path.getParentFile().mkdirs();
					File part = File.createTempFile("down", null, path.getParentFile());
					FileUtils.writeFile(part.getPath(), response.getEntity().getContent());
					part.renameTo(path);
					Message.obtain(handler, REQUEST_COURIER_AREA, this).sendToTarget();
				} else {
					LogUtil.w("down failed.." + response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

	}

	/**
	 * A null response or any status other than 200 counts as failed, so a 304 or a 206 takes the
	 * failure path with the generic message.
	 */
	private static boolean isResponseOK(HttpResponse response) {
		return !(response == null || 200 != response.getStatusLine().getStatusCode());
	}
}
