/*
 * Shows the saved favourites in a grid and reloads them from the myfav table of the shared
 * database each time the screen resumes. onCreate builds the list, the adapter and the click
 * handlers once. onResume clears that list, refills it newest-first from a cursor and tells the
 * adapter to redraw. Tapping a cell opens Page_FaxingInfo for that item. Each cell takes its
 * thumbnail from the application's memory cache, or else starts an asynchronous load through
 * ListImageLoader_cache, whose callback stores the bitmap in that cache when it arrives.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.FaxingInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Page_Fav extends Activity {

	ShowJpg	   JPDDIS;
	List<FaxingInfo> favInfolist = null;
	GridView lv; 
	private FavListViewAdapter   listAdapter   =null;
	@Override
	public void onCreate(Bundle savedInstanceState) {  

		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_fav);

		JPDDIS=new ShowJpg(this);

		favInfolist=new ArrayList<FaxingInfo>();
		lv =  (GridView) findViewById(R.id.itemlist);
		try {
			// The adapter wraps favInfolist itself. onResume refills that same list and calls
			// notifyDataSetChanged; assigning a new list object would not reach the grid.
			listAdapter = new FavListViewAdapter(this, favInfolist);
			lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lv.setAdapter(listAdapter);//配置ListView
		} catch (Exception e) {
			e.printStackTrace();
		}
		//添加点击
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
			{   
				Intent intent = new Intent();    
				Bundle bundle = new Bundle();    
				// position indexes favInfolist directly. The "id" passed on is the item id from the
				// itemid column, not the myfav row id, and Page_FaxingInfo reads both "id" and
				// "title".
				bundle.putInt("id", favInfolist.get(position).getID());                
				bundle.putString("title", favInfolist.get(position).gettitle());                
				intent.putExtras(bundle);    
				intent.setClass(Page_Fav.this, Page_FaxingInfo.class);    
				startActivity(intent);   
			} 
		} );
		// 返回按钮
		ImageButton ImageButton_back=(ImageButton)findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View view) {              
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  
				finish();		
			}
		});

	}

	@Override  
	protected void onResume() {  

		super.onResume();  
		favInfolist.clear();
		Cursor cursor = null;
		try{ 
			// Rows come newest first by id; every entry built here is marked iffav 1 without
			// reading any iffav column.
			cursor = StaticVariable.database.rawQuery("select * from myfav order by id desc", null);  
			int resultCounts = cursor.getCount();  
			if(cursor.moveToFirst()){  
				// The loop runs getCount times from the first row, calling moveToNext at the end
				// of each pass.
				for(int i=0;i<resultCounts;i++){  
					FaxingInfo oneinfo=new FaxingInfo();
					oneinfo.settitle(cursor.getString(cursor.getColumnIndex("title")));
					String tmpurl=cursor.getString(cursor.getColumnIndex("picurl"));
					// Only the part before the first '|' is kept as the picture URL, e.g.
					// "a.jpg|b.jpg" becomes "a.jpg". A null picurl throws here, and the catch ends
					// the load with the rows added so far.
					if(tmpurl.contains("|")){
						tmpurl=tmpurl.substring(0,tmpurl.indexOf("|"));
					} 
					oneinfo.setpicurl(tmpurl);
					oneinfo.setID(cursor.getInt(cursor.getColumnIndex("itemid")));
					oneinfo.setiffav(1);
					favInfolist.add(oneinfo);
					cursor.moveToNext();
				}  
			}  
			if(cursor!=null) cursor.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			if(cursor!=null) cursor.close();
		}
		// This runs even after a failed query, so the grid shows whatever was added after the
		// clear, possibly nothing.
		listAdapter.notifyDataSetChanged();
		// These analytics calls pair with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart("Page_Fav");  //统计页面  
		MobclickAgent.onResume(this);  //最后调用 

	}
	//吐司显示
	public void DisplayToast(String str)
	{
		Toast toast = Toast.makeText(this, str,   
				Toast.LENGTH_SHORT);   
		toast.show();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_Fav"); //统计页面
		MobclickAgent.onPause(this);  //最后调用
	}

	/**
	 * Holds the views of one cell in its tag. posi records the position the cell currently shows,
	 * so a late image callback can tell whether the cell has been reused for another row.
	 */
	static class ViewHolder{  
		int             posi; 
		ImageView  imageView; 
		TextView          text; 
		ImageView            jpg; 
	}  

	public class FavListViewAdapter  extends ArrayAdapter<FaxingInfo> {
		 /**
		  * One loader per adapter; its callbacks hand back the row position given to loadDrawable.
		  */
		 private ListImageLoader_cache imageLoader = new ListImageLoader_cache();
		 private Activity activity;
		 public FavListViewAdapter(Activity activity, List<FaxingInfo> items) {
			 super(activity, 0, items);
			 this.activity = activity; 
		 }
		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder itemHolder ;
			 if (convertView==null) {
				 Activity activity = (Activity) this.getContext();
				 LayoutInflater viewInflate = activity.getLayoutInflater();
				 convertView = viewInflate.inflate(R.layout.item_fav, null);
				 itemHolder=new ViewHolder();
				 itemHolder.jpg = (ImageView) convertView.findViewById(R.id.jpg);
				 itemHolder.imageView = (ImageView) convertView.findViewById(R.id.img); 
				 itemHolder.text = (TextView)convertView.findViewById(R.id.text);
				 convertView.setTag(itemHolder);
			 } 
			 else  itemHolder=(ViewHolder)convertView.getTag();
			 FaxingInfo entry = getItem(position);
			 itemHolder.text.setText(entry.gettitle());
			 // The jpg view is hidden for every cell in this grid.
			 itemHolder.jpg.setVisibility(View.GONE);
			 itemHolder.posi = position; 
			 // The cache key is the file name after the last '/', with .jpeg and .png mapped to
			 // .jpg, e.g. ".../p/abc.png" becomes "abc.jpg". The same name is appended to the
			 // small-picture folder URL for downloading.
			 String PICURL=entry.getpicurl().
					 substring(entry.getpicurl().lastIndexOf("/")+1,entry.getpicurl().length()).
					 replace(".jpeg", ".jpg").replace(".png", ".jpg"); 
					    
              Bitmap tmpbitmap = ((MyApplication)activity.getApplication()).getBitmapFromMemCache(PICURL);
			  if(tmpbitmap!=null){
				 itemHolder.imageView.setImageBitmap(tmpbitmap);
				 //动画
				 AnimationSet  set = new AnimationSet(true);
				 AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
				 alphaAnimation.setDuration(300);
				 set.addAnimation(alphaAnimation);
				 itemHolder.imageView.startAnimation(set);
			 }else{
				 // The placeholder stays until the callback sets the loaded bitmap.
				 itemHolder.imageView.setImageResource(R.drawable.ico_alpha); 
			     final ViewHolder itemHolder_temp=itemHolder;  
			     imageLoader.loadDrawable(StaticVariable.httpurl+"babybaodian/small/"+PICURL, position, new ListImageLoader_cache.ImageCallback() {  
				    	  public void imageLoaded(Drawable imageDrawable,String imageUrl,int Row){ 
				    	  // Row is the position passed to loadDrawable; if the holder's posi has
				    	  // moved on because the view was recycled, the image is dropped. The cast
				    	  // assumes the loader returns a BitmapDrawable.
				    	  if((imageDrawable!=null)&&(itemHolder_temp.posi==Row)){
				    		  Bitmap tmpbitmap =  ((BitmapDrawable)imageDrawable).getBitmap();
					    	  if (imageDrawable != null) { 
								 	// 添加到缓存
					    		 ((MyApplication)activity.getApplication()).addBitmapToMemoryCache(imageUrl.substring(imageUrl.lastIndexOf("/")+1,imageUrl.length()), tmpbitmap); 
									//显示
								itemHolder_temp.imageView.setImageBitmap(tmpbitmap);
								//动画 
								AnimationSet  set = new AnimationSet(true);
								AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
								alphaAnimation.setDuration(300);
								set.addAnimation(alphaAnimation);
								itemHolder_temp.imageView.startAnimation(set);
								
					    	  }}}

					    	});
			 } 
			 return convertView;
		 }
	 } 
 
}
