/*
 * The progress dialog shown while the start-up config loads.
 */
package com.hd.desktop.beauty.stockings.girl;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setMessage(context.getString(R.string.loading));
	}
}
