/*
 * Checked exception for a server reply that is not HTTP 200, carrying only a message.
 */
package com.rallevo.exception;

/**
 * 服务器响应异常（响应码非200）
 */
public class ServerResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServerResponseException(String message) {
		super(message);
	}
}
