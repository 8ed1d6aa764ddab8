/*
 * Runs a multi-step courier order form with four views: a sender form, a receiver form, a price
 * and SMS confirmation view, and a result view. curPage records which view is on screen: 1 sender,
 * 2 receiver, 4 confirmation, 3 result. Moving forward copies the visible fields into string
 * fields, optionally stores the address through DataManager, then calls commit, which either asks
 * for a price quote (order type "U") or sends the order. Replies arrive asynchronously through
 * requestForResult callbacks, and this class's own onRequestResult handles order placement and
 * order-number updates. The first refused order starts SMS verification with a 60-second resend
 * countdown and an SMS content observer, both released in onDestroy.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.bean.Order;
import com.lorvavo.kdt.courier.Address;
import com.lorvavo.kdt.courier.City;
import com.lorvavo.kdt.courier.Courier;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;
import com.lorvavo.kdt.observer.SmsContent;
import com.lorvavo.kdt.util.StringUtils;
import com.lorvavo.kdt.widget.ProvinceAreaPickerWindow;
import com.lorvavo.log.LogUtil;
import com.lorvavo.xdcommonapp.XDBaseActivity;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderActivity extends XDBaseActivity implements RequestManager.OnGetDataResult {

	private static final String TAG = null;
	/**
	 * Page index: 1 sender form, 2 receiver form, 4 price and SMS confirmation, 3 result. The back
	 * handlers, the import button and the area picker's dismiss listener all branch on it.
	 */
	private int curPage = 0;

	/**
	 * firstPage holds the receiver inputs and secondPage holds the sender inputs, so showFirstPage
	 * makes secondPage visible.
	 */
	private View firstPage, secondPage, thirdPage;
	private View importBtn;
	private TextView rCityBtn, sCityBtn;
	private CheckBox saveReceiverCb, saveSenderCb;
	private EditText rName, rPhone, rAddress, expweight;
	private EditText sName, sPhone, sNote, sAddress;
	private RadioGroup packageType;
	/**
	 * Province, city and area come from the picker or from an imported address. commit reads their
	 * ids and names directly, so all three must be set before a quote or order is sent.
	 */
	private Address receiver, sender;
	private ProvinceAreaPickerWindow areaPicker;
	/**
	 * True from a commit tap until a quote reply or an order refusal clears it.
	 */
	private boolean waitCommit;

	/**
	 * Copies of the form text taken by checkFirstPage and checkSecondPage. saveReceiver and
	 * saveSender read these copies, so the matching check must run before a save.
	 */
	private String receiverName, receiverPhone, receiverAddr,
			receiverLocation, senderName, senderPhone, senderAddr, weight;

	private String orderType;
	/**
	 * Read from the "id" extra, or -1 when it is absent; onResume sends it with every order-detail
	 * request.
	 */
	private long orderId;

	/**
	 * Text of the id returned by a successful order. It stays null until an order succeeds with a
	 * non-null reply, and it is sent as the order to update in onSaveOrderIdClicked.
	 */
	private String orderResultId;
	private EditText orderIdET;
	private TextView order_result_id;
	private TextView order_result_comp;
	private TextView order_result_time;

	private TextView courierComName;

	/**
	 * Returned to the caller as the "success" extra when the screen finishes; only showThirdPage
	 * sets it.
	 */
	private boolean createSuccess = false;

	// 下单成功页面 UI和数据变量
	private TextView resultRname;
	private TextView resultRphone;
	private TextView resultRarea;
	private TextView resultRaddress;

	private TextView resultNote;
	private TextView resultPackageType;

	private TextView resultSname;
	private TextView resultSphone;
	private TextView resultSarea;
	private TextView resultSaddress;

	private TextView resultCname;
	private TextView resultCphone;

	// 短信验证 UI和数据变量
	private View surePage;
	private LinearLayout orderSurell;
	private TextView orderSureGet;
	private EditText orderSureCode;
	private Button orderSureSubmit;
	private TextView orderSureMoney;
	/**
	 * The first order refusal clears this, so the SMS setup in onRequestResult runs at most once
	 * per screen.
	 */
	private boolean smsFlag = true;//短信发送标志位
	/**
	 * Set from the last successful quote and sent with the order; it stays null when no quote was
	 * taken.
	 */
	private String money;//订单费用
	private SmsContent smsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		DataManager dm = DataManager.getInstance();
		receiver = new Address();
		sender = new Address();
		orderId = getIntent().getLongExtra("id", -1);
		firstPage = findViewById(R.id.first_page);
		secondPage = findViewById(R.id.second_page);
		thirdPage = findViewById(R.id.third_page);
		
		surePage = findViewById(R.id.sure_page);
		orderSurell = (LinearLayout) surePage.findViewById(R.id.ordersure_ll);
		orderSureGet = (TextView) surePage.findViewById(R.id.ordersure_get);
		orderSureMoney = (TextView) surePage.findViewById(R.id.ordersure_money);
		orderSureCode = (EditText) surePage.findViewById(R.id.ordersure_code);
		orderSureSubmit = (Button) surePage.findViewById(R.id.ordersure_submit);
		// Submitting from the confirmation view sends the order without another quote, carrying
		// the typed SMS code and the quoted price.
		orderSureSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit(false);
			}
		});
		//重新获取短信验证码
		orderSureGet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getVerCode();
			}
		});

		saveReceiverCb = (CheckBox) findViewById(R.id.cb_save_receiver);
		saveSenderCb = (CheckBox) findViewById(R.id.cb_save_sender);

		rName = (EditText) firstPage.findViewById(R.id.name);
		rPhone = (EditText) firstPage.findViewById(R.id.phone);
		rAddress = (EditText) firstPage.findViewById(R.id.address);
		rCityBtn = (TextView) firstPage.findViewById(R.id.area_btn);
		sNote = (EditText) firstPage.findViewById(R.id.note);
		packageType = (RadioGroup) firstPage.findViewById(R.id.package_type);
		expweight = (EditText) firstPage.findViewById(R.id.expweight);

		rCityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPickerWindow(false);
			}
		});

		sName = (EditText) secondPage.findViewById(R.id.name);
		sPhone = (EditText) secondPage.findViewById(R.id.phone);
		sAddress = (EditText) secondPage.findViewById(R.id.address);
		sCityBtn = (TextView) secondPage.findViewById(R.id.area_btn);

		orderIdET = (EditText) findViewById(R.id.order_id_input);
		order_result_id = (TextView) findViewById(R.id.order_result_id);
		order_result_comp = (TextView) findViewById(R.id.order_result_comp);
		order_result_time = (TextView) findViewById(R.id.order_result_time);

		sCityBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPickerWindow(true);
			}
		});

		// The result views are looked up now because commit and onFirstNextClicked write into them
		// before the result page is shown.
		findThirdPageView();

		orderType = getIntent().getStringExtra("orderType");
		importBtn = findViewById(R.id.import_btn);

		// The screen opens on the sender form with curPage 1.
		showFirstPage();

		sName.setText(dm.getName());
		sPhone.setText(dm.getPhone());

		String pro = DataManager.getInstance().getUserInfo("provincecode");
		// The sender area is prefilled from the stored profile only for province code 110000 with
		// non-blank city and district codes.
		if ("110000".equals(pro)) {// 直辖市
			if (!StringUtils.isBlank(DataManager.getInstance().getUserInfo(
					"citycode")) && !StringUtils.isBlank(DataManager.getInstance().getUserInfo(
					"cityareacode"))) {
				String city = DataManager.getInstance().getUserInfo("citycode");
				String district = DataManager.getInstance().getUserInfo(
						"cityareacode");
				
				String provinceName = null;
				if (DataManager.getInstance().getProvince(pro) != null) {
					provinceName = DataManager.getInstance().getProvince(pro).name;
				}
				
				String cityName = null;
				if (DataManager.getInstance().getCity(city) != null) {
					cityName = DataManager.getInstance().getCity(city).name;
				}
				
				String disName = null;
				if (DataManager.getInstance().getArea(district) != null) {
					disName = DataManager.getInstance().getArea(district).name;
				}
				
				// checkSecondPage later replaces senderAddr with the text of the address field.
				senderAddr = DataManager.getInstance().getAddress();

				// The sender area objects are built only when the province name resolved, but the
				// area button text is set either way.
				if (!TextUtils.isEmpty(provinceName)) {
					// Integer.parseInt throws NumberFormatException if the city or district code
					// is not numeric.
					sender.province = new City(Integer
							.parseInt(pro), provinceName);
					sender.city = new City(Integer
							.parseInt(city), cityName);
					sender.area = new City(Integer
							.parseInt(district), disName);
				}
				LogUtil.i(TAG, "" + senderAddr);
				sCityBtn.setText(provinceName + "/" + cityName
						+ "/" + disName);
				sAddress.setText(dm.getAddress());
			}
		}
	}

	private void findThirdPageView() {
		resultRname = (TextView) thirdPage
				.findViewById(R.id.result_receive_name);

		resultRaddress = (TextView) thirdPage
				.findViewById(R.id.result_receive_address);

		resultRarea = (TextView) thirdPage.findViewById(R.id.result_receive_area);

		resultRphone = (TextView) thirdPage
				.findViewById(R.id.result_receive_phone);

		resultNote = (TextView) thirdPage.findViewById(R.id.result_note);

		resultPackageType = (TextView) thirdPage
				.findViewById(R.id.result_package_type);

		resultSname = (TextView) thirdPage.findViewById(R.id.result_send_name);

		resultSaddress = (TextView) thirdPage
				.findViewById(R.id.result_send_address);

		resultSarea = (TextView) thirdPage.findViewById(R.id.result_send_area);

		resultSphone = (TextView) thirdPage
				.findViewById(R.id.result_send_phone);

		resultCname = (TextView) thirdPage
				.findViewById(R.id.result_courier_name);

		resultCphone = (TextView) thirdPage
				.findViewById(R.id.result_courier_phone);

		courierComName = (TextView) thirdPage
				.findViewById(R.id.result_courier_company);
	}

	/**
	 * Advances to the receiver form only when every sender field passes checkSecondPage. curPage
	 * is set before the check, so a failed check leaves the sender form current. Saving has to
	 * follow the check because saveSender reads the strings the check captured. The sender half of
	 * the result page is filled here because commit fills only the receiver half.
	 */
	public void onFirstNextClicked(View v) {
		LogUtil.i(TAG, "点击下一步");
		curPage = 1;

		if (checkSecondPage()) {
			if (saveSenderCb.isChecked()) {
				saveSender();
			}

			showSecondPage();

			// 发件地址数据
			resultSaddress.setText(sAddress.getText());
			resultSarea.setText(sCityBtn.getText());
			resultSname.setText(sName.getText());
			resultSphone.setText(sPhone.getText());

		}
	}

	/**
	 * The import target follows the visible form: the receiver picker (request 1) on page 2, the
	 * sender picker (request 2) on page 1, and nothing on other pages.
	 */
	public void onImportClicked(View v) {
		// 导入地址
		if (curPage == 2) {
			onPickReceiverClicked(v);
		} else if (curPage == 1) {
			onPickSendClicked(v);
		}

	}

	private void showPickerWindow(final boolean isSend) {

		// Hide input_method
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService("input_method");
		if ((inputMethodManager.isAcceptingText())
				&& (getCurrentFocus() != null)) {
			// The keyboard is hidden so it does not cover the picker popup.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// The popup is built once and then reused. Its dismiss listener picks the target from
		// curPage at the moment it closes: page 2 fills the receiver, any other page fills the
		// sender. Closing without OK changes nothing.
		if (areaPicker == null) {
			areaPicker = new ProvinceAreaPickerWindow(getWindow()
					.getDecorView(), orderType);

			areaPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					if (areaPicker.isOkClicked()) {
						if (curPage == 2) {
							receiver.province = areaPicker.getProvince();
							receiver.city = areaPicker.getCity();
							receiver.area = areaPicker.getArea();
							showReceiveAddress();
						} else {
							sender.province = areaPicker.getProvince();
							sender.city = areaPicker.getCity();
							sender.area = areaPicker.getArea();
							showSendAddress();
						}
					}
				}
			});
		}

		areaPicker.show();
	}

	/**
	 * Writes "province/city/area" to the sender area button only when all three parts are set;
	 * names A, B and C give "A/B/C".
	 */
	private void showSendAddress() {
		if (sender != null && sender.province != null && sender.city != null
				&& sender.area != null) {

			sCityBtn.setText(sender.province.name + "/" + sender.city.name
					+ "/" + sender.area.name);

		}
	}

	private void showReceiveAddress() {
		if (receiver != null && receiver.province != null && receiver.city != null
				&& receiver.area != null) {
			rCityBtn.setText(receiver.province.name + "/" + receiver.city.name
					+ "/" + receiver.area.name);
		}
	}

	public void onCommitClicked(View v) {

		// waitCommit blocks repeat taps while a request is out. The price quote callback clears it
		// on both success and failure, the order callback on a refusal.
		if (waitCommit) {// 已经在发出了
			return;
		}
		if (!checkFirstPage()) {
			return;
		}
		// saveReceiver relies on the strings checkFirstPage has just captured.
		if (saveReceiverCb.isChecked()) {
			saveReceiver();
		}
		waitCommit = true;
		commit(true);
	}

	private void saveSender() {
		sender.detailAddress = senderAddr;
		sender.name = senderName;
		sender.phone = senderPhone;
		DataManager.getInstance().addSendAddress(sender, this);
	}

	private void saveReceiver() {
		receiver.detailAddress = receiverAddr;
		receiver.name = receiverName;
		receiver.phone = receiverPhone;
		DataManager.getInstance().addReceiveAddress(receiver, this);
	}

	/**
	 * With askPrice true and order type "U", this requests a quote. Any other combination sends
	 * the order, so for other order types the first commit tap places the order directly, and the
	 * confirmation submit always places it.
	 */
	private void commit(boolean askPrice) {

		if ("U".equals(orderType) && askPrice) {// 询价

			String endCity;
			String startCity;

			// For province id 110000 the fixed city text is sent. Otherwise the province and city
			// names are joined with no separator: "P" and "C" give "PC". For each address, the
			// area name is put in front of the typed street text.
			if (110000 == receiver.province.id) {// 收件省份
				endCity = "北京";
			} else {
				endCity = receiver.province.name + receiver.city.name;
			}

			if (110000 == sender.province.id) {// 发件省份
				startCity = "北京";
			} else {
				startCity = sender.province.name + sender.city.name;
			}

			DataManager.getInstance().requestForResult(
					RequestToken.TAKE_ORDER_MONEY, new RequestManager.OnGetDataResult() {

						@Override
						public void onRequestResult(RequestToken requestToken,
								int resultCode, Object obj) {
							// On success the confirmation view appears with distance and price,
							// and the price is kept for the order request that follows.
							if (resultCode == Activity.RESULT_OK) {

								Order order = (Order) obj;
								waitCommit = false;
								// 点击获取验证码
								showSurePage();
								money=order.getMoney();
								orderSureMoney.setText("距离" + order.getDistance()
										+ "米，" + order.getMoney()+"元");
								
							} else {// 询价失败
								showToast(obj + "");
								waitCommit = false;

							}
						}
					}, RequestToken.TAKE_ORDER_MONEY.makeRequestParam(
							receiver.area.name+rAddress.getText(),
							endCity, sender.area.name+sAddress.getText(), startCity,
							expweight.getText()));

		} else {// 下单

			// The file radio button maps to "F"; any other state, including none checked, maps to
			// "P".
			String type;
			if (packageType.getCheckedRadioButtonId() == R.id.package_type_file) {
				type = "F";
			} else {
				type = "P";
			}

			// The reply goes to this activity's onRequestResult. The courier id is sent only when
			// the intent carries a "courier" extra. The next flag is "Y" for "U" orders, and the
			// code field is sent even when it is empty.
			DataManager.getInstance().requestForResult(
					RequestToken.TAKE_ORDER,
					this,
					RequestToken.TAKE_ORDER.makeRequestParam(rName.getText(),
							rPhone.getText(), receiver.province.id,
							receiver.city.id, receiver.area.id,
							rAddress.getText(), type,

							sNote.getText(),

							sName.getText(),
							sPhone.getText(), sender.province.id,
							sender.city.id, sender.area.id, sAddress.getText(),
							getIntent().hasExtra("courier") ? ((Courier) getIntent().getSerializableExtra("courier")).getId() : null,

							DataManager.getInstance().getToken(),
							expweight.getText(),
							"U".equals(orderType) ? "Y" : "N",
							orderSureCode.getText(),
							money));

			// 收件信息
			resultRaddress.setText(rAddress.getText());
			resultRarea.setText(rCityBtn.getText());
			resultRname.setText(rName.getText());
			resultRphone.setText(rPhone.getText());

			// 物品信息
			resultNote.setText(sNote.getText());
			// The receiver and package text is copied to the result page as soon as the request is
			// sent, before any reply. The package label follows the same radio check as the type
			// code.
			resultPackageType
					.setText(packageType.getCheckedRadioButtonId() == R.id.package_type_file ? "文件"
							: "包裹");
		}
	}

	/**
	 * Shows the sender form and hides the receiver form.
	 */
	private void showFirstPage() {
		curPage = 1;
		secondPage.setVisibility(View.VISIBLE);
		firstPage.setVisibility(View.GONE);
	}

	/**
	 * Checks the receiver input in order and stops at the first problem, flagging that field. The
	 * area check only tests for non-empty button text. Weight must be non-empty and pass
	 * StringUtils.isInteger. Returns true only when every check passes.
	 */
	private boolean checkFirstPage() {

		boolean ok = false;

		receiverName = rName.getText().toString();
		receiverPhone = rPhone.getText().toString();
		receiverLocation = rCityBtn.getText().toString();
		receiverAddr = rAddress.getText().toString();
		weight = expweight.getText().toString();

		if (TextUtils.isEmpty(receiverName)) {
			showError(rName, "请输入收件人姓名");
		} else if (TextUtils.isEmpty(receiverPhone)) {
			showError(rPhone, "请输入收件人联系方式");
		} else if (TextUtils.isEmpty(receiverLocation)) {
			showToast("请选择收件人所在区域");
		} else if (TextUtils.isEmpty(receiverAddr)) {
			showError(rAddress, "请输入详细地址");
		} else if (TextUtils.isEmpty(weight)) {
			showError(expweight, "请输入重量");
		} else if (!StringUtils.isInteger(weight)) {
			showError(expweight, "请输入整数");
		} else {
			ok = true;
		}

		return ok;
	}

	private void showError(EditText edit, String msg) {
		edit.setError(msg);
		edit.requestFocus();
	}

	/**
	 * Shows the receiver form and hides the sender and confirmation views. It is used both to move
	 * forward and to step back from confirmation.
	 */
	private void showSecondPage() {
		curPage = 2;
		firstPage.setVisibility(View.VISIBLE);
		secondPage.setVisibility(View.GONE);
		surePage.setVisibility(View.GONE);
	}

	/**
	 * Same first-failure pattern for the sender. The area counts as chosen when its button text is
	 * non-empty, including text prefilled in onCreate.
	 */
	private boolean checkSecondPage() {
		boolean ok = false;

		senderName = sName.getText().toString();
		senderPhone = sPhone.getText().toString();
		senderAddr = sAddress.getText().toString();

		if (TextUtils.isEmpty(senderName)) {
			showError(sName, "请输入寄件人姓名");
		} else if (TextUtils.isEmpty(senderPhone)) {
			showError(sPhone, "请输入寄件人联系方式");
		} else if (TextUtils.isEmpty(sCityBtn.getText())) {
			showToast("请选择寄件人所在地区");
		} else if (TextUtils.isEmpty(senderAddr)) {
			showError(sAddress, "请输入寄件人详细地址");
		} else {
			ok = true;
		}

		return ok;
	}

	/**
	 * Reached only from a successful order reply. It hides every other view, including the import
	 * button, and stamps the order time.
	 */
	private void showThirdPage() {
		createSuccess = true;
		curPage = 3;
		showToast("您订单已提交,快递员将主动联系您!");

		firstPage.setVisibility(View.GONE);
		secondPage.setVisibility(View.GONE);
		surePage.setVisibility(View.GONE);
		thirdPage.setVisibility(View.VISIBLE);
		importBtn.setVisibility(View.GONE);
		showPage3Data();

	}

	/**
	 * Hiding the import button here keeps onImportClicked from opening a picker while confirmation
	 * is shown.
	 */
	private void showSurePage() {
		curPage = 4;
		firstPage.setVisibility(View.GONE);
		secondPage.setVisibility(View.GONE);
		thirdPage.setVisibility(View.GONE);
		importBtn.setVisibility(View.GONE);
		surePage.setVisibility(View.VISIBLE);
	}

	/**
	 * The time comes from the device clock when the result page opens, formatted as year-month-day
	 * hour:minute.
	 */
	private void showPage3Data() {
		// 下单时间
		Date timeDate = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		String time = simpleDateFormat.format(timeDate);
		order_result_time.setText("下单时间：" + time);
	}

	/**
	 * The title back button steps from the receiver form back to the sender form, and from
	 * confirmation back to the receiver form. On any other page it finishes with result code 10
	 * and the success flag.
	 */
	@Override
	public void onTitleBackClicked(View v) {
		if (curPage == 2) {
			showFirstPage();
		} else if (curPage == 4) {
			showSecondPage();
		} else {
			Intent intent = getIntent();
			intent.putExtra("success", createSuccess);

			setResult(10, intent);

			finish();
		}
	}

	/**
	 * The system back key steps back only from the receiver form; from confirmation or any other
	 * page it finishes the screen the same way.
	 */
	@Override
	public void onBackPressed() {
		if (curPage == 2) {
			showFirstPage();
		} else {
			Intent intent = getIntent();
			intent.putExtra("success", createSuccess);

			setResult(10, intent);

			finish();
		}
	}

	/**
	 * Request code 1 sends the picked address to the receiver branch of onActivityResult; code 2
	 * below goes to the sender branch.
	 */
	public void onPickReceiverClicked(View v) {
		Intent intent = IntentUtils.getBtnClickOpenIntent(this,
				AddressActivity.class);
		intent.setAction("con.lorvavo.kdt.PICK_ADDRESS");
		intent.putExtra("address_type", "receive");
		intent.putExtra("orderType", orderType);
		startActivityForResult(intent, 1);
	}

	public void onPickSendClicked(View v) {
		Intent intent = IntentUtils.getBtnClickOpenIntent(this,
				AddressActivity.class);
		intent.setAction("con.lorvavo.kdt.PICK_ADDRESS");
		intent.putExtra("address_type", "sender");
		intent.putExtra("orderType", orderType);
		startActivityForResult(intent, 2);

	}

	// 获取验证码
	private void getVerCode(){
		// A failure shows its message and frees the resend button at once.
		DataManager.getInstance().requestForResult(
				RequestToken.VERIFICATION_CODE,
				new RequestManager.OnGetDataResult() {
					@Override
					public void onRequestResult(RequestToken requestToken,
							int resultCode, Object data) {
						if (Activity.RESULT_OK != resultCode) {
							countDown.cancel();
							countDown.onFinish();
							showToast(data + "");
						}
					}
				}, RequestToken.VERIFICATION_CODE
						.makeRequestParam(sPhone.getText(), "B"));
	}
	
	// 执行下单回调
	@Override
	public void onRequestResult(RequestToken requestToken, int resultCode,
			Object data) {

		// Handles replies to requests started with this activity as listener. Order-detail replies
		// from onResume match neither branch and are dropped.
		if (RequestToken.TAKE_ORDER.equals(requestToken)) {
			if (Activity.RESULT_OK == resultCode) {
				if (data == null) {
					LogUtil.i(TAG, "data:null");
				} else {
					// A non-null reply is cast to Long. Its text becomes both the displayed order
					// number and the id used by onSaveOrderIdClicked.
					Long newOrderId = (Long) data;
					String newOrderIdText = String.valueOf(newOrderId);
					LogUtil.i(TAG, "data:" + data.toString());
					LogUtil.i(TAG, "datastring:" + newOrderId);
					order_result_id.setText("订单号：" + newOrderIdText);
					orderResultId = newOrderIdText;
				}
				showThirdPage();
			} else {// 下单失败
				waitCommit = false;
				// The first refusal opens confirmation with the code area visible and greys out
				// and disables the resend link. It then starts the countdown, registers the
				// observer on the SMS content URI including descendants, and requests a code.
				// Later refusals only show the message.
				if(smsFlag){//第一次下单失败
					
					// 发送验证码
					showSurePage();
					orderSurell.setVisibility(View.VISIBLE);
					smsFlag=false;
					//获取验证码
					orderSureGet.setClickable(false);
					orderSureGet.setTextColor(Color.parseColor("#cbcbcb"));
					countDown.start();
					
					//监听接受短信
					smsContent = new SmsContent(OrderActivity.this, new Handler(),
							orderSureCode);
					//注册短信内容观察者对象
					OrderActivity.this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
							true, smsContent);
					//获取验证码
					getVerCode();
					
				}
				showToast(data + "");
			}
		} else if (RequestToken.UPDATE_ORDER_MONADID.equals(requestToken)) {
			if (Activity.RESULT_OK == resultCode) {
				showToast("修改成功");
			} else {
				showToast(data.toString());
			}

		}

	}

	// 地址选择页面返回回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "" + requestCode);
		// Request codes: 1 receiver pick, 2 sender pick, 5 an action reply, 10 a scan result.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// The picked Address replaces the whole receiver object, so its area parts come
				// from the saved entry, and the save box is checked.
				receiver = (Address) data.getSerializableExtra("address");
				if (receiver != null) {
					saveReceiverCb.setChecked(true);
					showReceiveAddress();
					showReceiverAddr(receiver);
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				sender = (Address) data.getSerializableExtra("address");
				if (sender != null) {
					saveSenderCb.setChecked(true);
					showSendAddress();
					showSendAddress(sender);
				}
			}
		} else if (requestCode == 5) {
			// Request 5 ignores resultCode. Action 2 finishes with result code 1, success false
			// and a menu id. Action 1 does nothing, and missing data finishes without setting a
			// result.
			if (data != null) {
				int action = data.getIntExtra("action", 0);
				if (action == 1) {
					// 完成
				} else if (action == 2) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("success", false);
					resultIntent.putExtra("action", R.id.main_menu_kd);
					setResult(1, resultIntent);

					finish();
				}
			} else {
				LogUtil.i("选择的快递员为空");
				finish();
			}
		} else if (requestCode == 10) {// 扫描二维码回调
			if (resultCode == Activity.RESULT_OK) {

				// The scanner's "result" text becomes the order-number input.
				String id = data.getStringExtra("result");
				LogUtil.i(TAG, requestCode + ":" + id);
				orderIdET.setText(id);
			}
		}
	}

	/**
	 * Fills the sender name, phone and street. The cursor goes before the last character of the
	 * name, so a three-letter name puts it at index 2.
	 */
	private void showSendAddress(Address addr) {
		sName.setText(addr.name);
		if (!TextUtils.isEmpty(addr.name)) {
			sName.setSelection(addr.name.length() - 1);
		}
		sPhone.setText(addr.phone);
		sAddress.setText(addr.detailAddress);
	}

	private void showReceiverAddr(Address addr) {
		rName.setText(addr.name);
		if (!TextUtils.isEmpty(addr.name)) {
			rName.setSelection(addr.name.length() - 1);
		}
		rPhone.setText(addr.phone);
		rAddress.setText(addr.detailAddress);
	}

	public void onViewOrderClicked(View v) {

	}

	/**
	 * Sends the stored order result id with the typed number and the token; the reply lands in
	 * onRequestResult.
	 */
	public void onSaveOrderIdClicked(View v) {
		if (checkInput()) {
			showToast("正在发送数据");
			LogUtil.i(TAG, "" + orderId);
			LogUtil.i(TAG, orderIdET.getText() + "");
			DataManager.getInstance().requestForResult(
					RequestToken.UPDATE_ORDER_MONADID,
					this,
					RequestToken.UPDATE_ORDER_MONADID.makeRequestParam(
							orderResultId, orderIdET.getText(), DataManager
									.getInstance().getToken()));

		}
	}

	private boolean checkInput() {
		boolean ok = true;

		if (TextUtils.isEmpty(orderIdET.getText())) {
			orderIdET.setError("请输入订单号");
			orderIdET.requestFocus();
			ok = false;
		}

		return ok;
	}

	/**
	 * The order-detail request is sent on every resume, including returns from the pickers and the
	 * scanner.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		DataManager.getInstance().requestForResult(
				RequestToken.ORDER_DETAIL,
				this,
				RequestToken.ORDER_DETAIL
						.makeRequestParam(orderId, DataManager.getInstance()
								.getToken()));

	}

	@Override
	protected void onDestroy() {
		// The SMS observer and the countdown hold this screen; both end with it.
		if (smsContent != null) {
			getContentResolver().unregisterContentObserver(smsContent);
		}
		countDown.cancel();
		super.onDestroy();
	}

	public void onScanClicked(View v) {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, 10);
	}
	
	
	/**
	 * Ticks every 500 ms for 60 s and shows whole seconds left, so 59,600 ms remaining shows 59.
	 * onFinish re-enables the resend link, and getVerCode also calls it directly after a cancel on
	 * failure.
	 */
	private class CountDown extends CountDownTimer{

		public CountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			orderSureGet.setText(String.format("还剩%d秒", millisUntilFinished/1000));
		}

		@Override
		public void onFinish() {
			orderSureGet.setTextColor(Color.parseColor("#4cd0bb"));
			orderSureGet.setClickable(true);
			orderSureGet.setText("重新获取");
		}
		
	}
	
	
	/**
	 * Created with the activity instance, before onCreate runs, so onDestroy can cancel it even if
	 * it was never started.
	 */
	private CountDownTimer countDown=new CountDown(60000, 500);

}
