/*
 * Shows an image from an address in an ImageView. Each call starts a new thread that opens the
 * stream, decodes it and closes it. Only the final setImageDrawable is posted through the shared
 * handler, because views may only be touched on the UI thread.
 */
package dev.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from an address into an ImageView without holding up the UI thread.
 */
public class DrawableManager {
	private final static MyLog log = MyLog.getLogger(DrawableManager.class);

	/**
	 * Bound to the main looper rather than the caller's, so posts land on the UI thread even when
	 * the caller is a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reads the address on a background thread and sets the drawable on the UI thread. A failed
	 * read is logged and leaves the view as it was.
	 */
	public void fetchDrawableOnThread(final String address, final ImageView imageView) {
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(address).openStream();
					final Drawable drawable;
					try {
						drawable = Drawable.createFromStream(in, "src");
					} finally {
						in.close();
					}
					// createFromStream gives null when the bytes do not decode to an image; that
					// case is logged and nothing is posted.
					if (drawable == null) {
						log.w("fetchDrawableOnThread", "Not an image: " + address);
						return;
					}
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageDrawable(drawable);
						}
					});
				} catch (IOException e) {
					log.e("fetchDrawableOnThread", "Failed to get the image " + address, e);
				}
			}
		}).start();
	}
}
