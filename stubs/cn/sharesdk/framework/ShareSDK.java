// Stand-in for ShareSDK 2.x: start and stop of the share service, which has nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
