package com.lorvavo.kdt.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS provider; when a message arrives, the verification code in the newest inbox
 * message (the first run of 4 to 6 digits) is filled into the target field.
 */
public class SmsContent extends ContentObserver {
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");
	private final Activity activity;
	private final EditText target;

	public SmsContent(Activity activity, Handler handler, EditText target) {
		super(handler);
		this.activity = activity;
		this.target = target;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor c = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		if (c == null) {
			return;
		}
		String body = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		if (body == null) {
			return;
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			final String code = m.group();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					target.setText(code);
					target.setSelection(code.length());
				}
			});
		}
	}
}
