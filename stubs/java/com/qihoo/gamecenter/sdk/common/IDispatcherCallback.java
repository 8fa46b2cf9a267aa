/*
 * Stand-in for the channel SDK's callback type (the real SDK is outside this project): the SDK
 * hands each answer to it as JSON text.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
