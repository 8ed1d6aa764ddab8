/*
 * Drives the app's order screens under Robolectric against the `server` fixture. It covers the
 * step-by-step order form, the map order with its SMS confirmation, the map order list, my orders
 * with the detail and review screens, and the one-key order. Each test taps views, then polls with
 * waitFor until the asynchronous answer appears in a view, a toast or the server's own records. A
 * screen started for a result is brought up by opened, which stores the request in the request
 * field, and is answered by handBack before the next opened call replaces it. Rows are reached
 * through row, and items are found by position, which matches addresses by name and orders by
 * code.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.view.SegmentView;
import com.lorvavo.kdt.widget.PullToRefreshListView;

import com.google.zxing.BarcodeFormat;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Placing orders, the one-key order, map orders and my orders. */
public class OrderTest extends AppTestBase {

	/**
	 * Reads a view's text anywhere in the activity; the three-argument overload at the end looks
	 * inside one page first, which matters where several pages reuse an id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Looks the EditText up inside the given container, so a form page, a list row or an
	 * activity's content view all work.
	 */
	private static void type(View form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	/**
	 * Controller of the order screen opened last by orderForm, kept so a test can later drive that
	 * activity through pause, stop and destroy.
	 */
	private ActivityController<OrderActivity> orderScreen;

	/** Logs in, opens the home screen and taps an order tile. */
	private OrderActivity orderForm(int tile) throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		// startNext builds the activity the tile started; its controller is stored before the
		// activity is returned.
		orderScreen = startNext();
		return orderScreen.get();
	}

	/** Picks a Beijing district in the region picker of the given form. */
	private static void pickArea(View form, String district) {
		// Tapping the region button shows a popup, and the application's latest popup window is
		// taken as that picker.
		form.findViewById(R.id.area_btn).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The wheel index is found by matching district names in the list for city 110100, so it
		// follows the data rather than a fixed index; if no name matches, the wheel stays where it
		// was.
		List<City> areas = DataManager.getInstance().getAreaByCid(110100);
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).name.equals(district)) {
				((WheelView) picker.getContentView().findViewById(R.id.area)).setCurrentItem(i);
			}
		}
		// OK writes the wheel's choice into the form's region button.
		picker.getContentView().findViewById(R.id.ok_btn).performClick();
	}

	/** Fills the receiver form and submits it. */
	private static void receiver(OrderActivity a, String district, String weight) {
		// Every id is looked up inside first_page, because the sender and receiver pages reuse the
		// same ids.
		View form = a.findViewById(R.id.first_page);
		type(form, R.id.name, "王芳");
		type(form, R.id.phone, "13900139000");
		pickArea(form, district);
		type(form, R.id.address, "中关村大街27号");
		type(form, R.id.expweight, weight);
		type(form, R.id.note, "易碎品");
		// commit only starts the submission; callers wait for the page that follows, since the
		// answer arrives asynchronously.
		form.findViewById(R.id.commit).performClick();
	}

	private static Map<String, String> serverOrder(String id) throws Exception {
		Answer a = new Answer();
		// Fetches the order straight from the server with the session token, so assertions check
		// what was stored rather than what the screen shows; the result code must be -1 before
		// getOrderDetail is read.
		DataManager.getInstance().requestForResult(RequestToken.ORDER_DETAIL, a,
				RequestToken.ORDER_DETAIL.makeRequestParam(id, DataManager.getInstance().getToken()));
		assertEquals(-1, a.await().resultCode);
		return DataManager.getInstance().getOrderDetail(id);
	}

	@Test
	public void standardOrderFromTheHomeTile() throws Exception {
		// Tile indexrl2 goes straight to the result page, while indexrl1 in the next test first
		// shows a price quote on sure_page.
		OrderActivity a = orderForm(R.id.indexrl2);
		// The sender region comes prefilled with 朝阳区, which is expected to reach the server as
		// AREACODE 110105.
		assertEquals("北京市/北京市/朝阳区", text(a, R.id.second_page, R.id.area_btn));
		a.findViewById(R.id.send).performClick();
		((RadioButton) a.findViewById(R.id.package_type_package)).setChecked(true);
		receiver(a, "海淀区", "2");
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		assertEquals("您订单已提交,快递员将主动联系您!", ShadowToast.getTextOfLatestToast());
		// The result view reads "订单号：" followed by the id; that prefix is 4 characters, the same 4
		// that other tests cut off with substring(4).
		String id = text(a, R.id.order_result_id).substring("订单号：".length());
		assertEquals("易碎品", text(a, R.id.result_note));
		assertEquals("北京市/北京市/海淀区", text(a, R.id.result_receive_area));
		Map<String, String> o = serverOrder(id);
		assertEquals("易碎品", o.get("REMARK"));
		assertEquals("P", o.get("TYPE"));
		assertEquals("110108", o.get("RAREACODE"));
		assertEquals("110105", o.get("AREACODE"));
	}

	@Test
	public void beijingOrderWithAPriceQuote() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl1);
		a.findViewById(R.id.send).performClick();
		receiver(a, "海淀区", "2");
		waitFor(() -> a.findViewById(R.id.sure_page).getVisibility() == View.VISIBLE);
		assertEquals("距离13064米，34元", text(a, R.id.ordersure_money));
		// Only after the quote is confirmed does the form move on to the result page.
		a.findViewById(R.id.ordersure_submit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		assertEquals("110108", serverOrder(text(a, R.id.order_result_id).substring(4)).get("RAREACODE"));
	}

	@Test
	public void anotherSenderPhoneConfirmsWithTheSmsCode() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		// A sender phone other than the logged-in PHONE makes the form ask for an SMS code (the
		// toast below) before the order goes through.
		type(a.findViewById(R.id.second_page), R.id.phone, "13911112222");
		a.findViewById(R.id.send).performClick();
		receiver(a, "西城区", "1");
		waitFor(() -> a.findViewById(R.id.ordersure_ll).getVisibility() == View.VISIBLE);
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.smsCode("13911112222") != null);
		TextView again = a.findViewById(R.id.ordersure_get);
		// After one simulated second the resend label counts down to 59 or 58 seconds, depending
		// on where the tick fell, and it stays unclickable meanwhile.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(again.getText().toString().matches("还剩5[89]秒"));
		assertFalse(again.isClickable());
		type(a.findViewById(R.id.sure_page), R.id.ordersure_code, "12345");
		a.findViewById(R.id.ordersure_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Sixty more seconds end the countdown, so the label reads "重新获取" and can send again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取", again.getText().toString());
		// Keeping the first code lets the next wait tell that the server issued a fresh one.
		String first = server.smsCode("13911112222");
		again.performClick();
		waitFor(() -> !first.equals(server.smsCode("13911112222")));
		type(a.findViewById(R.id.sure_page), R.id.ordersure_code, server.smsCode("13911112222"));
		// Goes back to the receiver form and commits again with the new code already typed; the
		// order then reaches the result page.
		a.findViewById(R.id.title_back_btn).performClick();
		a.findViewById(R.id.commit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		// The SMS watch stays on while the screen lives and must stop once the activity is
		// destroyed through the controller kept by orderForm.
		assertTrue(smsWatched());
		orderScreen.pause().stop().destroy();
		assertFalse(smsWatched());
	}

	@Test
	public void formsFillFromTheAddressBooksAndSaveNewOnes() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		// On the sender page, import_btn opens the address book for a result; pick then hands the
		// chosen entry back to the form.
		a.findViewById(R.id.import_btn).performClick();
		pick(a, "李明");
		assertEquals("建国路88号", text(a, R.id.second_page, R.id.address));
		// Importing a saved sender ticks the save-sender box.
		assertTrue(((CheckBox) a.findViewById(R.id.cb_save_sender)).isChecked());
		a.findViewById(R.id.send).performClick();
		a.findViewById(R.id.import_btn).performClick();
		pick(a, "李红");
		assertEquals("北京市/北京市/西城区", text(a, R.id.first_page, R.id.area_btn));
		assertEquals("13912345678", text(a, R.id.first_page, R.id.phone));
		// Renaming the imported receiver gives a name not yet in the book, so the entry saved by
		// this order can be told apart below.
		type(a.findViewById(R.id.first_page), R.id.name, "李小红");
		type(a.findViewById(R.id.first_page), R.id.expweight, "1");
		a.findViewById(R.id.commit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		Answer book = new Answer();
		// Reloads the favourite addresses from the server before the receiver list is read from
		// DataManager.
		DataManager.getInstance().requestForResult(RequestToken.FAV_ADDRESS, book,
				RequestToken.FAV_ADDRESS.makeRequestParam(DataManager.getInstance().getToken()));
		book.await();
		Address saved = null;
		// The loop keeps the last entry named 李小红; if none was stored, saved stays null and the
		// next assertion throws.
		for (Address r : DataManager.getInstance().getReceiverAddress(null)) {
			saved = "李小红".equals(r.name) ? r : saved;
		}
		assertEquals("西单北大街120号", saved.detailAddress);
		assertEquals("西城区", saved.area.name);
	}

	@Test
	public void waybillTypedOrScannedOnTheResultPage() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		a.findViewById(R.id.send).performClick();
		receiver(a, "东城区", "1");
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		String id = text(a, R.id.order_result_id).substring(4);
		type(a.findViewById(R.id.third_page), R.id.order_id_input, "123400001111");
		a.findViewById(R.id.save).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123400001111", serverOrder(id).get("BARCODE"));
		// The barcode is set up before the scan button is tapped, so the scan screen started for a
		// result can return it; handBack then puts the number into order_id_input.
		scanPicture(BarcodeFormat.CODE_128, "530012345678");
		a.findViewById(R.id.btn_scan).performClick();
		handBack(a, opened(a));
		assertEquals("530012345678", text(a, R.id.third_page, R.id.order_id_input));
		a.findViewById(R.id.save).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("530012345678", serverOrder(id).get("BARCODE"));
	}

	@Test
	public void mapOrderWithAPromoCodeAfterTheConfirmDialog() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View form = mapScreen(main, true);
		// Once a place has been handed back, the phone field is expected to hold the logged-in
		// PHONE.
		assertEquals(PHONE, ((TextView) form.findViewById(R.id.et_map_tel)).getText().toString());
		form.findViewById(R.id.tvMoney5).performClick();
		((CheckBox) form.findViewById(R.id.et_map_yh_chk)).setChecked(true);
		type(form, R.id.et_map_yh, "KDT2015");
		form.findViewById(R.id.iv_map_order).performClick();
		waitFor(() -> "你确定要下单吗？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		// The current code is read before the dialog is confirmed, so confirm can wait for the
		// code sent for this order.
		String old = server.smsCode(PHONE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's click start MapOrderSubmitActivity before
		// opened looks for it.
		ShadowLooper.idleMainLooper();
		MapOrderSubmitActivity s = confirm((MapOrderSubmitActivity) opened(main), old);
		assertEquals("下单成功\n首单立减5元", text(s, R.id.tv_map_order_content_title));
		assertEquals("我们已将订单推送到您附近的快递员，\n他们会主动和您联系，谢谢使用.", text(s, R.id.tv_order_tooltip));
		// Exactly one order is placed in this test.
		assertEquals(1, DataManager.getInstance().getOrderSize());
	}

	@Test
	public void mapOrdersPageAndAPendingOneIsCancelled() throws Exception {
		login();
		// Nine orders are placed oldest first, and only the ninth is urgent ("Y"); the list shows
		// them newest first, so the urgent one sits at position 1 and 建国路1号 at position 9.
		for (int i = 1; i <= 9; i++) {
			mapOrder("建国路" + i + "号", i == 9 ? "Y" : "N");
		}
		MapOrderFragment list = openMapOrders();
		PullToRefreshListView rows = list.findViewById(R.id.map_order_list);
		// Five rows show before any paging.
		waitFor(() -> rows.getCount() == 5);
		assertEquals("状态:加急件", rowText(rows, 1, R.id.ol_state));
		// Each pass scrolls to the last row and reports the idle scroll state (0) to load the next
		// page; the first pass waits for 9 rows, the second for 10, and the count must then stay
		// at 10.
		for (int n : new int[] { 9, 10 }) {
			row(rows, rows.getCount() - 1);
			rows.onScrollStateChanged(rows, 0);
			// A second stop while the page loads asks for nothing more.
			rows.onScrollStateChanged(rows, 0);
			waitFor(() -> rows.getCount() >= n);
		}
		assertEquals(10, rows.getCount());
		// Listing map orders must leave no SMS watch running.
		assertFalse(smsWatched());
		assertEquals("建国路1号", rowText(rows, 9, R.id.ol_address));
		assertEquals("状态:已提交", rowText(rows, 2, R.id.ol_state));
		// Cancel shows on every order from position 2 to position 9.
		for (int p = 9; p >= 2; p--) {
			assertEquals(View.VISIBLE, row(rows, p).findViewById(R.id.ol_cancel).getVisibility());
		}
		row(rows, 2).findViewById(R.id.ol_cancel).performClick();
		waitFor(() -> "状态:已取消".equals(rowText(rows, 2, R.id.ol_state)));
		// Scrolling to row 9 and back makes the list rebuild row 2, so the cancelled state is
		// checked on a fresh row view, not only on the view that was clicked.
		row(rows, 9);
		assertEquals("状态:已取消", rowText(rows, 2, R.id.ol_state));
	}

	@Test
	public void answeredMapOrderIsRatedAndGetsItsWaybill() throws Exception {
		login();
		// server.respond takes the code returned by mapOrder; the row is then expected to show the
		// answered state, the courier and the rating and waybill controls.
		server.respond(mapOrder("建国路88号", "N"));
		MapOrderFragment list = openMapOrders();
		PullToRefreshListView rows = list.findViewById(R.id.map_order_list);
		// One order gives two rows, with the order at position 1.
		waitFor(() -> rows.getCount() == 2);
		assertEquals("状态:已响应", rowText(rows, 1, R.id.ol_state));
		assertEquals("张伟(顺丰)", rowText(rows, 1, R.id.ol_courier_name));
		row(rows, 1).findViewById(R.id.ol_pj).performClick();
		OrderAppraiseActivity rate = (OrderAppraiseActivity) opened(list);
		// Submitting without text sets an error on the review field and does not finish the
		// screen.
		rate.findViewById(R.id.ordera_submit).performClick();
		assertEquals("请输入您的评价！", ((EditText) rate.findViewById(R.id.ordera_appraise)).getError().toString());
		((RatingBar) rate.findViewById(R.id.ordera_star)).setRating(4);
		type(rate.findViewById(android.R.id.content), R.id.ordera_appraise, "上门很快");
		rate.findViewById(R.id.ordera_submit).performClick();
		waitFor(rate::isFinishing);
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		// Passing the rating screen's result back refreshes row 1 with the review text and the
		// star count.
		handBack(list, rate);
		assertEquals("上门很快", rowText(rows, 1, R.id.ol_content));
		assertEquals(4f, ((RatingBar) row(rows, 1).findViewById(R.id.ol_ratingbar)).getRating(), 0);

		row(rows, 1).findViewById(R.id.ol_etcode).performClick();
		// The waybill entry inside the row checks the brand first, then the number.
		row(rows, 1).findViewById(R.id.btn_search_ok).performClick();
		assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());
		row(rows, 1).findViewById(R.id.btn_pp).performClick();
		Activity companies = opened(list);
		ListView brands = companies.findViewById(R.id.list);
		waitFor(() -> brands.getCount() > 0);
		// Picks the first brand in the list the company screen loads.
		brands.performItemClick(null, 0, 0);
		handBack(list, companies);
		row(rows, 1).findViewById(R.id.btn_search_ok).performClick();
		assertEquals("请扫描单号！", ShadowToast.getTextOfLatestToast());
		type(row(rows, 1), R.id.et_kuaidi_id, "123456789012");
		row(rows, 1).findViewById(R.id.btn_search_ok).performClick();
		// The row then shows the brand name followed by the number.
		waitFor(() -> "顺丰 123456789012".equals(rowText(rows, 1, R.id.ol_code)));
	}

	@Test
	public void myOrdersListOneClickAndFullOrdersAndCancel() throws Exception {
		Answer one = new Answer();
		// A one-key order is placed directly for PHONE before the list opens.
		DataManager.getInstance().requestForResult(RequestToken.TAKE_ONE_KEY_ORDER, one, RequestToken.TAKE_ONE_KEY_ORDER
				.makeRequestParam("李明", PHONE, "北京", "建国路88号", "10007", "116.44", "39.92", "韵达", "周杰", "13511110007"));
		assertEquals(-1, one.await().resultCode);
		OrderListFragment list = myOrders();
		PullToRefreshListView rows = list.findViewById(R.id.lv_order);
		waitFor(() -> rows.getCount() == 2);
		assertEquals("此单为一键下单", rowText(rows, 1, R.id.name));
		rows.performItemClick(row(rows, 1), 1, rows.getItemIdAtPosition(1));
		// One-key orders show a fixed label in the list and open no detail screen.
		assertEquals("一键下单的订单不支持查看订单详情", ShadowToast.getTextOfLatestToast());
		((SegmentView) list.findViewById(R.id.sv_order_title)).getSegTv2().performClick();
		waitFor(() -> position(rows, "150500003") > 0);
		int p = position(rows, "150500003");
		assertEquals("状态：已提交", rowText(rows, p, R.id.state));
		assertEquals("状态：已收件", rowText(rows, position(rows, "150500001"), R.id.state));
		row(rows, p).findViewById(R.id.cancel_order).performClick();
		// Cancelling updates the row's state at once, before the detail is opened.
		assertEquals("已取消", rowText(rows, p, R.id.state));
		rows.performItemClick(row(rows, p), p, rows.getItemIdAtPosition(p));
		OrderDetailActivity detail = (OrderDetailActivity) startNext().get();
		waitFor(() -> "状态：已取消".equals(text(detail, R.id.order_result_state)));
		((SegmentView) list.findViewById(R.id.sv_order_title)).getSegTv1().performClick();
		// Back on the first segment, the list is visible again and still shows the one-key order.
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals("此单为一键下单", rowText(rows, 1, R.id.name));
	}

	@Test
	public void fullOrdersStartAgainAtTheirFirstPage() throws Exception {
		Answer in = new Answer();
		DataManager.getInstance().login("13700137000", "abc123", "imei", in, "", "");
		assertEquals(-1, in.await().resultCode);
		// Ten orders fill the first page, so the list reads on from page 2.
		Answer placed = null;
		for (int i = 0; i < 10; i++) {
			placed = new Answer();
			DataManager.getInstance().requestForResult(RequestToken.TAKE_ORDER, placed, RequestToken.TAKE_ORDER.makeRequestParam("王芳",
					"13900139000", 110000, 110100, 110108, "中关村大街27号", "P", "", "赵刚", "13700137000", 110000, 110100, 110101,
					"王府井大街1号", null, DataManager.getInstance().getToken(), "1", "N", "", null));
			assertEquals(-1, placed.await().resultCode);
		}
		// After the loop, placed.data holds the code of the tenth and newest order.
		String newest = String.valueOf(placed.data);
		OrderListFragment list = Robolectric.buildActivity(OrderListFragment.class).setup().get();
		PullToRefreshListView rows = list.findViewById(R.id.lv_order);
		SegmentView tabs = list.findViewById(R.id.sv_order_title);
		// Showing full orders twice must find the newest order both times, so coming back to the
		// tab has to load page one again rather than read on from where the first visit stopped.
		for (int i = 0; i < 2; i++) {
			tabs.getSegTv2().performClick();
			waitFor(() -> position(rows, newest) > 0);
			tabs.getSegTv1().performClick();
		}
	}

	@Test
	public void orderDetailShowsTheOrderAndTakesAReview() throws Exception {
		OrderListFragment list = myOrders();
		PullToRefreshListView rows = list.findViewById(R.id.lv_order);
		((SegmentView) list.findViewById(R.id.sv_order_title)).getSegTv2().performClick();
		waitFor(() -> position(rows, "150500002") > 0);
		int p = position(rows, "150500002");
		rows.performItemClick(row(rows, p), p, rows.getItemIdAtPosition(p));
		ActivityController<OrderDetailActivity> shown = startNext();
		OrderDetailActivity detail = shown.get();
		// Detail text fills in asynchronously; "订单号：" alone is 4 characters, so a length above 4
		// means the id has arrived.
		waitFor(() -> text(detail, R.id.order_result_id).length() > 4);
		assertEquals("订单号：150500002", text(detail, R.id.order_result_id));
		assertEquals("周杰(韵达)", text(detail, R.id.result_courier_name));
		assertEquals("李明", text(detail, R.id.result_send_name));
		assertEquals("北京市/北京市/海淀区", text(detail, R.id.result_receive_area));
		assertEquals("易碎品", text(detail, R.id.result_note));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.input_area).getVisibility());
		type(detail.findViewById(R.id.input_area), R.id.order_id_input, "880012345678");
		detail.findViewById(R.id.save).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.track_btn).performClick();
		// The tracking intent carries the waybill number under kid and the brand code under cid.
		Intent track = shadowOf(detail).getNextStartedActivity();
		assertEquals("880012345678", track.getStringExtra("kid"));
		assertEquals("yd", track.getStringExtra("cid"));

		// The second pass edits the first review, so the button label and the stars are checked
		// after each pass.
		for (String review : new String[] { "取件准时", "取件准时，态度好" }) {
			detail.findViewById(R.id.add_comment).performClick();
			Intent i = shadowOf(detail).getNextStartedActivity();
			CommentOrderActivity comment = Robolectric.buildActivity(CommentOrderActivity.class, i).setup().get();
			((RatingBar) comment.findViewById(R.id.atti_rate)).setRating(4);
			type(comment.findViewById(android.R.id.content), R.id.content, review);
			comment.findViewById(R.id.commit).performClick();
			waitFor(comment::isFinishing);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			// Pausing and resuming the detail screen makes it show the new review.
			shown.pause().resume();
			waitFor(() -> review.equals(text(detail, R.id.tv_comment_content)));
			assertEquals("修改评论", text(detail, R.id.add_comment));
			assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_comment_attit)).getRating(), 0);
		}
		// The waybill saved earlier also shows in result_order_id.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.result_order_id).getVisibility());
		assertEquals("运单号:880012345678", text(detail, R.id.result_order_id));
	}

	@Test
	public void oneKeyOrderTakesTheCourierOfTheLatestSearch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FKDFragment fkd = new FKDFragment(new FrameLayout(main));
		// reFillIn comes before content(), which returns the form the test taps.
		fkd.reFillIn();
		View form = fkd.content();
		// The kdt.location property sets where each search looks; searching from two places checks
		// that the courier filled in comes from the later search.
		for (String place : new String[] { "116.4600,39.9090", "116.3200,39.9850" }) {
			System.setProperty("kdt.location", place);
			form.findViewById(R.id.edittext_search_brand).performClick();
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
					&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
		}
		assertTrue(((TextView) form.findViewById(R.id.edittext_search_brand)).getText().toString().contains("陈静"));
		type(form, R.id.edittext_contacts, "李明");
		type(form, R.id.edittext_telephone, PHONE);
		// Nothing accepts connections on port 1 of the loopback address, so the first tap must
		// fail with the no-network toast; the finally block restores the test server's URL even if
		// the wait fails.
		System.setProperty("kdt.server", "http://127.0.0.1:1/userxml.action");
		try {
			form.findViewById(R.id.button_one_time).performClick();
			waitFor(() -> "未连接到网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("kdt.server", server.serverUrl());
		}
		form.findViewById(R.id.button_one_time).performClick();
		waitFor(() -> "下单成功，请等待快递员电话".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> sent = server.records("Y");
		// The last record the server kept under "Y" must name the courier found by the second
		// search.
		assertEquals("陈静", sent.get(sent.size() - 1).get("COURIERNAME"));
	}

	/** Logs in from the personal centre's order entry, then opens my orders there. */
	private static OrderListFragment myOrders() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// From the personal-centre menu, the order entry opens LoginActivity while the user is
		// logged out.
		main.findViewById(R.id.main_menu_sz).performClick();
		main.findViewById(R.id.order_gen).performClick();
		LoginActivity login = (LoginActivity) startNext().get();
		type(login.findViewById(android.R.id.content), R.id.login_account, PHONE);
		type(login.findViewById(android.R.id.content), R.id.login_pwd, "123456");
		((CheckBox) login.findViewById(R.id.cb_save_log_info)).setChecked(false);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// Tapping the order entry again after the login has finished opens the order list itself.
		main.findViewById(R.id.order_gen).performClick();
		return (OrderListFragment) startNext().get();
	}

	@Test
	public void orderFormsCheckEachFieldAndTheAddressBookWantsALogin() throws Exception {
		DataManager.getInstance().setuseraddress("110000", "110100", "", "建国路88号");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.indexrl1).performClick();
		OrderActivity a = (OrderActivity) startNext().get();
		View sender = a.findViewById(R.id.second_page), receiver = a.findViewById(R.id.first_page);
		// With no login in this test, the address book answers by starting LoginActivity.
		a.findViewById(R.id.import_btn).performClick();
		Activity book = opened(a);
		waitFor(() -> String.valueOf(shadowOf(book).getNextStartedActivity()).contains("LoginActivity"));
		// Each check taps the button with one field still empty and expects its message, then
		// fills that field; the expected order is name, phone, region and address, plus weight for
		// the receiver.
		assertEquals("请输入寄件人姓名", mistake(a, R.id.send, sender, R.id.name));
		type(sender, R.id.name, "李明");
		assertEquals("请输入寄件人联系方式", mistake(a, R.id.send, sender, R.id.phone));
		type(sender, R.id.phone, PHONE);
		assertEquals("请选择寄件人所在地区", mistake(a, R.id.send, sender, R.id.area_btn));
		pickArea(sender, "朝阳区");
		assertEquals("请输入寄件人详细地址", mistake(a, R.id.send, sender, R.id.address));
		type(sender, R.id.address, "建国路88号");
		a.findViewById(R.id.send).performClick();
		assertEquals("请输入收件人姓名", mistake(a, R.id.commit, receiver, R.id.name));
		type(receiver, R.id.name, "王芳");
		assertEquals("请输入收件人联系方式", mistake(a, R.id.commit, receiver, R.id.phone));
		type(receiver, R.id.phone, "13900139000");
		assertEquals("请选择收件人所在区域", mistake(a, R.id.commit, receiver, R.id.area_btn));
		pickArea(receiver, "海淀区");
		assertEquals("请输入详细地址", mistake(a, R.id.commit, receiver, R.id.address));
		type(receiver, R.id.address, "中关村大街27号");
		assertEquals("请输入重量", mistake(a, R.id.commit, receiver, R.id.expweight));
		// "1.5" passes the empty check but fails the integer check.
		type(receiver, R.id.expweight, "1.5");
		assertEquals("请输入整数", mistake(a, R.id.commit, receiver, R.id.expweight));
	}

	@Test
	public void mapOrderChecksItsFieldsThePromoCodeAndTheSmsCode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Closed before its first fix, the map screen leaves no location timeout behind.
		MapFragment closed = new MapFragment(main, new FrameLayout(main), null);
		closed.reFillIn();
		closed.onDestroy();
		ShadowLooper.idleMainLooper();
		// Duration.ZERO means the main looper holds no scheduled task.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		View form = mapScreen(main, false);
		// Without a place handed back, the order button only toasts the location error.
		form.findViewById(R.id.iv_map_order).performClick();
		assertEquals("无法获取您的位置信息，请稍候重试！", ShadowToast.getTextOfLatestToast());
		form = mapScreen(main, true);
		form.findViewById(R.id.iv_map_order).performClick();
		assertEquals("请输入手机号！", error(form, R.id.et_map_tel));
		// Ten digits fail the phone format check.
		type(form, R.id.et_map_tel, "1380013800");
		form.findViewById(R.id.iv_map_order).performClick();
		assertEquals("请输入正确的手机号", error(form, R.id.et_map_tel));
		type(form, R.id.et_map_tel, PHONE);
		type(form, R.id.et_map_address, "");
		form.findViewById(R.id.iv_map_order).performClick();
		assertEquals("请输入正确的取件地址", error(form, R.id.et_map_address));
		type(form, R.id.et_map_address, "建国门外大街1号");
		((CheckBox) form.findViewById(R.id.et_map_yh_chk)).setChecked(true);
		// KDT2016 is expected to fail, while the other map test uses KDT2015 successfully.
		type(form, R.id.et_map_yh, "KDT2016");
		form.findViewById(R.id.iv_map_order).performClick();
		waitFor(() -> "优惠码验证失败！".equals(ShadowToast.getTextOfLatestToast()));
		((CheckBox) form.findViewById(R.id.et_map_yh_chk)).setChecked(false);
		form.findViewById(R.id.iv_map_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		MapOrderSubmitActivity s = (MapOrderSubmitActivity) opened(main);
		waitFor(() -> "下单确认".equals(text(s, R.id.tv_map_order_title)));
		s.findViewById(R.id.btn_map_submit).performClick();
		// An empty code is stopped on the field before any request is sent; the wrong code below
		// is rejected by the server.
		assertEquals("请输入验证码！", error(s.findViewById(android.R.id.content), R.id.et_map_tel_code));
		type(s.findViewById(android.R.id.content), R.id.et_map_tel_code, "12345");
		s.findViewById(R.id.btn_map_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reviewWaybillAndOrderListChecks() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_menu_sz).performClick();
		main.findViewById(R.id.order_gen).performClick();
		OrderListFragment list = (OrderListFragment) startNext().get();
		// Here the order entry opens the list, which toasts "请登录" and starts LoginActivity for a
		// result.
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		LoginActivity login = (LoginActivity) opened(list);
		type(login.findViewById(android.R.id.content), R.id.login_account, PHONE);
		type(login.findViewById(android.R.id.content), R.id.login_pwd, "12345");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login.findViewById(android.R.id.content), R.id.login_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// Handing the login result back lets the list load the orders.
		handBack(list, login);
		PullToRefreshListView rows = list.findViewById(R.id.lv_order);
		waitFor(() -> position(rows, "150500001") > 0);

		// The detail is opened directly with a long id extra, and the same intent is reused for
		// the comment screen.
		Intent i = new Intent(list, OrderDetailActivity.class).putExtra("id", 150500003L);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		waitFor(() -> detail.findViewById(R.id.input_area).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.save).performClick();
		assertEquals("请输入订单号", error(detail.findViewById(R.id.input_area), R.id.order_id_input));
		CommentOrderActivity comment = Robolectric.buildActivity(CommentOrderActivity.class, i).setup().get();
		comment.findViewById(R.id.commit).performClick();
		assertEquals("请输入您的评价", error(comment.findViewById(android.R.id.content), R.id.content));
	}

	/** The map order screen in the main screen, given a place as the place picker hands it back. */
	private static View mapScreen(MainActivity main, boolean place) {
		MapFragment map = new MapFragment(main, new FrameLayout(main), null);
		map.reFillIn();
		if (place) {
			// onResult receives what the place picker returns: an address under desc and lat and
			// lng as doubles, with request code 1 and RESULT_OK.
			map.onResult(1, Activity.RESULT_OK, new Intent().putExtra("desc", "建国门外大街1号").putExtra("lat", 39.909).putExtra("lng", 116.457));
		}
		return map.content();
	}

	/** Taps the button; the message is the field's error, or the toast for a region button. */
	private static String mistake(Activity a, int button, View form, int field) {
		a.findViewById(button).performClick();
		// A region button reports its message as a toast, and every other field as an error on the
		// view.
		return field == R.id.area_btn ? ShadowToast.getTextOfLatestToast() : error(form, field);
	}

	private static String error(View form, int id) {
		CharSequence e = ((TextView) form.findViewById(id)).getError();
		// Returns null when the field has no error.
		return e == null ? null : e.toString();
	}

	/**
	 * The logged-in account's phone number; map forms fill it in, and server.smsCode is read under
	 * it.
	 */
	private static final String PHONE = "13800138000";

	/** Confirms a map order with the SMS code the server sent when it refused the first try. */
	private static MapOrderSubmitActivity confirm(MapOrderSubmitActivity s, String oldCode) throws Exception {
		waitFor(() -> "下单确认".equals(text(s, R.id.tv_map_order_title)));
		// The code must differ from oldCode, so a code left over from an earlier order is never
		// typed; with oldCode null, any code passes.
		waitFor(() -> server.smsCode(PHONE) != null && !server.smsCode(PHONE).equals(oldCode));
		type(s.findViewById(android.R.id.content), R.id.et_map_tel_code, server.smsCode(PHONE));
		s.findViewById(R.id.btn_map_submit).performClick();
		waitFor(() -> "下单成功".equals(text(s, R.id.tv_map_order_title)));
		return s;
	}

	/** Places a map order from this phone, as the map screen hands it over, and returns its code. */
	private static String mapOrder(String address, String urgent) throws Exception {
		// Here lat and lng go in as strings, not the doubles that mapScreen hands to onResult.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MapOrderSubmitActivity.class).putExtra("lat", "39.909")
				.putExtra("lng", "116.457").putExtra("tel", PHONE).putExtra("cost", "2").putExtra("title", address)
				.putExtra("excType", urgent).putExtra("promo", "");
		// Read before setup, so confirm can tell the code this order brings from an older one.
		String old = server.smsCode(PHONE);
		ActivityController<MapOrderSubmitActivity> s = Robolectric.buildActivity(MapOrderSubmitActivity.class, i).setup();
		confirm(s.get(), old);
		// The screen is destroyed once the order is confirmed; mapOrdersPage later expects no SMS
		// watch to be running.
		s.pause().stop().destroy();
		// The code returned is what getOrders(0, 1) gives, with commas removed.
		return DataManager.getInstance().getOrders(0, 1).replace(",", "");
	}

	/** The order tab's "订单" button. */
	private static MapOrderFragment openMapOrders() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_menu_xd).performClick();
		main.findViewById(R.id.btn_create_order).performClick();
		return (MapOrderFragment) startNext().get();
	}

	private static View row(ListView rows, int position) {
		// Off-screen positions are scrolled to first; the child index is the position minus the
		// first visible one, so with position 3 first visible, position 5 gives child 2.
		if (position < rows.getFirstVisiblePosition() || position > rows.getLastVisiblePosition()) {
			rows.setSelection(position);
		}
		// Twenty milliseconds of main-looper time let the list lay out after setSelection.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static String rowText(ListView rows, int position, int id) {
		return ((TextView) row(rows, position).findViewById(id)).getText().toString();
	}

	private ShadowActivity.IntentForResult request;

	/** Brings up the screen the activity started for a result. */
	private Activity opened(Activity from) throws Exception {
		// Stored so handBack can answer this request; each call replaces the previous one, so
		// calls must alternate with handBack.
		request = shadowOf(from).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	/** Hands the result of the screen opened last back to the activity that asked for it. */
	private void handBack(Activity from, Activity screen) {
		// Replies with the stored request's intent plus the opened screen's result code and data.
		shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the address book the form asked for and picks the entry with that name. */
	private void pick(Activity from, String name) throws Exception {
		Activity book = opened(from);
		ListView list = book.findViewById(R.id.list);
		// Waits until the book has loaded the entry, then clicks it at its own position and id.
		waitFor(() -> position(list, name) >= 0);
		int p = position(list, name);
		list.performItemClick(null, p, list.getItemIdAtPosition(p));
		handBack(from, book);
	}

	/** The position of the address of that name or of the order of that code, or -1. */
	private static int position(ListView rows, String key) {
		// Returns -1 when there is no adapter yet or no item matches.
		for (int p = 0; rows.getAdapter() != null && p < rows.getAdapter().getCount(); p++) {
			Object o = rows.getAdapter().getItem(p);
			// Because && binds tighter than ||, this matches an Address by name or an Order by
			// code; any other item is skipped.
			if (o instanceof Address && key.equals(((Address) o).name) || o instanceof Order && key.equals(((Order) o).getCode())) {
				return p;
			}
		}
		return -1;
	}

	/** Lets the scanner see a barcode of that number. */
	private static String text(Activity a, int page, int id) {
		// Looks up the page first and then the id inside it, so a shared id resolves to that
		// page's view.
		return ((TextView) a.findViewById(page).findViewById(id)).getText().toString();
	}
}
