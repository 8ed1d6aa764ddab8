package com.lorvavo.kdt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.util.XDLocationUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.KdtServer;

/**
 * Starts the replacement web service on loopback and points the app at it. App singletons outlive
 * a test inside Robolectric's sandbox while each test gets a new Application and data folder, so
 * DataManager is rebuilt for the test's Application here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static KdtServer server;

	@BeforeClass
	public static void startServer() {
		server = KdtServer.start(0);
		System.setProperty("kdt.server", server.serverUrl());
		System.setProperty("kdt.kuaidi", server.kuaidiUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSingletons() throws Exception {
		clear(DataManager.class, "instance");
		clear(XDLocationUtils.class, "instance");
		XDLocationUtils.lon = -1;
		XDLocationUtils.lat = -1;
		DataManager.getInstance().bindContext(RuntimeEnvironment.getApplication());
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		System.clearProperty("kdt.location");
		System.clearProperty("kdt.scan");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Logs the seeded user 13800138000 in through DataManager, for tests of screens behind the login. */
	protected static void login() throws InterruptedException {
		Answer a = new Answer();
		DataManager.getInstance().login("13800138000", "123456", "imei", a, "", "");
		if (a.await().resultCode != -1) {
			throw new AssertionError(a.data);
		}
	}

	/** Whether anything watches the SMS inbox, as the screens that wait for a code do. */
	protected static boolean smsWatched() {
		return !shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty();
	}

	/** Idles the main looper until the condition holds, as the app's callbacks arrive there. */
	protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Brings up the screen the app started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> startNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Draws the screen's content into target/<name>.png. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View content = activity.findViewById(android.R.id.content);
		Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}

	/** Shows the scanner stand-in a picture of the code: writes it as a PNG and points kdt.scan at it. */
	protected static void scanPicture(BarcodeFormat format, String text) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(text, format, 400, format == BarcodeFormat.QR_CODE ? 400 : 120);
		BufferedImage picture = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				picture.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = File.createTempFile("scan", ".png");
		ImageIO.write(picture, "png", file);
		System.setProperty("kdt.scan", file.getPath());
	}

	/** One request's answer, as the callback received it. */
	protected static class Answer implements RequestManager.OnGetDataResult {
		public int resultCode = 1;
		public Object data;

		@Override
		public void onRequestResult(RequestToken token, int resultCode, Object data) {
			this.resultCode = resultCode;
			this.data = data;
		}

		public Answer await() throws InterruptedException {
			waitFor(() -> resultCode != 1);
			return this;
		}
	}
}
