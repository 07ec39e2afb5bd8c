/*
 * Callback that receives the result once an asynchronous operation finishes.
 */
package dev.teldalin.interfaces;

public interface PostExecuteListener<T> {
	public void postExecute(T result);
}
