package com.lorvavo.kdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.kdt.courier.DataManager;

import cn.jpush.android.api.JPushInterface;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account, personal centre, settings and messages (J24, J30-J41, J47, J48). */
public class AccountTest extends AppTestBase {

	/** The main screen on the personal centre tab. */
	private static MainActivity personalCentre() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_menu_sz).performClick();
		return main;
	}

	/** Clicks view id of the given screen and brings up what it starts. */
	private static <T extends Activity> ActivityController<T> startNextAfter(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return AppTestBase.<T>startNext();
	}

	/** Opens what a click on view id of the given screen starts. */
	private static <T extends Activity> T open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return AppTestBase.<T>startNext().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Waits until the screen closes, then checks the message it left. */
	private static void closes(Activity a, String text) throws InterruptedException {
		waitFor(a::isFinishing);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInWithPhoneAndPasswordRemembersThemAndSetsThePushAlias() throws Exception {
		MainActivity main = personalCentre();
		LoginActivity login = open(main, R.id.login_btn);
		assertTrue(((CheckBox) login.findViewById(R.id.cb_save_log_info)).isChecked());
		type(login, R.id.login_account, "13800138000");
		type(login, R.id.login_pwd, "123456");
		login.findViewById(R.id.login_btn).performClick();
		closes(login, "登录成功!");
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("13800138000", RuntimeEnvironment.getApplication()
				.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).getString("user", ""));
		assertEquals("1", KDTApplication.getKDTApplication().getUid());
		assertFalse(JPushInterface.isPushStopped(login));
		main.findViewById(R.id.main_menu_xd).performClick();
		assertEquals("一键下单", ((TextView) main.findViewById(R.id.title)).getText().toString());
		main.findViewById(R.id.main_menu_sz).performClick();
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.phoneDisplay)).getText().toString());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("123456", ((TextView) again.findViewById(R.id.login_pwd)).getText().toString());
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersMessage() throws Exception {
		LoginActivity login = open(personalCentre(), R.id.login_btn);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入账号", error(login, R.id.login_account));
		type(login, R.id.login_account, "138abc");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号格式错误", error(login, R.id.login_account));
		type(login, R.id.login_account, "13800138000");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入密码", error(login, R.id.login_pwd));
		((CheckBox) login.findViewById(R.id.cb_save_log_info)).setChecked(false);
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
		login.findViewById(R.id.btn_login_by_qq).performClick();
		closes(login, "登录成功!");
		String user = DataManager.getInstance().getUserId();
		assertEquals("QQ用户", DataManager.getInstance().getNickName());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.findViewById(R.id.btn_login_by_qq).performClick();
		waitFor(again::isFinishing);
		assertEquals(user, DataManager.getInstance().getUserId());
		assertEquals(user, KDTApplication.getKDTApplication().getUid());
	}

	@Test
	public void registerANewPhoneThenBindAPhoneToAQqAccount() throws Exception {
		RegistActivity regist = open(personalCentre(), R.id.regist_btn);
		regist.findViewById(R.id.vCodeBtn).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.phone, "13800138000");
		regist.findViewById(R.id.vCodeBtn).performClick();
		toast("该手机号已注册");
		type(regist, R.id.phone, "13600136000");
		regist.findViewById(R.id.vCodeBtn).performClick();
		waitFor(() -> server.smsCode("13600136000") != null);
		type(regist, R.id.veri_code, server.smsCode("13600136000") + "0");
		type(regist, R.id.pwd, "pass12");
		regist.findViewById(R.id.regist_btn).performClick();
		toast("验证码错误");
		type(regist, R.id.veri_code, server.smsCode("13600136000"));
		regist.findViewById(R.id.regist_btn).performClick();
		closes(regist, "注册成功！");
		assertEquals("13600136000", DataManager.getInstance().getPhone());

		Answer qq = new Answer();
		DataManager.getInstance().login("", "", "imei", qq, "QQbind", "Q");
		qq.await();
		PersonalDataActivity data = open(personalCentre(), R.id.data);
		TextView phone = data.findViewById(R.id.phone);
		assertEquals("", phone.getText().toString());
		phone.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有绑定手机号，现在绑定？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
		shadowOf(data).receiveResult(started, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
		assertEquals("13500135000", phone.getText().toString());
		assertEquals("13500135000", DataManager.getInstance().getPhone());
	}

	@Test
	public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
		LoginActivity login = open(personalCentre(), R.id.login_btn);
		ForgetPwdActivity forget = open(login, R.id.forget_pwd_btn);
		forget.findViewById(R.id.tv_pwd).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		forget.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入手机号！", error(forget, R.id.phone));
		type(forget, R.id.phone, "13700137000");
		forget.findViewById(R.id.tv_pwd).performClick();
		waitFor(() -> server.smsCode("13700137000") != null);
		type(forget, R.id.et_scode, server.smsCode("13700137000") + "0");
		type(forget, R.id.npwd, "new321");
		type(forget, R.id.qpwd, "new32");
		forget.findViewById(R.id.ok_btn).performClick();
		assertEquals("确认密码与新密码不一致！", error(forget, R.id.qpwd));
		type(forget, R.id.qpwd, "new321");
		forget.findViewById(R.id.ok_btn).performClick();
		toast("验证码错误");
		type(forget, R.id.et_scode, server.smsCode("13700137000"));
		forget.findViewById(R.id.ok_btn).performClick();
		closes(forget, "密码修改成功！");
		type(login, R.id.login_account, "13700137000");
		type(login, R.id.login_pwd, "new321");
		login.findViewById(R.id.login_btn).performClick();
		toast("登录成功!");
	}

	@Test
	public void changeThePasswordAndLoginOpensWhenTheSessionIsGone() throws Exception {
		Answer a = new Answer();
		DataManager.getInstance().login("13900139000", "654321", "imei", a, "", "");
		a.await();
		SettingActivity settings = open(personalCentre(), R.id.set);
		ChangePasswordActivity change = open(settings, R.id.changePwd);
		assertEquals("13900139000", ((TextView) change.findViewById(R.id.phone)).getText().toString());
		type(change, R.id.nowPwd, "654321");
		type(change, R.id.newPwd, "pwd789");
		type(change, R.id.confirmPwd, "pwd788");
		change.findViewById(R.id.commit).performClick();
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
		assertEquals(-1, b.await().resultCode);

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
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	private static String row(ListView list, int i, int id) {
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void manageTheSenderAndReceiverAddressBooks() throws Exception {
		login();
		MainActivity main = personalCentre();
		ActivityController<AddressActivity> book = AccountTest.<AddressActivity>startNextAfter(main, R.id.send);
		AddressActivity senders = book.get();
		assertEquals("寄件人地址簿", ((TextView) senders.findViewById(R.id.title)).getText().toString());
		assertEquals("李明", row(rows(senders, 1), 0, R.id.name));

		AddressDetailActivity add = open(senders, R.id.add_btn);
		assertEquals("寄件人地址", ((TextView) add.findViewById(R.id.title)).getText().toString());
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
		book.pause().resume();
		ListView list = rows(senders, 2);

		int wang = "王五".equals(row(list, 0, R.id.name)) ? 0 : 1;
		list.performItemClick(null, list.getHeaderViewsCount() + wang, 0);
		AddressDetailActivity edit = AppTestBase.<AddressDetailActivity>startNext().get();
		assertEquals("13312345678", ((TextView) edit.findViewById(R.id.phone)).getText().toString());
		type(edit, R.id.detail, "金融街2号");
		edit.findViewById(R.id.save).performClick();
		closes(edit, "操作成功");
		book.pause().resume();
		waitFor(() -> "金融街2号".equals(row(list, wang, R.id.detailAddress)));
		assertEquals("北京市/北京市/西城区", row(list, wang, R.id.address));

		list.performItemClick(null, list.getHeaderViewsCount() + wang, 0);
		AddressDetailActivity del = AppTestBase.<AddressDetailActivity>startNext().get();
		del.findViewById(R.id.del_btn).performClick();
		closes(del, "操作成功");
		book.pause().resume();
		assertEquals("李明", row(rows(senders, 1), 0, R.id.name));

		AddressActivity receivers = open(main, R.id.receive);
		assertEquals("收件人地址簿", ((TextView) receivers.findViewById(R.id.title)).getText().toString());
		assertEquals("李红", row(rows(receivers, 1), 0, R.id.name));
	}
}
