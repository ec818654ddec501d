/*
 * Toast helper that shares one static Toast. It is created on first use from the application
 * context and centred, with a vertical offset of DensityUtil.dip2px(context, 100). Each call
 * inflates a fresh toast_layout, puts the text in it, sets the duration and returns the shared
 * instance for the caller to show. A new message therefore replaces the view of the toast already
 * in use.
 */
package com.rallevo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevo.hnxc.R;
import com.rallevo.util.DensityUtil;

/**
 * 自定义Toast
 */
public class MyToast {

	private static Toast toast = null;

	/**
	 *  Toast
	 * @param context
	 * @param resId
	 * @param duration
	 * @return
	 */
	public static Toast makeText(Context context, int resId, int duration) {
		String info = context.getResources().getString(resId);

		return makeText(context,info,duration);
	}

	/**
	 * @description Toast
	 * @param context
	 *            context
	 * @param info
	 *            info
	 * @param duration
	 *            duration
	 */
	public static Toast makeText(Context context, String info, int duration) {
        if(toast == null)
        {
			toast = new Toast(context.getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, DensityUtil.dip2px(context, 100));
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_layout, null);
		toast.setView(v);
		toast.setDuration(duration);
		TextView tv = (TextView) v.findViewById(R.id.toast_text);
		tv.setText(info);
		return toast;
	}
}
