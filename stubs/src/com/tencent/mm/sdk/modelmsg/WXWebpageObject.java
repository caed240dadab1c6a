// Stand-in for the WeChat SDK's web page share object: the page address. Nothing is sent.
package com.tencent.mm.sdk.modelmsg;

/**
 * Implements no media-object interface and has no argument check, unlike the SDK class.
 */
public class WXWebpageObject {

	public String webpageUrl;
}
