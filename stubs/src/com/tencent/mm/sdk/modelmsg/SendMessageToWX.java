// Stand-in for the WeChat SDK's SendMessageToWX: the share request.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	/**
	 * Unlike the SDK's Req, this has no checkArgs or toBundle.
	 */
	public static class Req {

		/** Scene 0 (the default) shares to a chat; this one to the timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
