/*
 * Stand-in for com.umeng.update.UmengDownloadListener of the Umeng update SDK (a remote service no
 * registry serves): only the members this app calls.
 */
package com.umeng.update;

/**
 * End of the download of a new version.
 */
public interface UmengDownloadListener {
	/**
	 * @param result 1 when the download succeeded
	 */
	void OnDownloadEnd(int result);
}
