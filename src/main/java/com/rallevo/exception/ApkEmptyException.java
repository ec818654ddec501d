/*
 * Checked exception for an empty downloaded package that carries only a message.
 */
package com.rallevo.exception;

/**
 * 下载的apk为空
 */
public class ApkEmptyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApkEmptyException(String message) {
		super(message);
	}
}
