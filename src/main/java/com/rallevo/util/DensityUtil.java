package com.rallevo.util;

import android.content.Context;

/**
 * 屏幕密度换算工具
 */
public class DensityUtil {

	/**
	 * dip转为px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values, e.g. 280 dp at density 1.5
		// gives 420.
		return (int) (dpValue * scale + 0.5f);
	}
}
