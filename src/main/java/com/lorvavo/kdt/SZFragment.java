/*
 * Fills the settings layout and handles its buttons through the owning activity, which it keeps
 * because IFragment has no activity of its own. The push switch is stored in the "setting"
 * preferences. Each other entry opens a screen, clears local history, logs out, or starts an
 * update check. The update check is the only request this class starts, so onRequestResult reads
 * its reply.
 */
package com.lorvavo.kdt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.R;
import com.lorvavo.app.IFragment;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.kdt.courier.DataManager;
import com.lorvavo.kdt.courier.RequestManager;
import com.lorvavo.kdt.courier.RequestToken;

/**
 * Content of the settings screen: push switch, update check, account and help entries, clearing
 * the local history and logging out.
 */
public class SZFragment extends IFragment implements View.OnClickListener, RequestManager.OnGetDataResult {
	private final Activity activity;

	public SZFragment(Activity activity, ViewGroup content) {
		super(content, R.layout.fragment_sz);
		this.activity = activity;
	}

	@Override
	protected void fillIn(ViewGroup parent) {
		// Captured by the listener below, so every toggle writes to the same preferences file.
		final SharedPreferences sp = activity.getSharedPreferences("setting", Activity.MODE_PRIVATE);
		CheckBox push = (CheckBox) id(R.id.push_area);
		// With no stored value, push counts as on.
		push.setChecked(sp.getBoolean("push", true));
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the value synchronously, before push is started or stopped.
				sp.edit().putBoolean("push", isChecked).commit();
				if (isChecked) {
					KDTApplication.getKDTApplication().startPush();
				} else {
					KDTApplication.getKDTApplication().stopPush();
				}
			}
		});
		((TextView) id(R.id.current_version)).setText("当前版本" + activity.getString(R.string.version_name));
		for (int v : new int[] { R.id.check_update_btn, R.id.changePwd, R.id.feedback_btn, R.id.complait, R.id.about_btn1, R.id.clear_cache_btn, R.id.logout }) {
			id(v).setOnClickListener(this);
		}
		// The logout entry only shows when a token is stored; with no login there is nothing to
		// log out of.
		id(R.id.logout).setVisibility(TextUtils.isEmpty(DataManager.getInstance().getToken()) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update_btn:
			DataManager.getInstance().checkUpdate(this, activity.getString(R.string.version_name));
			break;
		case R.id.changePwd:
			open(ChangePasswordActivity.class);
			break;
		case R.id.feedback_btn:
			open(FeedBackActivity.class);
			break;
		case R.id.complait:
			open(ComplaitActivity.class);
			break;
		case R.id.about_btn1:
			open(SkinActivity.class);
			break;
		case R.id.clear_cache_btn:
			DataManager.getInstance().deleteLocalHistory();
			showToast("缓存已清除");
			break;
		case R.id.logout:
			// These are the same nine keys a LOGIN reply stores. The stored phone is kept, so only
			// the session and profile are removed.
			DataManager.getInstance().getDataBase().delete("user_info",
					"key in ('token','userId','nickname','name','sex','provincecode','citycode','cityareacode','address')", null);
			KDTApplication.getKDTApplication().setLogin(false);
			showToast("已退出登录");
			// Finishing the settings activity returns to the screen below, which shows the
			// logged-out state on resume.
			activity.finish();
			break;
		}
	}

	@Override
	public void onRequestResult(RequestToken token, int resultCode, Object data) {
		// An update reply can arrive after the settings screen has closed; no toast or dialog is
		// shown then.
		if (activity.isFinishing()) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			showToast(data.toString());
			return;
		}
		// On success the data is the request Intent, which saveData filled with the CHECK_UPDATE
		// extras version, desc, date and url.
		final Intent i = (Intent) data;
		String version = i.getStringExtra("version");
		// Compared part by part as numbers, as MainActivity does.
		if (MainActivity.isNewer(activity.getString(R.string.version_name), version)) {
			new AlertDialog.Builder(activity).setTitle("检查到新版本" + version)
					.setMessage(i.getStringExtra("date") + "\n" + i.getStringExtra("desc"))
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download link from the reply opens in whatever app handles
							// ACTION_VIEW for it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(i.getStringExtra("url"))));
						}
					}).setNegativeButton("取消", null).show();
		} else {
			showToast("已是最新版本");
		}
	}

	private void open(Class<?> target) {
		startActivity(IntentUtils.getBtnClickOpenIntent(activity, target));
	}

	/**
	 * Toasts need a Context, which comes from the stored activity.
	 */
	private void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
