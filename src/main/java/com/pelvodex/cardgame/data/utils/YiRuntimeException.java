/*
 * Unchecked counterpart of YiException, built from a message and an optional cause.
 */
package com.pelvodex.cardgame.data.utils;

public class YiRuntimeException extends RuntimeException {

	public YiRuntimeException(String detailMessage) {
		super(detailMessage);
	}
	public YiRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage,throwable);
	}
}
