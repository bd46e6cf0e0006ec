/*
 * Tests the photo wall reached through the MENU_XIUXIU item: a staggered grid of server photos
 * paged 18 at a time, pull-to-refresh, a popup that downloads the full picture and toggles a
 * favourite row, the delete button shown for grade 999, and upload gated on sign-in. Photos are
 * found by walking the view tree for R.id.img views and reading the FaxingInfo kept as their tag,
 * so no test depends on grid positions. The http helper talks to the server directly to sign in
 * and to read records through the odata UploadList endpoint. Deletes change shared server data, so
 * tests only delete photos that are not on the first page.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnerel.PicUpload.Page_Upload;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.solnerel.data.FaxingInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhotoWallTest {
	/**
	 * Read once so tests that point StaticVariable.httpurl elsewhere can switch it back.
	 */
	static final String SERVER = System.getProperty("standin.url");
	// the 18 newest approved photos of the seed data (20 waits for review)
	static final List<Integer> FIRST_PAGE = Arrays.asList(34, 33, 32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21, 19, 18, 17, 16);
	MainActivity main;
	View wall;

	@Before
	public void start() {
		StaticVariable.httpurl = SERVER;
		AppShellTest.saveProfile(100, 1);
		// as on a device, a picture not in the download folder decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@After
	public void signOut() {
		StaticVariable.authed = false;
		StaticVariable.cookieStore = null;
		StaticVariable.grade = 0;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of 50 ms real sleep plus 20 ms of looper time, about 10 s; the last
		// call asserts so a timeout fails the test.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.call());
	}

	/** GET (body null) or form POST to the stand-in server; answers code and body. */
	static String[] http(String path, String body, String cookie) throws Exception {
		// Setting doOutput makes the request a POST with the body; a code of 400 or more is read
		// from the error stream so its body is still returned. Returns the code as text, the UTF-8
		// body and the first Set-Cookie pair with its attributes cut off (for example
		// "session=abc; Path=/" gives "session=abc"), or null with no cookie.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = in.read()) >= 0;)
			b.write(n);
		String cookieOut = c.getHeaderField("Set-Cookie");
		return new String[] { "" + c.getResponseCode(), b.toString("UTF-8"), cookieOut == null ? null : cookieOut.split(";")[0] };
	}

	static String record(int id) throws Exception {
		// Filters UploadList on one ID (spaces encoded as %20); a deleted record answers with an
		// empty value array.
		return http("odata/UploadList?$filter=ID%20eq%20" + id, null, null)[1];
	}

	private void openWall() throws Exception {
		main = AppShellTest.startMain();
		shadowOf(main).clickMenuItem(main.MENU_XIUXIU);
		shadowOf(Looper.getMainLooper()).idle();
		wall = AppShellTest.shownPage(main).getView();
		// Opening is complete only once exactly 18 photos, one page, are in the view tree.
		waitFor(() -> photos().size() == 18);
	}

	private List<FaxingInfo> photos() {
		List<FaxingInfo> found = new ArrayList<FaxingInfo>();
		collect(wall, found);
		return found;
	}

	private static void collect(View v, List<FaxingInfo> found) {
		// Every view with id img is expected to hold a FaxingInfo tag; any other tag would fail
		// the cast.
		if (v.getId() == R.id.img)
			found.add((FaxingInfo) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), found);
	}

	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		for (FaxingInfo f : photos())
			ids.add(f.getID());
		// Sorted newest first so comparing with FIRST_PAGE ignores which column each photo landed
		// in.
		Collections.sort(ids, Collections.reverseOrder());
		return ids;
	}

	private View photo(int id) {
		for (FaxingInfo f : photos())
			if (f.getID() == id)
				return wall.findViewWithTag(f);
		return null;
	}

	private ScrollView grid() {
		return ((PullToRefreshStaggeredGridView) wall.findViewById(R.id.itemlist)).getRefreshableView();
	}

	private boolean loadingShown() {
		ArrayList<View> found = new ArrayList<View>();
		wall.findViewsWithText(found, "加载中…", View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	private void scrollToEnd() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// Lets 50 ms of posted work run, then scrolls to the content child's full height so the
		// wall asks for its next page.
		grid().scrollTo(0, grid().getChildAt(0).getHeight());
	}

	private void pullDown() {
		View list = wall.findViewById(R.id.itemlist);
		// Scrolls to the top first so the 280 px drag from y 20 to y 300 is taken as a pull and
		// not a scroll.
		grid().scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void wallPagesRefreshesAndUploadNeedsLogin() throws Exception {
		openWall();
		assertEquals(FIRST_PAGE, ids());
		// Photo 31's grandparent holds the title view with the uploader's name.
		assertEquals("果果妈", ((TextView) ((View) photo(31).getParent().getParent()).findViewById(R.id.title)).getText().toString());

		scrollToEnd();
		waitFor(() -> photos().size() > 18);
		assertEquals(FIRST_PAGE, ids().subList(0, 18));
		// The second page is appended after the first 18 and starts with ID 15, since 20 is not
		// approved.
		assertEquals(15, (int) ids().get(18));

		pullDown();
		// A refresh must drop the appended page and show exactly the first page again.
		waitFor(() -> photos().size() == 18);
		assertEquals(FIRST_PAGE, ids());

		View upload = wall.findViewById(R.id.xiuxiu);
		// Signed out, the upload button shows a popup and starts nothing; with both flag and
		// cookie set it starts Page_Upload.
		upload.performClick();
		assertTrue(popup().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		StaticVariable.authed = true;
		StaticVariable.cookieStore = "session=x";
		upload.performClick();
		assertEquals(Page_Upload.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photoPopupDownloadsFavFlipsAndAdminDeletes() throws Exception {
		// Signs in straight through api/Login so the app's delete request later carries a live
		// session cookie and grade 999.
		String[] login = http("api/Login", "name=" + URLEncoder.encode("管理员", "UTF-8") + "&password=admin999", null);
		StaticVariable.authed = true;
		StaticVariable.cookieStore = login[2];
		StaticVariable.grade = 999;
		openWall();
		photo(34).performClick();
		View pop = popup().getContentView();
		// The progress block shows while downloading, reads 100% and hides once the picture is
		// set.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.progressinfo).getVisibility());
		waitFor(() -> ((ImageView) pop.findViewById(R.id.imageView)).getDrawable() != null);
		assertEquals("100%", ((TextView) pop.findViewById(R.id.tvs)).getText().toString());
		assertEquals(View.GONE, pop.findViewById(R.id.progressinfo).getVisibility());
		assertEquals("甜甜妈：睡得真香", ((TextView) pop.findViewById(R.id.title)).getText().toString());

		ImageView fav = (ImageView) pop.findViewById(R.id.fav);
		assertEquals(R.drawable.ico_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
		// Starring stores title, picture name and mode 1 under item id 34; a second tap removes
		// the row.
		fav.performClick();
		assertEquals(R.drawable.ico_fav_s, shadowOf(fav.getDrawable()).getCreatedFromResId());
		Cursor c = StaticVariable.database.rawQuery("select title, picurl, mode from myfav where itemid=?", new String[] { "34" });
		assertTrue(c.moveToFirst());
		assertEquals("甜甜妈 s34.png 1", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		fav.performClick();
		assertEquals(R.drawable.ico_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals(0, DatabaseUtils.queryNumEntries(StaticVariable.database, "myfav", "itemid=?", new String[] { "34" }));
		pop.findViewById(R.id.Exitpop).performClick();
		assertFalse(popup().isShowing());

		// delete the oldest photo on the wall (the next page), so the first page stays for other tests
		scrollToEnd();
		waitFor(() -> photos().size() > 18);
		// ids() is newest first, so its last entry is the oldest photo loaded.
		int oldest = ids().get(ids().size() - 1);
		// The delete button is a sibling of the image and must be visible for grade 999; the
		// record exists before the click and is empty after the success toast.
		View del = ((View) photo(oldest).getParent()).findViewById(R.id.btn_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		assertTrue(record(oldest).contains("\"ID\":" + oldest + ","));
		del.performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("{\"value\":[]}", record(oldest));
	}

	@Test
	public void failedFetchesKeepWhatIsShownAndEndOfDataHidesFooter() throws Exception {
		openWall();
		// Port 9 on the loopback address is expected to refuse, so the refresh fails and the 18
		// shown photos stay, and the popup's download fails with its toast and hidden progress
		// block.
		StaticVariable.httpurl = "http://127.0.0.1:9/";
		pullDown();
		waitFor(() -> !loadingShown());
		assertEquals(FIRST_PAGE, ids());
		photo(33).performClick();
		waitFor(() -> "下载图片失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.progressinfo).getVisibility());
		popup().dismiss();

		// a picture download cut short leaves nothing in the picture cache
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> {
			// Announces 5000 bytes but sends 100 and closes, so the client's read ends early; no
			// s32.png may be left in the picture folder.
			ex.sendResponseHeaders(200, 5000);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		cut.start();
		StaticVariable.httpurl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/";
		// Cleared so the earlier failure toast with the same text cannot end the next wait early.
		ShadowToast.reset();
		photo(32).performClick();
		waitFor(() -> "下载图片失败".equals(ShadowToast.getTextOfLatestToast()));
		cut.stop(0);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "faxing/pic/s32.png").exists());
		popup().dismiss();

		// Back on the real server the second page loads while the loading footer still shows;
		// scrolling again reaches the end of data, hides the footer and adds no photos.
		StaticVariable.httpurl = SERVER;
		scrollToEnd();
		waitFor(() -> photos().size() > 18);
		int all = photos().size();
		assertTrue(loadingShown());
		scrollToEnd();
		waitFor(() -> !loadingShown());
		assertEquals(all, photos().size());
	}

	@Test
	public void thumbnailDownloadOfAMissingPictureFails() {
		// A name the server does not have must make the download return 0.
		assertEquals(0, new ListImageLoader().imagedownloadr("missing.jpg"));
	}

	@Test
	public void deleteWithAStaleSessionIsRefusedAndKeepsThePhoto() throws Exception {
		// A cookie the server does not know, even with grade 999, must get the failure toast, and
		// record 16 must still exist.
		StaticVariable.authed = true;
		StaticVariable.cookieStore = "session=stale";
		StaticVariable.grade = 999;
		openWall();
		((View) photo(16).getParent()).findViewById(R.id.btn_del).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(record(16).contains("\"ID\":16,"));
	}
}
