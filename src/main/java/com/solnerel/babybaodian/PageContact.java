/*
 * Shows the page_contact layout and closes itself when the back image button is tapped; it keeps
 * no state of its own.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * How to reach the app's makers, with a back button.
 */
public class PageContact extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_contact);
		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
}
