/*
 * Posts a picture from the photo wall's upload screen to the server at PhotoWallTest.SERVER and
 * checks the post the server then holds. signIn fills the shared static session before every test
 * and signOut resets it, because StaticVariable is shared by all tests. open goes from
 * MainActivity's menu to Page_Upload. attach writes a red 800x600 JPEG and feeds it through the
 * gallery pick and CropImage. submit types the text and taps send. open must run before attach or
 * submit, since both use the page field.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solnerel.PicUpload.Page_Upload;
import com.solnerel.cropimage.CropImage;
import com.solnerel.data.JsonUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	Page_Upload page;

	@Before
	public void signIn() {
		StaticVariable.httpurl = PhotoWallTest.SERVER;
		AppShellTest.saveProfile(100, 1);
		// Sets the signed-in session fields directly rather than going through a login screen.
		StaticVariable.authed = true;
		StaticVariable.cookieStore = "session=x";
		StaticVariable.username = "宝宝妈妈";
	}

	@After
	public void signOut() {
		StaticVariable.authed = false;
		StaticVariable.cookieStore = null;
		// The URL is restored here because the failure test points it at an address that refuses
		// connections.
		StaticVariable.httpurl = PhotoWallTest.SERVER;
	}

	/** Opens Page_Upload from the photo wall's upload button. */
	private void open() {
		MainActivity main = AppShellTest.startMain();
		shadowOf(main).clickMenuItem(main.MENU_XIUXIU);
		shadowOf(Looper.getMainLooper()).idle();
		AppShellTest.shownPage(main).getView().findViewById(R.id.xiuxiu).performClick();
		page = Robolectric.buildActivity(Page_Upload.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Picks an 800x600 picture from the gallery and answers the crop screen; returns it. */
	private CropImage attach(boolean ok) throws Exception {
		File jpg = new File(page.getCacheDir(), "gallery.jpg");
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(jpg);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		page.findViewById(R.id.attachBtn).performClick();
		// Item 0 of the attach dialog is taken as the gallery choice, and the next line requires
		// that it asked for GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The gallery answer carries a file URI for the JPEG written above; Page_Upload responds
		// by starting the crop screen for a result.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropper.findViewById(ok ? R.id.crop_ok : R.id.crop_cancel).performClick();
		assertTrue(cropper.isFinishing());
		// The cropper's own result code and intent are handed back, so a cancel delivers whatever
		// the cancel button set; the failure test expects that to be no intent.
		shadowOf(page).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		return cropper;
	}

	private void submit(String text) {
		((EditText) page.findViewById(R.id.contentTxt)).setText(text);
		page.findViewById(R.id.submitBtn).performClick();
		// Idling runs the posted work, so a validation toast has already been shown when the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void croppedPictureIsPreviewedAndUploadedForReview() throws Exception {
		open();
		View preview = page.findViewById(R.id.imageView);
		assertEquals(View.GONE, preview.getVisibility());
		submit("");
		assertEquals("还未填写内容", ShadowToast.getTextOfLatestToast());
		submit("第一次爬");
		assertEquals("还没有添加图片", ShadowToast.getTextOfLatestToast());

		CropImage cropper = attach(true);
		assertEquals(View.VISIBLE, preview.getVisibility());
		ViewGroup.LayoutParams lp = preview.getLayoutParams();
		// The preview keeps a 3:4 width-to-height ratio whatever the source size, so a width of
		// 300 gives a height of 400.
		assertEquals(lp.width * 4 / 3, lp.height);
		// The cropper's result names a file in the "mydata" extra, and its bytes, read as UTF-8,
		// are what the server must hold afterwards.
		String sent = new String(Files.readAllBytes(new File(shadowOf(cropper).getResultIntent().getStringExtra("mydata")).toPath()), "UTF-8");

		// a long text, so the answer read back spans several reads; a second tap while uploading sends nothing
		String text = "第一次爬" + new String(new char[700]).replace('\0', '宝');
		submit(text);
		page.findViewById(R.id.submitBtn).performClick();
		PhotoWallTest.waitFor(() -> "上传成功!审核通过后将显示在首页！".equals(ShadowToast.getTextOfLatestToast()));
		// After the success toast, a short sleep and an idle let the page clear the preview and
		// the text before they are checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, preview.getVisibility());
		assertEquals("", ((EditText) page.findViewById(R.id.contentTxt)).getText().toString());
		// the only record of this app waiting for review (Status 0) is this post, with the picture on the server
		JSONArray list = JsonUtil.getJSON(PhotoWallTest.SERVER + "odata/UploadList?$filter=Status%20eq%200%20and%20appid%20eq%20"
				+ StaticVariable.appid).getJSONArray("value");
		assertEquals(1, list.length());
		assertEquals("宝宝妈妈", list.getJSONObject(0).getString("Title"));
		assertEquals(text, list.getJSONObject(0).getString("Message"));
		// PhotoWallTest.http returns the status and the body, and the stored file must match the
		// cropped bytes exactly.
		String[] held = PhotoWallTest.http("UploadFiles/head/" + StaticVariable.appid + "/pic/" + list.getJSONObject(0).getString("Image"), null, null);
		assertEquals("200", held[0]);
		assertEquals(sent, held[1]);
	}

	@Test
	public void cancelledCropAttachesNothingAndFailedUploadKeepsThePost() throws Exception {
		// Points the app at a local address that the test expects to refuse the connection, so the
		// upload ends in the failure toast.
		StaticVariable.httpurl = "http://127.0.0.1:9/";
		open();
		assertNull(shadowOf(attach(false)).getResultIntent());
		assertEquals(View.GONE, page.findViewById(R.id.imageView).getVisibility());
		submit("第一次爬");
		assertEquals("还没有添加图片", ShadowToast.getTextOfLatestToast());

		attach(true);
		submit("第一次爬");
		PhotoWallTest.waitFor(() -> "上传失败!".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed upload the preview and the text both stay, so the same post can be sent
		// again.
		assertEquals(View.VISIBLE, page.findViewById(R.id.imageView).getVisibility());
		assertEquals("第一次爬", ((EditText) page.findViewById(R.id.contentTxt)).getText().toString());
	}
}
