package com.lorvavo.kdt.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.ln.R;
import com.lorvavo.app.IntentUtils;

/**
 * Bottom popup with the share targets WeChat, Moments, Weibo and SMS. The content view is the
 * inflated R.layout.popup; the text shared is the app-share sentence unless setShareStr was
 * called.
 */
public class SharePopWindow extends PopupWindow implements View.OnClickListener {
	private final Context context;
	private String shareStr = "我正在使用[雷鸟速递]进行叫快递，感觉很好用，分享给您! http://www.app.example/down.html 猛戳下载";

	public SharePopWindow(Context ctx, View contentView, int width, int height) {
		super(contentView, width, height);
		context = ctx;
		// Focusable with a background, so back or a tap outside closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		contentView.findViewById(R.id.textview_weixin1).setOnClickListener(this);
		contentView.findViewById(R.id.textview_friend1).setOnClickListener(this);
		contentView.findViewById(R.id.textview_sina1).setOnClickListener(this);
		contentView.findViewById(R.id.textview_sms1).setOnClickListener(this);
	}

	public void setShareStr(String text) {
		shareStr = text;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		int id = v.getId();
		if (id == R.id.textview_sms1) {
			intent = IntentUtils.sendSMS("", shareStr);
		} else {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, shareStr);
			intent = Intent.createChooser(send, id == R.id.textview_weixin1 ? "分享到微信"
					: id == R.id.textview_friend1 ? "分享到朋友圈" : "分享到新浪微博");
		}
		context.startActivity(intent);
		dismiss();
	}
}
