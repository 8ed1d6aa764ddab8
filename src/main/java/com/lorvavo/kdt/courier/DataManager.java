/*
 * Gives the app one shared access point to its local SQLite data and its server requests.
 * bindContext must run first: it creates the SQLHelper and a RequestManager that shares its
 * database. Query methods then read the region, courier company, address, user info, message,
 * history and order tables into beans or string maps. Action methods build a request Intent
 * through a RequestToken and pass it, with the caller's OnGetDataResult, to RequestManager; most
 * of them also attach the token from SQLHelper. Send areas and order details are read from files
 * in or beside the RequestManager cache directory.
 */
package com.lorvavo.kdt.courier;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Xml;

import com.lorvavo.kdt.bean.Message;
import com.lorvavo.kdt.courier.RequestManager.DownloadListener;
import com.lorvavo.kdt.courier.RequestManager.OnGetDataResult;
import com.lorvavo.kdt.db.SQLHelper;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.kdt.util.FileUtils;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.lorvavo.kdt.util.XMLParserUtil;
import com.lorvavo.log.LogUtil;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class DataManager {

	private static final String TAG = "DataManager";
	/**
	 * Lazily created by getInstance and then shared by every caller.
	 */
	private static DataManager instance;

	/**
	 * Created in bindContext together with sqlHelper, so both stay null until that first call.
	 */
	private RequestManager requestManager;

	/**
	 * Null until bindContext runs. Every database and token method goes through it, so calling
	 * them before binding throws a NullPointerException.
	 */
	private SQLHelper sqlHelper;

	private DataManager() {}

	/**
	 * Uses a double null check, so the lock on RequestManager.class is only taken while the
	 * instance is still missing, and the second check stops two threads from each creating one.
	 */
	public static DataManager getInstance() {
		if (instance == null) {
			synchronized (RequestManager.class) {
				if (instance == null) {
					instance = new DataManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Only the first call has any effect, because later calls see sqlHelper already set. A context
	 * passed later is therefore ignored, and the RequestManager keeps the database from the first
	 * helper.
	 */
	public void bindContext(Context context) {
		if (null == sqlHelper) {
			this.sqlHelper = new SQLHelper(context);
			this.requestManager = new RequestManager(context, getDataBase());
		}
	}

	/**
	 * Returns every province row in query order as City beans of id and name, or an empty list
	 * when the table is empty.
	 */
	public List<City> getProvince() {
		List<City> data = new ArrayList<City>();
		Cursor c = getDataBase().query("province", null, null, null, null, null, null);
		int nIndex = c.getColumnIndex("name");
		int index = c.getColumnIndex("id");
		while (c.moveToNext()) {
			data.add(new City(c.getInt(index), c.getString(nIndex)));
		}
		c.close();
		return data;
	}

	/**
	 * Matches cities whose id starts with the first two digits of pid. For example, pid 110000
	 * gives the pattern "11%". pid must have at least two digits, or substring throws.
	 */
	public List<City> getCityByPid(int pid) {
		List<City> data = new ArrayList<City>();
		String like = Integer.toString(pid).substring(0, 2) + "%";
		Cursor c = getDataBase().query("city", null, "id LIKE '" + like + "'", null, null, null, null);
		// Logs the pattern and match count joined with no separator. For example, pattern "11%"
		// and 16 rows log "11%16".
		LogUtil.e("" + like + c.getCount());
		int nIndex = c.getColumnIndex("name");
		int index = c.getColumnIndex("id");
		while (c.moveToNext()) {
			data.add(new City(c.getInt(index), c.getString(nIndex)));
		}
		c.close();
		return data;
	}

	/**
	 * Reads each distinct company_type in order_by order and stores the same type string as both
	 * code and name. The result can then serve as the list of types that getCourierCompany
	 * accepts.
	 */
	public List<CourierCompany> getCourierCompanyType() {
		List<CourierCompany> ccList = new ArrayList<CourierCompany>();
		Cursor c = getDataBase().rawQuery("select DISTINCT(company_type) from courier_company order by order_by", null);
		while (c.moveToNext()) {
			final CourierCompany cc = new CourierCompany();
			cc.setCompanyCode(c.getString(0));
			cc.setCompanyName(c.getString(0));
			ccList.add(cc);
		}
		c.close();
		return ccList;
	}

	/**
	 * Returns the companies whose company_type equals type, in order_by order, keeping their real
	 * code and name columns.
	 */
	public List<CourierCompany> getCourierCompany(String type) {
		List<CourierCompany> ccList = new ArrayList<CourierCompany>();
		Cursor c = getDataBase().query("courier_company", null, "company_type = ?", new String[] { String.valueOf(type) }, null, null, "order_by");
		int codeIndex = c.getColumnIndex("company_code");
		int nameIndex = c.getColumnIndex("company_name");
		while (c.moveToNext()) {
			final CourierCompany cc = new CourierCompany();
			cc.setCompanyCode(c.getString(codeIndex));
			cc.setCompanyName(c.getString(nameIndex));
			ccList.add(cc);
		}
		c.close();
		return ccList;
	}

	/**
	 * Each underscore in LIKE matches exactly one character, so the pattern picks ids that are the
	 * first four digits of cid plus two more. For example, cid 110105 gives "1101__", which
	 * matches "110101" but not a seven-character id. cid must have at least four digits.
	 */
	public List<City> getAreaByCid(int cid) {
		List<City> data = new ArrayList<City>();
		String like = Integer.toString(cid).substring(0, 4) + "__";
		Cursor c = getDataBase().query("area", null, "id LIKE '" + like + "'", null, null, null, null);
		int nIndex = c.getColumnIndex("name");
		int index = c.getColumnIndex("id");
		while (c.moveToNext()) {
			data.add(new City(c.getInt(index), c.getString(nIndex)));
		}
		c.close();
		return data;
	}

	/**
	 * Stores the phone in user_info before the request is sent, so getPhone returns it even if the
	 * login later fails. replace overwrites a row that conflicts on the table's constraints
	 * instead of failing; a result of zero or less is only logged.
	 */
	public void login(String phone, String pwd, String imei, OnGetDataResult result, String qqToken, String from) {
		final ContentValues values = new ContentValues();
		values.put("key", "phone");
		values.put("value", phone);
		if (getDataBase().replace("user_info", null, values) <= 0) {
			LogUtil.w("insert phone failed");
		}
		requestForResult(RequestToken.LOGIN, result, RequestToken.LOGIN.makeRequestParam(phone, pwd, imei, qqToken, from));
	}

	/**
	 * Reads the phone that login stored. The order detail file name is built from it.
	 */
	public String getPhone() {
		return getUserInfo("phone");
	}
	
	public String getNickName(){
		return getUserInfo("nickname");
	}
	
	public String getUserId(){
		return getUserInfo("userId");
	}
	
	public String getSex(){
		return getUserInfo("sex");
	}
	
	
	public String getName(){
		return getUserInfo("name");
	}
	
	public String getCity(){
		return getUserInfo("city");
	}
	
	public String getAdress(){
		return getUserInfo("adress");
	}
	
	
	/**
	 * Only logs and forwards the values with the current token. The local user_info rows are not
	 * changed here.
	 */
	public void updateUserInfo(String nickName,String sex,String name,int provincecode,int citycode,int areacode,String adress,OnGetDataResult result){
		LogUtil.i(TAG, nickName+":"+sex+":"+name+":"+":"+adress+":");
		requestForResult(RequestToken.UPDATE_PERSONAL_INFO, result, RequestToken.UPDATE_PERSONAL_INFO.makeRequestParam(nickName, sex, name,provincecode,citycode,areacode,adress, getToken()));
	}
	
	

	/**
	 * Returns the value of the first user_info row with this key, or "" when there is none, so
	 * callers cannot tell a missing key from an empty value.
	 */
	public String getUserInfo(String key) {
		Cursor c = getDataBase().query("user_info", new String[] { "value" }, "key=?", new String[] { String.valueOf(key) }, null, null, null);
		String info = "";
		if (c.moveToFirst()) {
			info = c.getString(0);
		}
		c.close();
		return info;
	}
	
	
	/**
	 * Writes four key/value rows in parallel array order. The area code goes under the key
	 * "cityareacode" and the address under "address", which is the key getAddress reads.
	 */
	public void setuseraddress(String provincecode,String citycode,String areacode,String address){
		String[] info = { provincecode, citycode,areacode,address };
		String[] key = { "provincecode", "citycode","cityareacode","address" };
		for (int i = 0; i < info.length; i++) {
			final ContentValues values = new ContentValues();
			values.put("key", key[i]);
			values.put("value", info[i]);
			getDataBase().replace("user_info", null, values);
		}
	}
	

	public String getToken() {
		return sqlHelper.getToken();
	}

	/**
	 * Calls getWritableDatabase on each use. SQLHelper hands back the database, and every query in
	 * this class, and the RequestManager, work on it.
	 */
	public SQLiteDatabase getDataBase() {
		return sqlHelper.getWritableDatabase();
	}

	/**
	 * Sends the address with type "S". getSenderAddress later reads the local rows that have this
	 * type.
	 */
	public void addSendAddress(Address address, OnGetDataResult result) {
		requestForResult(RequestToken.ADD_FAV_ADDRESS, result, RequestToken.ADD_FAV_ADDRESS.makeRequestParam(address.name, address.province.id, address.city.id, address.area.id, address.detailAddress, address.phone, "S", getToken()));
	}

	/**
	 * Same request as addSendAddress but with type "A", the type getReceiverAddress reads.
	 */
	public void addReceiveAddress(Address address, OnGetDataResult result) {
		requestForResult(RequestToken.ADD_FAV_ADDRESS, result, RequestToken.ADD_FAV_ADDRESS.makeRequestParam(address.name, address.province.id, address.city.id, address.area.id, address.detailAddress, address.phone, "A", getToken()));
	}

	public void updateAddress(Address address, String type, OnGetDataResult result) {
		requestForResult(RequestToken.UPDATE_FAV_ADDRESS, result, RequestToken.UPDATE_FAV_ADDRESS.makeRequestParam(address.id, address.name, address.province.id, address.city.id, address.area.id, address.detailAddress, address.phone, type, getToken()));
	}

	/**
	 * Only the address id and the token are sent.
	 */
	public void delAddress(Address address, OnGetDataResult result) {
		requestForResult(RequestToken.DEL_FAV_ADDRESS, result, RequestToken.DEL_FAV_ADDRESS.makeRequestParam(address.id, getToken()));
	}

	/**
	 * The single entry point for server requests. It needs bindContext to have set requestManager
	 * first.
	 */
	public void requestForResult(RequestToken token, OnGetDataResult result, Intent requestParam) {
		requestManager.requestForResult(token, result, requestParam);
	}

	/**
	 * When provinces is non-empty, a row is kept only if its provincecode occurs as a substring of
	 * provinces. For example, "110000,120000" keeps code "120000" and drops "130000". A null or
	 * empty filter keeps every 'S' row. Region fields are filled by the single-row lookups and can
	 * be null when a code has no match.
	 */
	public List<Address> getSenderAddress(String provinces) {
		List<Address> data = new ArrayList<Address>();
		Cursor c = getDataBase().query("address", null, "type='S'", null, null, null, null);
		while (c.moveToNext()) {
			if (!StringUtils.isEmpty(provinces) && !provinces.contains(c.getString(c.getColumnIndex("provincecode")))) {
				continue;
			}
			Address d = new Address();
			d.detailAddress = c.getString(c.getColumnIndex("address"));
			d.id = c.getString(c.getColumnIndex("code"));
			d.name = c.getString(c.getColumnIndex("name"));
			d.phone = c.getString(c.getColumnIndex("tel"));
			d.province = getProvince(c.getString(c.getColumnIndex("provincecode")));
			d.city = getCity(c.getString(c.getColumnIndex("citycode")));
			d.area = getArea(c.getString(c.getColumnIndex("cityareacode")));
			data.add(d);
		}
		c.close();
		return data;
	}

	/**
	 * Same as getSenderAddress, but for rows of type 'A'.
	 */
	public List<Address> getReceiverAddress(String provinces) {
		List<Address> data = new ArrayList<Address>();
		Cursor c = getDataBase().query("address", null, "type='A'", null, null, null, null);
		while (c.moveToNext()) {
			if (!StringUtils.isEmpty(provinces) && !provinces.contains(c.getString(c.getColumnIndex("provincecode")))) {
				continue;
			}
			Address d = new Address();
			d.detailAddress = c.getString(c.getColumnIndex("address"));
			d.id = c.getString(c.getColumnIndex("code"));
			d.name = c.getString(c.getColumnIndex("name"));
			d.phone = c.getString(c.getColumnIndex("tel"));
			d.province = getProvince(c.getString(c.getColumnIndex("provincecode")));
			d.city = getCity(c.getString(c.getColumnIndex("citycode")));
			d.area = getArea(c.getString(c.getColumnIndex("cityareacode")));
			data.add(d);
		}
		c.close();
		return data;
	}

	/**
	 * Returns the first province with this id, or null when none matches. getCity and getArea
	 * follow the same rule for their own tables.
	 */
	public City getProvince(String id) {
		Cursor c = getDataBase().query("province", null, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}

	public City getCity(String id) {
		Cursor c = getDataBase().query("city", null, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}

	public City getArea(String id) {
		Cursor c = getDataBase().query("area", null, "id=?", new String[] { String.valueOf(id) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}

	/**
	 * Ordered by the time column ascending as stored. Each time string is turned into a date by
	 * DateUtils.getDateByIntactStr.
	 */
	public List<Message> getMessageList() {
		List<Message> data = new ArrayList<Message>();
		Cursor c = getDataBase().query("message", null, null, null, null, null, "time");
		while (c.moveToNext()) {
			Message msg = new Message();
			msg.setId(c.getString(c.getColumnIndex("id")));
			msg.setTime(DateUtils.getDateByIntactStr(c.getString(c.getColumnIndex("time"))));
			msg.setContent(c.getString(c.getColumnIndex("content")));
			data.add(msg);
		}
		c.close();
		return data;
	}

	/**
	 * Sorted by orderindex. The code column is exposed under the key "id", and companycode under
	 * its own name.
	 */
	public List<HashMap<String, String>> getCompany() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor c = getDataBase().query("company", null, null, null, null, null, "orderindex");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c.getColumnIndex("code")));
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("img", c.getString(c.getColumnIndex("img")));
			map.put("tel", c.getString(c.getColumnIndex("tel")));
			map.put("companycode", c.getString(c.getColumnIndex("companycode")));
			data.add(map);
		}
		c.close();
		return data;
	}

	public void deleteLocalHistory() {
		getDataBase().delete("local_history", null, null);
	}

	/**
	 * status, code and cancel are read as integers and turned into strings. For example, code 42
	 * becomes "42". All other columns are copied as strings.
	 */
	public List<HashMap<String, String>> getLocalHistory() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor c = getDataBase().query("local_history", null, null, null, null, null, null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("companycode", c.getString(c.getColumnIndex("companycode")));
			map.put("companyname", c.getString(c.getColumnIndex("companyname")));
			map.put("telephone", c.getString(c.getColumnIndex("telephone")));
			map.put("contact", c.getString(c.getColumnIndex("contact")));
			map.put("city", c.getString(c.getColumnIndex("city")));
			map.put("date", c.getString(c.getColumnIndex("date")));
			map.put("address", c.getString(c.getColumnIndex("address")));
			map.put("status", "" + c.getInt(c.getColumnIndex("status")));
			map.put("cname", c.getString(c.getColumnIndex("cname")));
			map.put("barcode", c.getString(c.getColumnIndex("barcode")));
			map.put("lon", c.getString(c.getColumnIndex("lon")));
			map.put("lat", c.getString(c.getColumnIndex("lat")));
			map.put("code", "" + c.getInt(c.getColumnIndex("code")));
			map.put("cancel", "" + c.getInt(c.getColumnIndex("cancel")));
			map.put("local", c.getString(c.getColumnIndex("local")));
			data.add(map);
		}
		c.close();
		return data;
	}

	/**
	 * Returns count(*) from t_order, or 0 if the cursor has no row.
	 */
	public int getOrderSize() {
		Cursor c = getDataBase().rawQuery("select count(*) from t_order", null);
		int size = c.moveToNext() ? c.getInt(0) : 0;
		c.close();
		return size;
	}

	/**
	 * SQLite reads "LIMIT first,nums" as offset then count. For example, first 20 and nums 10
	 * return the 21st to 30th newest orders. The codes are joined with a comma after each one, so
	 * "a" and "b" give "a,b,", and no rows give "".
	 */
	public String getOrders(int first, int nums) {
		Cursor c = getDataBase().rawQuery("select order_code from t_order order by order_time desc LIMIT " + first + "," + nums, null);
		String orderCodes = "";
		while (c.moveToNext()) {
			orderCodes += c.getString(0) + ",";
		}
		c.close();
		return orderCodes;
	}

	/**
	 * Exact name match, sorted by orderindex. Unlike getCompany, only id, name, img and tel are
	 * put in each map.
	 */
	public List<HashMap<String, String>> getCompanyByName(String name) {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor c = getDataBase().query("company", null, "name=?", new String[] { String.valueOf(name) }, null, null, "orderindex");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c.getColumnIndex("code")));
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("img", c.getString(c.getColumnIndex("img")));
			map.put("tel", c.getString(c.getColumnIndex("tel")));
			data.add(map);
		}
		c.close();
		return data;
	}

	/**
	 * Sets cancel to 5 on each local_history row whose code equals barCode. Returns true if at
	 * least one row changed.
	 */
	public boolean updateLocalHistory(String barCode) {
		final ContentValues values = new ContentValues();
		values.put("cancel", 5);
		final int result = getDataBase().update("local_history", values, "code=?", new String[] { barCode });
		return result > 0;
	}

	/**
	 * Same map shape as getCompanyByName, read from sitecompany with no filter.
	 */
	public List<HashMap<String, String>> getSiteCompany() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor c = getDataBase().query("sitecompany", null, null, null, null, null, "orderindex");
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", c.getString(c.getColumnIndex("code")));
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("img", c.getString(c.getColumnIndex("img")));
			map.put("tel", c.getString(c.getColumnIndex("tel")));
			data.add(map);
		}
		c.close();
		return data;
	}

	/**
	 * Keeps one row per cid and kid pair. A repeated query only refreshes time to the current
	 * milliseconds; a new pair inserts a row with the time as a decimal string. getHistory relies
	 * on this numeric form.
	 */
	public void addHistory(String cid, String cname, String kid,String companycode) {
		if (isLogExist(cid, kid)) {
			LogUtil.i("记录存在");
			ContentValues values = new ContentValues();
			values.put("time", System.currentTimeMillis());
			getDataBase().update("query_express_history", values, "cid=? and kid=?", new String[] { cid, kid });
		} else {
			getDataBase().execSQL("insert into query_express_history (cid, cname, kid, time,companycode) values(?, ?, ?, ?,?)", new String[] { cid, cname, kid, String.valueOf(System.currentTimeMillis()),companycode });
			LogUtil.i(TAG, companycode);
		}
	}

	/**
	 * Uses the readable database. The result is true when any row has both cid and kid.
	 */
	public boolean isLogExist(String cid, String kid) {
		SQLiteDatabase db = sqlHelper.getReadableDatabase();
		Cursor cursor = db.query("query_express_history", null, "cid=? and kid=?", new String[] { cid, kid }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}
	
	

	/**
	 * Newest first by time. Each stored millisecond value is parsed and formatted as "yyyy-MM-dd
	 * HH:mm:ss" in the device's default time zone. A time that is not a number throws
	 * NumberFormatException and ends the whole call.
	 */
	public List<HashMap<String, String>> getHistory() {
		List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		Cursor c = sqlHelper.getReadableDatabase().query("query_express_history", null, null, null, null, null, "time DESC");
		int cindex = c.getColumnIndex("cid");
		int kindex = c.getColumnIndex("kid");
		int tindex = c.getColumnIndex("time");
		int nameIndex = c.getColumnIndex("cname");
		int companyCodeIndex = c.getColumnIndex("companycode");
		if (c.getCount() == 0) {
			LogUtil.e("没有历史记录");
		}
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cid", c.getString(cindex));
			map.put("kid", c.getString(kindex));
			map.put("cname", c.getString(nameIndex));
			map.put("companycode", c.getString(companyCodeIndex));
            String timeString=c.getString(tindex);
			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			String time=format.format(Long.parseLong(timeString));
			map.put("time", time);
			data.add(map);
		}
		c.close();
		return data;
	}
	/**
	 * Forwards to RequestManager, which reports progress through callback.
	 */
	public void downLoad(DownloadListener callback, String url, String path) {
		requestManager.downLoad(callback, url, path);
	}

	public File getCache() {
		return requestManager.getCache();
	}

	public void checkUpdate(OnGetDataResult result, String version) {
		requestForResult(RequestToken.CHECK_UPDATE, result, RequestToken.CHECK_UPDATE.makeRequestParam(getToken(), version));
	}

	public void feedBack(String level, String contact, String content, OnGetDataResult result) {
		requestForResult(RequestToken.FEED_BACK, result, RequestToken.FEED_BACK.makeRequestParam(level, contact, content, getToken()));
	}

	public void changePwd(String pwd, String npwd, OnGetDataResult result) {
		requestForResult(RequestToken.CHANGE_PWD, result, RequestToken.CHANGE_PWD.makeRequestParam(pwd, npwd, getToken()));
	}

	public String getCourierSendArea(String id) {
		// The file sits in the cache's parent directory. For example, parent "/a/b" and id "12"
		// give "/a/b/A12". Returns "" when the file is absent.
		File tmp = new File(requestManager.getCache().getParent(), "A" + id);
		return tmp.exists() ? FileUtils.readFile(tmp.getAbsolutePath()).toString() : "";
	}

	public String getSiteSendArea(String id) {
		// Same layout as getCourierSendArea with prefix "S". For example, "/a/b/S12".
		File tmp = new File(requestManager.getCache().getParent(), "S" + id);
		return tmp.exists() ? FileUtils.readFile(tmp.getAbsolutePath()).toString() : "";
	}

	/**
	 * Null ids are sent as "" so the request always carries all three values.
	 */
	public void updateSendArea(String cid, String sid, OnGetDataResult result) {
		requestManager.requestForResult(RequestToken.SEND_AREA, result, RequestToken.SEND_AREA.makeRequestParam((cid == null ? "" : cid), (sid == null ? "" : sid), getToken()));

	}

	/**
	 * Newest first by time. Each row becomes a map of every column name to its string value, so
	 * new columns show up without code changes.
	 */
	public List<HashMap<String, String>> getOrderList() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		final Cursor c = getDataBase().query("orderlist", null, null, null, null, null, "time DESC");
		while (c.moveToNext()) {
			list.add(cursorToMap(c));
		}
		c.close();
		return list;
	}
	

	/**
	 * Reads the cursor's current row only. The caller moves the cursor and closes it.
	 */
	private HashMap<String, String> cursorToMap(Cursor c) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < c.getColumnCount(); i++) {
			map.put(c.getColumnName(i), c.getString(i));
		}
		return map;
	}

	/**
	 * The file name joins "order", the stored phone and oid. For example, phone "p" and oid "7"
	 * give "orderp7" in the cache directory. The finally block closes the reader even when parsing
	 * throws.
	 */
	public Map<String, String> getOrderDetail(String oid) {
		File detail = new File(requestManager.getCache(), "order" + getPhone() + oid);
		if (detail.exists()) {
			try {
				final XmlPullParser parser = Xml.newPullParser();
				final FileReader reader = new FileReader(detail);
				try {
					parser.setInput(reader);
					return XMLParserUtil.parseXmlToMap(parser);
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				// Any read or parse error is logged and falls through to the empty result.
				LogUtil.e(e);
			}
		}
		// Returned when the file is absent or parsing failed. The map is immutable, so callers
		// must not put entries into it.
		return Collections.emptyMap();
	}
	
	/**
	 * Sends a courier log with no result callback. It uses the location held in
	 * XDLocationUtils.lon and lat at the moment of the call.
	 */
	public void saveCourierLog(Courier c,String type){
		getInstance().requestForResult(RequestToken.COURIER_LOG, null, RequestToken.COURIER_LOG.makeRequestParam(c.getId() ,c.siteId, XDLocationUtils.lon, XDLocationUtils.lat, type,getInstance().getToken()));
	}

	/**
	 * Nothing is sent unless the token, the courier id and att are all non-empty. att "1" or "2"
	 * removes the favourite, and no log is sent in that case. For any other att, type "A" follows
	 * (ATTTYPE 1) and "T" collects (ATTTYPE 2), and the log is sent for every type.
	 */
	public void toggleCourierFavState(Courier c,String type,OnGetDataResult result){
		final String token = getToken();
		if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(c.getId()) && !TextUtils.isEmpty(c.getAtt())){
			if("1".equals(c.getAtt()) || "2".equals(c.getAtt())){
				requestForResult(RequestToken.DEL_FAV_COURIER, result, RequestToken.DEL_FAV_COURIER.makeRequestParam(c.getId(), token, 2));
			}else{
				if("A".equals(type)){
					requestForResult(RequestToken.ADD_FAC_COURIER, result, RequestToken.ADD_FAC_COURIER.makeRequestParam(c.getId(), token, 1));
				}else if("T".equals(type)){
					requestForResult(RequestToken.ADD_FAC_COURIER, result, RequestToken.ADD_FAC_COURIER.makeRequestParam(c.getId(), token, 2));
				}
				// The log is sent with a null callback, so result hears only about the favourite
				// request.
				getInstance().requestForResult(RequestToken.COURIER_LOG, null, RequestToken.COURIER_LOG.makeRequestParam(c.getId() ,c.siteId, XDLocationUtils.lon, XDLocationUtils.lat, type,getInstance().getToken()));
			}
			
		}
	}
	
	/**
	 * Does not check getAtt. When the token and id are present, it always adds a favourite with
	 * ATTTYPE 1 and logs type "A".
	 */
	public void toggleCourierFavState(Courier c,OnGetDataResult result){
		final String token = getToken();
		if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(c.getId())){
			requestForResult(RequestToken.ADD_FAC_COURIER, result, RequestToken.ADD_FAC_COURIER.makeRequestParam(c.getId(), token, 1));
			getInstance().requestForResult(RequestToken.COURIER_LOG, null, RequestToken.COURIER_LOG.makeRequestParam(c.getId() ,c.siteId, XDLocationUtils.lon, XDLocationUtils.lat, "A",getInstance().getToken()));
		}
	}
	
	/**
	 * First province with exactly this name, or null. The city and area versions below work the
	 * same way on their tables.
	 */
	public City getProvinceByName(String name) {
		Cursor c = getDataBase().query("province", null, "name=?", new String[] { String.valueOf(name) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}
	
	public City getCityByName(String cityname) {
		Cursor c = getDataBase().query("city", null, "name=?", new String[] { String.valueOf(cityname) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}
	
	public City getAreaByName(String name) {
		Cursor c = getDataBase().query("area", null, "name=?", new String[] { String.valueOf(name) }, null, null, null);
		City city = null;
		if (c.moveToFirst()) {
			city = new City(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")));
		}
		c.close();
		return city;
	}
	
	
	/**
	 * Reads the "address" key written by setuseraddress. getAdress reads the separate key
	 * "adress".
	 */
	public String getAddress(){
		return getUserInfo("address");
	}
	
	
	
	
}
