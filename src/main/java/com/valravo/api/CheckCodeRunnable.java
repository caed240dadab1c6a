/*
 * Runs on a worker thread to check a verification code with a remote service and reports the
 * outcome to a VerificationCodeListener. run builds a query string from the phone, device id,
 * code, app id, sid and MAC address. It asks JsonHttpClient for the JSON reply and maps the
 * reply's integer result field to a UcsReason. Each path calls the listener at most once, only
 * when a listener was given, and on the thread that runs this object.
 */
package com.valravo.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.valravo.http.JsonHttpClient;
import com.valravo.device.DeviceIdentity;
import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All inputs are fixed at construction, while the device id and MAC address are read from the
 * Context each time run executes.
 */
final class CheckCodeRunnable implements Runnable {
	
	
	private final String phone;
	private final Context context;
	private final String verifyCode;
	private final String appId;
	private final String sid;
	private final VerificationCodeListener listener;
	
	
	CheckCodeRunnable( String phone, Context context, String verifyCode, String appId, String sid, VerificationCodeListener listener ){
		this.phone = phone;
		this.context = context;
		this.verifyCode = verifyCode;
		this.appId = appId;
		this.sid = sid;
		this.listener = listener;
	}
	

	@Override
	public final void run() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( "https://mid.ucpaas.com/vfs/verify/version1.1.0/checkcode.do" );
		buffer.append( "?" );
		// Uri.encode escapes reserved characters, so a phone given as "+86 138" is sent as
		// "%2B86%20138".
		buffer.append( "phone=" + Uri.encode( phone ) );
		buffer.append( "&mid=" + Uri.encode( DeviceIdentity.getDeviceId( context ) ) );
		// verifyCode is appended URL-encoded, and a null becomes the text "null".
		buffer.append( "&verifycode=" + Uri.encode( verifyCode ) );
		buffer.append( "&appid=" + Uri.encode( appId ) );
		buffer.append( "&sid=" + Uri.encode( sid ) );
		buffer.append( "&mac=" + Uri.encode( DeviceIdentity.getMacAddress( context ) ) );

		// The full request URL, including the code being checked, is logged at verbose level.
		Log.v( VerificationCode.LOG_TAG, "DO_" + VerificationCode.LOG_TAG + "_RUL" + ":" + buffer.toString() );

		JSONObject jsonObject;
		try {
			jsonObject = JsonHttpClient.requestJson( buffer );
			// A null reply is reported as reason 300258 with a fixed message, and no result
			// parsing follows.
			if ( jsonObject != null ) {
				Log.v( VerificationCode.LOG_TAG, "DO_" + VerificationCode.LOG_TAG + "_RESULT" + ":" + jsonObject.toString() );

			} else {
				if ( listener != null ) {
					listener.onVerificationCode(
							-1,
							new UcsReason( 300258 )
									.setMsg( "response json is null" ) );
				}
				return;
			}
			// getInt throws JSONException when result is missing or not numeric, and that is
			// reported through the JSONException handler as 300003.
			int check = jsonObject.getInt( "result" );
			// Every case below, result 0 included, passes -1 as the first listener argument, and
			// only the UcsReason differs.
			int CODE_VERIFY_OTHER_ERROR = -1;
			switch ( check ) {
			case 0:
				// On result 0 the message carries the reply's sign, or stays empty when the reply
				// has none.
				String sign = "";
				if ( jsonObject.has( "sign" ) ) {
					sign = jsonObject.getString( "sign" );
				}
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300250 ).setMsg( sign ) );
				}
				break;
			case 1:
				// 开发者账号错误
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300251 ).setMsg( "Developers account is invalid" ) );
				}
				break;
			case 2:
				// 验证码错误
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300252 ).setMsg( "Verification code error" ) );
				}
				break;
			case 3:
				// 验证码过期
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300253 ).setMsg( "Verification code expired" ) );
				}
				break;
			case 4:
				// 请求过于频繁30秒，一次请求
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300254 ).setMsg( "30 seconds, repeat request" ) );
				}
				break;
			case 5:
				// 签名错误
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300255 ).setMsg( "Signature error" ) );
				}
				break;
			case 6:
				// 手机号错误
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300256 ).setMsg( "Mobile phone number is invalid" ) );
				}
				break;

			// Any other result code reports 300258, with the result code as text in the message.
			default:
				if ( listener != null ) {
					listener.onVerificationCode( CODE_VERIFY_OTHER_ERROR, new UcsReason( 300258 ).setMsg( "" + check ) );
				}
				break;
			}
			return;
		} catch ( IOException e ) {
			// I/O failures report reason 300001 with the exception text as the message.
			e.printStackTrace();
			Log.v( VerificationCode.LOG_TAG, "DO_" + VerificationCode.LOG_TAG + "_ERROR_IO" + ":" + e.toString() );
			if ( listener != null ) {
				listener.onVerificationCode( -1, new UcsReason( 300001 ).setMsg( ""
						+ e.toString() ) );
			}

		} catch ( JSONException e ) {
			// A malformed reply or a missing result field reports reason 300003 with the exception
			// text.
			e.printStackTrace();
			Log.v( VerificationCode.LOG_TAG, "DO_" + VerificationCode.LOG_TAG + "_ERROR_JSON" + ":" + e.toString() );
			if ( listener != null ) {
				listener.onVerificationCode( -1, new UcsReason( 300003 ).setMsg( ""
						+ e.toString() ) );
			}
		}

	}
	

}
