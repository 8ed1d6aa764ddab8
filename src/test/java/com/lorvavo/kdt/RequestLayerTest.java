package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestToken;

import java.util.List;

import org.junit.Test;

/** The request layer as the app joins it: DataManager, RequestManager, RequestToken, the server and the database. */
public class RequestLayerTest extends AppTestBase {

	@Test
	public void loginStoresTokenAndUser() throws Exception {
		Answer a = new Answer();
		DataManager.getInstance().login("13800138000", "123456", "imei", a, "", "");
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
		Intent i = (Intent) a.data;
		assertEquals("1.1.0", i.getStringExtra("version"));
		assertTrue(i.getStringExtra("desc").length() > 0);
		assertTrue(i.getStringExtra("date").length() > 0);
		assertTrue(i.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void serverDownGivesNotConnected() throws Exception {
		String url = System.getProperty("kdt.server");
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

	@Test
	public void regionLookupsReturnTheSeededRows() {
		List<City> provinces = DataManager.getInstance().getProvince();
		assertTrue(provinces.toString().contains("北京市"));
		List<City> cities = DataManager.getInstance().getCityByPid(110000);
		assertEquals(1, cities.size());
		assertEquals(110100, cities.get(0).id);
		List<City> areas = DataManager.getInstance().getAreaByCid(110100);
		assertEquals(5, areas.size());
		assertTrue(areas.toString().contains("朝阳区"));
		assertNull(DataManager.getInstance().getProvince("999999"));
	}
}
