/*
 * Reads the saved baby profile and any saved sign-in from two preference files into the static
 * fields of StaticVariable, records the screen metrics there, then sets up a content frame and a
 * side-menu frame. Other screens read those static fields after this point, so they must be filled
 * before the layout is built. If the "setdate" flag is missing, control passes to Page_Profile and
 * this activity ends before any of that runs. The options menu either toggles the menu frame or
 * uses showPage to put another page into Fragment_main's tab area.
 */
package com.solnerel.babybaodian;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solnerel.bbs.fragment_Ke5;

import java.util.Calendar;
import java.util.Date;

/**
 * Launcher. Sends a first start to Page_Profile; otherwise loads the saved profile and login into
 * StaticVariable and shows Fragment_main, with Fragment_menu as the side menu behind the home
 * button.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Item ids for the two options-menu entries, used both when the menu is built and in the
	 * selection switch, so they must stay different from each other and from android.R.id.home.
	 */
	final int MENU_XIUXIU = 1;
	final int MENU_BBS = 2;
	private View menuFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until the profile page sets "setdate", the early return below leaves every
		// StaticVariable field at its initial value.
		SharedPreferences shared = getSharedPreferences("myflag", MODE_PRIVATE);
		// 首次启动先设置宝宝资料
		if (!shared.getBoolean("setdate", false)) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("profilemode", 0);
			intent.putExtras(bundle);
			intent.setClass(this, Page_Profile.class);
			startActivity(intent);
			finish();
			return;
		}
		StaticVariable.year = shared.getInt("year", 0);
		StaticVariable.monthOfYear = shared.getInt("month", 0);
		StaticVariable.dayOfMonth = shared.getInt("date", 0);
		// clear() resets the time fields, so BrithDay falls at midnight of the stored day; the
		// stored month is passed straight to Calendar.set, which counts January as 0.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(StaticVariable.year, StaticVariable.monthOfYear, StaticVariable.dayOfMonth);
		StaticVariable.BrithDay = calendar.getTime();
		StaticVariable.DayCount = StaticVariable.getGapCount(StaticVariable.BrithDay, new Date());
		// This profile sex is only a fallback: a saved sign-in replaces it a few lines below.
		StaticVariable.sex = shared.getInt("sex", 0);
		StaticVariable.babyname = shared.getString("babyname", "");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		StaticVariable.dpi = dm.density;
		StaticVariable.phoneWidth = dm.widthPixels;
		StaticVariable.phoneHeigth = dm.heightPixels;

		// 读取保存的登录
		SharedPreferences login = getSharedPreferences("mylogin", MODE_PRIVATE);
		// Without "authed" the session fields keep their current values. Username and password
		// fall back to those values, and sex falls back to the profile sex, when a key is absent.
		if (login.getBoolean("authed", false)) {
			StaticVariable.username = login.getString("username", StaticVariable.username);
			StaticVariable.password = login.getString("password", StaticVariable.password);
			StaticVariable.sex = login.getInt("sex", StaticVariable.sex);
			StaticVariable.grade = login.getInt("grade", 0);
			StaticVariable.cookieStore = login.getString("cookieStore", null);
			StaticVariable.authed = true;
		}

		setContentView(R.layout.activity_main);
		menuFrame = findViewById(R.id.menu_frame_id);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// After recreation the fragment manager restores both fragments itself, and replacing them
		// again would throw away their restored state.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame_id, new Fragment_main())
					.replace(R.id.menu_frame_id, new Fragment_menu()).commit();
		}
	}

	/**
	 * This only returns the platform action bar.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_XIUXIU, 0, "萌宝宝秀秀");
		menu.add(0, MENU_BBS, 0, "社区设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only shows or hides the menu frame; the other two items swap the tab
		// content through showPage.
		switch (item.getItemId()) {
			case android.R.id.home:
				// 显示或隐藏设置菜单
				menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE
						? View.GONE : View.VISIBLE);
				return true;
			case MENU_XIUXIU:
				showPage(new fragment_Ke4(), item.getTitle());
				return true;
			case MENU_BBS:
				showPage(new fragment_Ke5(), item.getTitle());
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The cast below requires Fragment_main to be the fragment in content_frame_id, which onCreate
	 * puts there; anything else there makes showPage throw.
	 */
	private void showPage(Fragment page, CharSequence title) {
		menuFrame.setVisibility(View.GONE);
		getSupportActionBar().setTitle(title);
		// 取消底部标签的选中状态，再点任一标签都会显示其页面
		Fragment_main tabs = (Fragment_main) getSupportFragmentManager()
				.findFragmentById(R.id.content_frame_id);
		tabs.initBackground();
		tabs.pageid = 0;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.realtabcontent, page).commit();
	}
}
