/*
 * Tests the two settings surfaces, the side menu opened with the home button and the community
 * page reached through MENU_BBS, which use the same view ids so one set of helpers serves both.
 * click presses a view, drains the looper and returns the next started intent, or null when a
 * popup or in-place change happened instead. Sign-in is faked by writing StaticVariable fields and
 * then pausing and resuming the controller so the views are checked after a fresh resume. The
 * clear-data flow must empty a folder on external storage, finish the activity and start
 * MainActivity again.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerel.PicUpload.Page_Upload;
import com.solnerel.bbs.Page_Login;
import com.solnerel.share.Page_Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {
	/**
	 * Kept so resume() can cycle the same activity's lifecycle after sign-in state changes.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void start() {
		StaticVariable.httpurl = System.getProperty("standin.url");
		AppShellTest.saveProfile(100, 1);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void signOut() {
		StaticVariable.authed = false;
		StaticVariable.cookieStore = null;
		StaticVariable.grade = 0;
	}

	private View sideMenu() {
		shadowOf(main).clickMenuItem(android.R.id.home);
		return main.findViewById(R.id.menu_frame_id);
	}

	private View community() {
		shadowOf(main).clickMenuItem(main.MENU_BBS);
		shadowOf(Looper.getMainLooper()).idle();
		return AppShellTest.shownPage(main).getView();
	}

	private Intent click(View root, int id) {
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own click started.
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	private static String opened(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void signIn(String cookie) {
		// Passing null gives the flag-only state that the tests expect to be shown as signed out.
		StaticVariable.authed = true;
		StaticVariable.cookieStore = cookie;
		StaticVariable.username = "妈妈甲";
		StaticVariable.grade = 999;
	}

	private void resume() {
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean popupShowing() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null when no popup has been shown yet in this test.
		return pop != null && pop.isShowing();
	}

	private static File filledFolder(String name) throws Exception {
		// One file at the top and one in a subfolder, so clearing must recurse; createNewFile
		// returns false if a file is left from before, failing the assert.
		File dir = new File(Environment.getExternalStorageDirectory(), name);
		new File(dir, "sub").mkdirs();
		assertTrue(new File(dir, "sub/b.jpg").createNewFile() && new File(dir, "a.jpg").createNewFile());
		return dir;
	}

	/** Confirms "clear data"; returns the launch intent fired. */
	private Intent clearData(View root) {
		// Confirms the dialog's positive button, then runs 100 ms of looper time before reading
		// the started intent.
		root.findViewById(R.id.btn_clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void sideMenuShowsStateAndOpensEachScreen() throws Exception {
		View menu = sideMenu();
		// Signed out, the login button opens Page_Login and the upload button only shows a popup.
		assertEquals("软件版本：5.0", text(menu, R.id.txt_ver));
		assertEquals("马上登录", text(menu, R.id.btn_login));
		assertEquals(Page_Login.class.getName(), opened(click(menu, R.id.btn_login)));
		assertNull(click(menu, R.id.btn_xiuxiu));
		assertTrue(popupShowing());

		// Signed in, the login button becomes sign-out: it starts nothing, resets both labels and
		// clears authed.
		signIn("sid=1");
		resume();
		assertEquals("妈妈甲", text(menu, R.id.username));
		assertEquals("注销", text(menu, R.id.btn_login));
		assertEquals(Page_Upload.class.getName(), opened(click(menu, R.id.btn_xiuxiu)));
		assertNull(click(menu, R.id.btn_login));
		assertEquals("尚未登录", text(menu, R.id.username));
		assertEquals("马上登录", text(menu, R.id.btn_login));
		assertFalse(StaticVariable.authed);

		// The notification switch starts on by default and one tap stores false in "myflag" and
		// shows the off icon.
		SharedPreferences flags = main.getSharedPreferences("myflag", 0);
		ImageView ico = (ImageView) menu.findViewById(R.id.ico_notifly);
		assertEquals(R.drawable.btn_lightmode_on, shadowOf(ico.getDrawable()).getCreatedFromResId());
		click(menu, R.id.btn_notifly);
		assertFalse(flags.getBoolean("Notification", true));
		assertEquals(R.drawable.btn_lightmode_off, shadowOf(ico.getDrawable()).getCreatedFromResId());

		// The baby profile opens with profilemode 1 and the introduction with pagein 21.
		Intent baby = click(menu, R.id.btn_baby);
		assertEquals(Page_Profile.class.getName(), opened(baby));
		assertEquals(1, baby.getIntExtra("profilemode", -1));
		assertEquals(Page_Fav.class.getName(), opened(click(menu, R.id.btn_fav)));
		assertEquals(Page_Share.class.getName(), opened(click(menu, R.id.btn_share)));
		assertEquals(PageAbout.class.getName(), opened(click(menu, R.id.btn_about)));
		Intent intro = click(menu, R.id.btn_introduce);
		assertEquals(PageIntroduce.class.getName(), opened(intro));
		assertEquals(21, intro.getIntExtra("pagein", -1));

		File dir = filledFolder("baobao");
		// Clearing empties the folder but keeps it, finishes the activity and starts MainActivity
		// again with a success toast.
		Intent relaunch = clearData(menu);
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.listFiles().length);
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), opened(relaunch));
		assertEquals("初始化数据成功！正在重启应用...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void communitySettingsOpensEachPageAndClearEmptiesFaxing() throws Exception {
		View ke5 = community();
		assertEquals("软件版本：5.0", text(ke5, R.id.txt_ver));
		assertEquals("尚未登录", text(ke5, R.id.username));
		assertNull(click(ke5, R.id.btn_login));
		assertTrue(popupShowing());
		assertEquals(Page_Upload.class.getName(), opened(click(ke5, R.id.btn_xiuxiu)));
		assertEquals(Page_Fav.class.getName(), opened(click(ke5, R.id.btn_fav)));
		assertEquals(Page_Share.class.getName(), opened(click(ke5, R.id.btn_share)));
		assertEquals(PageAbout.class.getName(), opened(click(ke5, R.id.btn_about)));
		assertEquals(PageContact.class.getName(), opened(click(ke5, R.id.btn_contact)));
		assertEquals(21, click(ke5, R.id.btn_introduce).getIntExtra("pagein", -1));

		signIn("sid=1");
		resume();
		assertEquals("注销", text(ke5, R.id.btn_login));
		click(ke5, R.id.btn_login);
		assertEquals("尚未登录", text(ke5, R.id.username));
		// a signed-out user keeps no admin rights (the photo wall shows delete buttons for 999)
		assertEquals(0, StaticVariable.grade);

		// On the community page clearing empties the faxing folder instead, with its own toast
		// text.
		File dir = filledFolder("faxing");
		assertEquals(MainActivity.class.getName(), opened(clearData(ke5)));
		assertEquals(0, dir.listFiles().length);
		assertEquals("初始化设置成功！正在重启应用...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInNeedsBothFlagAndCookie() {
		// With the flag but no cookie the menu shows the signed-out state; the login button opens
		// Page_Login and leaves authed untouched.
		signIn(null);
		View menu = sideMenu();
		assertEquals("尚未登录", text(menu, R.id.username));
		assertNull(click(menu, R.id.btn_xiuxiu));
		assertTrue(popupShowing());
		assertEquals(Page_Login.class.getName(), opened(click(menu, R.id.btn_login)));
		assertTrue(StaticVariable.authed);
	}

	@Test
	public void notificationSwitchStartsFromStoredValue() {
		// Stored as false before a second activity is built, so the switch must start off and one
		// tap must store true.
		main.getSharedPreferences("myflag", 0).edit().putBoolean("Notification", false).commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View menu = sideMenu();
		ImageView ico = (ImageView) menu.findViewById(R.id.ico_notifly);
		assertEquals(R.drawable.btn_lightmode_off, shadowOf(ico.getDrawable()).getCreatedFromResId());
		click(menu, R.id.btn_notifly);
		assertTrue(main.getSharedPreferences("myflag", 0).getBoolean("Notification", false));
		assertEquals(R.drawable.btn_lightmode_on, shadowOf(ico.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void clearingWithNoFolderStillRelaunches() {
		// With no baobao folder at all, clearing must still relaunch and finish the activity.
		File dir = new File(Environment.getExternalStorageDirectory(), "baobao");
		assertFalse(dir.exists());
		assertEquals(MainActivity.class.getName(), opened(clearData(sideMenu())));
		assertTrue(main.isFinishing());
	}
}
