/*
 * Shows a list of articles read from the shared local database, with a grid of category buttons in
 * the list header that filters rows by the article class column. Which page of articles comes
 * first rotates with the number of days since a fixed start date. Each block of three rows is
 * labelled today, yesterday or a month.day date, counting backwards. onCreateView counts the
 * matching rows and derives the rotation position, additem appends one page to Infolist and moves
 * the day counter back, and pulling up calls additem again from where the counter stopped. Row
 * buttons open the article, share it, or toggle its favourite flag in both the article and myfav
 * tables.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnerel.common.NoScrollGridView;
import com.solnerel.common.WebImageCommon;
import com.solnerel.data.ClassInfo;
import com.solnerel.data.FaxingInfo;
import com.solnerel.share.PopupShare;
import com.solnerel.xlv.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class fragment_Ke2 extends Fragment implements XListView.IXListViewListener {
	private View mView;
	WebImageCommon imgworker;
	XListView lv;		
	ProgressBar progressbar;
	Date startdate;
	/**
	 * Position of today within the rotation cycle, from 0 to pageALL*dayinpage-1; additem labels
	 * rows "today" when DayCount sits at this position.
	 */
	int todayid;	
	int FenleiId;
	
    final int MENU_INFO = 256;
    final int MENU_QUIT = 258;

    ProgressDialog Progressdialog = null;
    ProgressDialog Progressdialog2 = null;
	
    boolean ifsearchexit = true;
    boolean ifdownloadexit = true;
    
	String URIS;
	MenuAdapterList adapter = null;
	private FaxingListViewAdapter listAdapter = null;

	List<FaxingInfo> Infolist = null;
	List<ClassInfo> menulist = null;

	int pageid = 0; // 页码
	int pagenum = 12; // 每页12条信息
	/**
	 * Number of pages in the rotation cycle; recomputed from the matching row count before every
	 * use, so the initial 28 is only a placeholder.
	 */
	int pageALL = 28;
	/**
	 * Day index, counted from startdate, that the next loaded row is labelled with; additem lowers
	 * it by one after every three rows.
	 */
	int DayCount = 0; // 时间
	/**
	 * Days from startdate to today, fixed when the view is created and used to reset DayCount
	 * whenever the category changes.
	 */
	int ToDayCount = 0;
	/**
	 * Days covered by one page, so pagenum/dayinpage = 3 rows share each day label.
	 */
	int dayinpage = 4;
	/**
	 * Days into the current page, 0 to dayinpage-1; each one moves the query offset back by three
	 * rows.
	 */
	int pagenumoffset = 0;
	private Handler mHandler = new Handler();

	/**
	 * Pairs of button label and class id, in grid order; the id "0" removes the filter so every
	 * article is listed.
	 */
	String[][] category = { { "0-1岁", "102" }, { "1-3岁", "103" },
			{ "3-6岁", "104" }, { "产后护理", "100" }, { "亲子装扮", "105" },
			{ "宝宝发型", "106" }, { "育儿知识", "5" }, { "全部", "0" } };
	int totalnum = 0;
	/**
	 * Index into category of the highlighted button; starts at 0 to match the default filter
	 * below.
	 */
	int tag=0;
	/**
	 * WHERE clause appended to every article query; empty when the "all" button is chosen, and
	 * class 102 matches category[0] by default.
	 */
	String tiaojian = "where class=102";
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("育儿知识");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.page_ke2, null);
		imgworker = new WebImageCommon(getActivity());
		Date d = new Date();
		try {
			// The start date is a fixed literal, so the fallback of 10 days applies only if
			// parsing or counting throws.
			startdate = new SimpleDateFormat("yyyy-MM-dd").parse("2010-01-01");
			ToDayCount= getGapCount(startdate, d);
		} catch (Exception e) {
			ToDayCount=10;
		}		
		DayCount=ToDayCount;
		Cursor cursor = null;
		// The count only sizes the rotation; an exception leaves totalnum unchanged, which is 0 on
		// first creation and then gives pageALL 1.
		try {
			cursor = StaticVariable.database.rawQuery(
					"select * from article " + tiaojian + " order by id desc",
					null);
			totalnum = cursor.getCount();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		// 按天数轮换显示的页码和页内偏移
		pageALL=Math.max(totalnum/pagenum - 1, 1);		
		// The cycle lasts pageALL * dayinpage days. For example, 100 matching rows gives pageALL =
		// 100/12 - 1 = 7, so the cycle is 28 days. Fewer than 24 matching rows give a cycle of one
		// page.
		todayid =  DayCount%(pageALL * dayinpage);
		// With a 28-day cycle and todayid 9, pageid is 2 and pagenumoffset is 1.
		pageid = todayid / dayinpage ;
		pagenumoffset = todayid% dayinpage ;		
		Infolist = new ArrayList<FaxingInfo>();
		additem();
		lv = (XListView) mView.findViewById(R.id.itemlist);
		if (listAdapter == null) {
			try {
				listAdapter = new FaxingListViewAdapter(this.getActivity(),
						Infolist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A transparent selector stops tapped rows from showing a highlight.
		lv.setSelector(new ColorDrawable(0));
		View header = getActivity().getLayoutInflater().inflate(
				R.layout.header_menu, null);
		// The category grid sits inside this header, so it scrolls away with the list.
		lv.addHeaderView(header);

		final NoScrollGridView gridView = (NoScrollGridView) header.findViewById(R.id.gridlist);
		gridView.setSelector(new ColorDrawable(0));
		menulist = new ArrayList<ClassInfo>();
		// One ClassInfo per category pair, in table order, so a grid position indexes both
		// menulist and category.
		for (int i = 0; i < category.length; i++) {
			ClassInfo infomenu = new ClassInfo();
			infomenu.setid(category[i][1]);
			infomenu.settitle(category[i][0]);
			menulist.add(infomenu);
		}
		adapter = new MenuAdapterList(this.getActivity(), menulist);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 获取数据配置
				
				if(menulist.get(position).getid().equals("0")){
					tiaojian="";
				}else{
					tiaojian=  "where class="+menulist.get(position).getid();
				}
				
				Cursor cursor = null;
				try {
					cursor = StaticVariable.database.rawQuery(
							"select * from article " + tiaojian + " order by id desc",
							null);
					totalnum = cursor.getCount();
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
				}
				// Labels restart from today after switching category. totalnum, the cycle, the page
				// and its offset are recounted for the new filter before reloading.
				DayCount=ToDayCount;
				pageALL=Math.max(totalnum/pagenum - 1, 1);		
				todayid =  DayCount%(pageALL * dayinpage);
				pageid = todayid / dayinpage ;
				pagenumoffset = todayid% dayinpage ;
				// Clearing the same list object the adapter wraps, rather than replacing it, lets
				// notifyDataSetChanged show the new rows.
				Infolist.clear();
				additem();
				listAdapter.notifyDataSetChanged();
				// tag must change before the grid is redrawn so the new button gets the highlight.
				tag = position;
				adapter.notifyDataSetChanged();
			}
		});

		lv.setAdapter(listAdapter);
		// Enables pull-up loading, which leads to onLoadMore.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);	
		return mView;
	}

	/**
	 * Loads up to pagenum rows for the current filter in ascending id order at offset 13*pageid -
	 * 3*pagenumoffset, and appends them to Infolist with day labels. For example, pageid 2 and
	 * pagenumoffset 1 give offset 26-3=23, so rows 23 to 34. An exception stops loading silently
	 * and keeps any rows already appended.
	 */
	private void additem() {
		try {
			Cursor cursor = StaticVariable.database.rawQuery(
					"select * from article " + tiaojian + " order by id limit "
							+ pagenum + " Offset " + ((pagenum+1) * pageid-pagenumoffset*(pagenum/dayinpage)), null);
			int len = cursor.getCount();
			// An empty result fails moveToFirst, so nothing is added and DayCount stays put.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < len; i++) {
					FaxingInfo item = new FaxingInfo();
					item.settitle(cursor.getString(cursor
							.getColumnIndex("title")));
					item.setsummary(cursor.getString(cursor
							.getColumnIndex("summary")));
					item.setpicurl(cursor.getString(cursor
							.getColumnIndex("picurl")));
					item.setID(cursor.getInt(cursor
							.getColumnIndex("id")));
					item.setzan(cursor.getInt(cursor
							.getColumnIndex("zan")));
					item.setiffav(cursor.getInt(cursor
							.getColumnIndex("iffav")));
					item.setheight(0);
					String dayname;
					// Labels compare DayCount's place in the cycle with todayid: equal gives
					// today, one less gives yesterday, anything else is startdate plus DayCount
					// days formatted as month.day. With a full first page the first three rows
					// read today, the next three yesterday, then two dates.
					if (DayCount%(pageALL * dayinpage) == todayid) {
						dayname = "今天";
					} else if (DayCount%(pageALL * dayinpage) == todayid-1) {
						dayname = "昨天";					
					} else {
						Calendar cal  = Calendar.getInstance();  
						cal.setTime(startdate);				
						cal.add(Calendar.DATE, DayCount);
						dayname= formatToString( cal.getTime(),"M.d");
					}
					item.settime(dayname);
					Infolist.add(item);
					// 每天显示 pagenum/dayinpage 条
					if(i % (pagenum/dayinpage)==(pagenum/dayinpage)-1){
						DayCount--;
					}					
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}

	}

	 /**
	  * Formats date with the given pattern, returning the text "time wrong" when formatting
	  * throws, for example on a null date or a bad pattern.
	  */
	 public static String formatToString(Date date, String format) {
	        String str="time wrong";
	        try{
	        	SimpleDateFormat df = new SimpleDateFormat(format);
	        	str = df.format(date);
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        return str;
	    }
	    /**
	     * Returns the number of whole days from startDate to endDate, negative when endDate is
	     * earlier.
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
	          
	        // Both ends are truncated to local midnight, so the result counts whole calendar days,
	        // rounded so that a daylight-saving hour does not drop a day.
	        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24.0));  
	    }

	@Override
	public void onRefresh() {
		// Pull-down refresh reloads nothing; after two seconds it only hides the indicators.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("更新数据中...");
	}

	/**
	 * 上拉操作
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// additem has already moved DayCount back, so this picks the earlier page in the
				// rotation while pagenumoffset stays the same. With a 28-day cycle and todayid 9,
				// the first load leaves DayCount%28 at 5, giving pageid 1 and offset 13-3=10.
				pageid = ((DayCount%(pageALL * dayinpage)) / dayinpage) ;
				// Java's remainder keeps the sign of a negative DayCount, and adding pageALL
				// brings such a pageid back into range.
				if (pageid < 0) {
					pageid =pageid+pageALL;
				}

				additem();
				listAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 1000);
	}

	/**
	 * Sets iffav on the row with id f_id in table tn; returns true when at least one row changed.
	 */
	public boolean updateFavData(String tn, int f_fav, int f_id) {
		ContentValues args = new ContentValues();
		args.put("iffav", f_fav);
		return StaticVariable.database.update(tn, args, "id=" + f_id, null) > 0;
	}

	/**
	 * Sets the ifzan column the same way and reports whether any row changed.
	 */
	public boolean updateZanData(String tn, int f_zan, int f_id) {
		ContentValues args = new ContentValues();
		args.put("ifzan", f_zan);
		return StaticVariable.database.update(tn, args, "id=" + f_id, null) > 0;
	}

	/**
	 * Adds a myfav row, storing the item id and mode as strings; the row adapter passes mode 2.
	 */
	private void favInsert(int itemid, String title, String picurl, int f_class) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("itemid", "" + itemid);
		initialValues.put("title", title);
		initialValues.put("picurl", picurl);
		initialValues.put("mode",  "" + f_class);
		StaticVariable.database.insert("myfav", "title", initialValues);
	}

	/**
	 * Removes every myfav row with this itemid through a bound argument and returns how many were
	 * deleted.
	 */
	public int favDelete(int itemid) {
		String whereClause = "itemid=?";
		String[] whereArgs = { String.valueOf(itemid) };
		int rowsAffected = StaticVariable.database.delete("myfav", whereClause,
				whereArgs);
		return rowsAffected;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Page end and start are reported under the same name "ke2" so each visible period is
		// paired.
		MobclickAgent.onPageEnd("ke2");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ke2");
	}



	/**
	 * Each getView inflates a fresh view instead of reusing convertView, so buttons that are not
	 * selected always start from the layout's default style and need no reset.
	 */
	public class MenuAdapterList extends ArrayAdapter<ClassInfo> {
		public MenuAdapterList(Activity mactivity, List<ClassInfo> infolist) {
			super(mactivity, 0, infolist);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.item_menu, null);
			TextView pmenuText = (TextView) view.findViewById(R.id.btn);
			ClassInfo item = getItem(position);
			pmenuText.setText(item.gettitle());
			
			// 高亮当前选中的分类
			if (position == tag) {
				// The colour is a packed ARGB int; together with fake bold it marks the selected
				// button.
				pmenuText
						.setTextColor(-6736999);
				pmenuText.getPaint().setFakeBoldText(true);
			}

			return view;
		}
	}

	/**
	 * Binds FaxingInfo items to recycled article rows and wires the open, share and favourite
	 * buttons for each row.
	 */
	public class FaxingListViewAdapter extends ArrayAdapter<FaxingInfo> {
		private ListImageLoader_cache imageLoader;
		private Activity activity;

		public FaxingListViewAdapter(Activity activity,
				List<FaxingInfo> resource) {
			super(activity, 0, resource);
			this.activity = activity;
			imageLoader = new ListImageLoader_cache();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// Child views are looked up only when a row is inflated; recycled rows reuse the
			// ViewHolder kept in the tag.
			if (rowView == null) {
				LayoutInflater inflater = ((Activity) getContext())
						.getLayoutInflater();
				rowView = inflater.inflate(R.layout.item_faxinglist, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(R.id.title);
				viewHolder.summary = (TextView) rowView
						.findViewById(R.id.summary);
				viewHolder.days = (TextView) rowView.findViewById(R.id.days);
				viewHolder.imageView = (ImageView) rowView
						.findViewById(R.id.img);
				viewHolder.artic = (RelativeLayout) rowView
						.findViewById(R.id.artic);
				viewHolder.btn_share = (LinearLayout) rowView
						.findViewById(R.id.btn_share);
				viewHolder.btn_fav = (LinearLayout) rowView
						.findViewById(R.id.btn_fav);
				viewHolder.fav = (ImageView) rowView.findViewById(R.id.fav);
				rowView.setTag(viewHolder);
			}
			ViewHolder holder = (ViewHolder) rowView.getTag();
			FaxingInfo item = getItem(position);
			holder.title.setText(item.gettitle());
			holder.summary.setText(item.getsummary());
			holder.days.setText(item.gettime());
			// Both branches set the icon, so a recycled row never keeps the previous item's star.
			if (item.getiffav() == 0) {
				holder.fav.setImageResource(R.drawable.ico_star);
			} else {
				holder.fav.setImageResource(R.drawable.ico_star_p);
			}
			// The picture name is normalised to .jpg and the full URL is hashed into the key for
			// the app-wide memory cache; on a hit the bitmap is shown at once, otherwise imgworker
			// fetches it at imageWidth.
			String picstr = item.getpicurl().replace(".jpeg", ".jpg").replace(".png", ".jpg");
			String URI = imgworker.hashURLString(StaticVariable.httpurl
					+ "babybaodian/small/" + picstr);
			Bitmap bmp = ((MyApplication) (activity.getApplication()))
					.getBitmapFromMemCache(URI);
			// Screen width minus 75 times StaticVariable.dpi; for example 720 - 75*2 = 570.
			int imageWidth = (int) (StaticVariable.phoneWidth - 75 * StaticVariable.dpi);
			if (bmp != null) {
				ViewGroup.LayoutParams laypara = holder.imageView.getLayoutParams();
				laypara.width = imageWidth;
				// Height keeps the bitmap's aspect ratio. For example, imageWidth 600 with a 300x200
				// bitmap gives 400.
				laypara.height = imageWidth * bmp.getHeight() / bmp.getWidth();
				holder.imageView.setLayoutParams(laypara);
				holder.imageView.setImageBitmap(bmp);
			} else {
				imgworker.loadImage(StaticVariable.httpurl
						+ "babybaodian/small/" + picstr, holder.imageView, imageWidth);
			}

			// Each button stores its item as the tag and the handler reads it back, so a click
			// acts on whatever item the recycled row shows at that moment.
			holder.artic.setTag(item);
			holder.artic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FaxingInfo item = (FaxingInfo) view.getTag();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("id", item.getID());
					bundle.putString("title", item.gettitle());
					intent.putExtras(bundle);
					intent.setClass(fragment_Ke2.this.getActivity(),
							Page_FaxingInfo.class);
					startActivity(intent);
				}
			});

			holder.btn_share.setTag(item);
			holder.btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FaxingInfo item = (FaxingInfo) view.getTag();
					// Only the file name after the last slash is used, normalised to .jpg, both
					// for the cache key and for the shared image URL; bmp is null when that image
					// is not cached.
					String picstr = item.getpicurl().substring(
							item.getpicurl().lastIndexOf("/") + 1,
							item.getpicurl().length()).replace(".jpeg", ".jpg").replace(".png", ".jpg");
					String URI = imgworker.hashURLString(StaticVariable.httpurl
							+ "babybaodian/small/" + picstr);
					Bitmap bmp = ((MyApplication) (FaxingListViewAdapter.this.activity.getApplication()))
							.getBitmapFromMemCache(URI);
					new PopupShare(getActivity()).showPopupShareMenu(
							FaxingListViewAdapter.this.activity,
							activity.findViewById(R.id.content_frame_id), bmp, item.gettitle(),StaticVariable.httpurl
									+ "app/baby/web/index_webinfo.asp?id="
									+ item.getID(), StaticVariable.httpurl
									+ "babybaodian/small/"+picstr.replace(".jpeg", ".jpg").replace(".png", ".jpg"));

				}
			});
			holder.btn_fav.setTag(item);
			// A final copy of the holder lets the anonymous listener reach the star icon.
			final ViewHolder holder2 = holder;
			holder.btn_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FaxingInfo item = (FaxingInfo) view.getTag();
					// Writes the new flag to the article table and to the in-memory item, so later
					// binds agree, then flips the icon and adds or removes the matching myfav row.
					if (item.getiffav() == 0) {
						updateFavData("article", 1, item.getID());
						item.setiffav(1);
						holder2.fav.setImageResource(R.drawable.ico_star_p);
						favInsert(item.getID(), item.gettitle(),
								item.getpicurl(), 2);
					} else {
						updateFavData("article", 0, item.getID());
						item.setiffav(0);
						holder2.fav.setImageResource(R.drawable.ico_star);
						favDelete(item.getID());
					}
				}
			});

			return rowView;

		}

	}

	/**
	 * Cached child views of one article row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView days;
		RelativeLayout artic;
		ImageView imageView;
		LinearLayout btn_share;
		LinearLayout btn_fav;
		ImageView fav;
		TextView summary;
	}

}
