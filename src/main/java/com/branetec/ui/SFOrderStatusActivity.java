/*
 * Shows a static order status screen from the sf_order_status layout, with no further logic.
 */
package com.branetec.ui;

import android.os.Bundle;

import com.branetec.R;

public class SFOrderStatusActivity extends SFBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_order_status);
	}
}
