/*
 * Shows the page_about layout, puts the installed version name into its label, and closes itself
 * from the back button.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * About page: what the app is, with its version, and a back button.
 */
public class PageAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_about);
		String ver = "";
		try {
			// If the package lookup fails, ver stays empty and the label shows only its prefix.
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView txt_ver = (TextView) findViewById(R.id.txt_ver);
		txt_ver.setText("软件版本：" + ver);
		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
}
