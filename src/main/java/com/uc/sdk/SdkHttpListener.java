/*
 * Callback for an HTTP request: cancellation, or the response body.
 */
package com.uc.sdk;

public interface SdkHttpListener
{
    public void onCancelled();

    public void onResponse(String pResponseBody);
}
