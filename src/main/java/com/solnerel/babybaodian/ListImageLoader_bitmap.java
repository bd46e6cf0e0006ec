/*
 * Loads an image from a URL on a new thread and passes the decoded Bitmap, or null on failure, to
 * a callback on the thread that called loadDrawable, which needs a Looper for the Handler;
 * loadDrawable itself always returns null.
 */
package com.solnerel.babybaodian;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ListImageLoader_bitmap {
	private static final String TAG = "ListImageLoader";

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl,
				int position);
	}

	public Bitmap loadDrawable(final String imageUrl, final int position,
			final ImageCallback callback) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl, position);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadImageFromUrl(imageUrl);
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		return null;
	}

	protected Bitmap loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();  
	         //获取输入流  
	        InputStream is = conn.getInputStream();  
			// inSampleSize 4 keeps every fourth pixel in each direction, so a 400 by 400 image
			// arrives as 100 by 100, using about a sixteenth of the memory.
			BitmapFactory.Options opts=new BitmapFactory.Options();  
	        //采样的结果是原图的1/4  
	        opts.inSampleSize=4;  
	        //将采样后的图片返回  
	        Bitmap bitmap=BitmapFactory.decodeStream(is, null, opts);
	        return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "((((((((((((((((((((" + e.toString());
			return null;
		} finally {
			// The connection is disconnected whether decoding succeeds or throws; on any exception
			// the error is logged and null is returned.
			if (conn != null)
				conn.disconnect();
		}
	}
}
