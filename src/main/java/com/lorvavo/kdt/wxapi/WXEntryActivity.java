/*
 * Activity that the WeChat SDK opens to deliver share callbacks. onCreate and onNewIntent pass the
 * incoming intent to the registered IWXAPI, which calls back onReq or onResp. Each of these maps a
 * result code to a string resource, logs it, shows it in a toast and finishes the activity.
 */
package com.lorvavo.kdt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.ln.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorvavo.log.LogUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object must exist before handleIntent, because handleIntent is called on it and
		// dispatches the callbacks to this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/**
	 * Shows the extra info text only when the message carries a WXAppExtendObject. Null messages
	 * and other media types are ignored.
	 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject extendObject = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, extendObject.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtil.i("xxxxxxxxxxxxxxxxxxxxxx","微信分享回调");
		int result = 0;
		// Request types are compared with the same numbers as the error codes: -4 maps to the deny
		// message, -2 to cancel, 0 to success and anything else to unknown.
		switch (req.getType()) {
		case -4:
			result = R.string.errcode_deny;
			LogUtil.i("分享被拒绝");
			break;
		case -2:
			result = R.string.errcode_cancel;
			LogUtil.i("分享取消");
			break;
		case 0:
			result = R.string.errcode_success;
			LogUtil.i("分享成功");
			break;
		default:
			result = R.string.errcode_unknown;
			LogUtil.i("未知错误");
			break;
		}
		 // result holds a string resource id, so the resource overload of makeText is used.
		 // Finishing then closes the activity after this one callback.
		 Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		 finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtil.i("xxxxxxxxxxxxxxxxxxxxxx","微信分享回调");
		int result = 0;
		// ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED get their own messages, and every other code
		// shows the unknown-error message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			LogUtil.i("分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			LogUtil.i("分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			LogUtil.i("分享被拒绝");
			break;
		default:
			result = R.string.errcode_unknown;
			LogUtil.i("未知错误");
			break;
		}
		 Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		 finish();
	}
}
