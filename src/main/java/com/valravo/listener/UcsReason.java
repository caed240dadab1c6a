/*
 * Pairs a result code, fixed when the object is built, with a note. setMsg returns this, so a
 * reason can be created and given its note in one expression.
 */
package com.valravo.listener;

/**
 * 回调给调用者的结果原因：reason为原因码（如300250成功、300001网络错误），msg为补充说明。
 */
public class UcsReason {

	private int reason;
	private String msg = "";

	public UcsReason( int reason ) {
		this.reason = reason;
	}

	public UcsReason setMsg( String msg ) {
		this.msg = msg;
		return this;
	}

	public int getReason() {
		return reason;
	}

	public String getMsg() {
		return msg;
	}
}
