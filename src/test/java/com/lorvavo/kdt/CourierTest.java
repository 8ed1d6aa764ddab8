/*
 * Drives the courier screens of the app end to end in Robolectric, against the local web service
 * that AppTestBase starts, and checks both what the screens show and the records the server keeps.
 * Robolectric only records the activities the app starts. The helpers here take the next started
 * intent by class name or action, build that activity from it with Robolectric, and hand its
 * result back to the screen that asked, through receiveResult. Location and scanner input come
 * from the kdt.location and kdt.scan system properties, which AppTestBase clears before each test.
 * Every asynchronous answer is awaited with waitFor, which idles the main looper until a condition
 * holds or 20 seconds pass.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ln.R;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The courier screen (home tile 4) and the courier screens behind it. Tests
 * that scan run with native graphics (the scanner reads real pixels) and show no avatars, whose
 * decoding needs java.io internals there.
 */
public class CourierTest extends AppTestBase {

	private static Context app() {
		// Looked up on each call, because each test runs with a new Application.
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The main screen switched to the courier screen by home tile 4, touched as a phone is, once the
	 * nearby list's first answer (which hides the waiting image) has come in.
	 */
	private static MainActivity courierScreen() throws Exception {
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
				.invoke(null)).setInTouchMode(true);
		// setup() takes the main screen through create, start and resume after touch mode was
		// switched on through the instrumentation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indexrl4).performClick();
		// Returns only once the placeholder is gone. Tests that read the nearby list still wait
		// for rows of their own, as nearbyDetail does.
		waitFor(() -> main.findViewById(R.id.iv_no_wating).getVisibility() == View.GONE);
		return main;
	}

	/** Segment 0 附近的, 1 给我搜, 2 常用的. */
	private static void segment(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.seg_jkd_title)).getChildAt(i).performClick();
	}

	/** The next screen the app started whose class name or action is what; others are skipped. */
	private static Intent next(String what) {
		// Each call drains the queue of started intents up to the first match, so skipped intents
		// are lost to later calls. Implicit intents such as ACTION_DIAL have no component and can
		// match only by their action.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		// Reached when the queue runs dry, so a test that expects a screen the app never started
		// fails here.
		throw new AssertionError("not started: " + what);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// The activity is built with the started intent itself, so extras such as "courier" reach
		// it. An intent without a component throws here.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type) throws Exception {
		// Matches by class name, so intents for other screens started before it are dropped.
		return open(next(type.getName()));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of a list (header rows not counted), as the adapter draws it. */
	private static View row(ListView l, int i) {
		// Adapter positions include header rows, so i is shifted by the header count. Passing null
		// as the view to reuse makes the adapter bind a row of its own instead of returning one
		// the list has laid out.
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private static List<String> names(ListView l, int nameId) {
		List<String> names = new ArrayList<>();
		// With no adapter, rows(l) is -1, so the loop is skipped and the result is empty.
		for (int i = 0; i < rows(l); i++) {
			names.add(text(row(l, i), nameId));
		}
		return names;
	}

	/** The row of the list showing name. */
	private static View row(ListView l, int nameId, String name) {
		// indexOf takes the first row showing name. The index is counted without headers, which is
		// what row(ListView, int) expects.
		return row(l, names(l, nameId).indexOf(name));
	}

	/** The types of the courier logs the server keeps for a courier. */
	private static List<String> logs(String courier) {
		List<String> types = new ArrayList<>();
		// The types come back in the order the server kept the records.
		for (Map<String, String> g : server.records("G")) {
			if (courier.equals(g.get("COURIERCODE"))) {
				types.add(g.get("TYPE"));
			}
		}
		return types;
	}

	/** The last record of a kind, e.g. the last order or pickup request the server received. */
	private static Map<String, String> last(String kind) {
		List<Map<String, String>> l = server.records(kind);
		// Throws IndexOutOfBoundsException when the server holds no record of that kind.
		return l.get(l.size() - 1);
	}

	private static void loginAs(String phone, String password) throws InterruptedException {
		Answer a = new Answer();
		// Answer starts at resultCode 1, so await returns on any other code. -1 is the success the
		// assertion expects.
		DataManager.getInstance().login(phone, password, "imei", a, "", "");
		assertEquals(-1, a.await().resultCode);
	}

	/** Signs in by QQ with a token the server has not seen: a new user, without favourites or addresses. */
	private static void newUser(String qqToken) throws InterruptedException {
		Answer a = new Answer();
		// An empty phone and password, together with a token and "Q", make this the QQ sign-in.
		// The answer is checked the same way.
		DataManager.getInstance().login("", "", "imei", a, qqToken, "Q");
		assertEquals(-1, a.await().resultCode);
	}

	private static int rows(ListView l) {
		// Returns -1 before an adapter is set, so waiting for rows(l) > 0 also waits for the
		// adapter. For example, an adapter of 3 items under one header row gives 2.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	private static void waitToast(String text) throws InterruptedException {
		// Only the latest toast is compared. A matching toast that a later one has already
		// replaced does not end the wait.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A view of the popup (a picker or the share targets) that opened last. */
	private static View popup(int id) {
		// Only the most recently opened popup is reachable, so a picker must be used before
		// another popup opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** The hint in a pull-to-refresh list's header: 下拉刷新 again once a refresh has finished. */
	private static String tip(ListView l) {
		// Adapter position 0 is the pull header, which holds the tip text.
		return text(l.getAdapter().getView(0, null, l), R.id.head_tipsTextView);
	}

	/** Pulls a list down far enough to refresh it. */
	private static void pull(ListView l) {
		// All three events share the down time t and are 50 ms apart. The list sees a drag of 1500
		// px down from y 0, then the release.
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** The detail screen of the nearby courier or site named name, seen from (116.46, 39.909). */
	private static CourierDetailActivity nearbyDetail(MainActivity main, String name) throws Exception {
		// The nearby rows are awaited first, because the adapter may not be set yet when the
		// screen is returned.
		ListView list = main.findViewById(R.id.listview_search_nearby);
		waitFor(() -> rows(list) > 0);
		// performItemClick takes an adapter position, so the header count is added to the row
		// index. No view is passed.
		list.performItemClick(null, list.getHeaderViewsCount() + names(list, R.id.name).indexOf(name), 0);
		return open(CourierDetailActivity.class);
	}

	/** Shows the scanner the caller started a QR code of text and hands its answer back. */
	private static void scan(Activity caller, String text) throws Exception {
		// The scanner's intent is taken first. open builds the scanner only after scanPicture has
		// pointed kdt.scan at the new PNG.
		Intent started = next(CaptureActivity.class.getName());
		scanPicture(BarcodeFormat.QR_CODE, text);
		Activity capture = open(started);
		// The scanner's result code and data go back to the caller under the intent it started, as
		// the system would deliver them on return.
		shadowOf(caller).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void nearbyCouriersShowTheirDistanceAndRefreshByPullAndShake() throws Exception {
		// The accelerometer is added before the screen is built. The listeners checked at the end
		// of the test are registered against this sensor.
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// From (116.46, 39.909), 张伟 is first at distance 0, followed by the site.
		System.setProperty("kdt.location", "116.4600,39.9090");
		MainActivity main = courierScreen();
		ListView list = main.findViewById(R.id.listview_search_nearby);
		waitFor(() -> rows(list) > 0);
		assertEquals("张伟", text(row(list, 0), R.id.name));
		assertEquals("(顺丰)", text(row(list, 0), R.id.company));
		assertEquals("朝阳区  0", text(row(list, 0), R.id.tv_scope));
		assertEquals("顺丰朝阳建外营业点", text(row(list, 1), R.id.name));

		// Setting a new location before the pull makes the refresh ask from there, where 陈静 comes
		// first.
		System.setProperty("kdt.location", "116.3200,39.9850");
		pull(list);
		waitFor(() -> "陈静".equals(text(row(list, 0), R.id.name)));

		// Far from every courier: the no-result picture.
		System.setProperty("kdt.location", "121.4700,31.2300");
		pull(list);
		waitToast("加载失败!");
		// The header tip returns to 下拉刷新 even though the load failed.
		assertEquals("下拉刷新", tip(list));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_result).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		System.setProperty("kdt.location", "116.4170,39.9280");
		// A reading of 18 on x, with gravity on z, counts as a shake. It reloads the list from the
		// location just set and vibrates for 500 ms.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {18, 0, 9.8f}).build());
		waitFor(() -> list.getVisibility() == View.VISIBLE && "王磊".equals(text(row(list, 0), R.id.name)));
		assertEquals(View.GONE, main.findViewById(R.id.iv_no_result).getVisibility());
		assertEquals(500, shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Leaving by the left button unregisters the shake listener.
		main.findViewById(R.id.btn_courier_left).performClick();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void couriersAreFoundByCityAndKeyword() throws Exception {
		MainActivity main = courierScreen();
		segment(main, 1);
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("请选择省市", ShadowToast.getTextOfLatestToast());
		// The province and city picker's OK, with nothing scrolled, keeps its first entry, 北京市
		// 北京市.
		main.findViewById(R.id.province_city_btn).performClick();
		popup(R.id.ok_btn).performClick();
		assertEquals("北京市 北京市", text(main.getWindow().getDecorView(), R.id.province_city_btn));
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.search_text)).setText("国贸");
		main.findViewById(R.id.search_btn).performClick();
		// The search opens a result screen that asks the server itself.
		SearchResultActivity result = open(SearchResultActivity.class);
		ListView list = result.findViewById(R.id.list);
		// The site comes before the courier in the answer for 国贸.
		waitFor(() -> rows(list) == 2);
		assertEquals("顺丰朝阳建外营业点", text(row(list, 0), R.id.name));
		assertEquals("张伟", text(row(list, 1), R.id.name));
		assertEquals("朝阳区建国路、国贸桥、永安里", text(row(list, 1), R.id.tv_scope));

		((TextView) main.findViewById(R.id.search_text)).setText("火星");
		main.findViewById(R.id.search_btn).performClick();
		// Toasts are counted before opening, so the wait below counts only what this screen shows.
		int shown = ShadowToast.shownToastCount();
		open(SearchResultActivity.class);
		// Asked on creation and again on resume: two answers.
		waitFor(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals("无搜索结果, 请重新输入关键字搜索，或通过找网点的方式查找自己附近的快递员和网点", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCourierFoundByIdOrQrCodeJoinsTheFavourites() throws Exception {
		// A second seeded account, so the favourites added here belong to it.
		loginAs("13700137000", "abc123");
		MainActivity main = courierScreen();
		segment(main, 1);
		TextView id = main.findViewById(R.id.et_kuaidi_id);
		ListView fav = main.findViewById(R.id.fav_list);
		// An empty ID gives the same prompt that the scan of "hello" gives below.
		main.findViewById(R.id.btn_search_ok).performClick();
		assertEquals("输入快递员ID或者扫二维码", ShadowToast.getTextOfLatestToast());
		id.setText("99999");
		main.findViewById(R.id.btn_search_ok).performClick();
		// 99999 matches no courier on the server.
		waitToast("查无此人!");
		id.setText("10004");
		main.findViewById(R.id.btn_search_ok).performClick();
		waitFor(() -> names(fav, R.id.name_fav).contains("王磊"));
		// Adding by ID also puts the courier into the favourites list on the same screen.
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

		// A code without a courier in it, then a courier's code.
		main.findViewById(R.id.btn_search_erweima).performClick();
		scan(main, "hello");
		assertEquals("输入快递员ID或者扫二维码", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_search_erweima).performClick();
		// The courierCode from the scanned URL lands in the ID field and is then looked up as if
		// it had been typed.
		scan(main, "http://www.app.example/courier?courierCode=10006");
		assertEquals("10006", id.getText().toString());
		waitFor(() -> names(fav, R.id.name_fav).contains("孙强"));
	}

	@Test
	public void favouritesNeedALoginAndOfferCallTextAndDetail() throws Exception {
		MainActivity main = courierScreen();
		// Segment 2 without a login starts LoginActivity. Its intent is kept so the login result
		// can be handed back under it.
		segment(main, 2);
		Intent li = next(LoginActivity.class.getName());
		LoginActivity login = open(li);
		((TextView) login.findViewById(R.id.login_account)).setText("13900139000");
		((TextView) login.findViewById(R.id.login_pwd)).setText("654321");
		login.findViewById(R.id.login_btn).performClick();
		// The login screen finishes itself once the server accepts the account. Only then is its
		// result ready to hand back.
		waitFor(login::isFinishing);
		shadowOf(main).receiveResult(li, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		ListView fav = main.findViewById(R.id.fav_list);
		waitFor(() -> rows(fav) == 2);
		assertTrue(names(fav, R.id.name_fav).containsAll(Arrays.asList("陈静", "赵敏")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_ccourier_add).getVisibility());

		// The log records are counted before the clicks, so only the three records these clicks
		// cause are compared.
		int before = logs("10003").size();
		View chen = row(fav, R.id.name_fav, "陈静");
		chen.findViewById(R.id.ac_phone).performClick();
		// Dial and SMS both carry 陈静's number. The SMS also carries a fixed prompt in its body.
		assertEquals("tel:13511110003", next(Intent.ACTION_DIAL).getDataString());
		chen.findViewById(R.id.ac_sms).performClick();
		Intent sms = next(Intent.ACTION_SENDTO);
		assertEquals("smsto:13511110003", sms.getDataString());
		assertEquals("请输入您的姓名、地址以及手机号", sms.getStringExtra("sms_body"));
		chen.findViewById(R.id.rl_fav_top).performClick();
		CourierDetailActivity detail = open(CourierDetailActivity.class);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.notifyOrder).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.order).getVisibility());
		// Opening the details is logged as D (detail), not O (order).
		waitFor(() -> logs("10003").size() == before + 3);
		List<String> logged = logs("10003").subList(before, before + 3);
		// Sorted because the three requests can reach the server in any order.
		logged.sort(null);
		assertEquals(Arrays.asList("D", "M", "T"), logged);

		// A pull-to-refresh installs a new adapter, so the wait needs a different adapter object
		// that again holds 2 rows.
		Object shown = fav.getAdapter();
		pull(fav);
		waitFor(() -> fav.getAdapter() != shown && rows(fav) == 2);
	}

	@Test
	public void aCourierIsAddedByHandOrByQrCode() throws Exception {
		// The seeded user already has favourites, so rows > 0 marks the list as loaded.
		login();
		MainActivity main = courierScreen();
		segment(main, 2);
		ListView fav = main.findViewById(R.id.fav_list);
		waitFor(() -> rows(fav) > 0);
		main.findViewById(R.id.btn_ccourier_add).performClick();
		Intent ai = next(CourierAddActivity.class.getName());
		CourierAddActivity add = open(ai);
		TextView name = add.findViewById(R.id.courier_add_name);
		TextView tel = add.findViewById(R.id.courier_add_tel);
		TextView company = add.findViewById(R.id.courier_add_company);
		View submit = add.findViewById(R.id.courier_add_submit);
		// Each submit stops at the first field that fails: name missing, phone missing, phone
		// malformed (12345 fails), then no company. Each failure is shown as that field's error.
		submit.performClick();
		assertEquals("请输入快递员姓名！", name.getError());
		name.setText("马超");
		submit.performClick();
		assertEquals("请输入快递员电话！", tel.getError());
		tel.setText("12345");
		submit.performClick();
		assertEquals("请输入正确的手机号！", tel.getError());
		tel.setText("13512345678");
		submit.performClick();
		assertEquals("请选择快递公司！", company.getError());
		company.performClick();
		// The company picker's OK, with nothing scrolled, keeps its first entry, 顺丰.
		popup(R.id.ok_btn).performClick();
		assertEquals("顺丰", company.getText().toString());
		submit.performClick();
		// The add screen finishes once the courier is saved. Its result, handed to the main
		// screen, makes the favourites reload with 马超.
		waitFor(add::isFinishing);
		shadowOf(main).receiveResult(ai, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> names(fav, R.id.name_fav).contains("马超"));
		assertEquals("(顺丰)", text(row(fav, R.id.name_fav, "马超"), R.id.company_fav));

		main.findViewById(R.id.btn_ccourier_add).performClick();
		ai = next(CourierAddActivity.class.getName());
		CourierAddActivity byQr = open(ai);
		byQr.findViewById(R.id.courier_add_ewm).performClick();
		// A code without courier data is refused by a toast, and the add screen stays open for
		// another scan.
		scan(byQr, "hello");
		assertEquals("无法获取有效信息！", ShadowToast.getTextOfLatestToast());
		byQr.findViewById(R.id.courier_add_ewm).performClick();
		scan(byQr, "http://www.app.example/courier?courierCode=10007");
		waitToast("添加成功！");
		// Leaving by back after an add by code still gives a result. Handed to the main screen, it
		// brings 周杰 into the favourites.
		byQr.onBackPressed();
		shadowOf(main).receiveResult(ai, shadowOf(byQr).getResultCode(), shadowOf(byQr).getResultIntent());
		waitFor(() -> names(fav, R.id.name_fav).contains("周杰"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void courierDetailShowsAreaPictureRatingsAndPagedComments() throws Exception {
		System.setProperty("kdt.location", "116.4600,39.9090");
		// 刘洋 is a nearby courier shown 1083 away from this location.
		CourierDetailActivity detail = nearbyDetail(courierScreen(), "刘洋");
		View v = detail.getWindow().getDecorView();
		assertEquals("刘洋", text(v, R.id.name));
		assertEquals("(顺丰)", text(v, R.id.company));
		assertEquals("1083", text(v, R.id.distance));
		TextView count = detail.findViewById(R.id.comment_count);
		// The comment count arrives by its own request, so it is waited for before the ratings are
		// read.
		waitFor(() -> "评论(11)".equals(count.getText().toString()));
		assertEquals(3, ((android.widget.RatingBar) detail.findViewById(R.id.time_level)).getRating(), 0);
		assertEquals(4, ((android.widget.RatingBar) detail.findViewById(R.id.atti_level)).getRating(), 0);
		// The send area is fetched once and then found in the cache.
		assertEquals("朝阳区大望路、SOHO现代城", text(v, R.id.send_area));
		waitFor(() -> "朝阳区大望路、SOHO现代城".equals(DataManager.getInstance().getCourierSendArea("10002")));
		// The picture is saved in DataManager's cache under this name. Its length must equal that
		// of the server's stub picture.
		File picture = new File(DataManager.getInstance().getCache(), "img_pic_1351111000210002");
		waitFor(picture::exists);
		assertEquals(new File("stubs/server/img/10002.png").length(), picture.length());
		// The 32 px picture, drawn as 240 dpi on a 160 dpi screen, replaces the 48 px placeholder.
		android.widget.ImageView face = detail.findViewById(R.id.picture);
		// 32 × 160 / 240 is 21.33, so the drawable reports 21 px.
		waitFor(() -> face.getDrawable().getIntrinsicWidth() == 21);

		count.performClick();
		ListView comments = detail.findViewById(R.id.courier_comment);
		assertEquals(View.VISIBLE, comments.getVisibility());
		// The list opens with the first page of 10 comments, newest first, so 第11次寄件 is at row 0.
		assertEquals(10, comments.getCount());
		assertEquals("第11次寄件", text(row(comments, 0), R.id.content));
		// Waits until all 10 rows are laid out, so that the drag below acts on a measured list.
		waitFor(() -> comments.getChildCount() == 10);
		long t = SystemClock.uptimeMillis();
		// A 100 px upward drag, released a second after the down, takes the list past its last
		// row. The screen then loads the next page, which holds the one remaining comment.
		comments.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		comments.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
		comments.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 200, 0));
		waitFor(() -> comments.getCount() == 11);
		assertEquals("第1次寄件", text(row(comments, 10), R.id.content));
	}

	@Test
	public void aCourierIsCalledOrTextedFromTheDetails() throws Exception {
		System.setProperty("kdt.location", "116.4600,39.9090");
		MainActivity main = courierScreen();
		CourierDetailActivity detail = nearbyDetail(main, "张伟");
		// From a courier's details, call and message open the dialer and SMS with 张伟's number.
		detail.findViewById(R.id.call).performClick();
		assertEquals("tel:13511110001", next(Intent.ACTION_DIAL).getDataString());
		detail.findViewById(R.id.message).performClick();
		Intent sms = next(Intent.ACTION_SENDTO);
		assertEquals("smsto:13511110001", sms.getDataString());
		assertEquals("请输入您的姓名、地址以及手机号", sms.getStringExtra("sms_body"));

		// A site can be called but not texted, followed or ordered from.
		CourierDetailActivity site = nearbyDetail(main, "顺丰朝阳建外营业点");
		// A site hides the message and order buttons without removing their space, and removes the
		// follow button.
		assertEquals(View.INVISIBLE, site.findViewById(R.id.message).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.add_fav_detail).getVisibility());
		assertEquals(View.INVISIBLE, site.findViewById(R.id.order).getVisibility());
		site.findViewById(R.id.call).performClick();
		// A site's two numbers are joined by a semicolon in one tel: URI.
		assertEquals("tel:010-65001234;13500000001", next(Intent.ACTION_DIAL).getDataString());
	}

	@Test
	public void aNearbyCourierIsCalledAndFollowedFromItsRow() throws Exception {
		// A fresh QQ user follows nobody, so the first tap on the heart follows 王磊 and the second
		// undoes it.
		newUser("QQnearby");
		System.setProperty("kdt.location", "116.4170,39.9280");
		ListView list = courierScreen().findViewById(R.id.listview_search_nearby);
		waitFor(() -> rows(list) > 0);
		View wang = row(list, R.id.name, "王磊");
		((ViewGroup) wang.findViewById(R.id.phone_container)).getChildAt(1).findViewById(R.id.v_tel).performClick();
		// The number in the row's phone container dials 王磊 directly, without opening his details.
		assertEquals("tel:13611110004", next(Intent.ACTION_DIAL).getDataString());
		String user = DataManager.getInstance().getUserId();
		for (boolean followed : new boolean[] {true, false}) {
			wang.findViewById(R.id.favourite).performClick();
			int icon = followed ? R.drawable.ac_fav_yes : R.drawable.ac_fav_no;
			// The row is drawn again from the adapter on each check, so the icon shows the latest
			// state. The server has an L record for this user and 10004 only while he is followed.
			waitFor(() -> shadowOf(((ImageView) row(list, R.id.name, "王磊").findViewById(R.id.favourite)).getDrawable()).getCreatedFromResId() == icon);
			assertEquals(followed, server.records("L").stream().anyMatch(l -> user.equals(l.get("USERID")) && "10004".equals(l.get("ID"))));
		}
	}

	@Test
	public void anOrderPlacedThroughACourierGoesToThatCourier() throws Exception {
		System.setProperty("kdt.location", "116.4600,39.9090");
		MainActivity main = courierScreen();
		CourierDetailActivity detail = nearbyDetail(main, "张伟");
		// Without a login, ordering and following open the login screen.
		detail.findViewById(R.id.order).performClick();
		// Without a login, order and follow each start LoginActivity. Both are consumed here, so
		// that after login the OrderActivity intent is the next one.
		next(LoginActivity.class.getName());
		detail.findViewById(R.id.add_fav_detail).performClick();
		next(LoginActivity.class.getName());

		login();
		detail.findViewById(R.id.order).performClick();
		Intent oi = next(OrderActivity.class.getName());
		// The send page is filled in, and the area picker's OK keeps its first entry.
		OrderActivity order = open(oi);
		order.findViewById(R.id.send).performClick();
		View form = order.findViewById(R.id.first_page);
		((TextView) form.findViewById(R.id.name)).setText("李红");
		((TextView) form.findViewById(R.id.phone)).setText("13912345678");
		form.findViewById(R.id.area_btn).performClick();
		popup(R.id.ok_btn).performClick();
		((TextView) form.findViewById(R.id.address)).setText("西单北大街120号");
		((TextView) form.findViewById(R.id.expweight)).setText("1");
		order.findViewById(R.id.commit).performClick();
		// The third page shows once the server has taken the order. The order record names 张伟's
		// code, 10001.
		waitFor(() -> order.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		assertEquals("10001", last("O").get("COURIERCODE"));
		// Backing out of the finished order makes the detail screen finish with result code 10.
		order.onBackPressed();
		shadowOf(detail).receiveResult(oi, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
		assertTrue(detail.isFinishing());
		assertEquals(10, shadowOf(detail).getResultCode());
		// Back on the main screen, which switches to its home tab.
		shadowOf(main).receiveResult(detail.getIntent(), 10, shadowOf(detail).getResultIntent());
		// A visible menu_group marks the home tab.
		assertEquals(View.VISIBLE, main.findViewById(R.id.menu_group).getVisibility());
	}

	@Test
	public void favouriteCouriersAreFollowedAndCollected() throws Exception {
		// Logs in as the user whose favourites are 陈静 and 赵敏.
		loginAs("13900139000", "654321");
		MainActivity main = courierScreen();
		segment(main, 2);
		ListView fav = main.findViewById(R.id.fav_list);
		waitFor(() -> rows(fav) == 2);
		// Each entry is a name, the button text before a tap and the text after it. 赵敏 uses
		// collect wording and 陈静 follow wording, and each is toggled twice, so both end where they
		// began.
		for (String[] c : new String[][] {{"赵敏", "取消收藏", "收藏"}, {"陈静", "取消关注", "关注"}}) {
			row(fav, R.id.name_fav, c[0]).findViewById(R.id.rl_fav_top).performClick();
			CourierDetailActivity detail = open(CourierDetailActivity.class);
			TextView button = detail.findViewById(R.id.add_fav_detail);
			assertEquals(c[1], button.getText().toString());
			button.performClick();
			// The sending toast shows at once, before the server answers.
			assertEquals("正在发送数据", ShadowToast.getTextOfLatestToast());
			waitFor(() -> c[2].equals(button.getText().toString()));
			assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
			button.performClick();
			waitFor(() -> c[1].equals(button.getText().toString()));
		}
		List<String> att = new ArrayList<>();
		for (Map<String, String> l : server.records("L")) {
			if ("2".equals(l.get("USERID"))) {
				att.add(l.get("ID") + ":" + l.get("ATT"));
			}
		}
		// After the toggles, user 2 holds one L record per courier, with the ATT values 2 and 1,
		// in this order.
		assertEquals(Arrays.asList("10005:2", "10003:1"), att);

		// A courier whose follow state came empty is followed as one not followed yet.
		Courier wang = new Courier();
		// Only cid and type are set, so the follow state is empty and the button starts at 关注.
		wang.cid = "10004";
		wang.type = "A";
		// The courier reaches the detail screen as the "courier" extra of an explicit intent.
		TextView button = open(new Intent(app(), CourierDetailActivity.class).putExtra("courier", wang)).findViewById(R.id.add_fav_detail);
		assertEquals("关注", button.getText().toString());
		button.performClick();
		waitFor(() -> "取消关注".equals(button.getText().toString()));
		button.performClick();
		waitFor(() -> "关注".equals(button.getText().toString()));
	}

	@Test
	public void aNewUsersFavouritesRefreshAndEachRowActsForItsOwnCourier() throws Exception {
		newUser("QQfav");
		MainActivity main = courierScreen();
		segment(main, 2);
		// A new QQ user has no favourites, so segment 2 shows the empty toast, and a pull then
		// shows another.
		waitToast("暂无常用联系人!");
		ListView fav = main.findViewById(R.id.fav_list);
		int shown = ShadowToast.shownToastCount();
		pull(fav);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The tip returns to 下拉刷新 after a refresh with nothing to show.
		assertEquals("下拉刷新", tip(fav));

		// 王磊 has two numbers, 吴刚 none.
		segment(main, 1);
		// Each courier is added by ID through segment 1, which places them in the favourites list.
		for (String[] c : new String[][] {{"10004", "王磊"}, {"10008", "吴刚"}}) {
			((TextView) main.findViewById(R.id.et_kuaidi_id)).setText(c[0]);
			main.findViewById(R.id.btn_search_ok).performClick();
			waitFor(() -> names(fav, R.id.name_fav).contains(c[1]));
		}
		View wang = row(fav, R.id.name_fav, "王磊");
		((ViewGroup) wang.findViewById(R.id.phone_container_fav)).getChildAt(1).findViewById(R.id.imageview).performClick();
		assertEquals("tel:13611110004", next(Intent.ACTION_DIAL).getDataString());
		// 王磊's row recycled for 吴刚: its buttons no longer reach 王磊.
		fav.getAdapter().getView(fav.getHeaderViewsCount() + names(fav, R.id.name_fav).indexOf("吴刚"), wang, fav);
		// Passing 王磊's row as the view to reuse rebinds it for 吴刚, who has no number, so neither
		// button starts a screen.
		wang.findViewById(R.id.ac_phone).performClick();
		wang.findViewById(R.id.ac_sms).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A sender from the address book without a name, for a profile without a district.
		DataManager.getInstance().setuseraddress("110000", "110100", "", "");
		// An address with an empty name, for a profile whose district values are empty. Picking it
		// still fills the sender's phone.
		Address nameless = new Address();
		nameless.name = "";
		nameless.phone = "13812345678";
		nameless.detailAddress = "长安街1号";
		nameless.province = new City(110000, "北京市");
		nameless.city = new City(110100, "北京市");
		nameless.area = new City(110101, "东城区");
		Answer added = new Answer();
		DataManager.getInstance().addSendAddress(nameless, added);
		assertEquals(-1, added.await().resultCode);
		// The pickup request screen for 王磊 opens from his row's order button.
		row(fav, R.id.name_fav, "王磊").findViewById(R.id.ac_order).performClick();
		OrderNotifyActivity notify = open(OrderNotifyActivity.class);
		notify.findViewById(R.id.on_send_sel).performClick();
		Intent pick = next(AddressActivity.class.getName());
		AddressActivity book = open(pick);
		ListView senders = book.findViewById(R.id.list);
		waitFor(() -> rows(senders) == 1);
		// Tapping the first row under the headers picks the only sender. The address book's result
		// is then handed back to the request screen.
		senders.performItemClick(null, senders.getHeaderViewsCount(), 0);
		shadowOf(notify).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("13812345678", text(notify.getWindow().getDecorView(), R.id.on_send_phone));
	}

	@Test
	public void aFavouriteCourierIsAskedToComeForAPickup() throws Exception {
		login();
		MainActivity main = courierScreen();
		segment(main, 2);
		ListView fav = main.findViewById(R.id.fav_list);
		waitFor(() -> rows(fav) > 0);
		row(fav, R.id.name_fav, "张伟").findViewById(R.id.ac_order).performClick();
		OrderNotifyActivity notify = open(OrderNotifyActivity.class);
		View v = notify.getWindow().getDecorView();
		TextView name = notify.findViewById(R.id.on_send_name);
		TextView phone = notify.findViewById(R.id.on_send_phone);
		TextView count = notify.findViewById(R.id.on_send_num);
		// The form starts filled with the logged-in user's name, phone, area and address.
		assertEquals("李明", name.getText().toString());
		assertEquals("13800138000", phone.getText().toString());
		assertEquals("北京市/北京市/朝阳区", text(v, R.id.on_send_area));
		assertEquals("建国路88号", text(v, R.id.on_send_address));
		name.setText("");
		// Validation runs in order: name, then phone format (1380013 is too short), then the
		// count.
		notify.findViewById(R.id.on_send_submit).performClick();
		assertEquals("请输入姓名！", name.getError());
		name.setText("李明");
		phone.setText("1380013");
		notify.findViewById(R.id.on_send_submit).performClick();
		assertEquals("请输入正确的手机号！", phone.getError());
		phone.setText("13800138000");
		notify.findViewById(R.id.on_send_submit).performClick();
		assertEquals("请输入发件数量！", count.getError());
		count.setText("2");
		notify.findViewById(R.id.on_send_time).performClick();
		// The time picker's OK, with nothing scrolled, keeps 立即取.
		popup(R.id.ok_btn).performClick();
		assertEquals("立即取", text(v, R.id.on_send_time));
		notify.findViewById(R.id.on_send_area).performClick();
		((kankan.wheel.widget.WheelView) popup(R.id.area)).setCurrentItem(0);
		// The district wheel set to index 0 gives 东城区, which appears as 110101 in the sent record.
		popup(R.id.ok_btn).performClick();
		assertEquals("北京市/北京市/东城区", text(v, R.id.on_send_area));
		notify.findViewById(R.id.on_send_submit).performClick();
		// The screen finishes after the notice toast. The Z record carries the courier, district
		// code, count and pickup time.
		waitToast("通知已发出！");
		assertTrue(notify.isFinishing());
		Map<String, String> sent = last("Z");
		assertEquals("10001", sent.get("COURIERCODE"));
		assertEquals("110101", sent.get("AREACODE"));
		assertEquals("2", sent.get("NUMS"));
		assertEquals("立即取", sent.get("TAKETIME"));
	}

	@Test
	public void theAppIsSharedThroughAChooserOrBySms() throws Exception {
		MainActivity main = courierScreen();
		main.findViewById(R.id.btn_share).performClick();
		popup(R.id.textview_weixin1).performClick();
		Intent chooser = next(Intent.ACTION_CHOOSER);
		// The chooser wraps the share intent in EXTRA_INTENT. The SMS target must carry the same
		// text as sms_body.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("我正在使用[雷鸟速递]进行叫快递"));
		main.findViewById(R.id.btn_share).performClick();
		popup(R.id.textview_sms1).performClick();
		assertEquals(text, next(Intent.ACTION_SENDTO).getStringExtra("sms_body"));
	}

	@Test
	public void anOrderingCourierIsChosenOrANewOneFound() throws Exception {
		login();
		// SelectCourierActivity is opened from an explicit intent built here, not taken from the
		// queue.
		SelectCourierActivity select = open(new Intent(app(), SelectCourierActivity.class));
		ListView fav = select.findViewById(R.id.fav_list);
		waitFor(() -> rows(fav) > 0);
		select.findViewById(R.id.btn_add_courier).performClick();
		Intent ai = next(AddNewCourierActivity.class.getName());
		AddNewCourierActivity add = open(ai);
		TextView keyword = add.findViewById(R.id.search_text);
		ListView found = add.findViewById(R.id.lv_add_courier);
		// The same province and keyword prompts as the main screen's search.
		add.findViewById(R.id.search_btn).performClick();
		assertEquals("请选择省市", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.province_city_btn).performClick();
		popup(R.id.ok_btn).performClick();
		add.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("火星");
		add.findViewById(R.id.search_btn).performClick();
		waitToast("无搜索结果, 请重新输入关键字搜索，或通过找网点的方式查找自己附近的快递员和网点");
		keyword.setText("中关村");
		add.findViewById(R.id.search_btn).performClick();
		waitFor(() -> names(found, R.id.name).equals(Arrays.asList("圆通海淀中关村网点", "陈静")));
		// Tapping the heart on 陈静's row sets favourite on the Courier object that the adapter
		// holds.
		row(found, 1).findViewById(R.id.favourite).performClick();
		waitFor(() -> ((Courier) found.getItemAtPosition(1)).favourite);

		TextView id = add.findViewById(R.id.et_kuaidi_id);
		add.findViewById(R.id.btn_search_ok).performClick();
		// An empty ID gives this screen's own toast, worded unlike the main screen's.
		assertEquals("快递员id不能为空!", ShadowToast.getTextOfLatestToast());
		id.setText("99999");
		add.findViewById(R.id.btn_search_ok).performClick();
		waitToast("查无此人!");
		id.setText("10005");
		add.findViewById(R.id.btn_search_ok).performClick();
		waitToast("操作成功");
		add.findViewById(R.id.btn_search_erweima).performClick();
		scan(add, "http://www.app.example/courier?courierCode=10006");
		assertEquals("10006", id.getText().toString());
		// After the scan, the found list holds only 孙强.
		waitFor(() -> names(found, R.id.name).equals(Arrays.asList("孙强")));
		found.performItemClick(null, 0, 0);
		// Tapping a found courier starts an order carrying that courier as the "courier" extra.
		assertEquals("孙强", ((Courier) next(OrderActivity.class.getName()).getSerializableExtra("courier")).name);

		// Back on the list: the new couriers are there, and a tap hands one back.
		add.finish();
		// The add screen's result is handed back, and the select list reloads with the couriers
		// added here.
		shadowOf(select).receiveResult(ai, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> names(fav, R.id.name).containsAll(Arrays.asList("陈静", "孙强")));
		fav.performItemClick(null, names(fav, R.id.name).indexOf("陈静"), 0);
		// A tap on a row ends the select screen with result code 5 and the chosen courier as the
		// "courier" extra.
		assertEquals(5, shadowOf(select).getResultCode());
		assertEquals("陈静", ((Courier) shadowOf(select).getResultIntent().getSerializableExtra("courier")).name);
	}

	@Test
	public void sitesAreFoundByAreaAndCompany() throws Exception {
		SiteCompanyPickerActivity picker = open(new Intent(app(), SiteCompanyPickerActivity.class).putExtra("aid", "110105"));
		// The company picker for area 110105 shows a refreshing toast as soon as it opens.
		assertTrue(ShadowToast.showedToast("正在刷新"));
		ListView companies = picker.findViewById(R.id.list);
		waitFor(() -> names(companies, R.id.name).equals(Arrays.asList("顺丰", "韵达")));
		companies.performItemClick(null, 0, 0);
		// Picking a company returns its id and name as extras. The id is then used as "cid" for
		// the site search.
		Intent company = shadowOf(picker).getResultIntent();
		assertEquals("sf", company.getStringExtra("id"));
		assertEquals("顺丰", company.getStringExtra("name"));

		SearchSiteResultActivity sites = open(new Intent(app(), SearchSiteResultActivity.class).putExtra("id", "110105")
				.putExtra("cid", company.getStringExtra("id")));
		ListView list = sites.findViewById(R.id.list);
		waitFor(() -> rows(list) == 3);
		// For 110105 and sf, the site comes first, then the two couriers.
		assertEquals(Arrays.asList("顺丰朝阳建外营业点", "张伟", "刘洋"), names(list, R.id.name));

		// 110108 has no sf sites and 310101 has no companies. Each screen reports this by a toast.
		open(new Intent(app(), SearchSiteResultActivity.class).putExtra("id", "110108").putExtra("cid", "sf"));
		waitToast("无搜索结果");
		open(new Intent(app(), SiteCompanyPickerActivity.class).putExtra("aid", "310101"));
		waitToast("暂无数据");
	}
}
