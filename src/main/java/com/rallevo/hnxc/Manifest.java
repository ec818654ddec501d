/*
 * Holds the custom permission name string used for push messages.
 */
package com.rallevo.hnxc;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.rallevo.hnxc.permission.JPUSH_MESSAGE";
	}
}
