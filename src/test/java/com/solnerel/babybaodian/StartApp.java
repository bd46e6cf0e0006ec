/*
 * Launches MainActivity in Robolectric and, if it finished itself after starting another screen,
 * rebuilds that screen from its intent. It then lets the main looper run for about two seconds and
 * prints the activity name, the action bar title and every visible, non-empty text in the view
 * tree. An optional start.birthday property is written into the "myflag" preferences before
 * launch, so the app starts with that profile.
 */
package com.solnerel.babybaodian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: start.sh runs it to launch the app in Robolectric and print what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StaticVariable.httpurl = System.getProperty("standin.url");
		String birthday = System.getProperty("start.birthday", "");
		// The value is split on '-' into year, month and day; a month of 3 is stored as 2 to match
		// the zero-based month kept in preferences, and a value with fewer than three parts or
		// non-numeric parts throws.
		if (birthday.length() > 0) {
			String[] ymd = birthday.split("-");
			RuntimeEnvironment.getApplication().getSharedPreferences("myflag", Context.MODE_PRIVATE).edit()
					.putInt("year", Integer.parseInt(ymd[0])).putInt("month", Integer.parseInt(ymd[1]) - 1)
					.putInt("date", Integer.parseInt(ymd[2])).putBoolean("setdate", true).commit();
		}
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent replaces the activity only when MainActivity both finished and
		// started something; otherwise MainActivity itself is printed.
		if (activity.isFinishing() && next != null) {
			Class<? extends Activity> page = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			activity = Robolectric.buildActivity(page, next).setup().get();
		}
		// Real sleeps alternate with looper drains, so work done off the main thread can post its
		// results, and the next idle then runs them.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
		if (activity.getActionBar() != null)
			out.append(" | title: ").append(activity.getActionBar().getTitle());
		out.append('\n');
		print(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/**
	 * Walks the tree depth first and skips a view that is not VISIBLE together with its whole
	 * subtree; newlines inside a text become spaces, so each view prints on one line.
	 */
	private void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0)
				out.append(text.toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), out);
		}
	}
}
