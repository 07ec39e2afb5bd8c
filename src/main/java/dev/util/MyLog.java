/*
 * Wraps android.util.Log so that each message's tag joins a fixed project prefix, the simple name
 * of the class passed to getLogger, and the caller's tag with hyphens. For example,
 * getLogger(FacebookTask.class).d("req", m) logs under "MutliFacebook-FacebookTask-req". Every
 * overload only builds this tag and forwards its arguments to the Log method of the same level.
 */
package dev.util;

import android.util.Log;

public class MyLog {
	private MyLog log;
	/**
	 * The tag prefix is the same for every logger instance.
	 */
	private String projectName = "MutliFacebook";
	private String className = "";

	private MyLog(String name) {
		className = name;
	}
	/**
	 * Each call builds a new instance, so two calls for the same class return different objects.
	 */
	public synchronized static MyLog getLogger(Class<?> classObj) {
		return new MyLog(classObj.getSimpleName());
	}
	public void w(String tag, String message) {
		Log.w(projectName + "-" + className + "-" + tag, message);
	}

	public void w(String tag, Throwable tr) {
		Log.w(projectName + "-" + className + "-" + tag, tr);
	}

	public void w(String tag, String message, Throwable tr) {
		Log.w(projectName + "-" + className + "-" + tag, message, tr);
	}

	public void i(String tag, String message) {
		Log.i(projectName + "-" + className + "-" + tag, message);
	}

	public void i(String tag, String message, Throwable tr) {
		Log.i(projectName + "-" + className + "-" + tag, message, tr);
	}

	public void d(String tag, String messsage) {
		Log.d(projectName + "-" + className + "-" + tag, messsage);
	}

	public void d(String tag, String message, Throwable tr) {
		Log.d(projectName + "-" + className + "-" + tag, message, tr);
	}

	public void e(String tag, String message) {
		Log.e(projectName + "-" + className + "-" + tag, message);
	}

	public void e(String tag, String message, Throwable tr) {
		Log.e(projectName + "-" + className + "-" + tag, message, tr);
	}
	
	public void v(String tag, String message) {
		Log.v(projectName + "-" + className + "-" + tag, message);
	}

	public void v(String tag, String message, Throwable tr) {
		Log.v(projectName + "-" + className + "-" + tag, message, tr);
	}
}
