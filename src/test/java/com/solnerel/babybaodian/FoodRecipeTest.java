/*
 * Checks that Page_FoodList lists every main and supplementary food sorted by month, with a month
 * heading on the first row of each month, and that a row opens Page_CookMethod. The recipe page's
 * materials and numbered steps are compared with the database. A step's picture is awaited in
 * MyApplication's memory cache under its hashed URL, then shown in a popup that closes on tap. An
 * empty food table must give an empty list.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.solnerel.data.CookDataInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: the food list grouped by month (opened by fragment_Ke3's tile) and a recipe it opens. */
@RunWith(RobolectricTestRunner.class)
public class FoodRecipeTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void foodListByMonthOpensRecipeWithMaterialsAndSteps() {
		StaticVariable.httpurl = System.getProperty("standin.url");
		// MainActivity is not started here, so the screen width it would leave in StaticVariable
		// is set by hand.
		StaticVariable.phoneWidth = 480;
		Page_FoodList a = Robolectric.buildActivity(Page_FoodList.class, new Intent()).setup().get();
		idle();
		ListView lv = (ListView) a.findViewById(R.id.itemlist);
		Cursor c = StaticVariable.database.rawQuery(
				"select count(*), count(distinct month_id) from food where type in ('主食','辅食')", null);
		c.moveToFirst();
		// One row per food of the two types, with headings drawn inside rows rather than added as
		// extra items.
		assertEquals(c.getInt(0), lv.getAdapter().getCount());
		int months = c.getInt(1), headers = 0, last = -1;
		c.close();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			CookDataInfo e = (CookDataInfo) lv.getAdapter().getItem(i);
			View row = lv.getAdapter().getView(i, null, lv);
			// Month ids never decrease down the list.
			assertTrue(e.getmonthid() >= last);
			boolean head = row.findViewById(R.id.toplay).getVisibility() == View.VISIBLE;
			// A row shows its heading exactly when its month differs from the row above; for
			// example, months 4, 4, 5 show headings on rows 0 and 2.
			assertEquals(e.getmonthid() != last, head);
			if (head) {
				headers++;
				assertTrue(text(row, R.id.yuetxt).endsWith("以上宝宝"));
			}
			assertEquals(e.gettitle(), text(row, R.id.title));
			last = e.getmonthid();
		}
		// One heading per distinct month.
		assertEquals(months, headers);
		// The first month-label view found in the window matches row 0's label.
		assertEquals(text(lv.getAdapter().getView(0, null, lv), R.id.yuetxt), text(a.getWindow().getDecorView(), R.id.yuetxt));

		// the last row opens its recipe
		int pos = lv.getAdapter().getCount() - 1;
		CookDataInfo food = (CookDataInfo) lv.getAdapter().getItem(pos);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Page_CookMethod.class.getName(), intent.getComponent().getClassName());
		Page_CookMethod r = Robolectric.buildActivity(Page_CookMethod.class, intent).setup().get();
		idle();
		assertEquals(food.gettitle(), text(r.getWindow().getDecorView(), R.id.name));

		String id = "" + food.getid();
		c = StaticVariable.database.rawQuery("select material || unit from food_material where food_id=? order by inde", new String[] { id });
		assertTrue(c.moveToFirst());
		GridView grid = (GridView) r.findViewById(R.id.foodgrid);
		assertEquals(c.getCount(), grid.getAdapter().getCount());
		// A tap on a material shows its name and unit joined, as a toast.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(c.getString(0), ShadowToast.getTextOfLatestToast());
		c.close();

		c = StaticVariable.database.rawQuery("select step, picurl from food_step where food_id=? order by inde", new String[] { id });
		assertTrue(c.moveToNext() && c.getCount() > 1);
		ListView steps = (ListView) r.findViewById(R.id.cooklist);
		assertEquals(c.getCount(), steps.getAdapter().getCount());
		View step = steps.getAdapter().getView(0, null, steps);
		// Steps are numbered from 1 in inde order.
		assertEquals("1、" + c.getString(0), text(step, R.id.step));
		// The cache key is the hash of the full picture URL: server root, the babybaodian folder,
		// then the step's picurl.
		String key = new WebImageCommon(r).hashURLString(StaticVariable.httpurl + "babybaodian/" + c.getString(1));
		c.moveToNext();
		assertEquals("2、" + c.getString(0), text(steps.getAdapter().getView(1, null, steps), R.id.step));
		c.close();

		// the step picture arrives from the server; a tap on the step shows it in a popup, a tap closes it
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Waits up to 15 s, idling the looper every 50 ms, for the picture to land in the memory
		// cache.
		long end = System.nanoTime() + 15000000000L;
		while (app.getBitmapFromMemCache(key) == null && System.nanoTime() < end) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		Bitmap pic = app.getBitmapFromMemCache(key);
		assertNotNull(pic);
		steps.performItemClick(step, 0, 0);
		idle();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ImageView shown = (ImageView) pop.getContentView().findViewById(R.id.imageView);
		// The popup shows the cached bitmap object itself, not a copy.
		assertSame(pic, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// A tap anywhere on the popup's content closes it.
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void foodListWithoutFoodsOpensEmpty() {
		// With the food table emptied, the list opens with no rows.
		StaticVariable.database.execSQL("delete from food");
		Page_FoodList a = Robolectric.buildActivity(Page_FoodList.class, new Intent()).setup().get();
		assertEquals(0, ((ListView) a.findViewById(R.id.itemlist)).getCount());
	}
}
