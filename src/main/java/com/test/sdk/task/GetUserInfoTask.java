/*
 * Runs one HTTP request off the main thread and hands the response body back through a
 * TaskTermination callback. The custom execute overload stores the callback and the optional form
 * pairs, then starts the task. doInBackground sends a POST of those pairs, or a GET when there are
 * none, and reads the whole body into a string under the "data" key. onPostExecute then passes the
 * map to the callback on the main thread, and on any failure the map comes back empty.
 */
package com.test.sdk.task;

import android.os.AsyncTask;

import com.ucweb.h5runtime.errorlog.HttpClientWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class GetUserInfoTask extends AsyncTask<String, Void, Map<String , String>> {
	
	/**
	 * Stays null if execute got a null callback; onPostExecute then delivers the result to no one.
	 */
	private TaskTermination taskTermination;
	private String mUri;
	/**
	 * Form fields for a POST; null selects a GET.
	 */
	private ArrayList<NameValuePair> kv;
	
	@Override
	protected  Map<String , String> doInBackground(String... uris) {
		// Created before the try, so a failed request still returns a non-null but empty map,
		// which callers can test with isEmpty.
		Map<String, String> result = new HashMap<String, String>();
		try {
			HttpUriRequest request;
			// With form values the request is a POST of them, otherwise a plain GET.
			if (kv != null) {
				HttpPost post = new HttpPost(uris[0]);
				post.setEntity(new UrlEncodedFormEntity(kv, "UTF-8"));
				request = post;
			} else {
				request = new HttpGet(uris[0]);
			}
			HttpResponse response = HttpClientWrapper.getHttpClient().execute(request);
			result.put("data", convertStreamToString(response.getEntity().getContent()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		super.onPostExecute(result);
		if(null != taskTermination){
			taskTermination.callBack(result);
		}
	}
	
	/**
	 * The URLs are forwarded to AsyncTask.execute, which passes them to doInBackground, and only
	 * the first one is used. kv is assigned before super.execute so the background thread sees it.
	 */
	public void execute(TaskTermination taskTermination , ArrayList<NameValuePair> kv , String... uris) {
		if(null != taskTermination){
			this.taskTermination = taskTermination;
		}
		
		this.kv = kv;
		mUri = uris[0];
		super.execute(uris);
	}
	
	/**
	 * Joins lines without separators, so a body of "a\nb" becomes "ab". The stream is closed
	 * whether reading succeeds or not, and after a read error the text read so far is returned.
	 * The reader uses the platform default charset.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
}
