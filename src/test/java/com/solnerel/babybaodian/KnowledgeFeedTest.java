/*
 * Exercises the knowledge feed on the second tab: an XListView of FaxingInfo articles from the
 * local database, a category grid that filters it, a footer that pages in older days,
 * pull-to-refresh, starring and row pictures fetched from the server. openFeed reopens the main
 * activity on that tab before every test and keeps the list in a field. The helpers unwrap the
 * header-wrapped adapter and check rows against the article table through DailyPageTest.one.
 * Paging and refresh finish on delayed main-looper messages, so tests advance the shadow clock
 * with idleFor instead of sleeping.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.solnerel.data.FaxingInfo;
import com.solnerel.xlv.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeFeedTest {
	MainActivity main;
	/**
	 * XListView wraps its data in a HeaderViewListAdapter with a pull header and a footer, so list
	 * positions are offset from item indices.
	 */
	XListView lv;

	@Before
	public void openFeed() {
		StaticVariable.httpurl = System.getProperty("standin.url");
		AppShellTest.saveProfile(100, 1);
		main = AppShellTest.startMain();
		main.findViewById(R.id.btn2).performClick();
		idle();
		lv = (XListView) main.findViewById(R.id.itemlist);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	ArrayAdapter<FaxingInfo> items() {
		// Unwraps to the data adapter; the cast fails if the list's adapter is ever not
		// header-wrapped.
		return (ArrayAdapter<FaxingInfo>) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	View row(int i) {
		// Adds the header count so i = 0 is the first article and not the pull header.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static TextView withText(View v, String text) {
		// Depth-first search for the first TextView whose text equals the given string exactly;
		// null when none matches, which tests assert on or dereference.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		return null;
	}

	int classOf(FaxingInfo item) {
		// Reads the article's class column by SQL; parseInt throws if the row is missing.
		return Integer.parseInt(DailyPageTest.one("select class from article where id=" + item.getID()));
	}

	View header() {
		// Position 0 of the wrapped adapter is the pull-down header, whose labels change with the
		// pull state.
		return lv.getAdapter().getView(0, null, lv);
	}

	void touch(int action, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same and x stays at 100; only y changes the pull
		// distance.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	void clickCategory(int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridlist);
		// The grid child is passed as the clicked view so the handler can recolour it; idling then
		// applies the reload.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	void loadMore() {
		// Finds the footer label by its text, so an NPE here means the footer is not showing it.
		// The label must switch to the loading text, and 1000 ms of looper time must be enough for
		// the delayed load to restore it.
		TextView footer = withText(lv.getAdapter().getView(lv.getCount() - 1, null, lv), "查看更多");
		footer.performClick();
		assertEquals("正在加载...", footer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("查看更多", footer.getText().toString());
	}

	@Test
	public void feedFiltersLoadsMoreRefreshesAndOpensAnArticle() {
		// The first screen holds 12 articles, all of class 102, with the first row labelled as
		// today; rows 3 and 5 share an earlier day label.
		assertEquals(12, items().getCount());
		assertEquals("今天", ((TextView) row(0).findViewById(R.id.days)).getText().toString());
		assertEquals(items().getItem(3).gettime(), items().getItem(5).gettime());
		assertTrue(!"今天".equals(items().getItem(3).gettime()));
		for (int i = 0; i < 12; i++) assertEquals(102, classOf(items().getItem(i)));

		// "1-3岁" filters to class 103 and is highlighted
		clickCategory(1);
		GridView grid = (GridView) main.findViewById(R.id.gridlist);
		assertEquals(0xff993399, ((TextView) grid.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xff808080, ((TextView) grid.getChildAt(0)).getCurrentTextColor());
		assertTrue(items().getCount() > 0);
		for (int i = 0; i < items().getCount(); i++) assertEquals(103, classOf(items().getItem(i)));

		// load more appends earlier days
		clickCategory(0);
		// Load more doubles the list to 24. Worked from the asserts: item 11 carries the date
		// three days back and item 12 four days back in M.d form, and items 12 to 14 share that
		// day while item 15 does not.
		loadMore();
		assertEquals(24, items().getCount());
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		assertEquals(new SimpleDateFormat("M.d").format(threeDaysAgo.getTime()), items().getItem(11).gettime());
		Calendar fourDaysAgo = Calendar.getInstance();
		fourDaysAgo.add(Calendar.DAY_OF_MONTH, -4);
		assertEquals(new SimpleDateFormat("M.d").format(fourDaysAgo.getTime()), items().getItem(12).gettime());
		assertEquals(items().getItem(12).gettime(), items().getItem(14).gettime());
		assertTrue(!items().getItem(14).gettime().equals(items().getItem(15).gettime()));

		// a pull down shows the header, a release refreshes, and the refresh ends
		lv.setSelection(0);
		idle();
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 130);
		touch(MotionEvent.ACTION_MOVE, 330);
		touch(MotionEvent.ACTION_MOVE, 530);
		assertNotNull(withText(header(), "松开刷新数据"));
		touch(MotionEvent.ACTION_UP, 530);
		idle();
		assertNotNull(withText(header(), "正在刷新..."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotNull(withText(header(), "更新数据中..."));
		assertNotNull(withText(header(), "下拉刷新"));

		// a row opens the article page
		row(1).findViewById(R.id.artic).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Page_FaxingInfo.class.getName(), open.getComponent().getClassName());
		assertEquals(items().getItem(1).getID(), open.getIntExtra("id", 0));
		assertEquals(items().getItem(1).gettitle(), open.getStringExtra("title"));
	}

	@Test
	public void starTogglesArticleFlagAndMyfavRow() {
		FaxingInfo item = items().getItem(0);
		View row = row(0);
		ImageView star = (ImageView) row.findViewById(R.id.fav);
		// The first tap sets iffav to 1, adds a myfav row with mode 2 and shows the pressed star.
		// The second tap reverses all three.
		row.findViewById(R.id.btn_fav).performClick();
		assertEquals("1", DailyPageTest.one("select iffav from article where id=" + item.getID()));
		assertEquals(item.gettitle() + "|2", DailyPageTest.one(
				"select title||'|'||mode from myfav where itemid='" + item.getID() + "'"));
		assertEquals(R.drawable.ico_star_p, shadowOf(star.getDrawable()).getCreatedFromResId());
		// a re-bound row keeps the star
		assertEquals(R.drawable.ico_star_p,
				shadowOf(((ImageView) row(0).findViewById(R.id.fav)).getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.btn_fav).performClick();
		assertEquals("0", DailyPageTest.one("select iffav from article where id=" + item.getID()));
		assertEquals("0", DailyPageTest.one("select count(*) from myfav where itemid='" + item.getID() + "'"));
		assertEquals(R.drawable.ico_star, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void switchingCategoryAfterLoadMoreRestartsFromToday() {
		// After load more leaves 24 items, choosing category 7 must drop back to a first page of
		// 12 starting at today.
		loadMore();
		clickCategory(7); // 全部
		assertEquals(12, items().getCount());
		assertEquals("今天", items().getItem(0).gettime());
	}

	@Test
	public void rowPictureComesSizedAndIsCachedUnderTheKeyTheFeedLooksUp() throws Exception {
		ImageView img = (ImageView) row(0).findViewById(R.id.img);
		// Waits up to about 5 s for the background download to set a drawable.
		for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		String url = StaticVariable.httpurl + "babybaodian/small/" + items().getItem(0).getpicurl();
		// The memory cache key is the hash of the full small-picture URL; the row's bitmap must be
		// that cached object itself.
		Bitmap bmp = ((MyApplication) main.getApplication()).getBitmapFromMemCache(new WebImageCommon(main).hashURLString(url));
		assertSame(bmp, ((BitmapDrawable) img.getDrawable()).getBitmap());
		// Width is the screen width less 75 dp, and height keeps the bitmap's ratio in integer
		// maths: a width of 405 and a 200×100 bitmap give 405 * 100 / 200 = 202.
		int width = (int) (StaticVariable.phoneWidth - 75 * StaticVariable.dpi);
		assertEquals(width, img.getLayoutParams().width);
		assertEquals(width * bmp.getHeight() / bmp.getWidth(), img.getLayoutParams().height);
		// bound again, the row shows the cached picture at once
		assertSame(bmp, ((BitmapDrawable) ((ImageView) row(0).findViewById(R.id.img)).getDrawable()).getBitmap());
	}

	@Test
	public void categoryOfTwelveToTwentyThreeArticlesLoads() {
		// Ten extra class-103 articles are added before filtering; the category must still fill a
		// first page of 12 and reach 24 after load more.
		for (int i = 0; i < 10; i++)
			StaticVariable.database.execSQL("insert into article (class, title, summary, picurl) values (103, 't', 's', 'a1.jpg')");
		clickCategory(1);
		assertEquals(12, items().getCount());
		loadMore();
		assertEquals(24, items().getCount());
	}
}
