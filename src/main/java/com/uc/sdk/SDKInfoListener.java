/*
 * Callback that delivers a token request's SDKInfo result to its caller.
 */
package com.uc.sdk;

public interface SDKInfoListener {
	public void onGotTokenInfo(SDKInfo info);
}
