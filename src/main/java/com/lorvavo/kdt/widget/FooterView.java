/*
 * A footer row for a list, showing an info text and a loading indicator whose background is an
 * animation. Both constructors inflate the row layout into this view. Only the XML constructor
 * reads styled attributes for the loading background and the text. startAnim and stopAnim show or
 * hide the indicator and run its animation when one is set.
 */
package com.lorvavo.kdt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.R;

/**
 * 加载更多View
 */
public class FooterView extends LinearLayout {

	private TextView infoTv;
	private View loadingView;
	private AnimationDrawable loadingDrawable;
	private String info;

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initAttr(context, attrs);
	}

	public FooterView(Context context) {
		super(context);
		// No attributes are read here, so no loading background, text or animation drawable is
		// set until setLoadingView.
		initView(context);
	}

	private void initAttr(Context context, AttributeSet attrs) {
		TypedArray array;
		array = context.obtainStyledAttributes(attrs, R.styleable.xd_custom);
		// The progress attribute is used as the loading background resource and info as the text.
		int bg = array.getResourceId(R.styleable.xd_custom_progress, 0);
		info = array.getString(R.styleable.xd_custom_info);
		array.recycle();
		loadingView.setBackgroundResource(bg);
		infoTv.setText(info);
		// If progress is unset, bg is 0, the view gets no background and loadingDrawable stays
		// null, so startAnim only makes the view visible. A background that is not an
		// AnimationDrawable makes this cast throw.
		loadingDrawable = (AnimationDrawable) loadingView.getBackground();
	}

	private void initView(Context context) {
		View view = View.inflate(context, R.layout.item_footer_view, null);
		loadingView = view.findViewById(R.id.animation_loading);
		infoTv = (TextView) view.findViewById(R.id.tv_loading_txt);
		addView(view);
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
		infoTv.setText(info);
	}

	public void startAnim() {
		loadingView.setVisibility(View.VISIBLE);
		if (loadingDrawable != null) {
			loadingDrawable.start();
		}
	}

	public void stopAnim() {
		if (loadingDrawable != null) {
			loadingDrawable.stop();
		}
		loadingView.setVisibility(View.GONE);
	}

	public void setLoadingView(int resourceId) {
		loadingView.setBackgroundResource(resourceId);
		// The new resource must be an AnimationDrawable for the cast to succeed. The field is
		// refreshed so that startAnim and stopAnim control the new drawable.
		loadingDrawable = (AnimationDrawable) loadingView.getBackground();
	}
}
