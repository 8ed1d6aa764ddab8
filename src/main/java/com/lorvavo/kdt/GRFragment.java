package com.lorvavo.kdt;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;

/**
 * Personal centre tab: the logged-in phone or the login and register buttons, and the entries to
 * the user's data, orders, messages, address books and settings.
 */
public class GRFragment extends IFragment implements View.OnClickListener {
	private TextView phoneDisplay;
	private View login;

	public GRFragment(ViewGroup container) {
		super(container, R.layout.fragment_grzx);
	}

	@Override
	protected void fillIn(ViewGroup parent) {
		phoneDisplay = (TextView) id(R.id.phoneDisplay);
		login = id(R.id.login);
		for (int v : new int[] { R.id.login_btn, R.id.regist_btn, R.id.data, R.id.order_gen, R.id.ll_msg, R.id.send, R.id.receive, R.id.set }) {
			id(v).setOnClickListener(this);
		}
	}

	/** Called by MainActivity after each fill and on return to the tab, so a login or logout shows. */
	@Override
	public void onResume() {
		boolean logged = !TextUtils.isEmpty(DataManager.getInstance().getToken());
		phoneDisplay.setText(logged ? DataManager.getInstance().getPhone() : "");
		phoneDisplay.setVisibility(logged ? View.VISIBLE : View.GONE);
		login.setVisibility(logged ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn:
			open(RegistActivity.class);
			break;
		case R.id.set:
			open(SettingActivity.class);
			break;
		case R.id.login_btn:
			open(LoginActivity.class);
			break;
		default:
			// The other entries show the user's own data and need a login first.
			if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
				open(LoginActivity.class);
			} else if (v.getId() == R.id.data) {
				open(PersonalDataActivity.class);
			} else if (v.getId() == R.id.order_gen) {
				open(OrderListFragment.class);
			} else if (v.getId() == R.id.ll_msg) {
				open(MessageActivity.class);
			} else {
				Intent intent = IntentUtils.getBtnClickOpenIntent(context(), AddressActivity.class);
				intent.putExtra(AddressActivity.KEY_TYPE, v.getId() == R.id.send ? AddressActivity.TYPE_SEND : AddressActivity.TYPE_RECEIVE);
				startActivity(intent);
			}
		}
	}

	private void open(Class<?> target) {
		startActivity(IntentUtils.getBtnClickOpenIntent(context(), target));
	}
}
