/*
 * Drives the share flow from a feed row and from an article page under Robolectric, and checks the
 * ACTION_SEND intent wrapped in the system chooser. popup always reads the newest popup window
 * from the application shadow. shareFromPopup taps that popup's share button, drains the main
 * looper and unwraps the chooser, so a caller must first open the popup by clicking a share
 * control. Each test sets StaticVariable.httpurl itself, because that static field is shared by
 * every test in the run.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.solnerel.data.FaxingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * This is the most recently shown popup, so after a second share click it refers to the new
	 * popup and not to the one dismissed earlier.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the popup's share button and returns the intent inside the chooser. */
	private static Intent shareFromPopup(Activity activity) {
		popup().getContentView().findViewById(R.id.btn_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the queued intent, so each share can be read only once.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertFalse(popup().isShowing());
		return send;
	}

	@Test
	public void feedRowAndArticlePageHandTitleAndLinkToChooser() {
		StaticVariable.httpurl = System.getProperty("standin.url");
		AppShellTest.saveProfile(100, 1);
		MainActivity main = AppShellTest.startMain();
		main.findViewById(R.id.btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View feed = AppShellTest.shownPage(main).getView();
		// the list lays its rows out on the next frames
		for (int i = 0; i < 20 && feed.findViewById(R.id.btn_share) == null; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// The loop above allows up to 20 steps of 50 ms of looper time, one second in all, for the
		// first row to be laid out; if no row appears, row is null here.
		View row = feed.findViewById(R.id.btn_share);
		FaxingInfo item = (FaxingInfo) row.getTag();
		// The expected link is rebuilt from the base URL and the row item's ID, so an ID of 42
		// gives httpurl plus "app/baby/web/index_webinfo.asp?id=42". The test only checks that the
		// shared text contains it, so extra text around the link is allowed.
		String link = StaticVariable.httpurl + "app/baby/web/index_webinfo.asp?id=" + item.getID();
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup().isShowing());
		Intent send = shareFromPopup(main);
		assertEquals(item.gettitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

		// The feed's article control opens Page_FaxingInfo, and that intent is built into a real
		// activity so the page's own share button can be tested.
		feed.findViewById(R.id.artic).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(Page_FaxingInfo.class, open).setup().get();
		page.findViewById(R.id.share).performClick();
		// Cancel must close the popup without starting any activity, which the null check below
		// confirms.
		popup().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup().isShowing());
		assertTrue(shadowOf(page).getNextStartedActivity() == null);
		page.findViewById(R.id.share).performClick();
		send = shareFromPopup(page);
		assertEquals(open.getStringExtra("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"index_webinfo.asp?id=" + open.getIntExtra("id", -1)));
	}

	@Test
	public void articlePageWithoutItsRowStillShares() {
		// The id given here belongs to no feed row, and only the intent's title is supplied, yet
		// the share subject must still come from that title.
		Activity page = Robolectric.buildActivity(Page_FaxingInfo.class,
				new Intent().putExtra("id", 99999).putExtra("title", "t")).setup().get();
		page.findViewById(R.id.share).performClick();
		assertEquals("t", shareFromPopup(page).getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
