package com.lorvavo.kdt.view;

import android.app.Dialog;
import android.content.Context;

import com.ln.R;

/**
 * Borderless dialog with a spinning progress indicator, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_bocop);
		setContentView(R.layout.activity_loading_dialog);
	}
}
