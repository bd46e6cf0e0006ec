package com.widget.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Stand-in for the ScreenInfo class of the outside "wheel" date picker library: gives the
 * screen height of the activity's display, in pixels.
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
