/*
 * Fetches an image URL as a Drawable on a new thread and hands it, or null on failure, to
 * ImageCallback on the thread that called loadDrawable, along with the URL and list position
 * passed in. Nothing is kept between calls, and loadDrawable itself always returns null.
 */
package com.solnerel.babybaodian;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ListImageLoader_cache {
	private static final String TAG = "ListImageLoader";

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl,
				int position);
	}

	public Drawable loadDrawable(final String imageUrl, final int position,
			final ImageCallback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, imageUrl, position);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		return null;
	}

	/**
	 * Opens the URL stream, decodes it with Drawable.createFromStream and closes the stream in
	 * finally; any exception is logged and gives null.
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			return Drawable.createFromStream(is, "src");
		} catch (Exception e) {
			Log.e(TAG, "((((((((((((((((((((" + e.toString());
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}
}
