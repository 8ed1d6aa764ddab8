/*
 * Robolectric tests that walk the account flows through the real screens. Most tests start on the
 * personal-centre tab, click through to a screen, type into its fields and press its buttons. They
 * then check field errors, toasts, results, saved preferences and what the test server holds.
 * Replies that arrive later are waited for before any assertion. Within each test the steps run in
 * order, because every screen carries its state into the next one.
 */
package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.wxapi.WXEntryActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.BarcodeFormat;


import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account, personal centre, settings and messages. */
public class AccountTest extends AppTestBase {

	/** The main screen on the personal centre tab. */
	private static MainActivity personalCentre() {
		// setup() runs the activity through create, start and resume; the click then switches to
		// the personal-centre tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_menu_sz).performClick();
		return main;
	}

	/** Opens what a click on view id of the given screen starts. */
	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		// The click must start an activity; T is only checked when the result is assigned, so the
		// wrong T fails there with a ClassCastException.
		from.findViewById(id).performClick();
		return AppTestBase.<T>startNext().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		// A null error means the field passed its check; the text is returned as a String so
		// assertEquals can compare it with a literal.
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Waits until the screen closes, then checks the message it left. */
	private static void closes(Activity a, String text) throws InterruptedException {
		// The toast is read only after the screen is finishing, because the reply comes later and
		// only the latest toast can be read.
		waitFor(a::isFinishing);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void toast(String text) throws InterruptedException {
		// Waits for this exact text rather than asserting once, since the toast follows a reply
		// that comes later.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Closes the screen and checks that nothing watches the SMS inbox any more. */
	private static void leave(ActivityController<?> screen) {
		// The controller is destroyed first, so a watcher that outlives the screen's destruction
		// fails the test here.
		screen.pause().stop().destroy();
		assertFalse(smsWatched());
	}

	@Test
	public void logInWithPhoneAndPasswordRemembersThemAndSetsThePushAlias() throws Exception {
		MainActivity main = personalCentre();
		LoginActivity login = open(main, R.id.login_btn);
		// Remembering the login is on by default.
		assertTrue(((CheckBox) login.findViewById(R.id.cb_save_log_info)).isChecked());
		type(login, R.id.login_account, "13800138000");
		type(login, R.id.login_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		closes(login, "登录成功!");
		// 10 is the result code the login screen returns to its caller on success.
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("13800138000", RuntimeEnvironment.getApplication()
				.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("user", ""));
		// After login, the push alias is set from the account.
		assertEquals("1", JPushInterface.getAlias());
		// Once logged in, switching to the order tab shows that tab's own title instead of opening
		// login.
		main.findViewById(R.id.main_menu_xd).performClick();
		assertEquals("一键下单", ((TextView) main.findViewById(R.id.title)).getText().toString());
		main.findViewById(R.id.main_menu_sz).performClick();
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.phoneDisplay)).getText().toString());
		// A new login screen fills in the saved password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", ((TextView) again.findViewById(R.id.login_pwd)).getText().toString());
		((CheckBox) again.findViewById(R.id.cb_save_log_info)).setChecked(false);
		// With remember turned off, logging in clears the password saved in the "login"
		// preferences.
		again.findViewById(R.id.login_btn).performClick();
		closes(again, "登录成功!");
		assertEquals("", RuntimeEnvironment.getApplication()
				.getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", ""));
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
		LoginActivity login = open(personalCentre(), R.id.login_btn);
		login.findViewById(R.id.login_btn).performClick();
		// These checks run in order and locally, before any request: an empty account, then a bad
		// format, then an empty password.
		assertEquals("请输入账号", error(login, R.id.login_account));
		type(login, R.id.login_account, "138abc");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号格式错误", error(login, R.id.login_account));
		type(login, R.id.login_account, "13800138000");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", error(login, R.id.login_pwd));
		((CheckBox) login.findViewById(R.id.cb_save_log_info)).setChecked(false);
		// Remember is turned off before a failed login, and the last assertion shows that the
		// choice is kept even though login failed.
		type(login, R.id.login_pwd, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		toast("账号或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get()
				.<CheckBox>findViewById(R.id.cb_save_log_info).isChecked());
	}

	@Test
	public void logInWithQqMakesTheAccountOnceThenFindsIt() throws Exception {
		LoginActivity login = open(personalCentre(), R.id.login_btn);
		// Pointing kdt.server at a closed local port makes the request fail, which should end in
		// the no-network toast; the next line restores the test server.
		System.setProperty("kdt.server", "http://127.0.0.1:1/userxml.action");
		login.findViewById(R.id.btn_login_by_qq).performClick();
		toast("未连接到网络");
		System.setProperty("kdt.server", server.serverUrl());
		// The failed attempt leaves the app logged out.
		assertFalse(KDTApplication.getKDTApplication().isLogin());
		login.findViewById(R.id.btn_login_by_qq).performClick();
		closes(login, "登录成功!");
		// The first login with this provider creates an account; its id is kept so the second
		// login can be shown to find the same account.
		String user = DataManager.getInstance().getUserId();
		assertEquals("QQ用户", DataManager.getInstance().getNickName());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.btn_login_by_qq).performClick();
		waitFor(again::isFinishing);
		assertEquals(user, DataManager.getInstance().getUserId());
		assertEquals(user, JPushInterface.getAlias());
	}

	@Test
	public void registerANewPhoneThenBindAPhoneToAQqAccount() throws Exception {
		RegistActivity regist = open(personalCentre(), R.id.regist_btn);
		// An empty phone is caught at once, so the toast is read without waiting.
		regist.findViewById(R.id.vCodeBtn).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.phone, "13800138000");
		regist.findViewById(R.id.vCodeBtn).performClick();
		toast("该手机号已注册");
		type(regist, R.id.phone, "13600136000");
		regist.findViewById(R.id.vCodeBtn).performClick();
		waitFor(() -> server.smsCode("13600136000") != null);
		// Adding a digit makes the code differ from the sent one, so this attempt must fail.
		type(regist, R.id.veri_code, server.smsCode("13600136000") + "0");
		type(regist, R.id.pwd, "pass12");
		regist.findViewById(R.id.regist_btn).performClick();
		toast("验证码错误");
		type(regist, R.id.veri_code, server.smsCode("13600136000"));
		regist.findViewById(R.id.regist_btn).performClick();
		closes(regist, "注册成功！");
		assertEquals("13600136000", DataManager.getInstance().getPhone());

		Answer qq = new Answer();
		// Logs in directly as a third-party account with no phone, and waits for the reply before
		// opening the personal-data screen.
		DataManager.getInstance().login("", "", "imei", qq, "QQbind", "Q");
		qq.await();
		personalCentre().findViewById(R.id.data).performClick();
		ActivityController<PersonalDataActivity> dataScreen = startNext();
		PersonalDataActivity data = dataScreen.get();
		TextView phone = data.findViewById(R.id.phone);
		assertEquals("", phone.getText().toString());
		data.findViewById(R.id.et_address_info).performClick();
		type(data, R.id.et_address_info, "望京街1号");
		phone.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定手机号，现在绑定？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog click so that the bind screen has been started; peek leaves its
		// intent queued for startNext.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		RegistActivity bind = AppTestBase.<RegistActivity>startNext().get();
		assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title)).getText().toString());
		type(bind, R.id.phone, "13500135000");
		bind.findViewById(R.id.vCodeBtn).performClick();
		waitFor(() -> server.smsCode("13500135000") != null);
		type(bind, R.id.veri_code, server.smsCode("13500135000"));
		bind.findViewById(R.id.regist_btn).performClick();
		toast("绑定成功！");
		// Stopping and restarting the data screen, handing it the bind result and then resuming it
		// replays the steps of a return on a device.
		dataScreen.pause().stop().restart();
		shadowOf(data).receiveResult(started, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		dataScreen.resume();
		assertEquals("13500135000", phone.getText().toString());
		assertEquals("望京街1号", ((TextView) data.findViewById(R.id.et_address_info)).getText().toString());
		assertEquals("13500135000", DataManager.getInstance().getPhone());
	}

	@Test
	public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
		LoginActivity login = open(personalCentre(), R.id.login_btn);
		login.findViewById(R.id.forget_pwd_btn).performClick();
		ActivityController<ForgetPwdActivity> forgetScreen = startNext();
		ForgetPwdActivity forget = forgetScreen.get();
		// Asking for a code with no phone gives a toast, while submitting with no phone gives a
		// field error instead.
		forget.findViewById(R.id.tv_pwd).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		forget.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入手机号！", error(forget, R.id.phone));
		type(forget, R.id.phone, "13700137000");
		forget.findViewById(R.id.tv_pwd).performClick();
		waitFor(() -> server.smsCode("13700137000") != null);
		type(forget, R.id.et_scode, server.smsCode("13700137000") + "0");
		type(forget, R.id.npwd, "new321");
		// The confirmation mismatch is caught before the code is sent for checking; the wrong code
		// then fails on the server.
		type(forget, R.id.qpwd, "new32");
		forget.findViewById(R.id.ok_btn).performClick();
		assertEquals("确认密码与新密码不一致！", error(forget, R.id.qpwd));
		type(forget, R.id.qpwd, "new321");
		forget.findViewById(R.id.ok_btn).performClick();
		toast("验证码错误");
		type(forget, R.id.et_scode, server.smsCode("13700137000"));
		forget.findViewById(R.id.ok_btn).performClick();
		closes(forget, "密码修改成功！");
		// The original login screen stays open under the reset flow and is used again with the new
		// password.
		leave(forgetScreen);
		type(login, R.id.login_account, "13700137000");
		type(login, R.id.login_pwd, "new321");
		login.findViewById(R.id.login_btn).performClick();
		toast("登录成功!");
	}

	@Test
	public void changeThePasswordAndLoginOpensWhenTheSessionIsGone() throws Exception {
		Answer a = new Answer();
		// Logs in through DataManager with a known password so that the settings screen has a
		// session.
		DataManager.getInstance().login("13900139000", "654321", "imei", a, "", "");
		a.await();
		SettingActivity settings = open(personalCentre(), R.id.set);
		ChangePasswordActivity change = open(settings, R.id.changePwd);
		assertEquals("13900139000", ((TextView) change.findViewById(R.id.phone)).getText().toString());
		type(change, R.id.nowPwd, "654321");
		type(change, R.id.newPwd, "pwd789");
		type(change, R.id.confirmPwd, "pwd788");
		change.findViewById(R.id.commit).performClick();
		// The mismatch is caught locally; the wrong current password needs the server.
		assertEquals("两次输入的密码不一致", error(change, R.id.confirmPwd));
		type(change, R.id.nowPwd, "000000");
		type(change, R.id.confirmPwd, "pwd789");
		change.findViewById(R.id.commit).performClick();
		toast("原密码错误");
		type(change, R.id.nowPwd, "654321");
		change.findViewById(R.id.commit).performClick();
		closes(change, "修改成功");
		Answer b = new Answer();
		DataManager.getInstance().login("13900139000", "pwd789", "imei", b, "", "");
		// -1 is the value of Activity.RESULT_OK, so logging in with the new password succeeds.
		assertEquals(-1, b.await().resultCode);

		// After logout there is no session, so submitting a change should open the login screen
		// instead.
		settings.findViewById(R.id.logout).performClick();
		change = open(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.changePwd);
		type(change, R.id.nowPwd, "pwd789");
		type(change, R.id.newPwd, "pwd000");
		type(change, R.id.confirmPwd, "pwd000");
		change.findViewById(R.id.commit).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	/** Turns the region picker the last tap opened to the area at index, then confirms it. */
	private static void pickArea(int index) {
		// The index counts only on the area wheel; province and city stay as preselected, so the
		// picked text keeps them.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.area)).setCurrentItem(index);
		picker.findViewById(R.id.ok_btn).performClick();
	}

	@Test
	public void editPersonalDataIsSavedOnTheServerAndShownAgain() throws Exception {
		login();
		MainActivity main = personalCentre();
		PersonalDataActivity data = open(main, R.id.data);
		assertEquals("小李", ((TextView) data.findViewById(R.id.nick_name)).getText().toString());
		assertEquals("北京市/北京市/朝阳区", ((TextView) data.findViewById(R.id.et_select_city)).getText().toString());
		// An empty nickname blocks saving with a field error, and the screen stays open.
		type(data, R.id.nick_name, "");
		data.findViewById(R.id.editOrSave).performClick();
		assertEquals("请输入昵称", error(data, R.id.nick_name));
		data.findViewById(R.id.nick_name).performClick();
		type(data, R.id.nick_name, "明明");
		data.findViewById(R.id.name).performClick();
		type(data, R.id.name, "李小明");
		data.findViewById(R.id.sex).performClick();
		data.findViewById(R.id.sex_woman).performClick();
		data.findViewById(R.id.et_select_city).performClick();
		pickArea(4);
		data.findViewById(R.id.et_address_info).performClick();
		type(data, R.id.et_address_info, "中关村大街1号");
		data.findViewById(R.id.editOrSave).performClick();
		closes(data, "更新成功");

		// Logging in again before reopening makes the screen show what the server saved.
		login();
		data = open(main, R.id.data);
		assertEquals("明明", ((TextView) data.findViewById(R.id.nick_name)).getText().toString());
		assertEquals("李小明", ((TextView) data.findViewById(R.id.name)).getText().toString());
		assertEquals("女", ((TextView) data.findViewById(R.id.sex)).getText().toString());
		assertEquals("北京市/北京市/海淀区", ((TextView) data.findViewById(R.id.et_select_city)).getText().toString());
		assertEquals("中关村大街1号", ((TextView) data.findViewById(R.id.et_address_info)).getText().toString());
		assertEquals("110108", DataManager.getInstance().getUserInfo("cityareacode"));
	}

	/** The rows of a list below its header views. */
	private static ListView rows(Activity a, int count) throws InterruptedException {
		ListView list = a.findViewById(R.id.list);
		// The adapter count includes header rows, such as the pull-to-refresh header, so those are
		// subtracted to count data rows only.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	private static String row(ListView list, int i, int id) {
		// A null convertView builds a fresh row, and its position is offset past the headers.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void manageTheSenderAndReceiverAddressBooks() throws Exception {
		login();
		MainActivity main = personalCentre();
		main.findViewById(R.id.send).performClick();
		ActivityController<AddressActivity> book = startNext();
		AddressActivity senders = book.get();
		assertEquals("寄件人地址簿", ((TextView) senders.findViewById(R.id.title)).getText().toString());
		assertEquals("李明", row(rows(senders, 1), 0, R.id.name));

		AddressDetailActivity add = open(senders, R.id.add_btn);
		assertEquals("寄件人地址", ((TextView) add.findViewById(R.id.title)).getText().toString());
		// Save checks its fields in order: area first (by toast), then name, phone format and
		// detail, each as a field error.
		add.findViewById(R.id.save).performClick();
		assertEquals("请选择省市", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.address_btn).performClick();
		pickArea(1);
		assertEquals("北京市/北京市/西城区", ((TextView) add.findViewById(R.id.address_btn)).getText().toString());
		add.findViewById(R.id.save).performClick();
		assertEquals("请输入姓名", error(add, R.id.name));
		type(add, R.id.name, "王五");
		type(add, R.id.phone, "133-1234");
		add.findViewById(R.id.save).performClick();
		assertEquals("请输入正确的手机号", error(add, R.id.phone));
		type(add, R.id.phone, "13312345678");
		add.findViewById(R.id.save).performClick();
		assertEquals("请输入详细地址", error(add, R.id.detail));
		type(add, R.id.detail, "金融街1号");
		add.findViewById(R.id.save).performClick();
		closes(add, "操作成功");
		// Pausing and resuming makes the book reload its rows.
		book.pause().resume();
		ListView list = rows(senders, 2);

		// The order of the new row against the existing one is not fixed, so its index is found by
		// name.
		int wang = "王五".equals(row(list, 0, R.id.name)) ? 0 : 1;
		list.performItemClick(null, list.getHeaderViewsCount() + wang, 0);
		AddressDetailActivity edit = AppTestBase.<AddressDetailActivity>startNext().get();
		assertEquals("13312345678", ((TextView) edit.findViewById(R.id.phone)).getText().toString());
		type(edit, R.id.detail, "金融街2号");
		edit.findViewById(R.id.save).performClick();
		closes(edit, "操作成功");
		book.pause().resume();
		// Waits because the reloaded rows arrive after the resume.
		waitFor(() -> "金融街2号".equals(row(list, wang, R.id.detailAddress)));
		assertEquals("北京市/北京市/西城区", row(list, wang, R.id.address));

		list.performItemClick(null, list.getHeaderViewsCount() + wang, 0);
		AddressDetailActivity del = AppTestBase.<AddressDetailActivity>startNext().get();
		// Deleting from the detail screen returns the book to its single original row.
		del.findViewById(R.id.del_btn).performClick();
		closes(del, "操作成功");
		book.pause().resume();
		assertEquals("李明", row(rows(senders, 1), 0, R.id.name));

		// The receiver book is a separate list with its own row.
		AddressActivity receivers = open(main, R.id.receive);
		assertEquals("收件人地址簿", ((TextView) receivers.findViewById(R.id.title)).getText().toString());
		assertEquals("李红", row(rows(receivers, 1), 0, R.id.name));
	}

	@Test
	public void sendFeedback() throws Exception {
		FeedBackActivity feedback = open(open(personalCentre(), R.id.set), R.id.feedback_btn);
		feedback.findViewById(R.id.commit).performClick();
		// An empty suggestion is refused before anything is sent.
		assertEquals("请输入您的建议", error(feedback, R.id.content));
		((RatingBar) feedback.findViewById(R.id.rate)).setRating(4.5f);
		type(feedback, R.id.contact, "13800138000");
		type(feedback, R.id.content, "查件很快，希望增加夜间取件");
		feedback.findViewById(R.id.commit).performClick();
		// The sending toast shows at once; the success toast replaces it when the reply arrives.
		assertEquals("正在发送请求", ShadowToast.getTextOfLatestToast());
		closes(feedback, "发送成功");
	}

	/** A picture of a Code 128 barcode holding text, as the camera would see it. */
	@Test
	public void fileAComplaintWithAScannedWaybillAndTheSmsCode() throws Exception {
		ComplaitActivity complaint = open(open(personalCentre(), R.id.set), R.id.complait);
		complaint.findViewById(R.id.complait_btn_submit).performClick();
		assertEquals("请选择公司", error(complaint, R.id.complait_company));
		complaint.findViewById(R.id.complait_company).performClick();
		// Confirming the company popup without turning it picks its preselected company.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok_btn).performClick();
		assertEquals("顺丰", ((TextView) complaint.findViewById(R.id.complait_company)).getText().toString());
		// The picture is set before the scan screen opens, and the scanner's result is handed back
		// by hand.
		scanPicture(BarcodeFormat.CODE_128, "123456789012");
		complaint.findViewById(R.id.complait_express_scan).performClick();
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity scanner = startNext().get();
		shadowOf(complaint).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("123456789012", ((TextView) complaint.findViewById(R.id.complait_express_code)).getText().toString());
		type(complaint, R.id.complait_content, "快递员未经同意放在门口，快件丢失");
		type(complaint, R.id.complait_phone, "13100131000");
		complaint.findViewById(R.id.complait_btn_submit).performClick();
		// The code field is checked only once the company, waybill, content and phone are filled.
		assertEquals("请填写验证码", error(complaint, R.id.complait_et_code));
		complaint.findViewById(R.id.complait_get_code).performClick();
		waitFor(() -> server.smsCode("13100131000") != null);
		type(complaint, R.id.complait_et_code, server.smsCode("13100131000") + "0");
		complaint.findViewById(R.id.complait_btn_submit).performClick();
		toast("验证码错误");
		type(complaint, R.id.complait_et_code, server.smsCode("13100131000"));
		complaint.findViewById(R.id.complait_btn_submit).performClick();
		closes(complaint, "提交成功");
	}

	@Test
	public void callAComplaintHotline() throws Exception {
		// The form is opened through its controller so it can be destroyed at the end.
		open(personalCentre(), R.id.set).findViewById(R.id.complait).performClick();
		ActivityController<ComplaitActivity> form = startNext();
		ComplaitTelActivity hotlines = open(form.get(), R.id.phone12305);
		ListView list = rows(hotlines, 11);
		assertEquals("邮政局", row(list, 10, R.id.name));
		// Position 0 is passed raw, so it matches data row 0 only while this list has no header
		// views.
		list.performItemClick(null, 0, 0);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Dialing only fills in the number and does not place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + row(list, 0, R.id.phone), dial.getDataString());
		leave(form);
	}

	@Test
	public void settingsSwitchPushCheckForUpdateClearHistoryAndLogOut() throws Exception {
		login();
		MainActivity main = personalCentre();
		// One dialog is already shown after login, and the shown-dialog list keeps counting, so
		// the update dialog is expected as the second.
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
		SettingActivity settings = open(main, R.id.set);
		CheckBox push = settings.findViewById(R.id.push_area);
		assertTrue(push.isChecked());
		// Each click toggles push: off, then back on.
		push.performClick();
		assertTrue(JPushInterface.isPushStopped(settings));
		push.performClick();
		assertFalse(JPushInterface.isPushStopped(settings));

		settings.findViewById(R.id.check_update_btn).performClick();
		waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
		assertEquals("检查到新版本1.1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A row is put straight into local_history so that clearing the cache has something to
		// remove.
		ContentValues row = new ContentValues();
		row.put("code", 1);
		DataManager.getInstance().getDataBase().insert("local_history", null, row);
		settings.findViewById(R.id.clear_cache_btn).performClick();
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertTrue(DataManager.getInstance().getLocalHistory().isEmpty());

		SkinActivity skin = open(settings, R.id.about_btn1);
		assertEquals(3, ((GridView) skin.findViewById(R.id.grid)).getAdapter().getCount());

		// After logout, the order tab opens login instead of its content.
		settings.findViewById(R.id.logout).performClick();
		closes(settings, "已退出登录");
		main.findViewById(R.id.main_menu_xd).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weChatCallbackToastsAndCloses() {
		// WXEntryActivity reads the error code from its intent: 0 shows the success toast and
		// finishes, and -2 shows the cancel toast.
		WXEntryActivity ok = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ok.isFinishing());
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_baseresp_errcode", -2)).setup();
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
	}

	/** Scrolls the list to show position and lets it come to rest there. */
	private static void scrollTo(ListView list, int position) {
		// Idling lets the selection lay out; the idle state is then delivered to the list's scroll
		// listener by hand, so load-more code that runs on idle sees the last visible row.
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void orderTabListsMessagesNewestFirstAndLoadsMoreAtTheEnd() throws Exception {
		login();
		MainActivity main = personalCentre();
		main.findViewById(R.id.main_menu_xd).performClick();
		// The first page holds 20 rows, newest first, and reaching the last row loads 3 more, for
		// 23.
		ListView list = rows(main, 20);
		assertEquals("2024-06-01 09:00:00", row(list, 0, R.id.time));
		assertEquals("雷鸟速递1.1.0版已发布，查件更快了", row(list, 0, R.id.content));
		assertEquals("2024-04-04 10:00:00", row(list, 19, R.id.time));
		scrollTo(list, 19);
		assertEquals("您的快件已到达驿站，取件码1001", row(rows(main, 23), 22, R.id.content));
	}

	@Test
	public void messageScreenLoadsMoreOnlyAtTheEndOfTheList() throws Exception {
		login();
		MessageActivity messages = open(personalCentre(), R.id.ll_msg);
		ListView list = rows(messages, 20);
		scrollTo(list, 8);
		// The pause gives a load started by mistake time to arrive before the count is checked.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(20, list.getCount());
		scrollTo(list, 19);
		// Only reaching the last row loads more: 3 more rows arrive, and the time of the 23rd row
		// is checked.
		assertEquals("2024-04-01 10:00:00", row(rows(messages, 23), 22, R.id.time));
	}
}
