/*
 * Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (a remote service no
 * registry serves): only the members this app calls; it records and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Umeng usage statistics.
 */
public class MobclickAgent {

	/** Page/session resumed */
	public static void onResume(Context context) {
	}

	/** Page/session paused */
	public static void onPause(Context context) {
	}

	/** Turns on crash reporting */
	public static void onError(Context context) {
	}
}
