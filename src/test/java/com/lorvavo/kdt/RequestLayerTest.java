/*
 * Drives DataManager against the server that AppTestBase configures, through the same request
 * calls the screens use. Each request is handed an Answer callback. The test blocks on await, then
 * reads resultCode and data: -1 (Activity.RESULT_OK) with a payload on success, 0 with a message
 * string on failure. Tests that repoint the "kdt.server" or "kdt.location" system properties set
 * them back in finally or clear them, so later tests in the same JVM reach the normal server
 * again.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The request and data layers as the app joins them: DataManager, RequestManager, RequestToken, the server, the database and the location fix. */
public class RequestLayerTest extends AppTestBase {

	@Test
	public void loginStoresTokenAndUser() throws Exception {
		Answer a = new Answer();
		// The last two arguments are empty strings. A successful login leaves token, phone, user
		// id and nick name in the DataManager singleton that the assertions below read back.
		DataManager.getInstance().login("13800138000", "123456", "imei", a, "", "");
		// The request answers on another thread, so results are read only after await returns.
		a.await();
		assertEquals(-1, a.resultCode);
		DataManager dm = DataManager.getInstance();
		assertTrue(dm.getToken().length() > 0);
		assertEquals("13800138000", dm.getPhone());
		assertTrue(dm.getUserId().length() > 0);
		assertTrue(dm.getNickName().length() > 0);
	}

	@Test
	public void wrongPasswordGivesServerMessageAndNoToken() throws Exception {
		Answer a = new Answer();
		// The same account with a bad password: the server's message comes back as data and the
		// singleton's token stays the empty string.
		DataManager.getInstance().login("13800138000", "wrong", "imei", a, "", "");
		a.await();
		assertEquals(0, a.resultCode);
		assertEquals("账号或密码错误", a.data);
		assertEquals("", DataManager.getInstance().getToken());
	}

	@Test
	public void updateCheckHandsBackTheServersVersion() throws Exception {
		Answer a = new Answer();
		DataManager.getInstance().checkUpdate(a, "1.0.0");
		a.await();
		// On success checkUpdate hands back an Intent carrying the version, desc, date and url
		// extras, not a string.
		Intent i = (Intent) a.data;
		assertEquals("1.1.0", i.getStringExtra("version"));
		assertTrue(i.getStringExtra("desc").length() > 0);
		assertTrue(i.getStringExtra("date").length() > 0);
		assertTrue(i.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void serverDownGivesNotConnected() throws Exception {
		// Saved so the finally block can put back whatever server the base class chose.
		String url = System.getProperty("kdt.server");
		// Nothing listens on port 1, so the connection fails before any reply and the
		// not-connected message is expected.
		System.setProperty("kdt.server", "http://127.0.0.1:1/userxml.action");
		try {
			Answer a = new Answer();
			DataManager.getInstance().checkUpdate(a, "1.0.0");
			a.await();
			assertEquals(0, a.resultCode);
			assertEquals("未连接到网络", a.data);
		} finally {
			System.setProperty("kdt.server", url);
		}
	}

	/** A reply without a charset is UTF-8, a GBK one is read as GBK, and one that fails to parse still answers. */
	@Test
	public void repliesInOtherCharsetsOrShapes() throws Exception {
		// The %s is filled with the same charset the body is encoded in, so the XML declaration
		// always agrees with the bytes.
		String update = "<?xml version=\"1.0\" encoding=\"%s\"?><KDT><STATE>99</STATE><PHRASE></PHRASE><VERSION>1.1.0</VERSION>"
				+ "<DESC>修复已知问题</DESC><DATE>2024-06-01</DATE><URL>http://www.app.example/down.html</URL></KDT>";
		try {
			// First case: Content-Type names no charset and the body is UTF-8. Second case: the
			// header says GBK and the body really is GBK. Either way the Chinese DESC must decode
			// intact.
			for (String[] c : new String[][] { { "text/xml", "UTF-8" }, { "text/xml; charset=GBK", "GBK" } }) {
				HttpServer s = replying(c[0], String.format(update, c[1]).getBytes(c[1]));
				Answer a = new Answer();
				DataManager.getInstance().checkUpdate(a, "1.0.0");
				a.await();
				// Stopped before the next iteration, which starts a new server on a new free port.
				s.stop(0);
				// The content type is the assertion message, so a failure shows which case broke.
				assertEquals(c[0], -1, a.resultCode);
				assertEquals(c[0], "修复已知问题", ((Intent) a.data).getStringExtra("desc"));
			}
			// An order-list reply with an empty COUNT. The callback must still fire, with code 0
			// and the unknown-error message, instead of never answering.
			HttpServer s = replying("text/xml; charset=UTF-8", "<KDT><STATE>99</STATE><COUNT></COUNT><SEARCHTIME>1</SEARCHTIME></KDT>".getBytes("UTF-8"));
			Answer a = new Answer();
			DataManager.getInstance().requestForResult(RequestToken.ORDER_LIST, a, RequestToken.ORDER_LIST.makeRequestParam(1, 10, "", 1, ""));
			a.await();
			s.stop(0);
			assertEquals(0, a.resultCode);
			assertEquals("未知异常", a.data);
		} finally {
			// replying overwrote the property, so it is restored to the base server's URL.
			System.setProperty("kdt.server", server.serverUrl());
		}
	}

	/** Points the app at a server that answers every request with body as contentType. */
	private static HttpServer replying(String contentType, byte[] body) throws Exception {
		// Port 0 lets the OS choose a free port, read back below for the URL.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			// The request body is drained before the reply is sent.
			ex.getRequestBody().readAllBytes();
			ex.getResponseHeaders().set("Content-Type", contentType);
			// A fixed length equal to the byte array, so the client reads exactly the encoded
			// body.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		s.start();
		// Side effect: every later DataManager request goes here until the caller resets
		// "kdt.server".
		System.setProperty("kdt.server", "http://127.0.0.1:" + s.getAddress().getPort() + "/userxml.action");
		return s;
	}

	@Test
	public void companyByNameGivesThatCompanyOnly() throws Exception {
		Answer a = new Answer();
		// getCompanyByName only searches what this list request stored, so it is called after the
		// answer arrives.
		DataManager.getInstance().requestForResult(RequestToken.COMPANY_LIST, a, RequestToken.COMPANY_LIST.makeRequestParam(""));
		a.await();
		List<HashMap<String, String>> found = DataManager.getInstance().getCompanyByName("圆通");
		assertEquals(1, found.size());
		assertEquals("yto", found.get(0).get("id"));
	}

	@Test
	public void failedFixKeepsTheLastGoodOne() throws Exception {
		XDLocationUtils location = XDLocationUtils.getInstance(RuntimeEnvironment.getApplication());
		// "kdt.location" gives a fix as "lon,lat".
		System.setProperty("kdt.location", "116.46,39.909");
		location.start();
		// The fix arrives asynchronously and lands in the static lon and lat fields.
		waitFor(() -> XDLocationUtils.lon == 116.46);
		// With the property cleared, the next start gets no fix.
		System.clearProperty("kdt.location");
		location.start();
		// Runs whatever the failed attempt posted to the main looper before the fields are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// A delta of 0 demands the exact earlier values, not merely nearby ones.
		assertEquals(116.46, XDLocationUtils.lon, 0);
		assertEquals(39.909, XDLocationUtils.lat, 0);
	}

	@Test
	public void regionLookupsReturnTheSeededRows() {
		List<City> provinces = DataManager.getInstance().getProvince();
		assertTrue(provinces.toString().contains("北京市"));
		// Region ids are numeric here: province 110000 has one city, 110100, whose areas are
		// looked up next.
		List<City> cities = DataManager.getInstance().getCityByPid(110000);
		assertEquals(1, cities.size());
		assertEquals(110100, cities.get(0).id);
		List<City> areas = DataManager.getInstance().getAreaByCid(110100);
		assertEquals(5, areas.size());
		assertTrue(areas.toString().contains("朝阳区"));
		// The string overload returns null for an id with no row.
		assertNull(DataManager.getInstance().getProvince("999999"));
	}
}
