/*
 * Fills the title and text views from the launching intent's extras and hands the picture address
 * to a WebImageCommon with its disc cache switched on. Analytics start and stop calls follow the
 * activity's foreground time.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.umeng.analytics.MobclickAgent;

/**
 * One article of Page_ArticleList: its title, picture (extra "url") and text.
 */
public class Page_Article extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_article);
		// The caller must supply extras, since every view is filled from them.
		Bundle bundle = this.getIntent().getExtras();

		TextView title = (TextView) findViewById(R.id.class_name);
		title.setText(bundle.getString("title"));
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(bundle.getString("content"));

		ImageView img = (ImageView) findViewById(R.id.img);
		WebImageCommon imgworker = new WebImageCommon(this);
		imgworker.setDiscCacheEnable(true);
		// The target width is the screen width minus 24 dp: at 1080 px and density 3, that is 1080
		// - 72 = 1008 px. The picture is scaled to that width with its aspect kept.
		imgworker.loadImage(bundle.getString("url"), img, (int) (StaticVariable.phoneWidth - 24 * StaticVariable.dpi));

		ImageButton backbutton = (ImageButton) findViewById(R.id.ImageButton_back);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * onPageEnd and onPause pair with onPageStart and onResume, so the page is counted each time
	 * it leaves and re-enters the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_Article");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_Article");
		MobclickAgent.onResume(this);
	}
}
