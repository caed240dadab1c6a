/*
 * Public entry points for requesting a phone verification code and for checking one. Each method
 * validates its arguments on the caller's thread and reports a bad argument to the listener at
 * once, with -1 as the first argument. Otherwise it starts a new Thread running
 * VerifyRequestRunnable or CheckCodeRunnable, whose results reach the listener on that thread.
 * Neither method returns a value.
 */
package com.valravo.api;

import android.content.Context;

import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationCode {

	
	/**
	 * Shared log tag for both runnables, which build their log labels from it.
	 */
	static String LOG_TAG = "VERIFICATION_CODE";
	
	
	/**
	 * 获取验证码的接口
	 * 
	 * @param context
	 *            上下文对象
	 * @param sign
	 *            签名
	 * @param sid
	 *            开发商的账号
	 * @param appId
	 *            应用的ID
	 * @param appName
	 *            应用名称
	 * @param seconds
	 *            验证码的有效时间
	 * @param business
	 *            应用的业务类型
	 * @param phone
	 *            手机号
	 * @param listener
	 *            结果集的回调
	 */
	public static void getVerificationCode( final Context context,
			final String sign, final String sid, final String appId,
			final String appName, final int seconds, final int business,
			final String phone, final VerificationCodeListener listener ) {
		// A null context, or an empty sid, appId or appName, each ends in reason 300251, and sign
		// is not checked here.
		boolean result = false;
		if ( context != null ) {
			if ( sid != null && sid.length() > 0 ) {
				if ( appId != null && appId.length() > 0 ) {
					if ( appName != null && appName.length() > 0 ) {
						result = true;
					} else {
						final UcsReason reason = new UcsReason( 300251 ).setMsg( "" );
						if ( listener != null ) {
							listener.onVerificationCode( -1, reason );
						}
						return;
					}
				} else {
					final UcsReason reason = new UcsReason( 300251 ).setMsg( "" );
					if ( listener != null ) {
						listener.onVerificationCode( -1, reason );
					}
					return;
				}
			} else {
				final UcsReason reason = new UcsReason( 300251 ).setMsg( "" );
				if ( listener != null ) {
					listener.onVerificationCode( -1, reason );
				}
				return;
			}

		} else {
			final UcsReason reason = new UcsReason( 300251 ).setMsg( "" );
			if ( listener != null ) {
				listener.onVerificationCode( -1, reason );
			}
			return;
		}

		if ( result ) {
			result = false;
			// Accepts exactly 11 digits: a 1, then 3, 4, 5, 7 or 8, then nine more digits.
			// "13812345678" matches, while "12812345678" and "+8613812345678" do not.
			Pattern p = Pattern.compile( "^1[34578]\\d{9}$" );
			// A null phone leaves result false and is reported like a mismatch, with reason
			// 300253.
			if ( phone != null ) {
				Matcher m = p.matcher( phone );
				result = m.matches();
			}
			if ( result ) {
				VerifyRequestRunnable request = new VerifyRequestRunnable( phone, appId, context, sid, appName, seconds,
						business, sign, listener );
				new Thread( request ).start();
			} else {
				final UcsReason reason = new UcsReason( 300253 ).setMsg( "" );
				if ( listener != null ) {
					listener.onVerificationCode( -1, reason );
				}
				return;
			}
		}

	}

	/**
	 * 校验验证码
	 * @param context 上下文对象
	 * @param phone 手机号
	 * @param verifyCode 验证码
	 * @param sid 开发商的账号
	 * @param appId 应用ID
	 * @param listener 验证码的结果回调
	 */
	public static void doVerificationCode( final Context context, final String phone, final String verifyCode,
			final String sid, final String appId, final VerificationCodeListener listener ) {
		// An empty phone, appId or sid each gives reason 300257, while context and verifyCode are
		// passed on without checks.
		if ( phone != null && phone.length() > 0 ) {
			if ( appId != null && appId.length() > 0 ) {
				if ( sid != null && sid.length() > 0 ) {
					CheckCodeRunnable check = new CheckCodeRunnable( phone, context, verifyCode, appId, sid, listener );
					// The method returns as soon as the thread starts, and the listener is called
					// later from that thread.
					new Thread( check ).start();
					return;
				}
				final UcsReason reason = new UcsReason( 300257 ).setMsg( "" );
				if ( listener != null ) {
					listener.onVerificationCode( -1, reason );
				}
				return;
			}
			final UcsReason reason = new UcsReason( 300257 ).setMsg( "" );
			if ( listener != null ) {
				listener.onVerificationCode( -1, reason );
			}
			return;
		}
		final UcsReason reason = new UcsReason( 300257 ).setMsg( "" );
		if ( listener != null ) {
			listener.onVerificationCode( -1, reason );
		}
		return;
	}
	

}
