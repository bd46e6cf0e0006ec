/*
 * Shows a pull-to-refresh staggered grid of uploaded photos fetched page by page from a web data
 * service. additem builds a query from pageid and pagenum and hands it to a ContentTask, which
 * parses the JSON "value" array into FaxingInfo items on a background thread and, on the main
 * thread, either replaces (type 0) or appends (type 1) the adapter's list. Pulling down resets
 * pageid to 0 and reaching the bottom increments it, so pageid tracks the last page requested. A
 * header button opens the upload screen once logged in, and each grid cell opens a photo popup or,
 * for grade 999, sends a delete request.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.solnerel.PicUpload.Page_Upload;
import com.solnerel.bbs.DELTask;
import com.solnerel.bbs.PopLogin;
import com.solnerel.common.WebImageCommon;
import com.solnerel.data.FaxingInfo;
import com.solnerel.data.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 萌宝宝秀秀页面
 * */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class fragment_Ke4 extends Fragment {
	WebImageCommon imgworker;
	String URIS;
	final int MENU_INFO = 256;
	final int MENU_QUIT = 258;
	ProgressDialog Progressdialog = null;
	ProgressDialog Progressdialog2 = null;
	boolean ifsearchexit = true;
	boolean ifdownloadexit = true;

	private JokePicListViewAdapter listAdapter = null;
	PullToRefreshStaggeredGridView lv;// 上下刷新对象
	// Zero-based page index; with pagenum 18, page 2 skips 36 rows.
	int pageid = 0;
	int pagenum = 18;
	int FenleiId;
	private View mView;
	ProgressBar progressbar;
	// Popup helper that shows a tapped photo full size.
	ShowJpg JPDDIS;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			((MainActivity) getActivity()).getSupportActionBar().setTitle("萌宝宝秀秀");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Writes the shared static column count as 3 before the grid layout is inflated; being
		// static, it stays set for any other code reading it.
		StaticVariable.ColumnNumber=3;
		mView = inflater.inflate(R.layout.page_ke4, null);
		JPDDIS = new ShowJpg(getActivity());
		imgworker = new WebImageCommon(getActivity());
		// Thumbnails are kept only in memory, not on disc, for this worker.
		imgworker.setMemCacheEnable(true);
		imgworker.setDiscCacheEnable(false);
	
		// 初始化上下刷新功能
		lv = (PullToRefreshStaggeredGridView) mView.findViewById(R.id.itemlist);
		// 只允许下拉刷新
		lv.setMode(Mode.PULL_FROM_START);
		// 设置footer
		View footer = ((LayoutInflater) (getActivity())
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.waterfall_footer, null);
		lv.getRefreshableView().setFooterView(footer);
		//添加头部
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View header =mInflater.inflate(R.layout.header_photo, null);
	
		lv.getRefreshableView().setHeaderView(header);
		//头添加修修
		 ImageButton btn_xiuxiu= (ImageButton)header.findViewById(R.id.xiuxiu);
		 //淡入动画
		 Animation anim = new AlphaAnimation(0.0f, 1.0f);
	     anim.setDuration(1600);
	     anim.setStartOffset(200);
	     btn_xiuxiu.startAnimation(anim);
		 
		 btn_xiuxiu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Upload needs both a cookie store and authed == true; otherwise a login popup
					// is shown anchored to the grid.
					if(StaticVariable.cookieStore==null||StaticVariable.authed==false){
						PopLogin popl = new PopLogin(getActivity());
						popl.showPopupLogin(getActivity(), mView.findViewById(R.id.itemlist));
					}else{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("mode", 5);
					bundle.putString("key", null);
					bundle.putString("title", "上传照片");
					intent.putExtras(bundle);
					intent.setClass(getActivity(),
							Page_Upload.class);
					getActivity().startActivity(intent);
					}

				}

			});
		   // 为列表绑定数据源
		   listAdapter = new JokePicListViewAdapter(getActivity());
		   lv.setAdapter(listAdapter);
		   listAdapter.notifyDataSetChanged();
		// 下拉刷新
		lv.setOnRefreshListener(new OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
				// Resetting pageid first makes the query skip nothing, and type 0 makes the result
				// replace the list instead of appending to it.
				pageid = 0;
				// 下拉刷新操作
				additem(0);
			}
		});
		// ListView.OnLoadmoreListener. 当自动加载到底部时,被调用.
		lv.setOnLoadmoreListener(new StaggeredGridView.OnLoadmoreListener() {

			public void onLoadmore() {
				// pageid is advanced before the request, so this load asks for the page after the
				// one last fetched.
				pageid++;
				additem(1);
			}
		});
		// First load: page 0 appended to the still empty adapter.
		additem(1);
		return mView;

	}

	// 加载内容，type为0时刷新，否则加到末尾
	private void additem(int type) {
		// pagenum * pageid is multiplied before concatenation; for pageid 2 the query becomes
		// $top=18&$skip=36, filtered to Status 1 and the forum's appid, newest ID first.
		String urlString = StaticVariable.httpurl
				+ "odata/UploadList?$top="
				+ pagenum
				+ "&$skip="
				+ pagenum
				* pageid
				+ "&$filter=Status%20eq%201%20and%20appid%20eq%20"+StaticVariable.Forumid+"&$orderby=ID%20desc";
		// Each call starts a new task, and its result is applied when it finishes.
		new ContentTask(getActivity(), type).execute(urlString);
	}

	/**
	 * 读取WEB内容的类
	 * */
	public class ContentTask extends
			AsyncTask<String, Integer, List<FaxingInfo>> {
		private Context mContext;
		/**
		 * 0 means refresh (replace the list and end the pull indicator); any other value appends.
		 */
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			this.mContext = context;
			mType = type;
			lv.getRefreshableView().disFooterView();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(List<FaxingInfo> result) {
			// An empty result covers both the end of the data and any fetch or parse failure,
			// because doInBackground swallows exceptions; the footer is hidden, a refresh is
			// ended, and the adapter is left unchanged.
			if (result.size() == 0) {
				lv.getRefreshableView().hideFooterView();
				if (mType == 0) {
					lv.onRefreshComplete();
				}
				return;

			}
			if (mType == 0) {
				listAdapter.refreshItem(result);
				lv.onRefreshComplete();
	
			} else {
				listAdapter.addItemLast(result);

			}
			listAdapter.notifyDataSetChanged();
		}

		// 操作方法
		@Override
		protected List<FaxingInfo> doInBackground(String... params) {

			// Declared outside the try so a failure returns the items parsed so far, or an empty
			// list, never null.
			List<FaxingInfo> result = new ArrayList<FaxingInfo>();
			try {

				JSONObject jsonobject = JsonUtil.getJSON(params[0]);// 先得到上层的JSONObject
				JSONArray jsonArray = jsonobject.getJSONArray("value");// 输出
																		// list部分
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						FaxingInfo ci = new FaxingInfo();
						ci.settitle(jsonArray.getJSONObject(i).getString(
								"Title"));
						ci.setpicurl(jsonArray.getJSONObject(i).getString(
								"Image"));
						// ID and Vote arrive as strings and are parsed with Integer.valueOf.
						ci.setID(Integer.valueOf(jsonArray.getJSONObject(i)
								.getString("ID")));
						ci.setsummary(jsonArray.getJSONObject(i).getString(
								"Message"));
						ci.setheight(0);
						ci.settime(jsonArray.getJSONObject(i).getString(
								"Time"));
						ci.setzan(Integer.valueOf(jsonArray.getJSONObject(i)
								.getString("Vote")));
						
						result.add(ci);
					}
				}
			} catch (Exception e) {
			}

			return result;

		}
	}

	/**
	 * 时间格式转化为字符串
	 * 
	 * @param date
	 *            Date格式的时间
	 * @param format
	 *            格式控制类型 "yyyy"、"yyyyMM"、"yyyyMMdd" or "yyyy-MM-dd HH:mm:ss"
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatToString(Date date, String format) {
		// A pattern SimpleDateFormat rejects is caught, its stack trace printed, and "time wrong"
		// returned; "yyyyMMdd" gives e.g. 20240105.
		String strdate = "";
		try {
			SimpleDateFormat formatdate = new SimpleDateFormat(format);
			strdate = formatdate.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			strdate = "time wrong";
		}
		return strdate;
	}

	 // Truncates both dates to midnight in the default time zone, divides the millisecond gap by
	 // one day and rounds, so a 23- or 25-hour daylight-saving day still counts as one; e.g. Jan 1
	 // 23:00 to Jan 3 01:00 gives 2, and an end before the start gives a negative count.
	 public static int getGapCount(Date startDate, Date endDate) 
	 {  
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
	  
	        return (int) Math.round((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24.0));  
	    }

	// Sets iffav on rows whose id equals the given id, which is concatenated into the where
	// clause; returns true if at least one row changed.
	public boolean updateFavData(String database, int fav_id, int id) {
		ContentValues args = new ContentValues();
		args.put("iffav", fav_id);
		return StaticVariable.database.update(database, args, "id" + "="
				+ id, null) > 0;
	}

	// Same as updateFavData but writes the ifzan column.
	public boolean updateZanData(String database, int fav_id, int id) {
		ContentValues args = new ContentValues();
		args.put("ifzan", fav_id);
		return StaticVariable.database.update(database, args, "id" + "="
				+ id, null) > 0;
	}

	// Inserts one myfav row with itemid and mode stored as strings; "title" is the column the
	// insert may set to null if the values are empty.
	private void favInsert(int id, String name, String path, int flag) {
		ContentValues cv = new ContentValues();
		cv.put("itemid", "" + id);
		cv.put("title", name);
		cv.put("picurl", path);
		cv.put("mode", flag + "");
		StaticVariable.database.insert("myfav", "title", cv);

	}

	// Deletes every myfav row with that itemid and returns how many were removed.
	public int favDelete(int itemid) {
		String[] args = new String[] { String.valueOf(itemid) };
		return StaticVariable.database.delete("myfav", "itemid=?", args);
	}

	static class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView summary;
		ImageButton btn_del;
	}

	public class JokePicListViewAdapter extends BaseAdapter {

		/**
		 * LinkedList provides the addFirst that addItemTop relies on.
		 */
		private LinkedList<FaxingInfo> mInfos;
		private Activity activity;

		public JokePicListViewAdapter(Activity activity) {
			this.activity = activity;
			// 这里必须用LinkedList
			mInfos = new LinkedList<FaxingInfo>();
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		public void addItemLast(List<FaxingInfo> datas) {
			mInfos.addAll(datas);
		}

		/**
		 * Each item goes to the front in turn, so the batch ends up reversed: adding [a, b] leaves
		 * b, a, then the old items.
		 */
		public void addItemTop(List<FaxingInfo> datas) {
			for (FaxingInfo info : datas) {
				mInfos.addFirst(info);
			}
		}

		public void refreshItem(List<FaxingInfo> datas) {
			mInfos.clear();
			mInfos.addAll(datas);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;

			// New rows inflate the cell and cache its views in a ViewHolder tag; recycled rows
			// reuse that holder.
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_photoxiu, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.imageView = (ImageView) view.findViewById(R.id.img);
				holder.btn_del = (ImageButton) view.findViewById(R.id.btn_del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			FaxingInfo item = mInfos.get(position);
			holder.title.setText(item.gettitle());
			// 高度随位置变化
			int h = (int) (140 * StaticVariable.dpi);
			if (position % 5 == 1)
				h = (int) (160 * StaticVariable.dpi);
			else if (position % 4 == 2)
				h = (int) (108 * StaticVariable.dpi);
			LayoutParams layParas = holder.imageView.getLayoutParams();
			layParas.height = h;
			//设置高度
			holder.imageView.setLayoutParams(layParas);
			// 缓存
			String imagefilesmall = item.getpicurl().substring(0,item.getpicurl().lastIndexOf("."))+".jpg";
			// The hashed thumbnail URL is checked in the application's memory cache first; on a
			// miss, loadImage fetches the same URL into the view.
			String tempkey = imgworker.hashURLString(StaticVariable.httpurl
					+ "UploadFiles/head/" + StaticVariable.Forumid + "/thumb/"+ imagefilesmall);
			Bitmap bmp = ((MyApplication) activity.getApplication())
					.getBitmapFromMemCache(tempkey);
			if (bmp != null) {
				holder.imageView.setImageBitmap(bmp);
			} else {
				//保留原来缓存
				imgworker.loadImage(StaticVariable.httpurl
						+ "UploadFiles/head/" + StaticVariable.Forumid + "/thumb/"+ imagefilesmall,
						holder.imageView, 0);
			}
			// The item rides on the view's tag, so the click handler reads the photo that was
			// tapped rather than a captured variable.
			holder.imageView.setTag(item);
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FaxingInfo item = (FaxingInfo) v.getTag();
					JPDDIS.showPopupJpg(activity.findViewById(R.id.content_frame_id), item);

				}

			});
			// The delete button becomes visible only when grade is 999.
			if(StaticVariable.grade==999)
				holder.btn_del.setVisibility(View.VISIBLE);
			holder.btn_del.setTag(item);
			holder.btn_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FaxingInfo item = (FaxingInfo) v.getTag();
					// DELTask receives the delete endpoint and the item ID as a string; this
					// handler does not change the adapter's list.
					String[] s = {StaticVariable.httpurl+"api/DelUpload",item.getID()+""};
					new DELTask(getActivity()).execute(s);

				}

			});
			
			return view;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so the analytics agent times each visit under
		// "ke4".
		MobclickAgent.onPageEnd("ke4");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ke4");
	}

}
