package com.valravo.listener;

/**
 * 获取/校验验证码的结果回调，可能在后台线程调用。
 */
public interface VerificationCodeListener {

	/**
	 * @param type 成功时为服务端返回的类型（verfiytype），失败时多为 -1
	 * @param reason 原因码与说明
	 */
	void onVerificationCode( int type, UcsReason reason );
}
