/*
 * Opens the system share chooser with the app name as subject and a one-line recommendation as
 * text, then finishes at once, so the activity never shows a screen of its own.
 */
package com.solnerel.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnerel.babybaodian.R;

/**
 * "Share with friends": hands a line about the app to the system share chooser, then closes.
 */
public class Page_Share extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, "我在用“" + getString(R.string.app_name)
				+ "”记录宝宝的成长，推荐给你！");
		startActivity(Intent.createChooser(intent, "分享给好友"));
		finish();
	}
}
