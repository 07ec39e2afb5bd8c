/*
 * Sends Facebook Graph API requests and formats the data they return for display. Each request
 * method builds a FacebookTask with a graph path, an optional HTTP method, a progress flag and the
 * caller's listener, then starts it with a Bundle of parameters. Results reach the caller only
 * through that listener. An exception thrown while setting up or starting a task is logged and not
 * rethrown. The other helpers download profile pictures, pull strings out of JSON objects and turn
 * the Graph created_time value into a readable date.
 */
package dev.teldalin.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;

import dev.teldalin.interfaces.PostExecuteListener;
import dev.teldalin.task.FacebookTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService {
	private final Context context;
	private final Facebook facebook;
	/**
	 * The Z pattern expects a numeric offset such as +0000. formatter renders a parsed time as
	 * month name, day, year and 12-hour time. Both formats are shared by all calls on this
	 * instance.
	 */
	private final SimpleDateFormat fbDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private final SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd',' yyyy 'at' h:mm a");

	public FacebookService(Context context, Facebook facebook) {
		this.context = context;
		this.facebook = facebook;
	}

	public Drawable getUserPhoto(String id) {
		return getImageFromUrl("http://graph.facebook.com/" + id + "/picture");
	}
	
	/**
	 * A null params becomes an empty Bundle, so callers can pass paging parameters or nothing at
	 * all.
	 */
	public void getComments(String id, boolean showProgressDialog, Bundle params, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, id+"/comments");
			ft.setShowProgress(showProgressDialog);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			ft.execute((params == null)?new Bundle():params);
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to get comments for " + id, e);
		}
	}
	
	public void getNewsFeed(boolean showProgressDialog, Bundle params, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, "me/home");
			ft.setShowProgress(showProgressDialog);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			ft.execute((params == null)?new Bundle():params);
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to get new feed", e);
		}
	}	
	
	/**
	 * likes, unlike and getLikes all target the same id/likes path and differ only in the HTTP
	 * method: POST adds a like, DELETE removes it and GET reads the likes.
	 */
	public void likes(String id, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, id + "/likes");
			ft.setMethod("POST");
			ft.setShowProgress(false);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			ft.execute(new Bundle());
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to like " + id, e);
		}
	}	
	
	public void unlike(String id, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, id + "/likes");
			ft.setMethod("DELETE");
			ft.setShowProgress(false);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			ft.execute(new Bundle());
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to unlike " + id, e);
		}
	}
	
	public void getLikes(String id, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, id + "/likes");
			ft.setMethod("GET");
			ft.setShowProgress(false);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			ft.execute(new Bundle());
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to get likes data " + id, e);
		}
	}	

	/**
	 * The comment text goes in the message parameter. postStatus sends the same parameter to the
	 * me/feed path instead.
	 */
	public void postComment(String id, String message, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, id + "/comments");
			ft.setMethod("POST");
			ft.setShowProgress(false);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			Bundle params = new Bundle();
			params.putString("message", message);
			ft.execute(params);
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to post comment " + id, e);
		}
	}

	public void postStatus(String message, PostExecuteListener<JSONObject> postExecuteListener) {
		try {
			FacebookTask ft = new FacebookTask(this.context, this.facebook, "me/feed");
			ft.setMethod("POST");
			ft.setShowProgress(false);
			if (postExecuteListener != null) {
				ft.setPostExecuteListener(postExecuteListener);
			}
			Bundle params = new Bundle();
			params.putString("message", message);
			ft.execute(params);
		}
		catch (Exception e) {
			Log.e("TeldaLin", "Failed to post status", e);
		}
	}	
	
	/**
	 * Downloads the image on the calling thread and blocks until it is read. Returns null if the
	 * address is malformed or the download fails. Once the stream is opened, it is closed whether
	 * or not decoding succeeds.
	 */
	private Drawable getImageFromUrl(String address) {
		Drawable d = null;
		try {
			URL url = new URL(address);
			InputStream in = url.openStream();
			try {
				d = Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (MalformedURLException e) {
			Log.e("TeldaLin", "Invalid address.", e);
		} catch (IOException e) {
			Log.e("TeldaLin", "Failed to get the image.", e);
		}
		return d;
	}
	
	/**
	 * Returns null both when the key is absent and when reading it fails, so callers cannot tell
	 * these two cases apart.
	 */
	public String getDataString(JSONObject data, String name) {
		String dataStr = null;
		if (data.has(name)) {
			try {
				dataStr = data.getString(name);
			} catch (Exception e) {
				Log.e("TeldaLin", "Failed to get the data for: " + name, e);
			}
		}
		return dataStr;
	}	
	
	/**
	 * Returns null when there is no created_time, but an empty string when the value cannot be
	 * read or parsed.
	 */
	public String getCreatedDateTime(JSONObject data) {
		try {
			if (!data.has("created_time")) {
				return null;
			}
			Date date = fbDateParser.parse(data.getString("created_time"));
			return formatter.format(date);
		} catch (ParseException e) {
			Log.e("TeldaLin", "Invalid createdTime.", e);
		} catch (JSONException e) {
			Log.e("TeldaLin", "Failed to parse the created_time json.", e);
		}
		return "";
	}	
	
	public String getCurrentDateTime() {
		return formatter.format(new Date());
	}
}
