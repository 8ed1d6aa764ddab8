/*
 * Shows the order-scan layout and adds nothing beyond the base activity.
 */
package com.lorvavo.kdt;

import android.os.Bundle;

import com.ln.R;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class OrderScanActivity  extends XDBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_scan);
	}
}
