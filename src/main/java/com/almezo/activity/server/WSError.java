/*
 * Signals a failed web-service call, with an optional message.
 */
package com.almezo.activity.server;

/**
 * 接口调用错误。callers catch it after Exception, so it is a Throwable that is no Exception.
 */
public class WSError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WSError() {
		super();
	}

	public WSError(String message) {
		super(message);
	}
}
