// Stand-in for the WeChat SDK's share message: title, description, thumbnail and the page.
package com.tencent.mm.sdk.modelmsg;

/**
 * Its mediaObject holds only a web page object, while the SDK's field takes any IMediaObject.
 */
public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
