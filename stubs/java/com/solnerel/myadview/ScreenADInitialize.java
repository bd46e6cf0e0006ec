package com.solnerel.myadview;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's banner loader, which can't be had here. It fetches no ad: it shows
 * the default picture in the ad container and tells the callback that no ad is to be shown.
 */
public class ScreenADInitialize extends AsyncTask<String, Void, Boolean> {

	public interface ImageViewCallback {
		public void doMyJob(boolean needShow);
	}

	private Activity activity;
	private LinearLayout layout;
	private int defaultDrawable;
	private ImageViewCallback callback;

	public ScreenADInitialize(Activity activity, LinearLayout layout, int defaultDrawable, ImageViewCallback callback) {
		this.activity = activity;
		this.layout = layout;
		this.defaultDrawable = defaultDrawable;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		ImageView img = new ImageView(activity);
		img.setImageResource(defaultDrawable);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layout.removeAllViews();
		layout.addView(img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// 没有广告服务: 不下载, 保留默认图片
		return false;
	}

	@Override
	protected void onPostExecute(Boolean needShow) {
		callback.doMyJob(needShow);
	}
}
