/*
 * Inflates popup_bbsjpg into a focusable PopupWindow that fills the screen on a black background
 * and puts the cached bitmap found by key into its image view. It loads nothing itself, so the
 * picture must already be in the MyApplication cache.
 */
package com.solnerel.bbs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnerel.babybaodian.MyApplication;
import com.solnerel.babybaodian.R;

/**
 * Full-screen popup for one picture that is already in the application's memory cache, found by
 * its key (hashURLString of the picture's URL). A tap or the back key closes it.
 */
public class ShowBBSJpg {
	private Activity MYactivity;

	public ShowBBSJpg(Activity activity) {
		this.MYactivity = activity;
	}

	public void showPopupJpg(View parent, String key) {
		View viewPopUp = MYactivity.getLayoutInflater().inflate(R.layout.popup_bbsjpg, null, false);
		final PopupWindow pwinfo = new PopupWindow(viewPopUp,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pwinfo.setBackgroundDrawable(new ColorDrawable(0xFF000000));

		ImageView image = (ImageView) viewPopUp.findViewById(R.id.imageView);
		// If the key was never cached or has been evicted, the popup opens with no image.
		Bitmap bm = ((MyApplication) MYactivity.getApplication()).getBitmapFromMemCache(key);
		if (bm != null) {
			image.setImageBitmap(bm);
		}

		// A tap anywhere on the popup's root view closes it.
		viewPopUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwinfo.dismiss();
			}
		});
		viewPopUp.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key is consumed; every other key passes on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pwinfo.dismiss();
					return true;
				}
				return false;
			}
		});
		pwinfo.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
