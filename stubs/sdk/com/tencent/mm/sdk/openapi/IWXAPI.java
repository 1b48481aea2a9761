// Stand-in for the WeChat SDK's IWXAPI.
package com.tencent.mm.sdk.openapi;

/**
 * Only three of the SDK interface's methods are here; isWXAppInstalled, handleIntent and others
 * are absent.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
