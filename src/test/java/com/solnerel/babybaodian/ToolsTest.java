/*
 * Opens the tools tab of the main screen and taps each tile, checking the class and extras of the
 * intent it starts. tap consumes the next started activity, so each call must come after exactly
 * one click that starts something. assertList adds checks of the Page_ArticleList category,
 * picmode and title. The field main is set inside the test before any helper uses it.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	MainActivity main;

	Intent tap(int id) {
		main.findViewById(id).performClick();
		// Returns null when the click started nothing, and the first use of that intent then
		// throws.
		return shadowOf(main).getNextStartedActivity();
	}

	void assertList(int id, int category, String picmode, String title) {
		Intent i = tap(id);
		assertEquals(Page_ArticleList.class.getName(), i.getComponent().getClassName());
		// A missing category reads as the default 0, which matches none of the categories checked.
		assertEquals(category, i.getIntExtra("category", 0));
		assertEquals(picmode, i.getStringExtra("picmode"));
		assertEquals(title, i.getStringExtra("title"));
	}

	@Test
	public void eachTileAndButtonOpensItsScreen() throws Exception {
		StaticVariable.httpurl = System.getProperty("standin.url");
		AppShellTest.saveProfile(100, 1);
		main = AppShellTest.startMain();
		main.findViewById(R.id.btn3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tools tab must be the fragment on show before its tiles are looked up in the
		// activity.
		assertTrue(AppShellTest.shownPage(main) instanceof fragment_Ke3);
		assertEquals("工具大全", main.getActionBar().getTitle());

		assertEquals(Page_FoodList.class.getName(), tap(R.id.btn_foodlist).getComponent().getClassName());
		assertEquals(Page_DayFood.class.getName(), tap(R.id.btn_food).getComponent().getClassName());
		assertList(R.id.btn_huli, 5, "nurse_", "宝宝护理");
		assertList(R.id.btn_chanhouyingshi, 2, "food_", "产后饮食");
		assertList(R.id.btn_huifu, 6, "natal_", "产后恢复");
		assertList(R.id.btn_jiankang, 7, "ill_", "医疗健康");
		assertList(R.id.btn_hudong, 4, "act_", "亲子互动");

		Intent web = tap(R.id.btn_jiezhong);
		assertEquals(Page_WebDis.class.getName(), web.getComponent().getClassName());
		assertEquals("file:///android_asset/check/vaccinate.html", web.getStringExtra("url"));
		assertEquals("宝宝免疫接种计划", web.getStringExtra("name"));
		// Opening and closing the asset proves that the URL points to a file packaged with the
		// app; a missing asset throws here.
		main.getAssets().open("check/vaccinate.html").close();

		assertEquals(Page_Xuexing.class.getName(), tap(R.id.btn_xuexing).getComponent().getClassName());
		// These last tiles start a view intent whose data ends with another app's package name,
		// not an in-app screen.
		Intent yunqi = tap(R.id.btn_yunqi);
		assertEquals(Intent.ACTION_VIEW, yunqi.getAction());
		assertTrue(yunqi.getDataString().endsWith("pkgname=com.solnerel.yunqi.api"));
		assertTrue(tap(R.id.btn_qiming).getDataString().endsWith("pkgname=com.solnerel.babymingzi"));
	}
}
