package com.widget.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the WheelMain class of the outside "wheel" date picker library: three NumberPicker
 * wheels (year, month, day) built into the given layout. screenheight sets the wheels' height.
 */
public class WheelMain {
	public int screenheight;
	private View view;
	private NumberPicker wv_year, wv_month, wv_day;

	public WheelMain(View view) {
		this.view = view;
	}

	/** month is 0-based, as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		ViewGroup group = (ViewGroup) view;
		group.removeAllViews();
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		wv_year = addWheel(group, Math.min(year, thisYear - 10), Math.max(year, thisYear + 1), year);
		wv_month = addWheel(group, 1, 12, month + 1);
		wv_day = addWheel(group, 1, 31, day);
	}

	private NumberPicker addWheel(ViewGroup group, int min, int max, int value) {
		NumberPicker wheel = new NumberPicker(view.getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int height = screenheight > 0 ? screenheight / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
		group.addView(wheel, new LinearLayout.LayoutParams(0, height, 1));
		return wheel;
	}

	/** The chosen date as "yyyy-MM-dd"; a day past the month's end gives its last day. */
	public String getTime() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		int day = Math.min(wv_day.getValue(), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), day);
	}
}
