package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the social SDK's Weibo share callback activity, which can't be had here. The real
 * one takes Weibo's answer to a share and closes; with no SDK there is no answer, so it just
 * closes.
 */
public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
