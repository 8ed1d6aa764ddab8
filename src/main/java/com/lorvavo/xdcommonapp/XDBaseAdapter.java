package com.lorvavo.xdcommonapp;

import android.widget.BaseAdapter;

/**
 * BaseAdapter with default getItem (no item) and getItemId (the position).
 */
public abstract class XDBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
