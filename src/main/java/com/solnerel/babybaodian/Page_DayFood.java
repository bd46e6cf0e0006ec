/*
 * Shows a day-by-day baby feeding plan in a ViewPager, one page per day counted from
 * StaticVariable.BrithDay, opening on today's page. Only PAGENUM page views and headers are ever
 * inflated. MyPagerAdapter maps each position onto slot position % PAGENUM and calls InitPage,
 * which refills that slot from the SQLite tables for the age bucket chosen by getMonthid;
 * TodayFoodAdapter then renders the rows. The pager listener keeps PAGEID as the shared current
 * page, which the next/previous buttons, the seek-bar popup and destroyItem all read.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.common.WebImageCommon;
import com.solnerel.data.CookDataInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Page_DayFood extends Activity {
	int PAGENUM = 4;// number of recycled pager views
	private ViewPager mPager;
	private List<View> listViews;
	Button days;
	/**
	 * dayid is today's page, taken from StaticVariable.DayCount; size is the page count returned
	 * by getCount and also sets the seek bar range; PAGEID is written only by onPageSelected.
	 */
	int dayid = 30, size = 2190, PAGEID = 0;
	SimpleDateFormat SDF;
	WebImageCommon imgworker;
	boolean[] pageadview = { false, false, false, false };
	/**
	 * Slot arrays indexed by position % PAGENUM: viewclass holds each slot's page root and
	 * headerViews the list header reused by that slot.
	 */
	private View[] viewclass;
	View[] headerViews;
	String[] weekwei;
	String[] weeklen;
	ImageButton ImageButton_next, ImageButton_pre, ImageButton_today;
	float density;
	int todayid = 0;
	Typeface typeface;

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_dayfood);

		// Loaded once and applied to every visible time label in getView.
		typeface = Typeface.createFromAsset(getAssets(), "light.otf");
		imgworker = new WebImageCommon(this);
		imgworker.setDiscCacheEnable(true);

		// Remembered so that onResume can detect that DayCount has changed and jump the pager to
		// the new day.
		dayid = StaticVariable.DayCount;
		todayid = dayid;

		SDF = new SimpleDateFormat("MM月dd日");
		days = (Button) findViewById(R.id.days);

		// The day is shown one-based: DayCount 0 displays as day 1.
		days.setText("第" + (dayid + 1) + "天(今天)");

		ImageButton buttonNext = (ImageButton) findViewById(R.id.ImageButton_next);
		ImageButton buttonPre = (ImageButton) findViewById(R.id.ImageButton_pre);

		days.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupWindow(Page_DayFood.this, findViewById(R.id.days));
			}
		});
		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// size - 1 is the last valid pager position, so the pager never moves past either
				// end; a toast is shown instead.
				if (PAGEID < size - 1) {
					mPager.setCurrentItem(PAGEID + 1);
				} else {
					DisplayToast("这是最后一题！");
				}
			}
		});
		buttonPre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PAGEID > 0) {
					mPager.setCurrentItem(PAGEID - 1);
				} else {
					DisplayToast("这是第一题！");
				}
			}
		});
		ImageButton_today = (ImageButton) findViewById(R.id.ImageButton_today);
		ImageButton_today.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPager.setCurrentItem(dayid);
			}
		});
		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Page_DayFood.this.overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				Page_DayFood.this.finish();
			}
		});
		// Must run after the buttons are wired, because the listener it installs writes to days
		// and ImageButton_today.
		InitViewPager(dayid);
	}

	public void DisplayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	private void InitViewPager(int page) {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();

		viewclass = new View[PAGENUM];
		headerViews = new View[PAGENUM];
		// Each slot gets its own page and its own header view, because a header view can sit in
		// only one ListView at a time.
		for (int i = 0; i < PAGENUM; i++) {
			viewclass[i] = mInflater.inflate(R.layout.item_daydata, null);
			listViews.add(viewclass[i]);

			headerViews[i] = mInflater.inflate(R.layout.header_todayfood, null);
		}
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		mPager.setCurrentItem(page);
	}

	/**
	 * Whole calendar days between two dates. Both are truncated to local midnight and the
	 * millisecond difference is rounded, so a 23-hour or 25-hour day (a DST change) still counts
	 * as 1. Same day gives 0; the result is negative when endDate is before startDate.
	 */
	public int getGapCount(Date startDate, Date endDate) {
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

		return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24.0));
	}

	@SuppressLint("SimpleDateFormat")
	private void InitPage(int page) {
		// Positions share slots in a cycle: page 9 reuses slot 1, the same views as pages 1 and 5,
		// so every field below must be reset here.
		int p = page % PAGENUM;
		// getMonthid takes a one-based day number, so page 0 is passed as day 1.
		int monthid = getMonthid(page + 1);

		ListView mListView = (ListView) viewclass[p].findViewById(R.id.itemlist);
		mListView.setSelector(new ColorDrawable(0));

		// A recycled slot already carries its header; adding it again would stack duplicate
		// headers.
		if (mListView.getHeaderViewsCount() == 0)
			mListView.addHeaderView(headerViews[p]);

		// Query failures are swallowed, so a missing row or table leaves the header text as it
		// was.
		try {
			Cursor cursor = StaticVariable.database
					.rawQuery("select * from food_plan where month_id="
							+ monthid, null);
			if (cursor.moveToFirst()) {
				TextView tView = (TextView) headerViews[p].findViewById(R.id.content);
				tView.setText(cursor.getString(cursor.getColumnIndex("tips")).trim());
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception ex) {
		}

		List<CookDataInfo> list = new ArrayList<CookDataInfo>();
		try {
			Cursor cursor = StaticVariable.database
					.rawQuery("select * from food_plandetail where month_id="
							+ monthid + " order by id asc", null);
			// Plan rows come in id order, and the time-grouping loop below relies on that order.
			if (cursor.moveToFirst()) {
				do {
					CookDataInfo fi = new CookDataInfo();
					fi.setmonthid(monthid);

					fi.settime(cursor.getString(cursor
							.getColumnIndex("clock")));
					fi.settype(cursor.getString(cursor
							.getColumnIndex("food_type")));
					// The color column is stored in the videourl field; getView parses it as a hex
					// RGB value for the time label.
					fi.setvideourl(cursor.getString(cursor
							.getColumnIndex("color")));

					list.add(fi);
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
		}

		String time = "";

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).gettype().equals("主食")
					|| list.get(i).gettype().equals("辅食")) {
				try {
					Cursor cursor = StaticVariable.database
							.rawQuery("select * from food where type=? and month_id="
									+ monthid, new String[] { list.get(i).gettype() });
					// Dishes rotate with row and day: for row i=2 on page 10 with 5 candidates,
					// position (2+10)%5 = 2 is chosen, so the next day shows the next dish.
					int count = cursor.getCount();
					if (count > 0) {
						// pick a dish that rotates with the day
						cursor.moveToPosition((i + page) % count);
						list.get(i).settitle(cursor.getString(cursor
								.getColumnIndex("name")));
						list.get(i).settips(cursor.getString(cursor
								.getColumnIndex("tips")));
						list.get(i).setpicurl(cursor.getString(cursor
								.getColumnIndex("picurl")));
						list.get(i)
								.setid(cursor.getInt(cursor
										.getColumnIndex("food_id")));
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception ex) {
				}
			} else if (list.get(i).gettype().equals("水")) {
				// Water and dairy rows get fixed text and id 0 instead of a database lookup.
				list.get(i).settitle("水");
				list.get(i).settips("宝宝运动量较大或出汗较多时，可补充适量温开水。");
				list.get(i).setid(0);
			} else if (list.get(i).gettype().equals("乳品")) {
				list.get(i).settitle("母乳或配方奶");
				list.get(i).settips("根据宝宝的具体食量，喂食适量的配方奶或牛奶。");
				list.get(i).setid(0);
			}
			// first is set when this row's clock value equals the previous row's, so getView hides
			// the repeated time heading and consecutive rows with the same time form one group.
			if (list.get(i).gettime().equals(time)) {
				list.get(i).setfirst(true);
			} else {
				list.get(i).setfirst(false);
			}
			time = list.get(i).gettime();
		}

		TodayFoodAdapter adapter = new TodayFoodAdapter(this, list);
		mListView.setAdapter(adapter);
	}

	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title, time, content;
		ImageView imageView;
		View lay;
		int posi;
	}

	public class TodayFoodAdapter extends ArrayAdapter<CookDataInfo> {
		private Activity activity;

		public TodayFoodAdapter(Activity activity, List<CookDataInfo> messages) {
			super(activity, 0, messages);
			this.activity = activity;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// When the list passes in a recycled row, its holder is reused; otherwise the row is
			// inflated and a new holder is attached.
			if (convertView == null) {
				LayoutInflater vi = ((Activity) getContext())
						.getLayoutInflater();
				convertView = vi.inflate(R.layout.item_dayfood, null);

				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView
						.findViewById(R.id.profile);
				holder.time = (TextView) convertView.findViewById(R.id.num);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.img);
				holder.lay = convertView.findViewById(R.id.lay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CookDataInfo message = this.getItem(position);

			holder.title.setText(message.gettitle());
			holder.content.setText(message.gettips());

			// Rows that share the previous row's time hide the time label and the lay view;
			// visibility is set on both branches because recycled rows keep their old state.
			if (message.getfirst()) {
				holder.time.setVisibility(View.GONE);
				holder.lay.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.lay.setVisibility(View.VISIBLE);
				holder.time.setText(message.gettime());
				// The stored color has no alpha, so 0xFF000000 is ORed in to make it opaque:
				// "ff8800" becomes 0xFFFF8800.
				holder.time
						.setTextColor(0xFF000000
								| Integer.valueOf(message.getvideourl(), 16));

				holder.time.setTypeface(typeface);
			}

			String url = message.getpicurl();
			// Rows without a picture path of at least 3 characters hide the image entirely.
			if (url != null && url.length() >= 3) {
				holder.imageView.setVisibility(View.VISIBLE);
				// The memory-cache key is the hashed full URL, the same string that is passed to
				// loadImage on a miss. The load width is the screen width minus 16 dp.
				String cachePath = imgworker.hashURLString(StaticVariable.httpurl
						+ "babybaodian/" + url);
				Bitmap bitmap1 = ((MyApplication) activity.getApplication())
						.getBitmapFromMemCache(cachePath);
				if (bitmap1 != null) {
					holder.imageView.setImageBitmap(bitmap1);
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					imgworker.loadImage(StaticVariable.httpurl + "babybaodian/"
							+ url, holder.imageView, StaticVariable.phoneWidth
							- (int) (16 * StaticVariable.dpi));
				}
				// The item travels in the view's tag so that the click opens the dish currently
				// bound to this recycled row, passed to Page_CookMethod as "id".
				holder.imageView.setTag(message);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CookDataInfo it = (CookDataInfo) v.getTag();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("id", it.getid());
						intent.putExtras(bundle);
						intent.setClass(activity, Page_CookMethod.class);
						startActivity(intent);
					}
				});
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
			return convertView;
		}

		@SuppressLint("SimpleDateFormat")
		private String getyue(int age) {
			String s = "";
			if (age <= 12)
				s = age + "个月以上宝宝";
			else
				s = age % 12 + "岁以上宝宝";
			return s;
		}
	}

	/**
	 * Maps a one-based day number to a month_id. For days up to 365 it is day/30 + 1, capped at
	 * 12, with 2 and 3 merged into 4: day 1 gives 1, day 60 gives 4, day 330 gives 12. Later days
	 * use day/365 + 12, capped at 15: day 366 gives 13, day 730 gives 14.
	 */
	private int getMonthid(int page) {
		int monthid = 0;
		if (page <= 365) {
			monthid = page / 30 + 1;
			if (monthid >= 12)
				monthid = 12;
			if (monthid == 2 || monthid == 3)
				monthid = 4;
		} else {
			monthid = page / 365 + 12;
			if (monthid > 15)
				monthid = 15;
		}
		return monthid;
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@SuppressWarnings("deprecation")
		public void onPageSelected(int page) {
			// Sets the shared PAGEID before anything else reads it. The shown date is the birth
			// date plus page days, and "(今天)" plus a hidden today button mark the page that
			// getGapCount places at zero days from now.
			PAGEID = page;
			Calendar c = Calendar.getInstance();
			c.setTime(StaticVariable.BrithDay);
			c.add(Calendar.DATE, PAGEID);
			Date d = c.getTime();
			if (getGapCount(d, new Date()) == 0) {
				days.setText((d.getMonth() + 1) + "月" + d.getDate() + "日(今天)");
				ImageButton_today.setVisibility(View.GONE);
			} else {
				days.setText((d.getMonth() + 1) + "月" + d.getDate() + "日");
				ImageButton_today.setVisibility(View.VISIBLE);
			}		
		}
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
		/**
		 * Slots whose view was detached and re-added by instantiateItem while still in use;
		 * destroyItem consumes one entry per re-add.
		 */
		private ArrayList<Integer> instantiate_p = new ArrayList<Integer>();
		
		/**
		 * Slots currently attached to the pager, recorded once per add.
		 */
		private ArrayList<Integer> countArray = new ArrayList<Integer>();

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// ViewPager instantiates and destroys pages in an order that can overlap on one
			// recycled slot. Skip removal when the slot was re-added for a new position (each
			// re-add is remembered once and used up here), or when it holds the selected page.
			if (!instantiate_p.remove((Integer)(position % mListViews.size()))
					&& position % mListViews.size() != PAGEID % mListViews.size()) {

				((ViewPager) container).removeView(mListViews.get(position
						% mListViews.size()));

				// The Integer cast selects remove(Object), so the slot value is removed, not the
				// element at that index.
				countArray.remove((Integer)(position % mListViews.size()));
			}
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Fixed page count; positions run from 0 to size - 1.
			return size;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// If the slot is already attached for another position, it is detached and re-added,
			// and the re-add is recorded so the pending destroyItem for the old position leaves it
			// alone.
			if (countArray.contains(position % mListViews.size())) {
				((ViewPager) container).removeView(mListViews.get(position
						% mListViews.size()));
				instantiate_p.add(position % mListViews.size());
			} else
				countArray.add((position % mListViews.size()));
			((ViewPager) container).addView(mListViews.get(position
					% mListViews.size()));
			
			// The slot's views are refilled for the new position before they are returned as the
			// page object.
			InitPage(position);
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null, so nothing is saved; on recreation the pager starts again from the
			// position set in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Drop-down seek bar for jumping to any day. Dragging only previews the date; the pager moves
	 * when the touch ends.
	 */
	public void showPopupWindow(Context context, View view) {
		View popupView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_window, null, false);
		final PopupWindow pwwin = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwwin.setAnimationStyle(R.style.PopupAnimation2);
		pwwin.setBackgroundDrawable(new BitmapDrawable());
		pwwin.showAsDropDown(view, 0, 0);

		final SeekBar seekBar = (SeekBar) popupView
				.findViewById(R.id.pop_seekbar);
		final TextView dateText = (TextView) popupView
				.findViewById(R.id.textView1);
		// The seek bar covers the same range as the pager and starts at the current page, so
		// progress equals pager position.
		seekBar.setMax(size - 1);
		seekBar.setProgress(PAGEID);

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		int d = seekBar.getProgress();
		Calendar c = Calendar.getInstance();
		c.setTime(StaticVariable.BrithDay);
		c.add(Calendar.DATE, d);
		dateText.setText(sdf.format(c.getTime()));

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@SuppressWarnings("deprecation")
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Live preview: the popup shows the full date, and the days button shows the short
				// MM月dd日 form.
				int d = seekBar.getProgress();
				Calendar c = Calendar.getInstance();
				c.setTime(StaticVariable.BrithDay);
				c.add(Calendar.DATE, d);
				Date date = c.getTime();
				String fullDate = sdf.format(date);
				dateText.setText(fullDate);
				
				String shortDate = SDF.format(date);
				days.setText("  "+shortDate+"  ");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Only here does the pager move, which fires onPageSelected and rewrites the days
			// button label.
			public void onStopTrackingTouch(SeekBar seekBar) {
				mPager.setCurrentItem(seekBar.getProgress());
			}
		});
		popupView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pwwin.dismiss();
				}
				// Returns true for every key, so all keys are consumed here while the back key
				// also dismisses the popup.
				return true;
			}
		});
	}

	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call in onResume so analytics records time spent on this
		// screen.
		MobclickAgent.onPageEnd("Page_DayFood");
		MobclickAgent.onPause(this);
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_DayFood");
		MobclickAgent.onResume(this);
		// When the day count has changed while the screen was away, the pager moves to the new
		// today page.
		if(dayid != StaticVariable.DayCount){
			dayid = StaticVariable.DayCount;
			mPager.setCurrentItem(dayid);
		}
	}
}
