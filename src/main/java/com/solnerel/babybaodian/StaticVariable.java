/*
 * Holds process-wide mutable settings shared by the app's screens through static fields, chief
 * among them the open database handle and the baby's day count. It also has helpers that turn a
 * birth date into an age label and set a user-level icon.
 */
package com.solnerel.babybaodian;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StaticVariable {

	public static String httpurl ="http://circle.babyapp.example/";

	public static Date BrithDay = new Date();
	public static int DayCount;

	public static int year = 0;
	public static int monthOfYear = 0;
	public static int dayOfMonth = 0;
	public static float dpi = 0;

	public static int phoneWidth = 0;
	public static int phoneHeigth = 0;

	public static boolean authed=false;
	public static String password="PASSWORD_PLACEHOLDER";
	public static int sex=1;
	public static String babyname="";
	public static String username="匿名用户";
	public static String cookieStore = null;
	public static String Forumid = "2";
	public static String appid = "38";
	public static int grade=0;
	public static int ColumnNumber=2;//gridview列数

	/**
	 * Stays null until something assigns it; the pages query it directly.
	 */
	public static SQLiteDatabase database = null;


	public static int ad=111;
	public static String adhttpurl="http://babyapp.example/";



	public static void setImageGrade(ImageView userlevel, int userGrade) {
		// Hidden first, so any grade other than 12 or 999 ends with no icon.
		userlevel.setVisibility(View.GONE);
		switch (userGrade) {
			case 12:
				userlevel.setVisibility(View.VISIBLE);
				userlevel.setImageResource(R.drawable.ico_level5);
				break;
			case 999:
				userlevel.setVisibility(View.VISIBLE);
				userlevel.setImageResource(R.drawable.ico_level999);
				break;
		}
	}
	/**
	 * birthDateText must be yyyy-MM-dd. A parse failure returns "".
	 */
	public static String getAge(String birthDateText) {
		String age="";
		try {

			Date nowdate = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date birthDate = formatter.parse(birthDateText);

			// d is negative before the birth date.
			int d = getGapCount(birthDate,nowdate);

			// Within 280 days before birth, the label shows pregnancy months, e.g. d = -100 →
			// 180/30 = 6 → "怀孕6个月". At d ≤ -280 no branch matches and "" is returned.
			if (d < 0 && d > -280) {
				age = "怀孕"+(280+d)/30+"个月";
			} else if (d < 365&&d>=0) {
				// For example d = 200 → 2400/365 = 6 months.
				age = "宝宝"+ d * 12 / 365 + "个月";
			} else if (d >= 365) {
				// Months are added only when more than 30 days remain, e.g. d = 400 → 1 year, 35 %
				// 30 → "宝宝1岁1个月".
				if(d%365>30){
					age = "宝宝"+d / 365 + "岁" + d%365/30 + "个月";
				}else{
					age = "宝宝"+d / 365 + "岁";
				}

			}
		} catch (Exception e) {
		}
		return age;
	}

	/**
	 * Both dates are cut to local midnight, so the time of day never changes the count.
	 */
	public static int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// Dividing by a double and rounding absorbs days that are 23 or 25 hours long at
		// daylight-saving changes.
		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24.0));
	}

}
