/*
 * Shows the page_introduce layout and closes itself when the back image button is tapped; it keeps
 * no state and reads none of its extras.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * What the app offers, with a back button. The menus open it with the extra pagein 21.
 */
public class PageIntroduce extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_introduce);
		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}
}
