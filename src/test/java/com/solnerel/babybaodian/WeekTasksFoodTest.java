/*
 * Drives Page_WeekRenwu and Page_DayFood from a birthday set a given number of days ago, and
 * checks the pager position, the header text, the list rows and the effects on the database.
 * bornDaysAgo must run before open, because the pages take their start from the static birthday
 * fields it fills. setUp fixes dpi and screen width so the layout does not depend on the device.
 * The query helpers read the app's own database through StaticVariable.database, so the expected
 * values come from the same data the pages show.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnerel.data.CookDataInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Job 4: weekly tasks (Page_WeekRenwu) and daily food plan (Page_DayFood), as fragment_Ke1 and fragment_Ke3 open them. */
@RunWith(RobolectricTestRunner.class)
public class WeekTasksFoodTest {

	@Before
	public void setUp() {
		StaticVariable.httpurl = System.getProperty("standin.url");
		StaticVariable.dpi = 1;
		StaticVariable.phoneWidth = 480;
	}

	/** Fills StaticVariable as MainActivity does from a birthday that many days ago. */
	static void bornDaysAgo(int days) {
		// Fills both the split fields (with the zero-based month that Calendar returns) and the
		// Date, then sets DayCount to the gap from that date to now.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		StaticVariable.year = c.get(Calendar.YEAR);
		StaticVariable.monthOfYear = c.get(Calendar.MONTH);
		StaticVariable.dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		StaticVariable.BrithDay = c.getTime();
		StaticVariable.DayCount = StaticVariable.getGapCount(StaticVariable.BrithDay, new Date());
	}

	static <T extends Activity> T open(Class<T> c) {
		// An empty intent is used, so each page starts from the static birthday alone; the idle
		// runs posted work before the views are read.
		T a = Robolectric.buildActivity(c, new Intent()).setup().get();
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static String days(Activity a) {
		return ((TextView) a.findViewById(R.id.days)).getText().toString();
	}

	static int current(Activity a) {
		return ((ViewPager) a.findViewById(R.id.vPager)).getCurrentItem();
	}

	/** The list of the page on show. */
	static ListView page(Activity a) {
		ViewPager p = (ViewPager) a.findViewById(R.id.vPager);
		List<View> v = a instanceof Page_WeekRenwu ? ((Page_WeekRenwu.MyPagerAdapter) p.getAdapter()).mListViews
				: ((Page_DayFood.MyPagerAdapter) p.getAdapter()).mListViews;
		// The adapters reuse a pool of list views chosen by item modulo 4, so item 13 uses view 1
		// and item 100 uses view 0.
		return (ListView) v.get(p.getCurrentItem() % 4);
	}

	/** Moves the seek bar of the days popup to progress and lifts the finger. */
	static void seek(Activity a, int progress) {
		click(a, R.id.days);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		SeekBar bar = (SeekBar) pop.getContentView().findViewById(R.id.pop_seekbar);
		// The seek bar must open at the current pager item, so progress and pager index share one
		// scale: weeks on Page_WeekRenwu and days on Page_DayFood.
		assertEquals(current(a), bar.getProgress());
		bar.setProgress(progress);
		// The stop-tracking callback is called by hand, as lifting a finger would call it, because
		// that callback is what the test relies on to move the page.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
	}

	static int intOf(String sql, String... args) {
		Cursor c = StaticVariable.database.rawQuery(sql, args);
		// Expects at least one row, because getInt throws on an empty result.
		c.moveToFirst();
		int r = c.getInt(0);
		c.close();
		return r;
	}

	static String textOf(String sql, String... args) {
		Cursor c = StaticVariable.database.rawQuery(sql, args);
		c.moveToFirst();
		String r = c.getString(0);
		c.close();
		return r;
	}

	@Test
	public void weekTasksAndDayFoodOpenOnNowMoveAndAct() {
		bornDaysAgo(100); // day 101: week 101*48/365 = 13, month 3 stage 2
		Page_WeekRenwu w = open(Page_WeekRenwu.class);
		assertEquals(13, current(w));
		assertEquals("3个月2周(本周)", days(w));
		assertEquals(View.GONE, w.findViewById(R.id.ImageButton_today).getVisibility());

		ListView list = page(w);
		assertEquals(textOf("select tip from renwu_tieshi where month=3 and stage=2").trim(),
				((TextView) list.findViewById(R.id.content)).getText().toString());
		// Position 1 is checked against the lowest-id task of that stage, and the stage tip is
		// found in the list's content view.
		int id = intOf("select id from renwu where month=3 and stage=2 order by id");
		int done = intOf("select done from renwu where id=?", "" + id);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(textOf("select title from renwu where id=?", "" + id).replace("\\n", ""),
				((TextView) row.findViewById(R.id.methods)).getText().toString());
		// A tap flips done between 0 and 1 in the database, and the rebuilt row must show the
		// matching radio image.
		list.performItemClick(row, 1, 0);
		assertEquals(1 - done, intOf("select done from renwu where id=?", "" + id));
		row = list.getAdapter().getView(1, null, list);
		assertEquals(done == 0 ? R.drawable.btn_radio_y : R.drawable.btn_radio_nomal,
				shadowOf(((ImageView) row.findViewById(R.id.done)).getDrawable()).getCreatedFromResId());

		// Leaving the current week shows the today button and drops the current-week mark from the
		// header.
		click(w, R.id.ImageButton_next);
		assertEquals("3个月3周", days(w));
		assertEquals(View.VISIBLE, w.findViewById(R.id.ImageButton_today).getVisibility());
		click(w, R.id.ImageButton_pre);
		click(w, R.id.ImageButton_pre);
		assertEquals(12, current(w));
		click(w, R.id.ImageButton_today);
		assertEquals("3个月2周(本周)", days(w));
		// With 4 weeks to a month and 48 to a year, week 60 = 48 + 3*4 + 0, which reads as 1 year,
		// 3 months, week 1.
		seek(w, 60);
		assertEquals(60, current(w));
		assertEquals("1岁3个月1周", days(w));

		Page_DayFood f = open(Page_DayFood.class);
		Calendar c = Calendar.getInstance();
		// Page_DayFood counts items in days since birth, so a birthday 100 days ago opens at item
		// 100, and the header shows today's date.
		assertEquals(100, current(f));
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日(今天)", days(f));
		list = page(f);
		// A birthday 100 days ago is expected to show the tip of plan month 4.
		assertEquals(textOf("select tips from food_plan where month_id=4").trim(),
				((TextView) list.findViewById(R.id.content)).getText().toString());
		// a dish row (主食 or 辅食) shows its picture, and a tap opens its recipe
		int pos = 1;
		// The loop skips rows whose type does not end in 食 and has no upper bound, so the plan
		// must contain at least one dish.
		while (!((CookDataInfo) list.getAdapter().getItem(pos)).gettype().endsWith("食"))
			pos++;
		CookDataInfo dish = (CookDataInfo) list.getAdapter().getItem(pos);
		row = list.getAdapter().getView(pos, null, list);
		assertEquals(dish.gettitle(), ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.img).performClick();
		Intent recipe = shadowOf(f).getNextStartedActivity();
		assertEquals(Page_CookMethod.class.getName(), recipe.getComponent().getClassName());
		assertEquals(dish.getid(), recipe.getIntExtra("id", -1));
		assertTrue(dish.getid() > 0);

		click(f, R.id.ImageButton_next);
		// c is moved one day forward to follow the pager.
		c.add(Calendar.DATE, 1);
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", days(f));
		click(f, R.id.ImageButton_pre);
		click(f, R.id.ImageButton_pre);
		assertEquals(99, current(f));
		click(f, R.id.ImageButton_today);
		assertEquals(100, current(f));
		seek(f, 0);
		assertEquals(0, current(f));
		// Item 0 is the birthday itself, shown as month (made one-based) and day.
		assertEquals((StaticVariable.monthOfYear + 1) + "月" + StaticVariable.dayOfMonth + "日", days(f));
	}

	@Test
	public void weekIndexAtYearEndAndLastWeeks() {
		bornDaysAgo(363); // day 364 → 364*48/365 = 47
		assertEquals("11个月4周(本周)", days(open(Page_WeekRenwu.class)));
		bornDaysAgo(364); // day 365 → one whole year
		assertEquals("1岁0个月1周(本周)", days(open(Page_WeekRenwu.class)));
		bornDaysAgo(3000); // beyond six years: opens on the capped week 279
		Page_WeekRenwu w = open(Page_WeekRenwu.class);
		assertEquals(279, current(w));
		assertEquals("5岁9个月4周(本周)", days(w));
		// In the 48-weeks-a-year count, 279 is 5*48 + 9*4 + 3; 287 is 5*48 + 11*4 + 3, the last
		// week. Pressing next there keeps the page and shows the last-item toast.
		seek(w, 287);
		click(w, R.id.ImageButton_next);
		assertEquals(287, current(w));
		assertEquals("这是最后一题！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayPlanMonthAtBoundaries() {
		// day offset → plan month: 28 → 1, 29 → 2 folded into 4, 364 → 12, 365 → 13, 1094 → 15
		int[][] cases = { { 28, 1 }, { 29, 4 }, { 364, 12 }, { 365, 13 }, { 1094, 15 } };
		// Each case resets the birthday and opens a new page, then compares the shown tip with the
		// row for the expected plan month; the message names the day that failed.
		for (int[] k : cases) {
			bornDaysAgo(k[0]);
			ListView list = page(open(Page_DayFood.class));
			assertEquals("day " + k[0], textOf("select tips from food_plan where month_id=?", "" + k[1]).trim(),
					((TextView) list.findViewById(R.id.content)).getText().toString());
		}
	}

	@Test
	public void dayPlanRowsOfOneClockShareTheTimeLabel() {
		bornDaysAgo(250); // plan month 9: 12:00 主食 + 12:00 辅食, 15:00 乳品 + 15:00 水
		ListView list = page(open(Page_DayFood.class));
		// Position 3 is the first 12:00 row, and it shows the time in its own text colour.
		TextView time = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.num);
		assertEquals("12:00", time.getText().toString());
		assertEquals(0xFFE9967A, time.getCurrentTextColor());
		View second = list.getAdapter().getView(4, null, list);
		// The second row at the same clock hides both the time and its lay view, so the two rows
		// read as one slot.
		assertEquals(View.GONE, second.findViewById(R.id.num).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.lay).getVisibility());
		View water = list.getAdapter().getView(6, null, list);
		assertEquals("水", ((TextView) water.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, water.findViewById(R.id.num).getVisibility());
		// The water row shows neither a time nor a picture.
		assertEquals(View.GONE, water.findViewById(R.id.img).getVisibility());
	}

	@Test
	public void farJumpsKeepTheShownDayOnThePager() {
		bornDaysAgo(100);
		Page_DayFood f = open(Page_DayFood.class);
		for (int day : new int[] { 1000, 1002, 500, 501, 100 }) {
			seek(f, day);
			// After each far jump, the shown item's list must still be attached to the pager; the
			// days chosen reach pool views 0, 2, 0, 1 and 0 in turn.
			assertTrue("day " + day, page(f).getParent() == f.findViewById(R.id.vPager));
		}
	}
}
