/*
 * Stand-in for the WeChat SDK (a host program that can't be had here): only what ShareActivity
 * calls. The API of the given app id on this device.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Whether the WeChat package is installed on the device. */
	boolean isWXAppInstalled();

	/** Hands the request to the WeChat package; false when it can't be reached. */
	boolean sendReq(SendMessageToWX.Req req);
}
