/*
 * Shows a web page in a WebView under a title, with the address and title taken from the launching
 * intent's "url" and "name" extras. A back button finishes the activity. Page start and end are
 * reported to analytics on resume and pause, and a helper reads a whole stream into a string.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Page_WebDis extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_htmldis);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// getExtras() is used without a check, so the intent must carry extras; the url is loaded
		// exactly as given.
		Bundle bundle = this.getIntent().getExtras();
		String url = bundle.getString("url");		
		String name = bundle.getString("name");		
		TextView tv = (TextView)findViewById(R.id.txt_name);
		tv.setText(name);

		WebView wv = (WebView)findViewById(R.id.webView);
		wv.loadUrl(url);
		ImageButton btn_back = (ImageButton)findViewById(R.id.ImageButton_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				finish();
			}
		});
	}	
	/**
	 * Reads 4096-byte chunks until read returns -1 and decodes all the bytes at once with the
	 * platform default charset. The stream is left open.
	 */
	public String  inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[]  b = new  byte[4096];
		for  (int  n; (n = in.read(b)) != -1;) {
			out.write(b, 0 , n);
		}
		return  out.toString();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one in onResume so the analytics start and end stay paired.
		MobclickAgent.onPageEnd("Page_WebDis"); 
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_WebDis"); 
		MobclickAgent.onResume(this);
	}
	}
