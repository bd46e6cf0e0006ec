/*
 * Predicts a child's possible blood types from the parents' blood types. The two radio groups each
 * set one parent's type as a string. The OK button joins the two types into a key such as "AxB"
 * and looks up the child text in the xuexing table of the shared database. A bundled HTML page
 * supplies the explanatory content.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class Page_Xuexing extends Activity {
	LinearLayout resultlay;
	TextView res;
	/**
	 * Stays null until a radio button in the father's group is chosen; the OK button checks it.
	 */
	String SELECT_FATHER = null;
	String SELECT_MOTHER = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_xuexing);
		// This screen is locked to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		// Content comes from a page packaged in the app's assets, so no network is needed.
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/check/xuexing.html");

		resultlay=(LinearLayout)findViewById(R.id.result);


		res=(TextView)findViewById(R.id.res);

		RadioGroup group = (RadioGroup) this.findViewById(R.id.RadioGroup01);
		final RadioButton m_RadioButton1 = (RadioButton) findViewById(R.id.m_RadioButton1);
		final RadioButton m_RadioButton2 = (RadioButton) findViewById(R.id.m_RadioButton2);
		final RadioButton m_RadioButton3 = (RadioButton) findViewById(R.id.m_RadioButton3);
		final RadioButton m_RadioButton4 = (RadioButton) findViewById(R.id.m_RadioButton4);
		RadioGroup group2 = (RadioGroup) this
				.findViewById(R.id.RadioGroup02);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == m_RadioButton1.getId()) {
					SELECT_FATHER = "O";
				} else if (checkedId == m_RadioButton2.getId()) {
					SELECT_FATHER = "A";
				} else if (checkedId == m_RadioButton3.getId()) {
					SELECT_FATHER = "B";
				} else if (checkedId == m_RadioButton4.getId()) {
					SELECT_FATHER = "AB";
				}
			}
		});

		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The mother's group compares against resource ids directly, while the father's
				// group compares against the ids of the found buttons; both give the same four
				// types.
				if (checkedId == R.id.RadioButton1) {
					SELECT_MOTHER = "O";
				} else if (checkedId == R.id.RadioButton2) {
					SELECT_MOTHER = "A";
				} else if (checkedId == R.id.RadioButton3) {
					SELECT_MOTHER = "B";
				} else if (checkedId == R.id.RadioButton4) {
					SELECT_MOTHER = "AB";
				}
			}
		});

		Button buttonOK = (Button) findViewById(R.id.ButtonOK);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both parents must be chosen; otherwise only a toast is shown.
				if (SELECT_FATHER != null && SELECT_MOTHER != null) {
					// The key puts the father first, e.g. father A and mother B → "AxB".
					String fathermother = SELECT_FATHER + "x" + SELECT_MOTHER;
					Cursor c = null;
					String content = "";
					try {
						c = StaticVariable.database.rawQuery(
								"select * from xuexing where fathermother ="
										+ "'" + fathermother + "'", null);
						// The result area is revealed only when a row matches; otherwise it keeps
						// its earlier state.
						if (c.moveToFirst()) {
							content = c.getString(c.getColumnIndex("child"));
							resultlay.setVisibility(View.VISIBLE);
							res.setText(content);
						}
					} catch (Exception ex) {
					} finally {
						// The finally block closes the cursor even when the query or read throws.
						if (c != null)
							c.close();
					}
				} else {
					// Asks the user to choose both parents' blood types.
					DisplayToast("请选择父母双方的血型！");
				}
			}
		});

		ImageButton btn_back = (ImageButton) findViewById(R.id.ImageButton_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Slide animations are set before finish so that leaving this screen animates in
				// reverse.
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
		});
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(Page_Xuexing.this, str, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_Xuexing");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_Xuexing");
		MobclickAgent.onResume(this);
	}

}
