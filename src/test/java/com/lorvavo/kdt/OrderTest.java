package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestToken;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Placing orders (J5-J9), map orders (J25-J27, J43) and my orders (J28, J29). */
public class OrderTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(View form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	/** Logs in, opens the home screen and taps an order tile. */
	private static OrderActivity orderForm(int tile) throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		return (OrderActivity) startNext().get();
	}

	/** Picks a Beijing district in the region picker of the given form. */
	private static void pickArea(View form, String district) {
		form.findViewById(R.id.area_btn).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<City> areas = DataManager.getInstance().getAreaByCid(110100);
		for (int i = 0; i < areas.size(); i++) {
			if (areas.get(i).name.equals(district)) {
				((WheelView) picker.getContentView().findViewById(R.id.area)).setCurrentItem(i);
			}
		}
		picker.getContentView().findViewById(R.id.ok_btn).performClick();
	}

	/** Fills the receiver form and submits it. */
	private static void receiver(OrderActivity a, String district, String weight) {
		View form = a.findViewById(R.id.first_page);
		type(form, R.id.name, "王芳");
		type(form, R.id.phone, "13900139000");
		pickArea(form, district);
		type(form, R.id.address, "中关村大街27号");
		type(form, R.id.expweight, weight);
		type(form, R.id.note, "易碎品");
		form.findViewById(R.id.commit).performClick();
	}

	private static Map<String, String> serverOrder(String id) throws Exception {
		Answer a = new Answer();
		DataManager.getInstance().requestForResult(RequestToken.ORDER_DETAIL, a,
				RequestToken.ORDER_DETAIL.makeRequestParam(id, DataManager.getInstance().getToken()));
		assertEquals(-1, a.await().resultCode);
		return DataManager.getInstance().getOrderDetail(id);
	}

	@Test
	public void standardOrderFromTheHomeTile() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		assertEquals("北京市/北京市/朝阳区", text(a, R.id.second_page, R.id.area_btn));
		a.findViewById(R.id.send).performClick();
		((android.widget.RadioButton) a.findViewById(R.id.package_type_package)).setChecked(true);
		receiver(a, "海淀区", "2");
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		assertEquals("您订单已提交,快递员将主动联系您!", ShadowToast.getTextOfLatestToast());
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
		a.findViewById(R.id.ordersure_submit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		assertEquals("110108", serverOrder(text(a, R.id.order_result_id).substring(4)).get("RAREACODE"));
	}

	@Test
	public void anotherSenderPhoneConfirmsWithTheSmsCode() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		type(a.findViewById(R.id.second_page), R.id.phone, "13911112222");
		a.findViewById(R.id.send).performClick();
		receiver(a, "西城区", "1");
		waitFor(() -> a.findViewById(R.id.ordersure_ll).getVisibility() == View.VISIBLE);
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		waitFor(() -> server.smsCode("13911112222") != null);
		TextView again = a.findViewById(R.id.ordersure_get);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("还剩59秒", again.getText().toString());
		assertFalse(again.isClickable());
		type(a.findViewById(R.id.sure_page), R.id.ordersure_code, "12345");
		a.findViewById(R.id.ordersure_submit).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals("重新获取", again.getText().toString());
		String first = server.smsCode("13911112222");
		again.performClick();
		waitFor(() -> !first.equals(server.smsCode("13911112222")));
		type(a.findViewById(R.id.sure_page), R.id.ordersure_code, server.smsCode("13911112222"));
		a.findViewById(R.id.ordersure_submit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
	}

	@Test
	public void formsFillFromTheAddressBooksAndSaveNewOnes() throws Exception {
		OrderActivity a = orderForm(R.id.indexrl2);
		a.findViewById(R.id.import_btn).performClick();
		pick(a, "李明");
		assertEquals("建国路88号", text(a, R.id.second_page, R.id.address));
		assertTrue(((CheckBox) a.findViewById(R.id.cb_save_sender)).isChecked());
		a.findViewById(R.id.send).performClick();
		a.findViewById(R.id.import_btn).performClick();
		pick(a, "李红");
		assertEquals("北京市/北京市/西城区", text(a, R.id.first_page, R.id.area_btn));
		assertEquals("13912345678", text(a, R.id.first_page, R.id.phone));
		type(a.findViewById(R.id.first_page), R.id.name, "李小红");
		type(a.findViewById(R.id.first_page), R.id.expweight, "1");
		a.findViewById(R.id.commit).performClick();
		waitFor(() -> a.findViewById(R.id.third_page).getVisibility() == View.VISIBLE);
		Answer book = new Answer();
		DataManager.getInstance().requestForResult(RequestToken.FAV_ADDRESS, book,
				RequestToken.FAV_ADDRESS.makeRequestParam(DataManager.getInstance().getToken()));
		book.await();
		Address saved = null;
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
		scanPicture("530012345678");
		a.findViewById(R.id.btn_scan).performClick();
		handBack(a, opened(a));
		assertEquals("530012345678", text(a, R.id.third_page, R.id.order_id_input));
		a.findViewById(R.id.save).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("530012345678", serverOrder(id).get("BARCODE"));
	}

	private ShadowActivity.IntentForResult request;

	/** Brings up the screen the activity started for a result. */
	private Activity opened(Activity from) throws Exception {
		request = shadowOf(from).getNextStartedActivityForResult();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	/** Hands the result of the screen opened last back to the activity that asked for it. */
	private void handBack(Activity from, Activity screen) {
		shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the address book the form asked for and picks the entry with that name. */
	private void pick(Activity from, String name) throws Exception {
		Activity book = opened(from);
		ListView list = book.findViewById(R.id.list);
		waitFor(() -> position(list, name) >= 0);
		int p = position(list, name);
		list.performItemClick(null, p, list.getItemIdAtPosition(p));
		handBack(from, book);
	}

	private static int position(ListView list, String name) {
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) instanceof Address && name.equals(((Address) list.getItemAtPosition(p)).name)) {
				return p;
			}
		}
		return -1;
	}

	/** Lets the scanner see a barcode of that number. */
	private static void scanPicture(String number) throws Exception {
		BitMatrix m = new MultiFormatWriter().encode(number, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage picture = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				picture.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		File file = new File("target", "scan-" + number + ".png");
		ImageIO.write(picture, "png", file);
		System.setProperty("kdt.scan", file.getPath());
	}

	private static String text(Activity a, int page, int id) {
		return ((TextView) a.findViewById(page).findViewById(id)).getText().toString();
	}
}
