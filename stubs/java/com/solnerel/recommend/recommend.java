package com.solnerel.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the app-recommendation wall, an ad service that can't be had here. It is a plain
 * page that says so at its top; the settings menus keep its row hidden.
 */
public class recommend extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt = new TextView(this);
		txt.setPadding(20, 20, 20, 20);
		txt.setText("应用推荐（广告服务，此版本不提供）");
		setContentView(txt);
	}
}
