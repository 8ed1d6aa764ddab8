// Stand-in for the Tencent QQ open SDK: login succeeds on the main thread with an access token ("QQ" + hex) and openid made up once per instance (one instance per app id).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static Tencent instance;

	private final String appId;
	private final String madeToken = "QQ" + UUID.randomUUID().toString().replace("-", "");
	private final String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		if (instance == null || !instance.appId.equals(appId)) {
			instance = new Tencent(appId);
		}
		return instance;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> {
			accessToken = madeToken;
			JSONObject response = new JSONObject();
			try {
				response.put("access_token", accessToken).put("openid", openId);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			listener.onComplete(response);
		});
		return 0;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
