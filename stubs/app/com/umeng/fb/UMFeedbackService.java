/*
 * Stand-in for com.umeng.fb.UMFeedbackService of the Umeng feedback SDK (a remote service no
 * registry serves): only the members this app calls; it opens nothing.
 */
package com.umeng.fb;

import android.content.Context;

/**
 * User feedback.
 */
public class UMFeedbackService {

	/** Shows the go-back button on the feedback pages */
	public static void setGoBackButtonVisible() {
	}

	/** Opens the feedback pages */
	public static void openUmengFeedbackSDK(Context context) {
	}
}
