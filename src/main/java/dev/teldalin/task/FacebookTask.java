/*
 * Runs one Facebook Graph API request on a background thread and passes the parsed JSON response
 * to an optional listener on the UI thread. The setters must be called before execute, because
 * onPreExecute reads the progress settings and doInBackground reads the method. The first Bundle
 * given to execute supplies the request parameters. Any failure yields a null result instead of an
 * exception.
 */
package dev.teldalin.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.Util;

import dev.teldalin.interfaces.PostExecuteListener;

import org.json.JSONObject;

public class FacebookTask extends AsyncTask<Bundle, Integer, JSONObject> {

	private final Facebook facebook;
	private final ProgressDialog dialog;
	private String graphPath;
	private boolean showProgress;
	private String progressMessage;
	private PostExecuteListener<JSONObject> postExecuteListener;
	private String method = "GET";

	public FacebookTask(Context context, Facebook facebook, String graphPath) {
		this.facebook = facebook;
		this.dialog = new ProgressDialog(context);
		this.graphPath = graphPath;
		// The progress dialog is shown by default; call setShowProgress(false) to skip it.
		this.showProgress = true;
		this.progressMessage = "Fetching facebook data...";
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setProgressMessage(String progressMessage) {
		this.progressMessage = progressMessage;
	}

	public void setPostExecuteListener(PostExecuteListener<JSONObject> l) {
		this.postExecuteListener = l;
	}

	public void setMethod(String method) {
		// The check ignores case, so "post" is stored as "POST"; a null method throws
		// NullPointerException here.
		if (!(method.equalsIgnoreCase("GET") ||
			method.equalsIgnoreCase("POST") || 
			method.equalsIgnoreCase("DELETE"))) {
			throw new IllegalArgumentException("Invalid method:" + method);
		}
		this.method = method.toUpperCase();
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog.show();
			dialog.setMessage(progressMessage);
		}
	}

	@Override
	protected JSONObject doInBackground(Bundle... params) {
		// Only the first Bundle is read; calling execute with no arguments throws here, outside
		// the try.
		Log.d("TeldaLin", "Requesting " + graphPath + " "
			+ params[0]);
		JSONObject jsonResp = null;
		try {
			String rslt = facebook.request(graphPath, params[0], method);
			Log.d("TeldaLin", "facebook resp: " + rslt);
			jsonResp = Util.parseJson(rslt);
		} catch (Exception e) {
			Log.e("TeldaLin", "Failed to request " + graphPath, e);
		}
		return jsonResp;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The listener runs before the dialog is dismissed.
		if (postExecuteListener != null) {
			postExecuteListener.postExecute(result);
		}
		if (showProgress) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

}
