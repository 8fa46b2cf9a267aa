package com.uc.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's login server's answer for a sign-in code: the channel's access token and user id.
 */
public class SDKInfo {

	private final String accessToken;
	private final String id;

	SDKInfo(String accessToken, String id) {
		this.accessToken = accessToken;
		this.id = id;
	}

	/**
	 * Answers null where the text is not a JSON object holding both "access_token" and "id".
	 */
	static SDKInfo parseJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// getString throws JSONException where a key is missing, and turns a non-string value
			// to text. A null json ends in the NullPointerException branch.
			return new SDKInfo(jo.getString("access_token"), jo.getString("id"));
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getId() {
		return id;
	}
}
