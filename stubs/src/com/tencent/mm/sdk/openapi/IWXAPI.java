// Stand-in for the WeChat SDK's IWXAPI (the SDK is served by no registry): only the calls
// MoreActivity and AppRegister make. Nothing is sent; see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Declares only two of the SDK interface's calls, and sendReq takes SendMessageToWX.Req rather
 * than the SDK's BaseReq.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
