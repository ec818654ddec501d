/*
 * Stand-in for cn.jpush.android.api.JPushInterface of the JPush SDK (a remote service no registry
 * serves): only the members this app calls; it registers nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * JPush push messages.
 */
public class JPushInterface {

	/** Starts the push service */
	public static void init(Context context) {
	}

	/** Sets the alias and tags this device is pushed by */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}
}
