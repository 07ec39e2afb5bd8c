/*
 * Stand-in for the Facebook client library's Util, which can't be had here (see README): only
 * the members that the app calls.
 */
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/**
	 * Returns the answer as a JSONObject; an answer holding "error" is raised as FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			// Only the message is passed on; the library's FacebookError also gets the error's
			// type.
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}

	/**
	 * Clears the WebView cookie store, where a login dialog keeps its session.
	 */
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
