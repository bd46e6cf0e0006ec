/*
 * Covers the blood-group page and the profile editor. For Page_Xuexing, the FATHER and MOTHER id
 * arrays line up with GROUP, so index f or m names the same group for both parents. possible keeps
 * only the part of the answer before the list of ruled-out groups. For Page_Profile,
 * openProfileEdit opens edit mode as the menu row does, and pickBirthday sets the three wheels of
 * the date popup and confirms. The tests read the saved values back from the "myflag" preferences,
 * where the month is zero-based.
 */
package com.solnerel.babybaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class XuexingProfileTest {
	/**
	 * Index 0 to 3 means O, A, B and AB for both parents, matching GROUP.
	 */
	static final int[] FATHER = { R.id.m_RadioButton1, R.id.m_RadioButton2, R.id.m_RadioButton3, R.id.m_RadioButton4 };
	static final int[] MOTHER = { R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3, R.id.RadioButton4 };
	static final String[] GROUP = { "O", "A", "B", "AB" };

	@Before
	public void pointAtStandInServer() {
		StaticVariable.httpurl = System.getProperty("standin.url");
	}

	static Page_Xuexing openXuexing() {
		// fragment_Ke3's button gives no extras
		return Robolectric.buildActivity(Page_Xuexing.class, new Intent()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The groups the answer names as possible, before those it rules out. */
	static String possible(String res) {
		// split returns the whole text when the marker is absent, so an answer with no ruled-out
		// part is used whole.
		return res.split("不可能")[0];
	}

	@Test
	public void fatherAMotherOGivesTheChildsGroupsAndOneParentAloneAsksForBoth() {
		Page_Xuexing page = openXuexing();
		page.findViewById(R.id.m_RadioButton2).performClick(); // father A
		page.findViewById(R.id.RadioButton1).performClick(); // mother O
		page.findViewById(R.id.ButtonOK).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.result).getVisibility());
		String res = possible(text(page, R.id.res));
		assertTrue(res, res.contains("A") && res.contains("O") && !res.contains("B"));

		page = openXuexing();
		page.findViewById(R.id.m_RadioButton2).performClick();
		page.findViewById(R.id.ButtonOK).performClick();
		assertEquals("请选择父母双方的血型！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page.findViewById(R.id.result).getVisibility());
	}

	@Test
	public void everyPairOfParentsHasAnAnswerAndABParentsNeverGiveO() {
		Page_Xuexing page = openXuexing();
		TextView res = (TextView) page.findViewById(R.id.res);
		for (int f = 0; f < 4; f++) {
			for (int m = 0; m < 4; m++) {
				page.findViewById(FATHER[f]).performClick();
				page.findViewById(MOTHER[m]).performClick();
				// Clearing the text first ensures that a non-empty result comes from this pair's
				// press and not from the previous one.
				res.setText("");
				page.findViewById(R.id.ButtonOK).performClick();
				String pair = GROUP[f] + "x" + GROUP[m] + ": " + res.getText();
				assertTrue(pair, res.length() > 0);
				// Index 3 is AB: with an AB parent, O must not be among the possible groups.
				if (f == 3 || m == 3)
					assertFalse(pair, possible(res.getText().toString()).contains("O"));
				// For O with O, neither A nor B may appear; matches must cover the whole string,
				// hence the .* on both sides.
				if (f == 0 && m == 0)
					assertFalse(pair, possible(res.getText().toString()).matches(".*[AB].*"));
			}
		}
	}

	/** As Fragment_menu's "宝宝资料" row opens the profile. */
	static Page_Profile openProfileEdit() {
		Bundle bundle = new Bundle();
		// Mode 1 is the edit mode, and the test below expects the back button to be visible in it.
		bundle.putInt("profilemode", 1);
		return Robolectric.buildActivity(Page_Profile.class, new Intent().putExtras(bundle)).setup().get();
	}

	/** Picks the date in the birthday wheel and presses OK; month is 1-based. */
	static void pickBirthday(Page_Profile page, int year, int month, int day) {
		page.findViewById(R.id.btn_yuchanqi).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The picker's first three children are taken as the year, month and day wheels, with the
		// month 1-based.
		ViewGroup wheels = (ViewGroup) popup.getContentView().findViewById(R.id.timePicker1);
		((NumberPicker) wheels.getChildAt(0)).setValue(year);
		((NumberPicker) wheels.getChildAt(1)).setValue(month);
		((NumberPicker) wheels.getChildAt(2)).setValue(day);
		popup.getContentView().findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		// The button then shows the picked date with year, month and day marks, for example
		// 2023年1月31日.
		assertEquals(year + "年" + month + "月" + day + "日", text(page, R.id.btn_yuchanqi));
	}

	@Test
	public void vaccinationPageLoadsAndProfileSavesNameSexAndPickedBirthday() throws Exception {
		Bundle b = new Bundle();
		b.putString("url", "file:///android_asset/check/vaccinate.html");
		b.putString("name", "宝宝免疫接种计划");
		Page_WebDis web = Robolectric.buildActivity(Page_WebDis.class, new Intent().putExtras(b)).setup().get();
		assertEquals("宝宝免疫接种计划", text(web, R.id.txt_name));
		assertEquals("file:///android_asset/check/vaccinate.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// available() above 0 shows that the asset is packaged and not empty.
		assertTrue(web.getAssets().open("check/vaccinate.html").available() > 0);

		AppShellTest.saveProfile(100, 1);
		Page_Profile page = openProfileEdit();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ImageButton_back).getVisibility());
		((EditText) page.findViewById(R.id.mother_name_edit)).setText("乐乐");
		page.findViewById(R.id.btn_sex).performClick(); // male -> female
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		pickBirthday(page, lastYear, 3, 15);
		page.findViewById(R.id.btn_done).performClick();
		SharedPreferences prefs = page.getSharedPreferences("myflag", 0);
		assertEquals(lastYear, prefs.getInt("year", 0));
		// The picked month 3 is stored as 2, because preferences keep the month zero-based.
		assertEquals(2, prefs.getInt("month", 0));
		assertEquals(15, prefs.getInt("date", 0));
		assertEquals("乐乐", prefs.getString("babyname", ""));
		// The toggle from male writes sex 0; the default of 1 would mean nothing was written.
		assertEquals(0, prefs.getInt("sex", 1));
		assertTrue(page.isFinishing());

		// a birthday in the future is saved only after the question is confirmed
		page = openProfileEdit();
		// Two years after last year is in the future, so done asks for confirmation instead of
		// saving at once.
		pickBirthday(page, lastYear + 2, 1, 10);
		page.findViewById(R.id.btn_done).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Until the question is answered, the earlier year stays in preferences.
		assertEquals(lastYear, prefs.getInt("year", 0));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lastYear + 2, prefs.getInt("year", 0));
		// After confirming, the day count from a future birthday is negative.
		assertTrue(StaticVariable.DayCount < 0);
	}

	@Test
	public void cancellingAFutureBirthdayKeepsTheSavedOneWhichReopensUnchanged() {
		AppShellTest.saveProfile(100, 1);
		Page_Profile page = openProfileEdit();
		// A past date, which done saves with no question asked.
		pickBirthday(page, 2023, 1, 31);
		page.findViewById(R.id.btn_done).performClick();

		page = openProfileEdit();
		assertEquals("2023年1月31日", text(page, R.id.btn_yuchanqi));
		pickBirthday(page, Calendar.getInstance().get(Calendar.YEAR) + 1, 12, 31);
		page.findViewById(R.id.btn_done).performClick();
		// The negative answer discards the future date, so preferences keep the earlier one, with
		// month 0 for January, and the page stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences prefs = page.getSharedPreferences("myflag", 0);
		assertEquals(2023, prefs.getInt("year", 0));
		assertEquals(0, prefs.getInt("month", -1));
		assertEquals(31, prefs.getInt("date", 0));
		assertFalse(page.isFinishing());
	}
}
