/*
 * Shows the baby's development tasks one week per page, across 288 weeks, with each year counted
 * as 12 months of 4 weeks. It opens on the baby's current week, which is computed from the shared
 * day count. The pager uses only four page views, chosen by position % 4. Each time a page is
 * created, InitPage refills it: it loads that week's task rows from the shared database into a
 * list under a tip header. Tapping a task flips its done flag in the database. The title button
 * opens a seek-bar popup for jumping to any week.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.ListInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Page_WeekRenwu extends Activity {

	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	/**
	 * The four recycled page views, indexed by position % PAGENUM; listViews holds the same
	 * objects in the same order.
	 */
	private View[] viewclass;
	int PAGENUM = 4;
	Button days;
	int dayid = 30;
	float density;
	/**
	 * Total page count: 6 years × 48 weeks. It is also the pager count and one more than the seek
	 * bar's maximum.
	 */
	int size = 48 * 6;
	/**
	 * Position of the currently selected page. It is set in onPageSelected and read by the arrow
	 * buttons, the popup and destroyItem.
	 */
	int PAGEID = 0;
	boolean[] pageadview = { false, false, false, false };
	ImageButton ImageButton_pre, ImageButton_next, ImageButton_today;
	/**
	 * Week index of the baby's current age; the "today" button returns to it.
	 */
	int weekid = 0;
	View[] headerViews;

	String[] weeklen;
	String[] weekwei;
	Typeface typeface;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_renwu);

		typeface = Typeface.createFromAsset(getAssets(), "light.otf");

		dayid = StaticVariable.DayCount + 1;

		// Whole years give 48 weeks each, and the leftover days are scaled to 48 weeks per 365
		// days, e.g. DayCount 400 → dayid 401 → 1·48 + 36·48/365 = 48 + 4 = 52.
		weekid = (dayid / 365) * 12 * 4 + (dayid % 365) * 48 / 365;
		// Clamp so the starting page stays within the pages that exist.
		weekid = weekid <= 279 ? weekid : 279;

		days = (Button) findViewById(R.id.days);
		String s = "";
		if (weekid / 48 > 0) {
			s = weekid / 48 + "岁";
		}
		// Label for week w is w/48 years, then (w%48)/4 months, then w%4+1 as the week within the
		// month. For example 52 → "1岁1个月1周", and the year part is left out under 48.
		s += (weekid % 48) / 4 + "个月" + ((weekid % 48) % 4 + 1) + "周";
		days.setText(s);
		ImageButton_next = (ImageButton) findViewById(R.id.ImageButton_next);
		ImageButton_pre = (ImageButton) findViewById(R.id.ImageButton_pre);

		days.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(Page_WeekRenwu.this,
						findViewById(R.id.days));
			}
		});

		ImageButton_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only steps forward while a later page exists (PAGEID ≤ size-2); otherwise a
				// toast is shown.
				if (PAGEID < size - 1) {
					mPager.setCurrentItem(PAGEID + 1);
				} else
					DisplayToast("这是最后一题！");
			}
		});
		ImageButton_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PAGEID > 0) {
					mPager.setCurrentItem(PAGEID - 1);
				} else
					DisplayToast("这是第一题！");
			}
		});
		ImageButton_today = (ImageButton) findViewById(R.id.ImageButton_today);
		ImageButton_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting the week triggers onPageSelected, which restores the "(本周)" title and
				// hides this button.
				mPager.setCurrentItem(weekid);
			}
		});

		ImageButton ImageButton_back = (ImageButton) findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				finish();
			}
		});
		// InitViewPager must run after the buttons are found, because setCurrentItem fires
		// onPageSelected, which touches days and ImageButton_today.
		InitViewPager(weekid);
	}

	public void DisplayToast(String str) {
		Toast toast = Toast.makeText(Page_WeekRenwu.this, str,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	private void InitViewPager(int PageID) {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();

		LayoutInflater mInflater = getLayoutInflater();
		viewclass = new View[PAGENUM];
		headerViews = new View[PAGENUM];

		// Each slot gets its own body and header view. The header is attached lazily in InitPage,
		// the first time the slot is filled.
		for (int i = 0; i < PAGENUM; i++) {
			viewclass[i] = mInflater.inflate(R.layout.item_dayrenwu, null);
			listViews.add(viewclass[i]);

			headerViews[i] = mInflater.inflate(R.layout.header_renwu, null);
		}

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(PageID);
	}

	@SuppressLint("SimpleDateFormat")
	private void InitPage(int position) {
		// Week position maps to query month position/4 and stage position%4+1. For example 52 →
		// month 13, stage 1, in view slot 0.
		int PageID = position % PAGENUM;
		final List<ListInfo> linfo = new ArrayList<ListInfo>();

		// Any query failure is swallowed, so the page then shows an empty task list.
		try {
			Cursor c = StaticVariable.database.rawQuery(
					"select * from renwu where month=" + position / 4
							+ " and stage=" + (position % 4 + 1)
							+ " order by id asc", null);
			if (c.moveToFirst()) {
				do {
					ListInfo clubinfo = new ListInfo();
					clubinfo.setID(c.getInt(c.getColumnIndex("id")));
					clubinfo.settitlename(c.getString(c.getColumnIndex("title")));
					clubinfo.setdone(c.getInt(c.getColumnIndex("done")));
					linfo.add(clubinfo);
				} while (c.moveToNext());
			}

			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
		}

		final ListView plist = (ListView) viewclass[PageID].findViewById(R.id.itemlist);
		// Slots are refilled many times, so the header is added only on the first fill to avoid
		// stacking duplicates.
		if (plist.getHeaderViewsCount() == 0) {
			plist.addHeaderView(headerViews[PageID]);
		}

		// Only the first matching tip row is used; with no row the header text is not changed.
		try {
			Cursor c = StaticVariable.database.rawQuery(
					"select * from renwu_tieshi where month=" + position / 4
							+ " and stage=" + (position % 4 + 1), null);
			if (c.moveToFirst()) {
				TextView teststr = (TextView) headerViews[PageID]
						.findViewById(R.id.content);
				teststr.setText(c.getString(c.getColumnIndex("tip")).trim());
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
		}

		// A fresh adapter per fill replaces the rows left from the week this slot showed before.
		final AdapterList aAdapter = new AdapterList(Page_WeekRenwu.this, linfo);

		plist.setAdapter(aAdapter);
		plist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position2, long id) {
				// list positions include the header row
				position2 -= plist.getHeaderViewsCount();
				// Taps on the header row (negative index) or past the end are ignored.
				if (position2 < 0 || position2 >= linfo.size()) {
					return;
				}
				// Flips done between 0 and 1 both in the database and in the in-memory item, so
				// the redraw shows the new state without re-querying.
				if (linfo.get(position2).getdone() == 0) {
					updateFavData(1, linfo.get(position2).getID());
					linfo.get(position2).setdone(1);
				} else {
					updateFavData(0, linfo.get(position2).getID());
					linfo.get(position2).setdone(0);
				}
				aAdapter.notifyDataSetChanged();
			}
		});
	}

	public boolean updateFavData(int done, int id) {
		ContentValues args = new ContentValues();
		args.put("done", done);
		// Reports true only when at least one row with that id was updated.
		return StaticVariable.database.update("renwu", args, "id=" + id, null) > 0;
	}

	public void showPopupWindow(Context mContext, View parent) {
		// 加载布局
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.popup_window, null, false);

		// The true flag makes the popup focusable, so it receives the key events handled below.
		final PopupWindow pwwin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwwin.setAnimationStyle(R.style.PopupAnimation2);

		pwwin.setBackgroundDrawable(new BitmapDrawable());
		// 显示窗口，第一个参数是窗口所依附的View，后面两个分别表示相对于x轴和y轴的位置
		pwwin.showAsDropDown(parent, 0, 0);

		final SeekBar seekBar=(SeekBar)view.findViewById(R.id.pop_seekbar);
		final TextView pro=(TextView) view.findViewById(R.id.textView1);
		// The bar spans every page index 0..size-1 and starts at the current page.
		seekBar.setMax(size - 1);
		seekBar.setProgress(PAGEID);
		int statu = seekBar.getProgress();
		String s = "";
		if (statu / 48 > 0) {
			s = statu / 48 + "岁";
		}
		s += (statu % 48) / 4 + "个月" + ((statu % 48) % 4 + 1) + "周";
		pro.setText(s);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The pager moves only when the drag ends; during the drag only the labels change.
				mPager.setCurrentItem(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				int statu = progress;
				String s = "";
				if (statu / 48 > 0) {
					s = statu / 48 + "岁";
				}
				s += (statu % 48) / 4 + "个月" + ((statu % 48) % 4 + 1) + "周";
				pro.setText(s);
				// Previews the dragged week in the title. After the drag, onPageSelected rewrites
				// it.
				days.setText("  " + s + "  ");
			}
		});

		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pwwin.dismiss();
				}
				// Returning true consumes every key while the popup has focus, not only Back.
				return true;
			}
		});
	}

	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// The view is detached only if its slot was not just reused by instantiateItem and is
			// not the current page's slot. Otherwise, destroying an old page would remove a view
			// that is now showing a different week.
			if (instantiate_p != arg1 % mListViews.size()
					&& arg1 % mListViews.size() != PAGEID % mListViews.size()) {
				((ViewPager) arg0).removeView(mListViews.get(arg1
						% mListViews.size()));
				// Cast to Object so the list removes the matching value rather than an element by
				// index.
				countArray.remove((Object) (arg1 % mListViews.size()));
			}
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		public int getCount() {
			// Reports all 288 weeks even though only four views exist.
			return size;
		}

		/**
		 * Slot most recently reattached in instantiateItem; destroyItem must not detach it.
		 */
		private int instantiate_p = -1;
		/**
		 * Slots whose view is currently attached to the pager.
		 */
		private ArrayList<Integer> countArray = new ArrayList<Integer>();

		@Override
		public Object instantiateItem(View container, int position) {
			// One View cannot be added twice. If the slot is still attached for an older page, it
			// is detached before being re-added for this position.
			if (countArray.contains(position % mListViews.size())) {
				((ViewPager) container).removeView(mListViews.get(position
						% mListViews.size()));
				instantiate_p = position % mListViews.size();
			} else {
				countArray.add(Integer.valueOf(position % mListViews.size()));
			}
			((ViewPager) container).addView(mListViews.get(position % mListViews.size()));

			// Refills the slot with this week's data every time it is created.
			InitPage(position);

			// Returns the view itself, so isViewFromObject can match by identity.
			return mListViews.get(position % mListViews.size());
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			PAGEID = position;

			String s = "";
			if (position / 48 > 0) {
				s = position / 48 + "岁";
			}
			s += (position % 48) / 4 + "个月" + ((position % 48) % 4 + 1) + "周";

			// 改变标题
			if (weekid == PAGEID) {
				// The current week gets the "(本周)" suffix, and the "today" button is shown only on
				// other weeks.
				days.setText(s + "(本周)");
				ImageButton_today.setVisibility(View.GONE);
			} else {
				days.setText(s);
				ImageButton_today.setVisibility(View.VISIBLE);
			}

		}
	}

	public class AdapterList extends ArrayAdapter<ListInfo> {
		public AdapterList(android.app.Activity context, List<ListInfo> b) {
			super(context, 0, b);
		}

		public View getView(int position2, View convertView, ViewGroup parent) {
			LayoutInflater inflater = ((Activity) getContext())
					.getLayoutInflater();
			View ilayout = inflater.inflate(R.layout.item_rewuinfo, null);

			TextView name = (TextView) ilayout.findViewById(R.id.methods);
			ImageView img = (ImageView) ilayout.findViewById(R.id.done);

			ListInfo clubinfo = getItem(position2);
			// Removes the literal two-character sequence backslash-n stored in titles; it does not
			// touch real line breaks.
			String itemcontent = clubinfo.gettitlename().replace("\\n", "");

			// done 0 shows the empty radio icon, and any other value shows the checked one.
			if (clubinfo.getdone() == 0) {
				img.setImageResource(R.drawable.btn_radio_nomal);
			} else {
				img.setImageResource(R.drawable.btn_radio_y);
			}

			name.setText(itemcontent);
			return ilayout;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page end is reported here and page start in onResume, so each visit is reported as a
		// matching start/end pair.
		MobclickAgent.onPageEnd("Page_WeekRenwu");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_WeekRenwu");
		MobclickAgent.onResume(this);
	}

}
