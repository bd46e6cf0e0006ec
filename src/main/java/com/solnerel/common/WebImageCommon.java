/*
 * loadImage looks up the MD5 key in the shared memory cache. On a miss it clears the view and
 * starts an AsyncTask on the thread pool. The task waits while work is paused, reads the disc file
 * or downloads the bytes and saves them if enabled, then decodes and scales them to the requested
 * width. onPostExecute caches the result and shows it only if the view's latest request still has
 * the same key. The wanted map, weakly keyed, is read and written only on the UI thread.
 */
package com.solnerel.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnerel.babybaodian.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a picture into an ImageView: memory cache (MyApplication), else the disc cache folder
 * /baobao on external storage, else the web, off the UI thread.
 */
public class WebImageCommon {
	private Context mContext;
	/**
	 * Memory cache is on by default and disc cache is off, so only callers that switch it on write
	 * files.
	 */
	private boolean memCache = true;
	private boolean discCache = false;
	private boolean pauseWork = false;
	private final Object pauseLock = new Object();
	// 每个视图最后请求的地址, 列表复用行时丢弃旧的结果
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public WebImageCommon(Context context) {
		mContext = context;
	}

	public void setMemCacheEnable(boolean enable) {
		memCache = enable;
	}

	public void setDiscCacheEnable(boolean enable) {
		discCache = enable;
	}

	/**
	 * Resuming wakes every task waiting on the lock, not just one.
	 */
	public void setPauseWork(boolean pause) {
		synchronized (pauseLock) {
			pauseWork = pause;
			if (!pause) pauseLock.notifyAll();
		}
	}

	// 地址的MD5, 作为内存缓存和磁盘文件的键
	public String hashURLString(String url) {
		// Each digest byte becomes two lowercase hex digits, giving a 32-character key. If MD5 is
		// unavailable, the decimal hashCode is used instead, which produces different keys.
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}

	public void loadImage(final String url, final ImageView imageView, final int width) {
		final String key = hashURLString(url);
		final MyApplication app = (MyApplication) mContext.getApplicationContext();
		// The key is recorded before the cache lookup, so a late result for an older address on
		// the same view is dropped.
		wanted.put(imageView, key);
		Bitmap bmp = memCache ? app.getBitmapFromMemCache(key) : null;
		if (bmp != null) {
			show(imageView, bmp, width);
			return;
		}
		// Clearing keeps a recycled row from showing its previous picture while the new one loads.
		imageView.setImageDrawable(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// Paused tasks block their pool threads; an interrupt ends the task with no image.
				synchronized (pauseLock) {
					while (pauseWork) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return null;
						}
					}
				}
				try {
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/baobao", key);
					byte[] data = null;
					if (discCache && file.exists()) data = read(new FileInputStream(file));
					if (data == null) {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						// Any status other than 200 returns null, and nothing is stored or shown.
						if (conn.getResponseCode() != 200) return null;
						data = read(conn.getInputStream());
						// The file stores the downloaded bytes before scaling, so one file can
						// serve requests for any width.
						if (discCache) {
							file.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							out.write(data);
							out.close();
						}
					}
					Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (b != null && width > 0 && b.getWidth() > 0) {
						// The height keeps the aspect with integer division: 800x600 scaled to
						// width 400 gives 400x300.
						b = Bitmap.createScaledBitmap(b, width, width * b.getHeight() / b.getWidth(), true);
					}
					return b;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap b) {
				// On failure the view stays cleared.
				if (b == null) return;
				if (memCache) {
					// 同一地址已有缓存时显示缓存里的那张
					app.addBitmapToMemoryCache(key, b);
					// Reading back after the put means a bitmap cached earlier for this key is
					// shown in place of the new one.
					Bitmap cached = app.getBitmapFromMemCache(key);
					if (cached != null) b = cached;
				}
				if (key.equals(wanted.get(imageView))) show(imageView, b, width);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The view is sized to the target width with the aspect height: a 800x600 bitmap at width 1008
	 * gets height 1008 * 600 / 800 = 756. When width is 0 or less, the layout is left unchanged.
	 */
	private void show(ImageView imageView, Bitmap b, int width) {
		if (width > 0 && b.getWidth() > 0) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			if (lp == null) lp = new ViewGroup.LayoutParams(width, 0);
			lp.width = width;
			lp.height = width * b.getHeight() / b.getWidth();
			imageView.setLayoutParams(lp);
		}
		imageView.setImageBitmap(b);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// The loop ends when read returns 0 or -1; the input stream is closed only on normal
		// completion.
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
