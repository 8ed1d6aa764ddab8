// Stand-in for the WeChat SDK: its IWXAPI reads WeChat's callback from int extras: "_wxapi_baseresp_errcode" -> onResp(errCode), else "_wxapi_command_type" -> onReq(type).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra("_wxapi_baseresp_errcode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra("_wxapi_command_type")) {
					handler.onReq(new BaseReq(intent.getIntExtra("_wxapi_command_type", 0)));
					return true;
				}
				return false;
			}
		};
	}
}
