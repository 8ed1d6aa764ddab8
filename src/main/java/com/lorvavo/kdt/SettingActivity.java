/*
 * Builds the settings screen by creating an SZFragment inside the layout's content container and
 * calling its reFillIn at once.
 */
package com.lorvavo.kdt;

import android.os.Bundle;
import android.view.ViewGroup;

import com.ln.R;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class SettingActivity extends XDBaseActivity {
	private SZFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		fragment = new SZFragment(this, (ViewGroup) this
				.findViewById(R.id.content));
		fragment.reFillIn();

	}
}
