/*
 * Lists foods of type 主食 or 辅食 from the shared database in month order, grouped under month
 * headers. onCreate reads all rows once into myInfolist and flags the first row of each month_id.
 * The adapter draws a header for flagged rows, and the scroll listener shows the month of the top
 * visible row in a fixed label. Images load through WebImageCommon with its disc cache on, after a
 * check of the application's memory cache under a hashed URL. Tapping a row opens Page_CookMethod
 * with that food_id.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.solnerel.data.CookDataInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Page_FoodList extends Activity {

	ListView lv;
	private FoodListViewAdapter   listAdapter   =null;
	private List<CookDataInfo> myInfolist = null;
	WebImageCommon imgworker;
	String picmode;
	TextView monthtxt;
	int forumid=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_foodlist); 

		imgworker=new WebImageCommon(this);
		imgworker.setDiscCacheEnable(true);
		monthtxt=(TextView)findViewById(R.id.yuetxt);
		myInfolist=new ArrayList<CookDataInfo>();
		try{  
			// Sorting by month_id keeps rows of the same month next to each other, which the
			// first-row flag below depends on.
			Cursor cursor = StaticVariable.database.rawQuery("select * from food where type='主食' or type='辅食'  order by month_id asc", null);  
			CookDataInfo oneinfo;
			if(cursor.moveToFirst()){
				// Starting at 0 flags the first row unless its month_id is 0, e.g. month ids 6, 6,
				// 8 give true, false, true.
				int prevMonthId=0;
				do{
					oneinfo=new CookDataInfo();
					oneinfo.setid(cursor.getInt(cursor.getColumnIndex("food_id")));
					oneinfo.setmonthid(cursor.getInt(cursor.getColumnIndex("month_id")));
					oneinfo.settitle(cursor.getString(cursor.getColumnIndex("name")));
					oneinfo.settips(cursor.getString(cursor.getColumnIndex("tips")));
					oneinfo.settime(cursor.getString(cursor.getColumnIndex("time")));
					oneinfo.settype(cursor.getString(cursor.getColumnIndex("type")));
					oneinfo.setpicurl(cursor.getString(cursor.getColumnIndex("picurl"))); 
					if(prevMonthId!=cursor.getInt(cursor.getColumnIndex("month_id"))){
						oneinfo.setfirst(true);
						prevMonthId=cursor.getInt(cursor.getColumnIndex("month_id"));
					}else{ 
						oneinfo.setfirst(false);
					} 
					myInfolist.add(oneinfo);
				}while(cursor.moveToNext());  
			}  
			if(cursor!=null) cursor.close();
		}catch(Exception ex)
		{ 
			ex.printStackTrace();
		}
		lv =  (ListView) findViewById(R.id.itemlist);
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listAdapter = new FoodListViewAdapter(Page_FoodList.this, myInfolist);
		lv.setAdapter(listAdapter);//配置ListView
		//添加点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{   
				Intent intent = new Intent();    
				Bundle bundle = new Bundle();    
				// Passes food_id as the "id" extra.
				bundle.putInt("id", myInfolist.get(position).getid());                  
				intent.putExtras(bundle);    
				intent.setClass(Page_FoodList.this, Page_CookMethod.class);    
				startActivity(intent);   
			} 
		} );

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loading pauses only while flinging
				// and resumes on idle or touch scrolling.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					imgworker.setPauseWork(true);//控制异步加载线程暂停
				}else{
					imgworker.setPauseWork(false);//恢复线程
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The top label shows the month of the first visible row. An empty list keeps it as
				// it is.
				if(myInfolist.size()==0) return;
				// firstVisibleItem indexes myInfolist directly, as the list has no header views.
				int month_id=myInfolist.get(firstVisibleItem).getmonthid();
				String yuett=getyue(month_id);
				monthtxt.setText(yuett);
			}
		});
		// 返回按钮
		ImageButton ImageButton_back=(ImageButton)findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View view) {              
				finish();		
			}
		});

	}

	/**
	 * Values up to 12 read as months, larger ones as whole years by integer division, e.g. 6 gives
	 * "6个月以上宝宝", 18 gives "1岁以上宝宝" and 24 gives "2岁以上宝宝".
	 */
	public String getyue(int i){
		if(i<=12) return i+"个月以上宝宝";
		return i/12+"岁以上宝宝";
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_FoodList"); //统计页面
		MobclickAgent.onPause(this);  //最后调用
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_FoodList");  //统计页面  
		MobclickAgent.onResume(this);  //最后调用 

	} 

	static class ViewHolder{  
		TextView           title; 
		TextView         content; 
		TextView             time; 
		ImageView  imageView; 
		int             posi; 
		TextView         yuetxt; 
		LinearLayout     toplay;
	}

	public class FoodListViewAdapter  extends ArrayAdapter<CookDataInfo> {
		private Activity activity;

		public FoodListViewAdapter(Activity activity, List<CookDataInfo> items) {
			super(activity, 0, items);
			this.activity = activity; 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {  
			ViewHolder itemHolder ;
			if (convertView==null) {
				Activity activity = (Activity) this.getContext();
				LayoutInflater viewInflate = activity.getLayoutInflater();
				convertView = viewInflate.inflate(R.layout.item_foodlist, null);
				itemHolder=new ViewHolder();
				itemHolder.title = (TextView) convertView.findViewById(R.id.title);
				itemHolder.content = (TextView) convertView.findViewById(R.id.profile);
				itemHolder.time = (TextView) convertView.findViewById(R.id.num);
				itemHolder.imageView = (ImageView) convertView.findViewById(R.id.img); 
				itemHolder.toplay = (LinearLayout) convertView.findViewById(R.id.toplay);
				itemHolder.yuetxt = (TextView) convertView.findViewById(R.id.yuetxt);
				convertView.setTag(itemHolder);
			} 
			else  itemHolder=(ViewHolder)convertView.getTag();
			CookDataInfo entry = getItem(position);
			itemHolder.title.setText(entry.gettitle()); 
			itemHolder.content.setText(entry.gettips()); 
			itemHolder.posi = position;
			String imagewebpath=entry.getpicurl();  			 


			// Points at the small picture by replacing every "foodpic/" with "foodpic/s/", e.g.
			// "foodpic/a.jpg" becomes "foodpic/s/a.jpg".
			String imgurl=imagewebpath.replace("foodpic/", "foodpic/s/");  
			itemHolder.imageView.setVisibility(View.VISIBLE);
			//读取缓存
			String urlhash=imgworker.hashURLString(StaticVariable.httpurl+"babybaodian/"+imgurl);
			Bitmap tmpbitmap = ((MyApplication)activity.getApplication()).getBitmapFromMemCache(urlhash);  
			if(tmpbitmap!=null){
				itemHolder.imageView.setImageBitmap(tmpbitmap);
				itemHolder.imageView.setVisibility(View.VISIBLE);
			}else{ 
				// On a cache miss WebImageCommon loads the image into this row's ImageView.
				imgworker.loadImage(StaticVariable.httpurl+"babybaodian/"+imgurl,itemHolder.imageView,0);
			} 
			itemHolder.time.setText(entry.gettime()); 
			// The header is set on flagged rows and hidden on all others, because a recycled view
			// keeps the visibility its previous row left.
			if(entry.getfirst()){
				String oneyuet=getyue(entry.getmonthid());
				itemHolder.yuetxt.setText(oneyuet); 
				itemHolder.toplay.setVisibility(View.VISIBLE);
			}else {
				itemHolder.toplay.setVisibility(View.GONE);
			}
			return convertView;
		} 
	}
}
