/*
 * Launches screens with Robolectric and follows what they start. The gate screen leads to the
 * one-time guide or to MainActivity, the main screen checks GPS and updates, its tabs and tiles
 * each open something, and every activity in the manifest is built once. Next-started intents come
 * off the application's queue, each read once, so each assertion consumes the one intent its click
 * produced. Dialogs are filtered by owning activity because the shown-dialog list spans tests.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.Courier;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Start-up, the tab bar and the screens every part of the app opens. */
public class StartTest extends AppTestBase {

	/**
	 * Sends a down, a midpoint move and an up along the horizontal line y=300, spread over millis.
	 * fromX 50 to toX 300 is a right swipe; equal ends make a tap.
	 */
	private static void gesture(Activity a, float fromX, float toX, long millis) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		// The intermediate move makes the events a drag rather than a bare down and up.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + millis / 2, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void firstStartShowsTheGuideOnceThenTheMainScreen() throws Exception {
		// The first gate run is backed out of before its delay elapses.
		ActivityController<GateActivity> left = Robolectric.buildActivity(GateActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// Advances the main looper two seconds, past any delayed start; since the screen was left,
		// nothing may be started.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(nextStarted());
		Robolectric.buildActivity(GateActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Only this second run reaches the guide, so leaving early does not count as having seen
		// it.
		ActivityController<FirstGuideActivity> controller = startNext();
		FirstGuideActivity guide = controller.get();
		// A right swipe on the first page keeps curPage at 0.
		gesture(guide, 50, 300, 40);
		assertEquals(0, guide.curPage);
		// Four left swipes stop at page 3, so the pages are 0 to 3 and the index does not run past
		// the end.
		for (int i = 0; i < 4; i++) {
			gesture(guide, 300, 50, 40);
		}
		assertEquals(3, guide.curPage);
		gesture(guide, 50, 300, 40);
		assertEquals(2, guide.curPage);
		gesture(guide, 300, 50, 40);
		// Back on the last page, a tap with no travel finishes the guide.
		gesture(guide, 200, 200, 10);
		assertTrue(guide.isFinishing());
		// MainActivity is expected to be queued only once the guide has been paused.
		controller.pause();
		assertTrue(startNext().get() instanceof MainActivity);

		// A third gate run goes straight to MainActivity: the guide shows only once.
		Robolectric.buildActivity(GateActivity.class).setup();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(startNext().get() instanceof MainActivity);
	}

	@Test
	public void mainScreenOffersTheNewerVersionAndAsksForGps() throws Exception {
		// GPS is reported off so that MainActivity raises its GPS prompt.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Dialogs of an earlier test's screens may still arrive; only this screen's count.
		waitFor(() -> shownBy(main).size() == 2);
		// GPS prompt first, then the update dialog titled with the version the server reports.
		assertEquals("检查到GPS未开启,是否打开", shadowOf(shownBy(main).get(0)).getMessage().toString());
		assertEquals("检查到新版本1.1.0", shadowOf(shownBy(main).get(1)).getTitle().toString());
	}

	@Test
	public void tabsAndTilesOpenWhatTheyName() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = main.findViewById(R.id.title);
		// Not logged in, this tab starts LoginActivity; the title text still changes.
		main.findViewById(R.id.main_menu_xd).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("雷鸟速递", title.getText().toString());
		main.findViewById(R.id.main_menu_gr).performClick();
		assertEquals("查快递", title.getText().toString());
		assertNotNull(main.findViewById(R.id.btn_search_order));
		main.findViewById(R.id.main_menu_sz).performClick();
		assertEquals("个人中心", title.getText().toString());
		main.findViewById(R.id.set).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		// order_gen also asks for login before anything else.
		main.findViewById(R.id.order_gen).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.main_menu_kd).performClick();
		// The first two home tiles start the same screen, differing only in the "orderType" extra,
		// "U" or "O".
		main.findViewById(R.id.indexrl1).performClick();
		assertEquals("U", nextStarted().getStringExtra("orderType"));
		main.findViewById(R.id.indexrl2).performClick();
		assertEquals("O", nextStarted().getStringExtra("orderType"));
		// The third tile switches to the tracking tab in place instead of starting a screen.
		main.findViewById(R.id.indexrl3).performClick();
		assertEquals("查快递", title.getText().toString());
		main.findViewById(R.id.main_menu_kd).performClick();
		// The fourth tile shows the view holding btn_ccourier_add.
		main.findViewById(R.id.indexrl4).performClick();
		assertNotNull(main.findViewById(R.id.btn_ccourier_add));
	}

	@Test
	public void everyRegisteredScreenOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Courier courier = new Courier();
		courier.cid = "10001";
		courier.type = "A";
		// Reads every activity registered in the app's manifest.
		ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : all) {
			// One intent carries every extra any screen reads, including a Courier with cid and
			// type set, so none of them fails for lack of input.
			Intent intent = new Intent().setClassName(app, info.name).putExtra("courier", courier)
					.putExtra("lat", "39.91").putExtra("lng", "116.46").putExtra("tel", "13800138000").putExtra("orderCode", "1")
					.putExtra("cid", "sf").putExtra("kid", "123456789012").putExtra("cname", "顺丰").putExtra("companycode", "SF");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.targetActivity != null ? info.targetActivity : info.name);
			try {
				Robolectric.buildActivity(type, intent).setup();
			} catch (RuntimeException e) {
				// Rethrown with the activity name so the failing screen is named.
				throw new AssertionError(info.name, e);
			}
		}
	}

	/**
	 * Keeps only dialogs whose context wraps this activity; the cast assumes each dialog's context
	 * is a ContextWrapper, as dialog theme wrappers are.
	 */
	private static java.util.List<AlertDialog> shownBy(Activity activity) {
		java.util.List<AlertDialog> mine = new java.util.ArrayList<>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (((android.content.ContextWrapper) d.getContext()).getBaseContext() == activity) {
				mine.add((AlertDialog) d);
			}
		}
		return mine;
	}

	/**
	 * Pops the oldest intent the application started, or null when the queue is empty.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
