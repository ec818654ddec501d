/*
 * Wraps one lazily created spinner ProgressDialog. show builds the dialog if needed and displays
 * it. setMessage updates it while it is visible and otherwise shows it. dismiss hides it and drops
 * the reference, so the next show builds a new one.
 */
package com.rallevo.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 *  Progress对话框
 * 
 */
public class MyProgressDialog {
	private ProgressDialog pd;
	private Context context;

	public MyProgressDialog(Context context) {
		this.context = context;
	}

	public void show(String message) {
		if (pd == null) {
			pd = new ProgressDialog(context);

		}
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(message);
		pd.setIndeterminate(false);
		pd.setCancelable(true);
		pd.show();
	}

	public boolean isShowing()
	{
		return (pd != null) ? pd.isShowing() : false;
	}
	
	public void setMessage(String message) {
		if (pd != null && pd.isShowing()) {
			pd.setMessage(message);
		}
		else {
			show(message);
		}

	}

	public void dismiss() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

}
