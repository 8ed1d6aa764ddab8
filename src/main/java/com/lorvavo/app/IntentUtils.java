package com.lorvavo.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

	public static Intent getBtnClickOpenIntent(Context ctx, Class<?> target) {
		return new Intent(ctx, target);
	}

	/**
	 * Opens the dialer with the number filled in; the user still presses call.
	 */
	public static Intent getDialIntent(String phone) {
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone)));
	}

	public static Intent sendSMS(String phone, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
		intent.putExtra("sms_body", body);
		return intent;
	}
}
