/*
 * Stand-in for the Facebook client library's Facebook class, which can't be had here (see
 * README). Requests go over HTTP to http://graph.facebook.com/, which the proxy setting brings to
 * the Graph stand-in; the sign-in is a plain dialog asking that stand-in for a token.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Facebook {
	private static final String GRAPH_BASE_URL = "http://graph.facebook.com/";

	private final String appId;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		// There is no null check here; the library throws IllegalArgumentException when appId is
		// null.
		this.appId = appId;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The Graph stand-in's tokens do not expire, so there is nothing to keep. */
	public void setAccessExpires(long accessExpires) {
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Sends the request with the access token and returns the answer's body, an error answer's
	 * too. GET and DELETE carry the parameters in the query, POST in a form body.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		StringBuilder query = new StringBuilder();
		Bundle all = new Bundle(params);
		if (accessToken != null) {
			all.putString("access_token", accessToken);
		}
		for (String key : all.keySet()) {
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
					.append('=').append(URLEncoder.encode(String.valueOf(all.get(key)), "UTF-8"));
		}
		boolean post = "POST".equals(httpMethod);
		URL url = new URL(GRAPH_BASE_URL + graphPath + (post ? "" : "?" + query));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod(httpMethod);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/**
	 * The sign-in stand-in: asks for a login name; "Log in" gets a token for it from the Graph
	 * stand-in and keeps it as this instance's access token.
	 */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		// The permissions are ignored and only a login name is asked for. The library shows
		// Facebook's OAuth page in a WebView dialog or signs in through the Facebook app.
		final EditText loginName = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Log in to Facebook").setView(loginName)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle params = new Bundle();
						params.putString("login", loginName.getText().toString());
						params.putString("client_id", appId);
						try {
							JSONObject token = Util.parseJson(request("login", params, "GET"));
							accessToken = token.getString("access_token");
							Bundle values = new Bundle();
							values.putString("access_token", accessToken);
							values.putString("expires_in", token.getString("expires_in"));
							listener.onComplete(values);
						} catch (FacebookError e) {
							listener.onFacebookError(e);
						} catch (Exception e) {
							listener.onError(new DialogError(e.getMessage()));
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}
}
