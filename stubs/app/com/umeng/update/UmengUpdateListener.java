/*
 * Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK (a remote service no
 * registry serves): only the members this app calls.
 */
package com.umeng.update;

/**
 * Result of an update check.
 */
public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0: has update, 1: no update, 2: no wifi, 3: time out
	 * @param updateInfo the new version, when there is one
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
