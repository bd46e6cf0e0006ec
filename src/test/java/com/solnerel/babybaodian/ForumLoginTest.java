/*
 * Drives the forum tab, the topic list screen and the sign-in screen under Robolectric against a
 * live HTTP server whose base URL comes from the standin.url system property. Each test reaches a
 * page through the main activity's tab or menu. Background requests run on other threads over real
 * sockets, so the test then polls the main looper until a list fills or a toast appears. Sign-in
 * state sits in static StaticVariable fields and the "mylogin" preferences, so the after-hook puts
 * the static fields back to a signed-out state between tests.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerel.bbs.Page_BBSTop;
import com.solnerel.bbs.Page_Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forum list and topics (issue 4 job 1), sign-in (job 5), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ForumLoginTest {

	@Before
	public void setUp() {
		// Every request the app makes starts from this base URL, so it must be set before any
		// activity is built; the last test points it at a closed port part way through.
		StaticVariable.httpurl = System.getProperty("standin.url");
		AppShellTest.saveProfile(100, 1);
	}

	@After
	public void signOut() {
		// Tests sign in either by setting these fields or through a real login, and later tests
		// assume a signed-out start; the username returns to the anonymous default text.
		StaticVariable.authed = false;
		StaticVariable.cookieStore = null;
		StaticVariable.username = "匿名用户";
		StaticVariable.grade = 0;
	}

	/** Idles the main looper until the list holds rows (background HTTP), at most 5 s. */
	private static ListView loaded(View root) throws InterruptedException {
		// Polls at most 100 times, 50 ms of real sleep each (about 5 s), so the worker thread can
		// finish; each idle runs the posted callback that fills the adapter. It returns the list
		// even if still empty, so the caller's count assertion reports the timeout.
		ListView lv = (ListView) root.findViewById(R.id.itemlist);
		for (int i = 0; i < 100 && (lv.getAdapter() == null || lv.getAdapter().getCount() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return lv;
	}

	private static String row(ListView lv, int position, int id) {
		// Asks the adapter for a fresh row view instead of reading a laid-out child, since the
		// list may have no children on screen under Robolectric.
		View v = lv.getAdapter().getView(position, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View forumPage(MainActivity main) {
		// Clicks the fifth tab button, idles so the fragment transaction commits, then returns the
		// root view of the page AppShellTest.shownPage reports.
		main.findViewById(R.id.btn5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return AppShellTest.shownPage(main).getView();
	}

	private static void waitForToast(String text) throws InterruptedException {
		// Same 5 s polling as loaded, keyed on the latest toast text; the closing assertEquals
		// turns a timeout into a readable text mismatch.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private static ActivityController<Page_Login> login(Intent intent, String name, String password) {
		// Each call builds a new Page_Login from the given intent, so the same intent can be
		// reused for a second attempt. The submit click only starts the request, so callers wait
		// for a toast before checking results.
		ActivityController<Page_Login> c = Robolectric.buildActivity(Page_Login.class, intent).setup();
		((EditText) c.get().findViewById(R.id.edit_name)).setText(name);
		((EditText) c.get().findViewById(R.id.edit_password)).setText(password);
		c.get().findViewById(R.id.btn_submit).performClick();
		return c;
	}

	@Test
	public void forumListWithCountsOpensForumTopicsAndMyPosts() throws Exception {
		// Written before MainActivity starts so it launches already signed in with a flag and a
		// cookie; the assertions below expect sex 0 to show the ico_girl head and the stored name
		// in the header row.
		RuntimeEnvironment.getApplication().getSharedPreferences("mylogin", Context.MODE_PRIVATE).edit()
				.putString("username", "宝宝妈妈").putString("password", "mama123").putInt("sex", 0)
				.putInt("grade", 0).putString("cookieStore", "session=x").putBoolean("authed", true).commit();
		MainActivity main = AppShellTest.startMain();
		View page = forumPage(main);
		assertEquals("妈妈社区", main.getActionBar().getTitle());
		assertEquals(View.VISIBLE, page.findViewById(R.id.toplay).getVisibility());
		assertEquals("宝宝妈妈", ((TextView) page.findViewById(R.id.username)).getText().toString());
		ImageView head = (ImageView) page.findViewById(R.id.head);
		assertEquals(R.drawable.ico_girl, shadowOf(head.getDrawable()).getCreatedFromResId());

		ListView lv = loaded(page);
		// The server's seed gives four forums; row 1 is checked for title, description and a topic
		// count of "3", while row 0 is opened next.
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("育儿经验", row(lv, 1, R.id.title));
		assertEquals("新手爸妈的育儿心得与求助", row(lv, 1, R.id.profile));
		assertEquals("3", row(lv, 1, R.id.num));

		// The click should start a topic list in mode 1 for SID 1. Robolectric only records
		// started activities, so the intent is replayed into a separately built Page_BBSTop.
		lv.performItemClick(null, 0, 0);
		Intent forum = shadowOf(main).getNextStartedActivity();
		assertEquals(1, forum.getIntExtra("mode", 0));
		assertEquals(1, forum.getIntExtra("SID", 0));
		Activity topics = Robolectric.buildActivity(Page_BBSTop.class, forum).setup().get();
		assertEquals("孕期交流", ((TextView) topics.findViewById(R.id.class_name)).getText().toString());
		ListView tl = loaded(topics.getWindow().getDecorView());
		assertEquals(2, tl.getAdapter().getCount());
		assertEquals("32周胎动减少了怎么办", row(tl, 0, R.id.title));
		assertEquals("小雨点", row(tl, 0, R.id.author));
		assertEquals("8回复", row(tl, 0, R.id.num));
		topics.findViewById(R.id.ImageButton_back).performClick();
		assertTrue(topics.isFinishing());

		// The my-posts button starts the same screen in mode 2, and every one of its 3 rows must
		// name the signed-in user as author.
		page.findViewById(R.id.btn_mybbs).performClick();
		Intent mine = shadowOf(main).getNextStartedActivity();
		assertEquals(2, mine.getIntExtra("mode", 0));
		topics = Robolectric.buildActivity(Page_BBSTop.class, mine).setup().get();
		assertEquals("我的帖子", ((TextView) topics.findViewById(R.id.class_name)).getText().toString());
		tl = loaded(topics.getWindow().getDecorView());
		assertEquals(3, tl.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertEquals("宝宝妈妈", row(tl, i, R.id.author));
	}

	@Test
	public void headerNeedsFlagAndCookieAndForumWithoutPictureShowsPlaceholder() throws Exception {
		MainActivity main = AppShellTest.startMain();
		StaticVariable.authed = true;	// flag without a cookie is not signed in
		View page = forumPage(main);
		// With the flag set but no cookie the header row with the user's name stays GONE.
		assertEquals(View.GONE, page.findViewById(R.id.toplay).getVisibility());
		ListView lv = loaded(page);
		// Row 3 is a forum with no picture and no topics: its count reads "0" and the image falls
		// back to img_sp.
		View noPicture = lv.getAdapter().getView(3, null, lv);
		assertEquals("晒宝宝", ((TextView) noPicture.findViewById(R.id.title)).getText().toString());
		assertEquals("0", ((TextView) noPicture.findViewById(R.id.num)).getText().toString());
		ImageView img = (ImageView) noPicture.findViewById(R.id.img);
		assertEquals(R.drawable.img_sp, shadowOf(img.getDrawable()).getCreatedFromResId());

		// leaving the forum before its list arrives
		for (int tab : new int[] { R.id.btn1, R.id.btn5, R.id.btn1 }) {
			main.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The sleep lets the forum request answer after the tab was left; idling then runs its
		// callback, and the final check proves the late result does not replace the first tab's
		// page.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppShellTest.shownPage(main) instanceof fragment_Ke1);
	}

	@Test
	public void wrongPasswordRefusedRightOneSignsInAndMenusShowName() throws Exception {
		// Built through a controller, not startMain, so the test can pause and resume the activity
		// after signing in.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		shadowOf(main).clickMenuItem(main.MENU_BBS);
		shadowOf(Looper.getMainLooper()).idle();
		View ke5 = AppShellTest.shownPage(main).getView();
		// The page's login button opens a popup; that popup's own btn_login is what starts
		// Page_Login.
		ke5.findViewById(R.id.btn_login).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_login).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Page_Login.class.getName(), intent.getComponent().getClassName());

		// A wrong password must raise the error toast, leave the screen open and keep authed
		// false.
		Page_Login page = login(intent, "宝宝妈妈", "wrong").get();
		waitForToast("用户名或密码错误");
		assertFalse(page.isFinishing());
		assertFalse(StaticVariable.authed);

		// The right password must finish the screen, take grade 999 from the server and store both
		// the flag and the same session= cookie in "mylogin".
		page = login(intent, "管理员", "admin999").get();
		waitForToast("登录成功");
		assertTrue(page.isFinishing());
		assertEquals(999, StaticVariable.grade);
		assertTrue(StaticVariable.cookieStore.startsWith("session="));
		assertTrue(main.getSharedPreferences("mylogin", 0).getBoolean("authed", false));
		assertEquals(StaticVariable.cookieStore, main.getSharedPreferences("mylogin", 0).getString("cookieStore", null));

		// After the pause and resume cycle the page is expected to show the signed-in name and the
		// sign-out label, and the side menu opened from home to show the name too.
		mc.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("管理员", ((TextView) ke5.findViewById(R.id.username)).getText().toString());
		assertEquals("注销", ((TextView) ke5.findViewById(R.id.btn_login)).getText().toString());
		shadowOf(main).clickMenuItem(android.R.id.home);
		TextView menuName = (TextView) main.findViewById(R.id.menu_frame_id).findViewById(R.id.username);
		assertEquals("管理员", menuName.getText().toString());
	}

	@Test
	public void emptyFieldsAndUnreachableServerGetToasts() throws Exception {
		// An empty password is refused at once with a toast, with no network wait, and the submit
		// button stays enabled for a retry.
		Page_Login page = login(new Intent(), "宝宝妈妈", "").get();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertTrue(page.findViewById(R.id.btn_submit).isEnabled());

		// Nothing listens on port 1 of the loopback address, so the connection fails fast; after
		// the failure toast neither the flag nor a stored username may exist.
		StaticVariable.httpurl = "http://127.0.0.1:1/";
		login(new Intent(), "宝宝妈妈", "mama123");
		waitForToast("网络连接失败，请稍后再试");
		assertFalse(StaticVariable.authed);
		assertFalse(page.getSharedPreferences("mylogin", 0).contains("username"));
	}
}
