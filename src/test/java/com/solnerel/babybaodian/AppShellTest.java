/*
 * Robolectric tests of MainActivity's shell. A first start without a saved profile routes through
 * Page_Profile. A saved profile and login fill StaticVariable and open the daily tab. The tab
 * buttons swap and highlight fragments in realtabcontent. The home item toggles the side menu, and
 * the overflow items open other pages. The static helpers write the profile into shared
 * preferences, start MainActivity, and read back the shown fragment; the other test classes reuse
 * them.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solnerel.bbs.fragment_BBSForum;
import com.solnerel.bbs.fragment_Ke5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * Network loads in these tests go to the server URL given by a system property.
	 */
	@Before
	public void pointAtStandInServer() {
		StaticVariable.httpurl = System.getProperty("standin.url");
	}

	/**
	 * StaticVariable's fields are static and outlive each activity, so the login state is reset to
	 * keep one test's sign-in from leaking into the next.
	 */
	@After
	public void signOut() {
		StaticVariable.authed = false;
		StaticVariable.cookieStore = null;
		StaticVariable.grade = 0;
	}

	/**
	 * Stores a birthday daysOld days back in the myflag preferences, with setdate true, so
	 * MainActivity finds a finished profile. The month comes from Calendar.MONTH and is therefore
	 * zero-based. commit() writes synchronously, so the values are in place before the activity
	 * reads them.
	 */
	static void saveProfile(int daysOld, int sex) {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.DAY_OF_MONTH, -daysOld);
		RuntimeEnvironment.getApplication().getSharedPreferences("myflag", Context.MODE_PRIVATE).edit()
				.putInt("year", birth.get(Calendar.YEAR)).putInt("month", birth.get(Calendar.MONTH))
				.putInt("date", birth.get(Calendar.DAY_OF_MONTH)).putBoolean("setdate", true)
				.putString("babyname", "小雨").putInt("sex", sex).commit();
	}

	/**
	 * setup() drives the activity through create, start and resume. Idling the main looper then
	 * runs posted work such as fragment transactions.
	 */
	static MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * The fragment currently held in the tab content container.
	 */
	static Fragment shownPage(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	@Test
	public void firstStartOpensProfileInSetModeAndSavingStartsMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no profile saved, MainActivity starts Page_Profile with profilemode 0 and finishes
		// itself.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Page_Profile.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("profilemode", -1));
		assertTrue(main.isFinishing());

		// The profile page is built from the same intent MainActivity started, so it sees
		// profilemode 0.
		Page_Profile profile = Robolectric.buildActivity(Page_Profile.class, next).setup().get();
		profile.findViewById(R.id.btn_done).performClick();
		assertTrue(profile.getSharedPreferences("myflag", 0).getBoolean("setdate", false));
		Intent again = shadowOf(profile).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void savedProfileAndLoginFillStaticVariableAndShowDailyTab() {
		saveProfile(100, 1);
		RuntimeEnvironment.getApplication().getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit()
				.putString("username", "妈妈甲").putString("password", "pw")
				.putInt("grade", 999).putString("cookieStore", "sid=1").putBoolean("authed", true).commit();
		MainActivity main = startMain();
		// No started activity means MainActivity stayed open instead of routing to the profile
		// page.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(100, StaticVariable.DayCount);
		assertEquals("小雨", StaticVariable.babyname);
		assertEquals(1, StaticVariable.sex);
		assertEquals("妈妈甲", StaticVariable.username);
		assertEquals(999, StaticVariable.grade);
		assertEquals("sid=1", StaticVariable.cookieStore);
		assertTrue(StaticVariable.authed);
		// Screen size and the database are filled during startup along with the profile fields.
		assertTrue(StaticVariable.phoneWidth > 0 && StaticVariable.dpi > 0);
		assertNotNull(StaticVariable.database);
		assertTrue(shownPage(main) instanceof fragment_Ke1);
		assertEquals("每日一读", main.getActionBar().getTitle());
	}

	@Test
	public void tabsSwapPagesAndHighlightTheChosenOne() {
		saveProfile(400, 0);
		MainActivity main = startMain();
		TextView text1 = (TextView) main.findViewById(R.id.text1);
		TextView text2 = (TextView) main.findViewById(R.id.text2);
		// The first tab starts out in the chosen tab's colour.
		assertEquals(0xffce0000, text1.getCurrentTextColor());

		main.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment feed = shownPage(main);
		assertTrue(feed instanceof fragment_Ke2);
		assertEquals(0xffce0000, text2.getCurrentTextColor());
		assertEquals(0xff808080, text1.getCurrentTextColor());
		// a second tap on the shown tab keeps the same page
		main.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) == feed);

		main.findViewById(R.id.btn3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) instanceof fragment_Ke3);
		main.findViewById(R.id.btn5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) instanceof fragment_BBSForum);
		assertEquals(0xffce0000, ((TextView) main.findViewById(R.id.text5)).getCurrentTextColor());
	}

	@Test
	public void homeButtonTogglesSideMenuAndOverflowOpensWallAndCommunity() {
		saveProfile(100, 1);
		MainActivity main = startMain();
		// The side menu starts hidden, and each press of the home item flips its visibility.
		View menu = main.findViewById(R.id.menu_frame_id);
		assertEquals(View.GONE, menu.getVisibility());
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertNotNull(menu.findViewById(R.id.btn_login));
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertEquals(View.GONE, menu.getVisibility());

		// the overflow items as the activity's own menu holds them
		RoboMenu overflow = new RoboMenu(main);
		main.onCreateOptionsMenu(overflow);
		main.onOptionsItemSelected(overflow.findItem(main.MENU_XIUXIU));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) instanceof fragment_Ke4);
		// the tab highlighted before shows its page again on the next tap
		TextView text1 = (TextView) main.findViewById(R.id.text1);
		// Opening a page from the overflow menu leaves no tab in the chosen colour.
		assertEquals(0xff808080, text1.getCurrentTextColor());
		main.findViewById(R.id.btn1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) instanceof fragment_Ke1);
		assertEquals(0xffce0000, text1.getCurrentTextColor());

		// The community item also sets the action bar title.
		main.onOptionsItemSelected(overflow.findItem(main.MENU_BBS));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shownPage(main) instanceof fragment_Ke5);
		assertEquals("社区设置", main.getActionBar().getTitle());
	}
}
