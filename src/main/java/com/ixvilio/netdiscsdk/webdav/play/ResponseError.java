/*
 * Checked exception that carries an integer error code along with its message and optional cause;
 * errorCode reads the code back.
 */
package com.ixvilio.netdiscsdk.webdav.play;

public class ResponseError extends Exception {

	private static final long serialVersionUID = -2435591637364559550L;

	private final int mErrorCode;

	public ResponseError(int errorCode, String detailMessage) {
		super(detailMessage);
		this.mErrorCode = errorCode;
	}

	public ResponseError(int errorCode, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.mErrorCode = errorCode;
	}

	public int errorCode() {
		return this.mErrorCode;
	}

}
