/*
 * Robolectric tests of the article screens. Page_ArticleList opens at the row for the baby's age,
 * dates its rows from the birthday, and opens Page_Article. Articles starred in the feed tab
 * appear newest first in Page_Fav until they are unstarred on Page_FaxingInfo. Repeated star taps
 * keep a single myfav row. The helpers read the list's expected order straight from the database
 * and set the age in StaticVariable directly, without going through MainActivity.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticlesFavTest {

	/**
	 * Network loads in these tests, such as the article picture, go to the server URL given by a
	 * system property.
	 */
	@Before
	public void pointAtStandInServer() {
		StaticVariable.httpurl = System.getProperty("standin.url");
	}

	/** As fragment_Ke1's and fragment_Ke3's buttons open Page_ArticleList. */
	static Intent listIntent(int category, String picmode, String title) {
		Bundle bundle = new Bundle();
		bundle.putInt("category", category);
		bundle.putString("picmode", picmode);
		bundle.putString("title", title);
		return new Intent().putExtras(bundle);
	}

	/** Days of the rows of a category, in the list's order. */
	static List<Integer> days(int category) {
		List<Integer> days = new ArrayList<Integer>();
		Cursor c = StaticVariable.database.rawQuery("select day from yuer_content where category=? order by id",
				new String[] { "" + category });
		while (c.moveToNext())
			days.add(c.getInt(0));
		c.close();
		return days;
	}

	/**
	 * Sets the age in StaticVariable directly, bypassing the preferences MainActivity would read.
	 */
	static void bornDaysAgo(int dayCount) {
		Calendar birth = Calendar.getInstance();
		birth.add(Calendar.DAY_OF_MONTH, -dayCount);
		StaticVariable.BrithDay = birth.getTime();
		StaticVariable.DayCount = dayCount;
	}

	static Page_ArticleList openList(Intent intent) {
		Page_ArticleList page = Robolectric.buildActivity(Page_ArticleList.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void articleListOpensAtTodayAndARowOpensTheArticle() throws Exception {
		List<Integer> days = days(4);
		// Picks a middle row so that the list must scroll to reach it.
		int k = days.size() / 2;
		bornDaysAgo(days.get(k));
		Page_ArticleList page = openList(listIntent(4, "act_", "亲子互动"));

		assertEquals("亲子互动", text(page, R.id.class_name));
		AbsListView lv = (AbsListView) page.findViewById(R.id.itemlist);
		// With DayCount equal to row k's day, the list opens with row k at the top.
		assertEquals(k, lv.getFirstVisiblePosition());
		// The month label is the day count divided by 30, rounded down; for example, day 95 shows
		// 3.
		assertEquals(days.get(k) / 30 + "个月宝宝", text(page, R.id.month));

		View row = lv.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		// Row k is the first visible child, so getChildAt(0) is the row being clicked.
		lv.performItemClick(row, k, k);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(Page_Article.class.getName(), open.getComponent().getClassName());
		// The picture URL is built from the picmode prefix and a number.
		assertTrue(open.getStringExtra("url").matches(".*babybaodian/apppic/act_\\d+\\.jpg"));

		Page_Article article = Robolectric.buildActivity(Page_Article.class, open).setup().get();
		assertEquals(title, text(article, R.id.class_name));
		assertEquals(((TextView) row.findViewById(R.id.profile)).getText().toString(), text(article, R.id.content));
		ImageView img = (ImageView) article.findViewById(R.id.img);
		// The picture loads off the main thread, so the test polls up to 100 times, 100 ms apart
		// (about 10 s), idling the looper each time so the result can be delivered.
		for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(img.getDrawable());
		article.findViewById(R.id.ImageButton_back).performClick();
		assertTrue(article.isFinishing());
	}

	@Test
	public void listBeforeTheFirstArticleStaysAtTopAndRowsAreDatedFromTheBirthday() {
		List<Integer> days = days(5);
		// One day before the first article's day, there is no row to scroll to, so the list stays
		// at its top.
		bornDaysAgo(days.get(0) - 1);
		Page_ArticleList page = openList(listIntent(5, "nurse_", "宝宝护理"));
		AbsListView lv = (AbsListView) page.findViewById(R.id.itemlist);
		assertEquals(0, lv.getFirstVisiblePosition());

		// day 1 is the birthday itself
		Calendar date = Calendar.getInstance();
		date.setTime(StaticVariable.BrithDay);
		date.add(Calendar.DAY_OF_MONTH, days.get(0) - 1);
		String shown = ((TextView) lv.getChildAt(0).findViewById(R.id.num)).getText().toString();
		assertEquals((date.get(Calendar.MONTH) + 1) + "月" + date.get(Calendar.DAY_OF_MONTH) + "日", shown);

		// past a year the label shows years and months
		int k = 0;
		// Finds the first row at or past day 400, which is safely beyond one year.
		while (days.get(k) < 400)
			k++;
		bornDaysAgo(days.get(k));
		page = openList(listIntent(5, "nurse_", "宝宝护理"));
		assertEquals(k, ((AbsListView) page.findViewById(R.id.itemlist)).getFirstVisiblePosition());
		int d = days.get(k);
		// Past a year, the label is years plus the remaining months: for example, day 430 gives
		// 430/365 = 1 year and 65/30 = 2 months.
		assertEquals(d / 365 + "岁" + d % 365 / 30 + "个月宝宝", text(page, R.id.month));
	}

	@Test
	public void articlesStarredInTheFeedShowInFavouritesUntilUnstarred() {
		AppShellTest.saveProfile(100, 1);
		MainActivity main = AppShellTest.startMain();
		main.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView feed = (ListView) AppShellTest.shownPage(main).getView().findViewById(R.id.itemlist);
		List<String> starred = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Selecting header count plus i puts feed row i first among the children.
			feed.setSelection(feed.getHeaderViewsCount() + i);
			shadowOf(Looper.getMainLooper()).idle();
			View row = feed.getChildAt(0);
			row.findViewById(R.id.btn_fav).performClick();
			// Inserting at the front records the titles newest first, the order Page_Fav is
			// expected to use.
			starred.add(0, ((TextView) row.findViewById(R.id.title)).getText().toString());
		}

		View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_id).getView();
		menu.findViewById(R.id.btn_fav).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The controller is kept so that the page can be paused and resumed later.
		ActivityController<Page_Fav> favCtl = Robolectric.buildActivity(Page_Fav.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Page_Fav fav = favCtl.get();
		assertEquals(starred, shownTitles(fav));

		AbsListView grid = (AbsListView) fav.findViewById(R.id.itemlist);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(fav).getNextStartedActivity();
		Page_FaxingInfo info = Robolectric.buildActivity(Page_FaxingInfo.class, open).setup().get();
		assertEquals(starred.get(0), text(info, R.id.class_name));
		assertEquals("取消收藏", text(info, R.id.favtxt));
		info.findViewById(R.id.fav).performClick();
		assertEquals("收藏", text(info, R.id.favtxt));
		info.findViewById(R.id.ImageButton_back).performClick();
		assertTrue(info.isFinishing());

		// Pausing and resuming makes Page_Fav reload its list, so the article unstarred on the
		// info page drops out.
		favCtl.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the earlier-starred title remains.
		assertEquals(starred.subList(1, 2), shownTitles(fav));
	}

	static List<String> shownTitles(Page_Fav fav) {
		AbsListView grid = (AbsListView) fav.findViewById(R.id.itemlist);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
		return titles;
	}

	@Test
	public void starringOnTheArticlePageAgainAddsOneFavouriteRow() {
		Cursor c = StaticVariable.database.rawQuery("select id, title, picurl from article where iffav=0 limit 1", null);
		c.moveToFirst();
		Intent intent = new Intent().putExtra("id", c.getInt(0)).putExtra("title", c.getString(1));
		String picurl = c.getString(2);
		c.close();
		Page_FaxingInfo info = Robolectric.buildActivity(Page_FaxingInfo.class, intent).setup().get();
		// Three taps are star, unstar, star. An odd count ends starred, and the test checks that
		// no duplicate row was left behind.
		info.findViewById(R.id.fav).performClick();
		info.findViewById(R.id.fav).performClick();
		info.findViewById(R.id.fav).performClick();
		c = StaticVariable.database.rawQuery("select picurl, mode from myfav where itemid=?",
				new String[] { "" + intent.getIntExtra("id", 0) });
		// Exactly one myfav row exists after the three taps.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(picurl, c.getString(0));
		// The row carries the article's picture URL and mode 2.
		assertEquals(2, c.getInt(1));
		c.close();
		c = StaticVariable.database.rawQuery("select iffav from article where id=?",
				new String[] { "" + intent.getIntExtra("id", 0) });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		assertFalse(info.isFinishing());
	}

	@Test
	public void categoryWithoutArticlesOpensEmpty() {
		// Category 99 has no rows, so the list opens empty.
		Page_ArticleList page = openList(listIntent(99, "act_", "x"));
		assertEquals(0, ((AbsListView) page.findViewById(R.id.itemlist)).getCount());
	}
}
