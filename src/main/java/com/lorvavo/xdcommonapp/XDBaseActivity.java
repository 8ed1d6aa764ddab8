package com.lorvavo.xdcommonapp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.lorvavo.log.LogUtil;

import java.util.Timer;

/**
 * Common base of the app's activities.
 */
public class XDBaseActivity extends Activity {
	protected Context mContext = this;
	protected Timer timer;
	protected final Logger log = new Logger();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * android:onClick handler of the title-bar back button.
	 */
	public void onTitleBackClicked(View v) {
		finish();
	}

	/**
	 * Instance logger for subclasses; forwards to LogUtil.
	 */
	public static class Logger {
		public void i(Object msg) {
			LogUtil.i(String.valueOf(msg));
		}

		public void w(String msg) {
			LogUtil.w(msg);
		}
	}
}
