/*
 * Covers parcel tracking from MainActivity's tracking tab: picking a company and number, the
 * SearchOrderResultActivity log, history lists, the company picker and the scanner. Clicks queue
 * intents on the application or the activity. The helpers pop each intent, build the target screen
 * with Robolectric, and poll with waitFor until asynchronous loads finish. Results of
 * started-for-result screens are fed back through receiveResult, because Robolectric does not
 * return them itself. System properties "kdt.server" and "kdt.kuaidi" select the two backends and
 * are restored in finally.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ln.R;
import com.lorvavo.kdt.view.SegmentView;
import com.zxing.activity.CaptureActivity;

import java.util.concurrent.CountDownLatch;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Tracking a parcel, past queries and the company picker with the hotlines. */
public class TrackingTest extends AppTestBase {

	/**
	 * A local port nothing listens on, used to make one backend unreachable.
	 */
	private static final String DEAD = "http://127.0.0.1:1";

	private static MainActivity trackingTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// This tab holds the company grid, number field, history list and search button.
		main.findViewById(R.id.main_menu_gr).performClick();
		return main;
	}

	/** Picks the company of grid cell, types the number and taps search; returns the result screen. */
	private static SearchOrderResultActivity search(MainActivity main, int cell, String number) throws Exception {
		((GridView) main.findViewById(R.id.gv_search_common)).performItemClick(null, cell, cell);
		((EditText) main.findViewById(R.id.et_search_orderid)).setText(number);
		// Search reads the company picked in the grid and the typed number, then starts the result
		// screen.
		main.findViewById(R.id.btn_search_order).performClick();
		// The intent the search started is built into a live result screen.
		return shown(nextStarted());
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the result screen and waits until its log is shown. */
	private static SearchOrderResultActivity shown(Intent intent) throws Exception {
		SearchOrderResultActivity result = Robolectric.buildActivity(SearchOrderResultActivity.class, intent).setup().get();
		// The waiting view goes GONE once the query finishes, successful or not.
		View wait = result.findViewById(R.id.search_order_wating);
		waitFor(() -> wait.getVisibility() == View.GONE);
		return result;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row for position i.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String log(Activity result, int i) {
		View row = row(result.findViewById(R.id.lv_log), i);
		// "time content", matching the expected strings below.
		return text(row, R.id.tv_log_time) + " " + text(row, R.id.tv_log_content);
	}

	private static String shareBySms(Activity result, int button) {
		result.findViewById(button).performClick();
		// Both share buttons open a popup; its SMS entry starts an intent whose "sms_body" extra
		// holds the text.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.textview_sms1).performClick();
		return nextStarted().getStringExtra("sms_body");
	}

	@Test
	public void trackAParcelFromTheHomeTile() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The third home tile leads to the tracking tab, where grid cell 0 is the company shown as
		// the brand.
		main.findViewById(R.id.indexrl3).performClick();
		SearchOrderResultActivity result = search(main, 0, "123456789012");
		assertEquals("品牌：顺丰", ((TextView) result.findViewById(R.id.comapny)).getText().toString());
		ListView logs = result.findViewById(R.id.lv_log);
		assertEquals(4, logs.getAdapter().getCount());
		// Row 0 is the newest event while the order is ascending.
		assertEquals("2024-05-09 11:12 已签收，签收人:李红", log(result, 0));

		Spanned event = (Spanned) ((TextView) row(logs, 1).findViewById(R.id.tv_log_content)).getText();
		// The phone number in row 1 is a ClickableSpan; clicking it starts a dial intent for that
		// number.
		event.getSpans(0, event.length(), ClickableSpan.class)[0].onClick(logs);
		assertEquals("tel:13511110002", nextStarted().getDataString());

		// The sort toggle relabels itself and reverses the log, putting the oldest pickup event
		// first.
		result.findViewById(R.id.ll_sort_btn).performClick();
		assertEquals("降序", ((TextView) result.findViewById(R.id.tv_sort_label)).getText().toString());
		assertEquals("2024-05-08 10:05 [北京朝阳建外营业点]快件已被收件员张伟收取", log(result, 0));

		result.findViewById(R.id.tv_search_retey).performClick();
		// Retry shows the waiting view again and reloads the same four events.
		assertEquals(View.VISIBLE, result.findViewById(R.id.search_order_wating).getVisibility());
		waitFor(() -> result.findViewById(R.id.search_order_wating).getVisibility() == View.GONE);
		assertEquals(4, logs.getAdapter().getCount());

		// The two buttons give different SMS bodies: an app recommendation and a bare download
		// link.
		assertEquals("我正在使用[雷鸟速递]进行叫快递，感觉很好用，分享给您! http://www.app.example/down.html 猛戳下载",
				shareBySms(result, R.id.btn_result_share));
		assertEquals("http://download.example/down.html",
				shareBySms(result, R.id.btnSearchNotify));
	}

	@Test
	public void pickACompanyCallItsHotlineAndScanTheNumber() throws Exception {
		MainActivity main = trackingTab();
		main.findViewById(R.id.tv_other_comp).performClick();
		// The picker is started for a result, so its intent comes from the activity's for-result
		// queue.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		CompanyPickerActivity picker = Robolectric.buildActivity(CompanyPickerActivity.class, pick).setup().get();
		ListView list = picker.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Row 4 holds the company with its hotline; tapping the phone dials it, tapping the row
		// selects it.
		View zto = row(list, 4);
		assertEquals("中通 95311", text(zto, R.id.name) + " " + text(zto, R.id.phone));
		zto.findViewById(R.id.phone).performClick();
		assertEquals("tel:95311", nextStarted().getDataString());
		list.performItemClick(zto, 4, 4);
		// The picker's result is delivered to main by hand, and tv_result then shows the chosen
		// name.
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("中通", ((TextView) main.findViewById(R.id.tv_result)).getText().toString());

		// scanPicture, from the base class, gives the capture screen a CODE_128 picture of this
		// number to read.
		scanPicture(BarcodeFormat.CODE_128, "530012345678");
		main.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The scanned number comes back as a result, and main starts a search for it at once.
		shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		SearchOrderResultActivity result = shown(nextStarted());
		assertEquals("2024-05-20 15:22 快件已签收，签收人:本人", log(result, 0));
	}

	@Test
	public void pastQueriesLocalThenFromTheServer() throws Exception {
		ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = shown.get();
		main.findViewById(R.id.main_menu_gr).performClick();
		// Two searches with different companies fill the local history before any login.
		search(main, 0, "123456789012");
		search(main, 2, "880012345678");
		SegmentView tabs = main.findViewById(R.id.sv_search_title);
		tabs.getSegTv2().performClick();
		ListView history = main.findViewById(R.id.second_page);
		// Rows 1 and 2 hold the searches, newest first.
		assertEquals("880012345678 圆通", text(row(history, 1), R.id.content) + " " + text(row(history, 1), R.id.cname));
		assertEquals("123456789012", text(row(history, 2), R.id.content));

		// After login the history tab is served by the server instead of the local list.
		login();
		history.performItemClick(null, 1, 1);
		SearchOrderResultActivity result = shown(nextStarted());
		assertEquals("2024-05-17 06:48 [上海转运中心]已到达", log(result, 0));
		// The found result goes to the server's history (REQUESTTYPE 85) on the AsyncTask queue.
		CountDownLatch uploaded = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks in order, so once this task counts down the upload queued
		// before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
		uploaded.await();

		tabs.getSegTv2().performClick();
		// Twelve rows including the last, which is the load-more footer tapped below.
		waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 12);
		assertEquals("880012345678 圆通", text(row(history, 1), R.id.content) + " " + text(row(history, 1), R.id.cname));
		assertEquals("最后查询时间:2024-05-23 14:45:00", text(row(history, 2), R.id.time));
		// Back from a result screen the list starts again at page 1, in place of the rows shown.
		ListAdapter before = history.getAdapter();
		// Pausing and resuming triggers the page-1 reload, replacing the adapter rather than
		// appending to it.
		shown.pause().resume();
		View footer = row(history, 11);
		footer.performClick();
		// The footer's first tap is checked only once the reloaded adapter is in place, and the
		// row count is unchanged.
		waitFor(() -> history.getAdapter() != before);
		assertEquals(12, history.getAdapter().getCount());
		footer.performClick();
		// The next page adds one row, pushing the footer to 12 and putting a parcel at 11.
		waitFor(() -> history.getAdapter().getCount() == 13);
		assertEquals("123456789012 顺丰", text(row(history, 11), R.id.content) + " " + text(row(history, 11), R.id.cname));
		footer.performClick();
		// With no further pages the footer shows a toast instead of adding rows.
		waitFor(() -> "没有更多的结果了".equals(ShadowToast.getTextOfLatestToast()));
		// The appended row opens its parcel like any other history row.
		history.performItemClick(null, 11, 11);
		assertEquals("2024-05-09 11:12 已签收，签收人:李红", log(shown(nextStarted()), 0));
	}

	@Test
	public void mistakesShowTheirMessages() throws Exception {
		MainActivity main = trackingTab();
		SegmentView tabs = main.findViewById(R.id.sv_search_title);
		tabs.getSegTv2().performClick();
		// An empty history shows the no-result image.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search_order_noresult).getVisibility());
		tabs.getSegTv1().performClick();
		main.findViewById(R.id.btn_search_order).performClick();
		// Searching with an empty number sets an error on the field and starts nothing.
		assertEquals("请输入订单号", ((EditText) main.findViewById(R.id.et_search_orderid)).getError().toString());
		// The picker intent is popped at once by nextStarted in the receiveResult call below.
		main.findViewById(R.id.tv_other_comp).performClick();
		// A picker answer that names no company.
		shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent());
		((EditText) main.findViewById(R.id.et_search_orderid)).setText("123456789012");
		main.findViewById(R.id.btn_search_order).performClick();
		// A number without a company gives a toast, and no result screen is started.
		assertEquals("请选择公司", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		SearchOrderResultActivity result = search(main, 0, "999999999999");
		// An unknown number gives one placeholder row, and the share and sort controls are hidden.
		assertEquals("暂无结果，一般发件后1小时左右才能查询。", text(row(result.findViewById(R.id.lv_log), 0), R.id.tv_log_content));
		assertEquals(View.GONE, result.findViewById(R.id.btn_result_share).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.ll_sort_btn).getVisibility());

		try {
			// Either service alone serves a known parcel; the picker without its server shows its failure view.
			System.setProperty("kdt.server", DEAD);
			// With "kdt.server" unreachable the parcel still yields all four events, so tracking
			// works through the other backend.
			assertEquals(4, search(main, 0, "123456789012").<ListView>findViewById(R.id.lv_log).getAdapter().getCount());
			main.findViewById(R.id.tv_other_comp).performClick();
			CompanyPickerActivity picker = Robolectric.buildActivity(CompanyPickerActivity.class, nextStarted()).setup().get();
			// The picker loads from "kdt.server", so it shows its no-result view.
			waitFor(() -> picker.findViewById(R.id.noresult).getVisibility() == View.VISIBLE);
			System.setProperty("kdt.server", server.serverUrl());
			System.setProperty("kdt.kuaidi", DEAD);
			// Roles swapped: server alive, the "kdt.kuaidi" service unreachable, and still four
			// events.
			assertEquals(4, search(main, 0, "123456789012").<ListView>findViewById(R.id.lv_log).getAdapter().getCount());
		} finally {
			// Both properties are reset even if an assertion fails, so later tests see both
			// backends.
			System.setProperty("kdt.server", server.serverUrl());
			System.setProperty("kdt.kuaidi", server.kuaidiUrl());
		}
	}
}
