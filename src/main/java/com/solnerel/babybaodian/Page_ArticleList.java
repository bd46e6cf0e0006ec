/*
 * Lists the articles of one category from the local table yuer_content and opens the row nearest
 * the baby's current age. Rows are loaded once in onCreate into myInfolist, which the adapter, the
 * click handler and the scroll handler all read. The index of the last article whose day is at or
 * before StaticVariable.DayCount is stored in page and applied each time the activity resumes.
 * Tapping a row starts Page_Article with its title, content and full-size picture URL. Image
 * loading through imgworker pauses while the list is flung.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.solnerel.data.ArticleInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Page_ArticleList extends Activity{
	private AticleListViewAdapter listAdapter = null;
	private List<ArticleInfo> myInfolist = null;
	ListView lv;
	/**
	 * page is the row selected in onResume; it stays 0 when the list is empty or no article's day
	 * has been reached.
	 */
	int forumid=1,page=0;
	WebImageCommon imgworker;
	/**
	 * picmode goes straight before the picture number in both the thumbnail and the full-size
	 * picture URLs.
	 */
	String picmode;
	TextView monthtxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_articlelist);
		imgworker = new WebImageCommon(this);
		imgworker.setDiscCacheEnable(true);
		
		// The launching intent must carry extras; without them bundle is null and the next line
		// throws.
		Bundle bundle = this.getIntent().getExtras(); 
		picmode=bundle.getString("picmode");
		int category=bundle.getInt("category");
		String title=bundle.getString("title");
		
		TextView name=(TextView) findViewById(R.id.class_name);
		name.setText(title);
		
		myInfolist = new ArrayList<ArticleInfo>();
		
		try{
			// Rows keep ascending id order, so list positions follow id; any exception is printed
			// and leaves whatever rows were read before it.
			Cursor Indexcursor = StaticVariable.database.rawQuery("select * from yuer_content where category="+category+" order by id asc", null);
			if (Indexcursor.moveToFirst()) {
				do {
					ArticleInfo fi = new ArticleInfo();
					fi.setid(Indexcursor.getInt(Indexcursor.getColumnIndex("id")));
					fi.settitle(Indexcursor.getString(Indexcursor.getColumnIndex("title")));
					fi.setcontent(Indexcursor.getString(Indexcursor.getColumnIndex("content")));
					fi.setpicurl(Indexcursor.getInt(Indexcursor.getColumnIndex("pic")));
					fi.setday(Indexcursor.getInt(Indexcursor.getColumnIndex("day")));
					myInfolist.add(fi);
				}while (Indexcursor.moveToNext());
			}
			
			if (Indexcursor != null) {
				Indexcursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Scans from the end for the last reached article: days 1, 30, 60 with DayCount 45 fails
		// at index 2 and stops at index 1.
		for(int i=myInfolist.size()-1;i>=0;i--){
			if(StaticVariable.DayCount>=myInfolist.get(i).getday()){
				page=i;
				break;
			}
		}
		
		
		monthtxt=(TextView)findViewById(R.id.month);
		
		lv = (ListView)findViewById(R.id.itemlist);
		// A transparent selector, so tapped rows get no highlight.
		lv.setSelector(new ColorDrawable(0));
		listAdapter = new AticleListViewAdapter(this, myInfolist);
		lv.setAdapter(listAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i=new Intent();
				Bundle b=new Bundle();
				b.putString("title",myInfolist.get(position).gettitle());
				b.putString("content",myInfolist.get(position).getcontent());
				// The full-size picture sits under apppic/, while the adapter loads thumbnails
				// from apppic/s/ with the same picmode and number.
				b.putString("url",StaticVariable.httpurl+"babybaodian/apppic/"+picmode+myInfolist.get(position).getpicurl()+".jpg");
				i.putExtras(b);
				i.setClass(Page_ArticleList.this, Page_Article.class);
				startActivity(i);
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image work pauses only during a fling; idle and touch scrolling resume it.
				if(scrollState==SCROLL_STATE_FLING)
					imgworker.setPauseWork(true);
				else imgworker.setPauseWork(false);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The month label follows the first visible row, so it changes as whole rows
				// scroll off the top. An empty list keeps the label as it is.
				if(myInfolist.size()==0) return;
				int days=myInfolist.get(firstVisibleItem).getday();
				
				String monthtext="";
				
				// Under a year only months show, e.g. day 200 gives 6; day 400 gives 400/365 = 1
				// year and (400%365)/30 = 1 month.
				if(days<365){
					monthtext=(days/30)+"个月宝宝";
				}else{
					monthtext=(days/365)+"岁"+((days%365)/30)+"个月宝宝";
				}
				
				
				monthtxt.setText(monthtext);
			}
		});
		
		ImageButton backbutton=(ImageButton)findViewById(R.id.ImageButton_back);
		backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
	
	@Override  
	public void onPause() {  
	     super.onPause();  
	     // Ends the analytics page opened in onResume, keeping start and end calls paired.
	     MobclickAgent.onPageEnd("Page_ArticleList");  
	     MobclickAgent.onPause(this);  
	}

	@Override
	public void onResume() {
	     super.onResume();  
	     // Runs on every resume, so coming back from an article jumps to the page row, not to
	     // where the user had scrolled.
	     lv.setSelection(page);
	     MobclickAgent.onPageStart("Page_ArticleList");
	     MobclickAgent.onResume(this);
	}
	
	
/************************************************* ListView Adapter ****************************************************/	

		static class ViewHolder{
			 /**
			  * Caches one inflated row's child views so a recycled row skips findViewById.
			  */
			 TextView title,content,day;
			 ImageView imageView;
			 int posi;
		}

		/**
		 * Backed by the same list as the activity, so getItem(posi) is myInfolist's entry at posi.
		 */
		public class AticleListViewAdapter extends ArrayAdapter<ArticleInfo> {
			private Activity activity;
			public AticleListViewAdapter(Activity _activity, List<ArticleInfo> arrayinfo) {
				super(_activity, 0, arrayinfo);
				activity = _activity;
			}

			public View getView(final int posi, View v, ViewGroup parent) {
				final ViewHolder holder;
				if (v == null) {
					Activity a = (Activity) getContext();
					v = a.getLayoutInflater().inflate(R.layout.item_articlelist, null);
					// Creates a ViewHolder and stores references to the child
					// views we bind data to.
					holder = new ViewHolder();
					holder.title = (TextView) v.findViewById(R.id.title);
					holder.content = (TextView) v.findViewById(R.id.profile);
					holder.day = (TextView) v.findViewById(R.id.num);
					holder.imageView = (ImageView) v.findViewById(R.id.img);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}

				final ArticleInfo item = getItem(posi);
				holder.title.setText(item.gettitle());
				holder.content.setText(item.getcontent());
				holder.posi=posi;
				
				final int picurl=item.getpicurl();
				holder.imageView.setVisibility(View.VISIBLE);
				
				// The memory-cache key is the hashed thumbnail URL; a hit binds the bitmap at
				// once, a miss hands the raw URL to imgworker with a size of 100 times dpi.
				String url=imgworker.hashURLString(StaticVariable.httpurl+"babybaodian/apppic/s/"+picmode+picurl+".jpg");
				Bitmap bmp=((MyApplication)activity.getApplication()).getBitmapFromMemCache(url);
				if (bmp != null) {
					holder.imageView.setImageBitmap(bmp);
					holder.imageView.setVisibility(View.VISIBLE);
		        } else{
					imgworker.loadImage(StaticVariable.httpurl+"babybaodian/apppic/s/"+picmode+picurl+".jpg", holder.imageView,(int) (100*StaticVariable.dpi));
		        }
				
				
				Calendar cal=Calendar.getInstance();
				cal.setTime(StaticVariable.BrithDay);
				// Day 1 maps to the birthday itself: birthday 10 March with day 31 adds 30 days
				// and gives 9 April.
				cal.add(Calendar.DAY_OF_MONTH, item.getday()-1);
				Date d=cal.getTime();
				
				// Month and day only, without padding, e.g. 4月9日.
				SimpleDateFormat formatter = new SimpleDateFormat("M月d日");
				String dstr = formatter.format(d);
				holder.day.setText(dstr);
				return v;
			}

		}

		
}
