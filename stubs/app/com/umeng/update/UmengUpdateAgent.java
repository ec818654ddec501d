/*
 * Stand-in for com.umeng.update.UmengUpdateAgent of the Umeng update SDK (a remote service no
 * registry serves): only the members this app calls. It uses no network: every update check
 * answers "no update" (status 1), so nothing is ever downloaded.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks for a new version of the app.
 */
public class UmengUpdateAgent {

	/** Update status: no update */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Listener of the download of a new version; nothing is downloaded here */
	public static void setOnDownloadListener(UmengDownloadListener listener) {
	}

	/** Whether the SDK shows its own dialog when an update is found; none is found here */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	/**
	 * Checks for an update: like the SDK, answers later on the main thread the update listener
	 * set by then; always "no update" here.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/**
	 * Shows the dialog offering the new version; never reached, since no update is ever found.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
