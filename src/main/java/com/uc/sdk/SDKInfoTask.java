package com.uc.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ucweb.h5runtime.errorlog.HttpClientWrapper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Trades a sign-in code for the channel's token at the game's login server (SDKHelper.SDKInfoUrl
 * plus the code), in the background; the listener gets the answer on the main thread, or null
 * where the request or its answer fails.
 */
public class SDKInfoTask {

	private static final String TAG = "SDKInfoTask";

	/**
	 * Only the latest request is kept, and doCancel cancels just that one.
	 */
	private AsyncTask<String, Void, String> mTask;

	public static SDKInfoTask newInstance() {
		return new SDKInfoTask();
	}

	public void doRequest(Context context, String code, String appKey, final SDKInfoListener listener) {
		final SdkHttpListener httpListener = new SdkHttpListener() {
			@Override
			public void onResponse(String pResponseBody) {
				listener.onGotTokenInfo(pResponseBody == null ? null : SDKInfo.parseJson(pResponseBody));
			}

			@Override
			public void onCancelled() {
				listener.onGotTokenInfo(null);
			}
		};
		mTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... urls) {
				try {
					HttpResponse response = HttpClientWrapper.getHttpClient().execute(new HttpGet(urls[0]));
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					// The body is read before the status is checked. A status other than 200
					// answers null.
					return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
				} catch (Exception e) {
					Log.e(TAG, "getSDKInfo failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				httpListener.onResponse(body);
			}

			// A cancelled task skips onPostExecute. The listener gets null here just as for a
			// failure.
			@Override
			protected void onCancelled() {
				httpListener.onCancelled();
			}
		}.execute(SDKHelper.SDKInfoUrl + code);
	}

	public void doCancel() {
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
