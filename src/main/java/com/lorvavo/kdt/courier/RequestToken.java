/*
 * Turns a named request into the service's XML and back into stored data. A caller builds the
 * parameters with makeRequestParam, which puts them as extras named after the constant's fields.
 * getData writes every field as an XML element and posts it. saveData then parses the reply file
 * and stores its data. Depending on the constant, this goes into database tables, user_info
 * key/value rows, files, or extras on the same Intent the caller passed in. The static helpers map
 * lower-case keys to reply tags and read the first matching element.
 */
package com.lorvavo.kdt.courier;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lorvavo.kdt.net.SyncHttpClient;
import com.lorvavo.kdt.util.DateUtils;
import com.lorvavo.kdt.util.FileUtils;
import com.lorvavo.kdt.util.XMLParserUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The requests of the app's web service: each has its REQUESTTYPE and its BUSSINESS fields, in
 * the argument order of makeRequestParam. The field TOKEN travels in the TOKEN header instead.
 */
public enum RequestToken {
	/**
	 * The number is the REQUESTTYPE sent to the server. The constants are numbered 1 to 50 in
	 * order, so each one's ordinal is its type minus one.
	 */
	LOGIN(1, "PHONE PASSWORD IMEI QQTOKEN FROM"),
	CHECK_UPDATE(2, "TOKEN VERSION"),
	COMPANY_LIST(3, "TOKEN"),
	COMPANY_LIST_ADD(4, "TOKEN"),
	INSTALL_LOG(5, "IMEI"),
	VERIFICATION_CODE(6, "PHONE TYPE"),
	FIND_NEW_PWD(7, "PHONE NEWPASSWORD CODE"),
	CHANGE_PWD(8, "PASSWORD NEWPASSWORD TOKEN"),
	UPDATE_PERSONAL_INFO(9, "NICKNAME SEX NAME PROVINCECODE CITYCODE AREACODE ADDRESS TOKEN"),
	FEED_BACK(10, "LEVEL CONTACT CONTENT TOKEN"),
	COMPLAIT_ADD(11, "TOKEN TYPE TYPE2 COMPANY EXPRESSCODE CONTENT PHONE CODE"),
	FUN_LOG(12, "TYPE TELEPHONE"),
	MSG_LIST(13, "SEARCHTIME PAGE COUNT MSGTYPE TOKEN"),
	FAV_ADDRESS(14, "TOKEN"),
	ADD_FAV_ADDRESS(15, "NAME PROVINCECODE CITYCODE AREACODE ADDRESS TEL TYPE TOKEN"),
	UPDATE_FAV_ADDRESS(16, "CODE NAME PROVINCECODE CITYCODE AREACODE ADDRESS TEL TYPE TOKEN"),
	DEL_FAV_ADDRESS(17, "CODE TOKEN"),
	FIND_BY_GPS(18, "LON LAT TOKEN"),
	FIND_BY_MAP(19, "LON LAT TOKEN"),
	FIND_BY_MAP_Y(20, "LON LAT TOKEN"),
	SEARCH_BY_KEYWORD(21, "CITYCODE KEYWORD TOKEN"),
	SEARCH_SITE(22, "AREACODE COMPANYCODE TOKEN"),
	SEARCH_COURIER_BY_ID(23, "COURIERCODE TOKEN IMEI"),
	FAV_COURIER(24, "TOKEN"),
	ADD_FAC_COURIER(25, "COURIERCODE TOKEN ATTTYPE"),
	DEL_FAV_COURIER(26, "COURIERCODE TOKEN ATTTYPE"),
	COURIER_ADD(27, "TOKEN COURIERNAME TELEPHONE COMPANYCODE"),
	COURIER_LOG(28, "COURIERCODE SITECODE LON LAT TYPE TOKEN"),
	COURIER_COMMENT(29, "COURIERCODE PAGE LIMIT SEARCHTIME TOKEN"),
	SEND_AREA(30, "COURIERCODE SITECODE TOKEN"),
	SITE_COMPANY(31, "AREACODE TOKEN"),
	TAKE_ORDER_MONEY(32, "AADDRESS ACITY SADDRESS SCITY WEIGHT"),
	TAKE_ORDER(33, "ANAME ATEL RPROVINCECODE RCITYCODE RAREACODE AADDRESS TYPE REMARK SNAME STEL PROVINCECODE CITYCODE AREACODE SADDRESS COURIERCODE TOKEN WEIGHT URGENT CODE MONEY"),
	TAKE_ONE_KEY_ORDER(34, "CONTACT TELEPHONE CITY ADDRESS COURIERCODE LON LAT COMPANYNAME COURIERNAME COURIERTEL"),
	ORDER_LIST(35, "PAGE NUM SEARCHTIME TYPE TOKEN"),
	ORDER_DETAIL(36, "ORDERCODE TOKEN"),
	CANCEL_ORDER(37, "ORDERCODE TOKEN"),
	UPDATE_ORDER_MONADID(38, "ORDERCODE BARCODE TOKEN COMPANYCODE"),
	ADD_ORDER_COMMENT(39, "ORDERCODE START LEAVE CONTENT TOKEN"),
	UPDATE_ORDER_COMMENT(40, "ORDERCODE START LEAVE CONTENT TOKEN"),
	MAP_ORDER(41, "TOKEN LNG LAT TEL COST TITLE EXCTYPE CODE PROMO"),
	MAP_ORDER_LIST(42, "TOKEN PAGE NUM SEARCHTIME ORDERS"),
	MAP_ORDER_NOTIFY(43, "TOKEN PHONE ADDRESS NAME PROVINCECODE CITYCODE AREACODE NUMS TAKETIME COURIERCODE SAVEFLAG"),
	ORDER_APPRAISE(44, "TOKEN ORDERCODE STAR CONTENT"),
	PROMO_CODE(45, "TOKEN TEL PROMO"),
	REFER_LIST(46, "TOKEN LNG LAT"),
	HISTORY_INQUIRY(47, "PAGE SEARCHTIME TYPE TOKEN"),
	LOGISTICS_TRACK(48, "SEARCHCODE EXPRESSCODE COMPANYCODE TOKEN"),
	REGISTER(49, "PHONE PASSWORD CODE"),
	BIND_PHONE(50, "PHONE CODE TOKEN");

	/**
	 * The columns shared by the courier tables courier, sea_courier and fav_courier, each read
	 * from the upper-cased tag of an ITEM.
	 */
	private static final String COURIER = "companyname distance att couriercode img couriername telephone sendarea sitecode sitename type orderflag";

	private final int type;
	private final String[] fields;

	private RequestToken(int type, String fields) {
		this.type = type;
		// Splitting on single spaces gives one field per word; TOKEN keeps its place in the list
		// even though it goes in the header.
		this.fields = fields.split(" ");
	}

	/**
	 * Puts each parameter as text under its field name (null as ""); parameters left out at the
	 * end are not put.
	 */
	public Intent makeRequestParam(Object... params) {
		Intent i = new Intent();
		// The request goes with both its constant name and its ordinal, so a receiver can find the
		// constant either way.
		i.putExtra("requestName", name());
		i.putExtra("requestCode", ordinal());
		// Parameters are matched to fields by position: VERIFICATION_CODE.makeRequestParam(phone,
		// "R") puts PHONE and TYPE. Passing more parameters than there are fields throws
		// ArrayIndexOutOfBoundsException.
		for (int k = 0; k < params.length; k++) {
			i.putExtra(fields[k], params[k] == null ? "" : params[k].toString());
		}
		return i;
	}

	/**
	 * POSTs the request XML to the system property "kdt.server" (default the service's address).
	 */
	public HttpResponse getData(Intent requestParam) throws IOException {
		// A TOKEN extra that was never put reads as null and is written as an empty element.
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><KDT><REQUESTTYPE>").append(type)
				.append("</REQUESTTYPE><TOKEN>").append(escape(requestParam.getStringExtra("TOKEN"))).append("</TOKEN><BUSSINESS>");
		for (String f : fields) {
			// Every field except TOKEN becomes its own element, in declaration order, even when
			// its extra is missing. For VERIFICATION_CODE the body is
			// <PHONE>…</PHONE><TYPE>R</TYPE>.
			if (!"TOKEN".equals(f)) {
				b.append('<').append(f).append('>').append(escape(requestParam.getStringExtra(f))).append("</").append(f).append('>');
			}
		}
		b.append("</BUSSINESS></KDT>");
		// The call blocks until the reply comes back, so it must not run on the UI thread.
		return new SyncHttpClient().post(System.getProperty("kdt.server", "http://www.tracking.example/userxml.action"), b.toString());
	}

	/**
	 * Stores a successful reply c: tables, user_info rows, files or result extras, all in one
	 * transaction. The reply file is put as "cache" for the parsers of RequestManager.
	 */
	public void saveData(SQLiteDatabase db, File c, Intent extra) throws Exception {
		// Set first, so the reply file is available to the caller whichever case runs. SEND_AREA
		// later replaces it.
		extra.putExtra("cache", c);
		Element root = XMLParserUtil.domParseXML(new FileInputStream(c));
		// An exception in any case skips setTransactionSuccessful, so endTransaction rolls back
		// every write made so far.
		db.beginTransaction();
		try {
			switch (this) {
			case LOGIN:
				// Nine keys, each read from its upper-cased tag except cityareacode. A tag missing
				// from the reply stores a null value.
				for (String k : "token userId nickname name sex provincecode citycode cityareacode address".split(" ")) {
					putUserInfo(db, k, text(root, tag(k)));
				}
				// A reply without PHONE leaves the stored phone as it was.
				if (!TextUtils.isEmpty(text(root, "PHONE"))) {
					putUserInfo(db, "phone", text(root, "PHONE"));
				}
				break;
			case BIND_PHONE:
				// The phone comes from the request's own PHONE extra, not from the reply.
				putUserInfo(db, "phone", extra.getStringExtra("PHONE"));
				break;
			case UPDATE_PERSONAL_INFO:
				for (String k : "nickname sex name provincecode citycode cityareacode address".split(" ")) {
					// The profile is stored from the values that were sent, so the local copy
					// matches the request without being re-read from the reply.
					putUserInfo(db, k, extra.getStringExtra(tag(k)));
				}
				break;
			case CHECK_UPDATE:
				// Reply values are returned as extras on the caller's Intent instead of being
				// stored; a missing tag gives a null extra.
				putExtras(extra, root, "version", "desc", "date", "url");
				break;
			case TAKE_ORDER_MONEY:
				putExtras(extra, root, "distance", "price");
				break;
			case PROMO_CODE:
				putExtras(extra, root, "status");
				break;
			case MAP_ORDER:
				putExtras(extra, root, "nums", "promotions", "beforeNums");
				ContentValues order = new ContentValues();
				order.put("order_code", text(root, "ORDERCODE"));
				order.put("order_time", System.currentTimeMillis());
				// The reply's order code is recorded with the current time in milliseconds.
				db.insert("t_order", null, order);
				break;
			case COMPANY_LIST:
				putItems(db, root, "company", "code name img tel companycode orderindex", true);
				break;
			case SITE_COMPANY:
				putItems(db, root, "sitecompany", "code name img tel orderindex", true);
				break;
			case FAV_ADDRESS:
				putItems(db, root, "address", "code name tel address provincecode citycode cityareacode type", true);
				break;
			case MSG_LIST:
				// Page 1 starts a new fill: the cached list (perhaps another user's) goes.
				putItems(db, root, "message", "id time content", "1".equals(extra.getStringExtra("PAGE")));
				break;
			case FIND_BY_GPS:
				putItems(db, root, "courier", COURIER, true);
				break;
			case SEARCH_BY_KEYWORD:
			case SEARCH_SITE:
				putItems(db, root, "sea_courier", COURIER, true);
				break;
			case SEARCH_COURIER_BY_ID:
			case FAV_COURIER:
				putItems(db, root, "fav_courier", COURIER, true);
				break;
			case SEND_AREA:
				// Named "A"+courier or "S"+site beside the cache folder, the name SendAreaDialog expects.
				String cid = extra.getStringExtra("COURIERCODE");
				// The file lies in the parent of the cache folder. With COURIERCODE "" and
				// SITECODE "12" it is named "S12"; with COURIERCODE "7" it is named "A7".
				File area = new File(c.getParentFile().getParent(), TextUtils.isEmpty(cid) ? "S" + extra.getStringExtra("SITECODE") : "A" + cid);
				FileUtils.writeFile(area.getPath(), new ByteArrayInputStream(text(root, "SENDAREA").getBytes("UTF-8")));
				extra.putExtra("cache", area);
				break;
			case ORDER_DETAIL:
				// Kept where DataManager.getOrderDetail looks: "order" + phone + order id.
				Cursor cur = db.query("user_info", new String[] { "value" }, "key=?", new String[] { "phone" }, null, null, null);
				// With no stored phone the name uses an empty phone, so order "A9" is saved as
				// "orderA9".
				String phone = cur.moveToFirst() ? cur.getString(0) : "";
				cur.close();
				FileUtils.writeFile(new File(c.getParentFile(), "order" + phone + extra.getStringExtra("ORDERCODE")).getPath(), new FileInputStream(c));
				break;
			case TAKE_ONE_KEY_ORDER:
				// The order joins the local one-key history shown by the order list.
				ContentValues h = new ContentValues();
				// These columns come from the request extras under their upper-cased field names,
				// all of which TAKE_ONE_KEY_ORDER declares.
				for (String k : "companyname contact city address lon lat".split(" ")) {
					h.put(k, extra.getStringExtra(tag(k)));
				}
				h.put("code", text(root, "ORDERCODE"));
				h.put("telephone", extra.getStringExtra("COURIERTEL"));
				h.put("cname", extra.getStringExtra("COURIERNAME"));
				h.put("date", DateUtils.getIntactTime(new Date()));
				// A new local entry starts with status 1, not cancelled, no bar code, and local
				// set to "1".
				h.put("status", 1);
				h.put("cancel", 0);
				h.put("barcode", "");
				h.put("local", "1");
				h.put("companycode", "");
				db.insert("local_history", null, h);
				break;
			}
			// Requests with no case here store nothing, but the transaction still commits and
			// "cache" is still set.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The element name for a column or key: upper case, but cityareacode comes from AREACODE. */
	private static String tag(String key) {
		// Locale.US keeps upper-casing independent of the device language, so "userId" always
		// becomes "USERID".
		return "cityareacode".equals(key) ? "AREACODE" : key.toUpperCase(Locale.US);
	}

	/** Text of the first element named name below e, or null. */
	private static String text(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		// getElementsByTagName searches all descendants, so the first match in document order
		// wins. getTextContent joins the text of any child nodes.
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private static String escape(String value) {
		// htmlEncode escapes characters such as < and &, so typed text cannot break the XML; null
		// becomes an empty element.
		return TextUtils.htmlEncode(value == null ? "" : value);
	}

	private static void putUserInfo(SQLiteDatabase db, String key, String value) {
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("value", value);
		// replace overwrites the row with the same key, so each key holds one value.
		db.replace("user_info", null, v);
	}

	private static void putExtras(Intent extra, Element root, String... keys) {
		for (String k : keys) {
			extra.putExtra(k, text(root, tag(k)));
		}
	}

	/**
	 * One row per ITEM of the reply, column = its lower-cased child element; with clear the
	 * table's old rows go first.
	 */
	private static void putItems(SQLiteDatabase db, Element root, String table, String columns, boolean clear) {
		if (clear) {
			// Without clear, new rows are added to what is already there, as for MSG_LIST pages
			// after the first.
			db.delete(table, null, null);
		}
		NodeList items = root.getElementsByTagName("ITEM");
		for (int i = 0; i < items.getLength(); i++) {
			ContentValues v = new ContentValues();
			for (String col : columns.split(" ")) {
				// Each lookup is limited to this ITEM, so the values of different items are never
				// mixed.
				v.put(col, text((Element) items.item(i), tag(col)));
			}
			db.replace(table, null, v);
		}
	}
}
