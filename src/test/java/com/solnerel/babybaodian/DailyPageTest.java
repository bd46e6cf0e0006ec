/*
 * Robolectric tests of the daily tab (fragment_Ke1) inside MainActivity. Each expected value is
 * computed by querying StaticVariable.database with the same rules the page should use: growth
 * figures, the day's tip and tasks, the month's recipes, the age wording, and the interaction
 * entry. The tests then check the shown text and the pages its buttons start. The helpers wrap
 * single-value queries, started-activity lookups and looper idling.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyPageTest {

	@Before
	public void pointAtStandInServer() {
		StaticVariable.httpurl = System.getProperty("standin.url");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first column of the first row, or null when the query finds nothing.
	 */
	static String one(String sql) {
		Cursor c = StaticVariable.database.rawQuery(sql, null);
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	/**
	 * The short class name begins with a dot, as in ".Page_FoodList".
	 */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dailyPageShowsSizeTasksRecipesAndOpensItsPages() {
		AppShellTest.saveProfile(99, 1); // day 100: week 13 = month 3 stage 2, recipes of month 4
		MainActivity main = AppShellTest.startMain();
		assertTrue(AppShellTest.shownPage(main) instanceof fragment_Ke1);
		// The weight and height come from the latest body row whose day is at most 100, with units
		// appended.
		assertEquals(one("select boy_w from body where day<=100 order by id desc limit 1") + "kg", text(main, R.id.wei));
		assertEquals(one("select boy_h from body where day<=100 order by id desc limit 1") + "cm", text(main, R.id.len));
		assertEquals(one("select tip from renwu_tieshi where month=3 and stage=2").trim(), text(main, R.id.tishi));

		// a tap on a task flips its tick and the renwu.done row
		ListView tasks = (ListView) main.findViewById(R.id.tishilist);
		// The first task by id is the one shown in the top row of the list.
		int id = Integer.parseInt(one("select id from renwu where month=3 and stage=2 order by id asc"));
		int done = Integer.parseInt(one("select done from renwu where id=" + id));
		tasks.performItemClick(tasks.getChildAt(0), 0, 0);
		idle();
		// A tap flips done between 0 and 1; for example, 0 becomes 1 - 0 = 1.
		assertEquals(String.valueOf(1 - done), one("select done from renwu where id=" + id));
		ImageView tick = (ImageView) tasks.getChildAt(0).findViewById(R.id.done);
		assertEquals(done == 0 ? R.drawable.btn_radio_y : R.drawable.btn_radio_nomal,
				shadowOf(tick.getDrawable()).getCreatedFromResId());

		// up to 8 recipe tiles and the "more" tile
		GridView cooks = (GridView) main.findViewById(R.id.cooklist);
		int foods = Integer.parseInt(one("select count(*) from food where month_id=4 and (type='主食' or type='辅食')"));
		// At most 8 recipe tiles are shown, plus one more tile at the end; for example, 12 foods
		// give 9 tiles.
		assertEquals(Math.min(foods, 8) + 1, cooks.getChildCount());
		cooks.getChildAt(0).findViewById(R.id.img).performClick();
		Intent recipe = shadowOf(main).getNextStartedActivity();
		assertEquals(Page_CookMethod.class.getName(), recipe.getComponent().getClassName());
		// The first tile opens the recipe with the lowest food_id among that month's main and
		// supplementary foods.
		assertEquals(one("select food_id from food where month_id=4 and (type='主食' or type='辅食') order by food_id asc"),
				String.valueOf(recipe.getIntExtra("id", -1)));
		cooks.getChildAt(cooks.getChildCount() - 1).findViewById(R.id.img).performClick();
		assertEquals(".Page_FoodList", started(main));

		main.findViewById(R.id.renwumore).performClick();
		assertEquals(".Page_WeekRenwu", started(main));
		main.findViewById(R.id.yingyangmore).performClick();
		assertEquals(".Page_DayFood", started(main));
		main.findViewById(R.id.hulinore).performClick();
		Intent nurse = shadowOf(main).getNextStartedActivity();
		assertEquals(Page_ArticleList.class.getName(), nurse.getComponent().getClassName());
		assertEquals(5, nurse.getIntExtra("category", 0));
		assertEquals("nurse_", nurse.getStringExtra("picmode"));
	}

	static String ageText(Calendar birth) {
		// Saves a profile whose day count is the gap from the birth date to today, then reads the
		// age line the daily tab shows.
		AppShellTest.saveProfile(StaticVariable.getGapCount(birth.getTime(), new Date()), 0);
		return text(AppShellTest.startMain(), R.id.weekinfo);
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	@Test
	public void ageTextCountsWeeksThenMonthsThenYears() {
		// Sixteen days back reads as two weeks and three days, so the birthday itself counts as a
		// day.
		assertEquals("小雨宝贝已经2周3天了", ageText(daysAgo(16)));
		Calendar threeMonths = Calendar.getInstance();
		threeMonths.add(Calendar.MONTH, -3);
		assertEquals("小雨宝宝已经3个月了", ageText(threeMonths));
		// just under a year, born later in the month than today when the month allows
		Calendar almostOne = Calendar.getInstance();
		almostOne.add(Calendar.YEAR, -1);
		almostOne.add(Calendar.DAY_OF_MONTH, 3);
		assertTrue(ageText(almostOne).startsWith("小雨宝宝已经11个月"));
		// Calendar-day counts near a year: 379 shows whole years only, and 399 adds one month.
		assertEquals("小雨宝宝已经1岁了", ageText(daysAgo(379)));
		assertEquals("小雨宝宝已经1岁1个月了", ageText(daysAgo(399)));
	}

	@Test
	public void interactionShowsOnlyOnADayThatHasOne() {
		int day = Integer.parseInt(one("select min(day) from yuer_content where category=4"));
		// Saving day minus 1 makes the page show day's interaction, the first one in category 4.
		AppShellTest.saveProfile(day - 1, 0);
		MainActivity main = AppShellTest.startMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.hudonglay2).getVisibility());
		assertTrue(text(main, R.id.hudong).contains(
				one("select title from yuer_content where category=4 and day=" + day).trim()));
		main.findViewById(R.id.hudongmore).performClick();
		assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("category", 0));

		// Picks the first interaction day with no entry on the following day, so the page shows a
		// day that has no interaction and the block is hidden.
		AppShellTest.saveProfile(Integer.parseInt(one("select min(day) from yuer_content y where category=4 and not exists"
				+ " (select 1 from yuer_content where category=4 and day=y.day+1)")), 0);
		main = AppShellTest.startMain();
		assertEquals(View.GONE, main.findViewById(R.id.hudonglay2).getVisibility());
	}
}
