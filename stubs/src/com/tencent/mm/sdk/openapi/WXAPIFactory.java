// Stand-in for the WeChat SDK's WXAPIFactory (the SDK is served by no registry). The API it makes
// sends nothing to WeChat: it logs what it was given and keeps the last app id and request in
// static fields for a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String TAG = "WXAPI stand-in";

	/** The app id of the last registerApp call. */
	public static String lastAppId = null;

	/** The last request given to sendReq. */
	public static SendMessageToWX.Req lastReq = null;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, final boolean checkSignature) {
		Log.i(TAG, "createWXAPI appId=" + appId + " checkSignature=" + checkSignature);
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				lastAppId = id;
				// Always true here, while the SDK's registerApp can fail, for example when WeChat
				// is not installed.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				Log.i(TAG, "sendReq (not sent) transaction=" + req.transaction + " scene=" + req.scene
						+ " title=" + req.message.title + " description=" + req.message.description
						+ " url=" + req.message.mediaObject.webpageUrl + " thumb="
						+ (req.message.thumbData == null ? 0 : req.message.thumbData.length) + " bytes");
				// Always false, since nothing reaches WeChat, while the SDK's sendReq returns true
				// once the request is handed to WeChat.
				return false;
			}
		};
	}
}
