package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ln.R;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The courier screen (home tile 4) and the courier screens behind it: J10-J20, J44, J45. Tests
 * that scan run with native graphics (the scanner reads real pixels) and show no avatars, whose
 * decoding needs java.io internals there.
 */
public class CourierTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen switched to the courier screen by home tile 4, touched as a phone is. */
	private static MainActivity courierScreen() throws Exception {
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
				.invoke(null)).setInTouchMode(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indexrl4).performClick();
		return main;
	}

	/** Segment 0 附近的, 1 给我搜, 2 常用的. */
	private static void segment(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.seg_jkd_title)).getChildAt(i).performClick();
	}

	/** The next screen the app started whose class name or action is what; others are skipped. */
	private static Intent next(String what) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + what);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type) throws Exception {
		return open(next(type.getName()));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of a list (header rows not counted), as the adapter draws it. */
	private static View row(ListView l, int i) {
		return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
	}

	private static int rows(ListView l) {
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	private static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Presses OK on the picker that opened last. */
	private static void pickerOk() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
	}

	/** Pulls a list down far enough to refresh it. */
	private static void pull(ListView l) {
		long t = SystemClock.uptimeMillis();
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1500, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** Shows the scanner the caller started a QR code of text and hands its answer back. */
	private static void scan(Activity caller, String text) throws Exception {
		Intent started = next(CaptureActivity.class.getName());
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		int[] pixels = new int[200 * 200];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = m.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
		}
		File png = File.createTempFile("qr", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.setProperty("kdt.scan", png.getPath());
		Activity capture = open(started);
		shadowOf(caller).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void nearbyCouriersShowTheirDistanceAndRefreshByPullAndShake() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		System.setProperty("kdt.location", "116.4600,39.9090");
		MainActivity main = courierScreen();
		ListView list = main.findViewById(R.id.listview_search_nearby);
		waitFor(() -> rows(list) > 0);
		assertEquals("张伟", text(row(list, 0), R.id.name));
		assertEquals("(顺丰)", text(row(list, 0), R.id.company));
		assertEquals("朝阳区  0", text(row(list, 0), R.id.tv_scope));
		assertEquals("顺丰朝阳建外营业点", text(row(list, 1), R.id.name));

		System.setProperty("kdt.location", "116.3200,39.9850");
		pull(list);
		waitFor(() -> "陈静".equals(text(row(list, 0), R.id.name)));

		// Far from every courier: the no-result picture.
		System.setProperty("kdt.location", "121.4700,31.2300");
		pull(list);
		waitToast("加载失败!");
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_result).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		System.setProperty("kdt.location", "116.4170,39.9280");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {18, 0, 9.8f}).build());
		waitFor(() -> list.getVisibility() == View.VISIBLE && "王磊".equals(text(row(list, 0), R.id.name)));
		assertEquals(View.GONE, main.findViewById(R.id.iv_no_result).getVisibility());
		assertEquals(500, shadowOf((android.os.Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		main.findViewById(R.id.btn_courier_left).performClick();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void couriersAreFoundByCityAndKeyword() throws Exception {
		MainActivity main = courierScreen();
		segment(main, 1);
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("请选择省市", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.province_city_btn).performClick();
		pickerOk();
		assertEquals("北京市 北京市", text(main.getWindow().getDecorView(), R.id.province_city_btn));
		main.findViewById(R.id.search_btn).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((TextView) main.findViewById(R.id.search_text)).setText("国贸");
		main.findViewById(R.id.search_btn).performClick();
		SearchResultActivity result = open(SearchResultActivity.class);
		ListView list = result.findViewById(R.id.list);
		waitFor(() -> rows(list) == 2);
		assertEquals("顺丰朝阳建外营业点", text(row(list, 0), R.id.name));
		assertEquals("张伟", text(row(list, 1), R.id.name));
		assertEquals("朝阳区建国路、国贸桥、永安里", text(row(list, 1), R.id.tv_scope));

		((TextView) main.findViewById(R.id.search_text)).setText("火星");
		main.findViewById(R.id.search_btn).performClick();
		open(SearchResultActivity.class);
		waitToast("无搜索结果, 请重新输入关键字搜索，或通过找网点的方式查找自己附近的快递员和网点");
	}
}
