package com.lorvavo.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view controller that fills a layout into a container owned by its activity. Several of them
 * can share one container; reFillIn replaces whatever is there with this one's content.
 */
public abstract class IFragment {
	private final ViewGroup parent;
	private final int layoutResId;
	private View content;

	/**
	 * Only stores the container and layout; nothing is inflated until reFillIn.
	 */
	protected IFragment(ViewGroup parent, int layoutResId) {
		this.parent = parent;
		this.layoutResId = layoutResId;
	}

	/**
	 * Binds the freshly inflated views.
	 */
	protected abstract void fillIn(ViewGroup parent);

	public void reFillIn() {
		parent.removeAllViews();
		content = LayoutInflater.from(context()).inflate(layoutResId, parent, false);
		parent.addView(content);
		fillIn(parent);
	}

	public View id(int viewId) {
		return content.findViewById(viewId);
	}

	public Context context() {
		return parent.getContext();
	}

	public View content() {
		return content;
	}

	public void startActivity(Intent intent) {
		context().startActivity(intent);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * @return true if the fragment handled the back press
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onResult(int requestCode, int resultCode, Intent data) {
	}
}
