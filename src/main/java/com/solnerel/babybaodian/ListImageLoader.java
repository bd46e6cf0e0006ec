/*
 * Downloads a named image from the server's jiaocheng/jc_s path into a folder on external storage
 * on a background thread, then reports 1 for success or 0 for failure to a callback on the
 * caller's thread. loadDrawable starts the thread and always returns null; the outcome arrives
 * only through ImageCallback.imageLoaded, together with the name and list position passed in.
 */
package com.solnerel.babybaodian;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ListImageLoader {
	private static final String TAG = "ListImageLoader";
	/**
	 * Target folder for downloads; imagedownloadr creates it on demand.
	 */
	private final String DATA_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/faxing/pic_s";

	public interface ImageCallback {
		public void imageLoaded(int imageDrawable, String imageUrl,
				int position);
	}

	public Drawable loadDrawable(final String imageName, final int position,
			final ImageCallback callback) {

		// A Handler built without a Looper argument binds to the calling thread, so loadDrawable
		// must be called from a thread with a Looper, and imageLoaded runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Integer) message.obj, imageName, position);
			}
		};

		new Thread() {
			@Override
			public void run() {
				int val = imagedownloadr(imageName);
				// Boxes the int result into the message obj, which handleMessage casts back to
				// Integer.
				handler.sendMessage(handler.obtainMessage(0, val));
			}
		}.start();

		return null;
	}

	/**
	 * Opens imageUrl directly and decodes it as a Drawable, logging and returning null on any
	 * exception; the stream is closed in finally.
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

	// 下载成功返回1，失败返回0
	protected int imagedownloadr(String imageUrl) {
		// Fetches httpurl + "jiaocheng/jc_s/" + name into DATA_PATH/name, so "a.jpg" lands at
		// .../faxing/pic_s/a.jpg and overwrites any existing file. Any exception or an error
		// status yields 0.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(StaticVariable.httpurl + "jiaocheng/jc_s/"
				+ imageUrl);
		FileOutputStream fos = null;
		try {
			HttpResponse response = client.execute(get);
			// Any status other than 200 returns 0 before a file is opened, so nothing is written
			// for that request.
			if (response.getStatusLine().getStatusCode() != 200)
				return 0;
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			if (in != null) {
				File dir = new File(DATA_PATH);
				if (!dir.exists())
					dir.mkdirs();
				File wjgfile = new File(DATA_PATH, imageUrl);
				fos = new FileOutputStream(wjgfile);
				int len;
				byte[] tmp = new byte[1024];
				while ((len = in.read(tmp)) != -1) {
					fos.write(tmp, 0, len);
				}
			}

			fos.flush();
			if (fos != null) {
				fos.close();
			}
			return 1;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
			client.getConnectionManager().shutdown();
		}
	}
}
