/*
 * Runs on a worker thread to ask a remote service to send a verification code to a phone, then
 * reports the outcome to a VerificationCodeListener. run puts the phone, app and developer ids,
 * device id, brand, model, app name, validity seconds, business type, sign and MAC address into a
 * query string. It fetches the JSON reply through JsonHttpClient and turns the reply's result
 * field into one listener call. Unlike CheckCodeRunnable, a success passes the reply's verfiytype
 * as the first argument, while every failure passes -1.
 */
package com.valravo.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.valravo.http.JsonHttpClient;
import com.valravo.device.DeviceIdentity;
import com.valravo.listener.UcsReason;
import com.valravo.listener.VerificationCodeListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class VerifyRequestRunnable implements Runnable {

	private final String phone;
	private final String appId;
	private final Context context;
	private final String sid;
	private final String appName;
	private final int seconds;
	private final int business;
	private final String sign;
	private final VerificationCodeListener listener;

	VerifyRequestRunnable( String phone, String appId, Context context, String sid, String appName, int seconds,
			int business, String sign, VerificationCodeListener listener ) {
		this.phone = phone;
		this.appId = appId;
		this.context = context;
		this.sid = sid;
		this.appName = appName;
		this.seconds = seconds;
		this.business = business;
		this.sign = sign;
		this.listener = listener;
	}

	@Override
	public final void run() {
		StringBuffer buffer = new StringBuffer();
		buffer.append( "https://mid.ucpaas.com/vfs/verify/version1.1.0/requestverify.do" );
		buffer.append( "?" );
		// os and midtype are fixed at 1 for every request.
		buffer.append( "os=1" );
		// Values are URL-encoded, so spaces, "&" and non-Latin characters reach the server as given.
		buffer.append( "&phone=" + Uri.encode( phone ) );
		buffer.append( "&appid=" + Uri.encode( appId ) );
		buffer.append( "&mid=" + Uri.encode( DeviceIdentity.getDeviceId( context ) ) );
		buffer.append( "&midtype=1" );
		buffer.append( "&brand=" + Uri.encode( android.os.Build.BRAND ) );
		// Spaces are removed from the model name before encoding, so "AB 12" is sent as "AB12".
		buffer.append( "&modeltype=" + Uri.encode( android.os.Build.MODEL.replaceAll( " ", "" ) ) );
		buffer.append( "&sid=" + Uri.encode( sid ) );
		buffer.append( "&appName=" + Uri.encode( appName ) );
		// seconds and business are ints, so they are appended as plain decimal text without
		// encoding.
		buffer.append( "&seconds=" + seconds );
		buffer.append( "&business=" + business );
		buffer.append( "&sign=" + Uri.encode( sign ) );
		buffer.append( "&mac=" + Uri.encode( DeviceIdentity.getMacAddress( context ) ) );

		try {

			Log.v( VerificationCode.LOG_TAG, VerificationCode.LOG_TAG + "_RUL" + ":" + buffer.toString() );
			JSONObject responseJson = JsonHttpClient.requestJson( buffer );

			// A null reply is reported as reason 300252, the same reason used for a non-zero
			// result.
			if ( responseJson != null ) {
				Log.v( VerificationCode.LOG_TAG, VerificationCode.LOG_TAG + "_RESULT" + ":" + responseJson.toString() );
			} else {
				if ( listener != null ) {
					listener.onVerificationCode(
							-1,
							new UcsReason( 300252 )
									.setMsg( "response json is null" ) );
				}
				return;
			}

			int result = responseJson.getInt( "result" );
			if ( result == 0 ) { // 成功
				String sign = "";
				// On success verfiytype is required: if it is absent, getInt throws and the
				// listener gets 300003 instead of 300250.
				int verfiytype = responseJson.getInt( "verfiytype" );
				// This local sign holds the reply's field and shadows the sign field sent in the
				// request, and it stays empty when the reply has no sign.
				if ( responseJson.has( "sign" ) ) {
					sign = responseJson.getString( "sign" );
				}
				if ( listener != null ) {
					listener.onVerificationCode( verfiytype, new UcsReason( 300250 )
							.setMsg( sign ) );
				}

				return;
			} else {
				// Any non-zero result is passed on as text, so result 5 becomes the message "5"
				// with reason 300252.
				if ( listener != null ) {
					listener.onVerificationCode( -1,
							new UcsReason( 300252 ).setMsg( "" + result ) );
				}
				return;
			}

		} catch ( IOException e ) {
			// Network failures give reason 300001 and malformed JSON gives 300003, each with the
			// exception text as the message.
			e.printStackTrace();
			Log.v( VerificationCode.LOG_TAG, VerificationCode.LOG_TAG + "_ERROR_IO" + ":" + e.toString() );
			if ( listener != null ) {
				listener.onVerificationCode( -1, new UcsReason( 300001 ).setMsg( ""
						+ e.toString() ) );
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			Log.v( VerificationCode.LOG_TAG, VerificationCode.LOG_TAG + "_ERROR_JSON" + ":" + e.toString() );
			if ( listener != null ) {
				listener.onVerificationCode( -1, new UcsReason( 300003 ).setMsg( ""
						+ e.toString() ) );
			}
		}
		return;
	}
}
