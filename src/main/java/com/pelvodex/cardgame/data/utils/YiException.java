/*
 * Checked exception built from a message and, optionally, a cause.
 */
package com.pelvodex.cardgame.data.utils;

public class YiException extends Exception {

	public YiException(String detailMessage) {
		super(detailMessage);
	}
	public YiException(String detailMessage, Throwable throwable) {
		super(detailMessage,throwable);
	}
}
