/*
 * Stand-in for com.umeng.update.UpdateResponse of the Umeng update SDK (a remote service no
 * registry serves): the app only passes it on, so it holds nothing.
 */
package com.umeng.update;

/**
 * Answer of an update check.
 */
public class UpdateResponse {
}
