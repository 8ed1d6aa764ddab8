package com.lorvavo.other;

import android.telephony.TelephonyManager;

public class PhoneUtil {
	/** Used when the device id cannot be read (no telephony, or not allowed on newer systems). */
	private static final String NO_DEVICE_ID = "000000000000000";

	public static String getDeviceId(TelephonyManager tm) {
		String id = null;
		try {
			id = tm.getDeviceId();
		} catch (RuntimeException e) {
			// SecurityException on API 29+, or no telephony service
		}
		return id == null || id.length() == 0 ? NO_DEVICE_ID : id;
	}
}
