/*
 * Shows one recipe chosen by the intent's id extra. The header comes from the food table,
 * ingredients from food_material and steps from food_step, both ordered by inde. Each query runs
 * in its own try block, so a failure in one leaves the others running. Ingredients fill a grid
 * whose taps show a toast. Steps fill a list whose taps open a popup of the step picture. A scroll
 * to the top is posted once all views are set up. Pictures load through imgworker with its disc
 * cache on.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.bbs.ShowBBSJpg;
import com.solnerel.common.NoScrollGridView;
import com.solnerel.common.NoScrollListView;
import com.solnerel.common.WebImageCommon;
import com.solnerel.data.CookMethodInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Page_CookMethod extends Activity {

	List<CookMethodInfo> method;
	List<String> foods;
	 Bitmap disBitmap=null;
	 WebImageCommon imgworker;
	 ImageView img;
	 String PICurl;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cookmethod);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		imgworker = new WebImageCommon(this);
		imgworker.setDiscCacheEnable(true);
		
		TextView name=(TextView)findViewById(R.id.name);
		TextView material=(TextView)findViewById(R.id.material);
		TextView tips=(TextView)findViewById(R.id.tips);
		img=(ImageView)findViewById(R.id.img);
		
		Bundle bundle = this.getIntent().getExtras();
		// A missing id extra gives 0 from getInt.
		int food_id = bundle.getInt("id");
		
		try{
			Cursor cursor = StaticVariable.database.rawQuery("select * from food where food_id="+food_id, null);
			if (cursor.moveToFirst()) {
					name.setText(cursor.getString(cursor.getColumnIndex("name")));
					tips.setText(cursor.getString(cursor.getColumnIndex("tips")));
					material.setText(cursor.getString(cursor.getColumnIndex("time")));
					
					String url=cursor.getString(cursor.getColumnIndex("picurl"));
					// The picurl column is relative to httpurl plus babybaodian/; the header
					// picture is requested at the phone's width.
					imgworker.loadImage(StaticVariable.httpurl+"babybaodian/"+url, img, StaticVariable.phoneWidth);
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}catch (Exception e) {}
		
		foods = new ArrayList<String>();
		try{
			Cursor Indexcursor = StaticVariable.database.rawQuery("select * from food_material where food_id="+food_id+" order by inde asc", null);
			if (Indexcursor.moveToFirst()) {
				do {
					// Material and unit are joined with no separator, so "egg" and "1个" show as
					// "egg1个"; a null unit appends "null".
					String title = Indexcursor.getString(Indexcursor.getColumnIndex("material"))+Indexcursor.getString(Indexcursor.getColumnIndex("unit"));
					foods.add(title);
				}while (Indexcursor.moveToNext());
			}
			
			if (Indexcursor != null) {
				Indexcursor.close();
			}
		}catch (Exception e) {}
		
		
		method = new ArrayList<CookMethodInfo>();
		try{
			Cursor Indexcursor = StaticVariable.database.rawQuery("select * from food_step where food_id="+food_id+" order by inde asc", null);
			if (Indexcursor.moveToFirst()) {
				do {
					CookMethodInfo fi = new CookMethodInfo();
					// inde is stored as the step id, but the list numbers steps by position.
					fi.setid(Indexcursor.getInt(Indexcursor.getColumnIndex("inde")));
					fi.setstep(Indexcursor.getString(Indexcursor.getColumnIndex("step")));
					fi.setpicurl(Indexcursor.getString(Indexcursor.getColumnIndex("picurl")));
					method.add(fi);
				}while (Indexcursor.moveToNext());
			}
			
			if (Indexcursor != null) {
				Indexcursor.close();
			}
		}catch (Exception e) {}
		
		
		NoScrollGridView gv= (NoScrollGridView)findViewById(R.id.foodgrid);
		AdapterGvCook aicon= new Page_CookMethod.AdapterGvCook(this, foods);
		gv.setSelector(new ColorDrawable(0)); 
		gv.setAdapter(aicon);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				DisplayToast(foods.get(position));
			}
	    });
		
		NoScrollListView lv=(NoScrollListView)findViewById(R.id.cooklist);
		lv.setAdapter(new AdapterLvCook(this, method));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The popup gets the hashed form of the step picture URL, not the raw URL.
				String url=imgworker.hashURLString(StaticVariable.httpurl+"babybaodian/"+method.get(position).getpicurl());
				new ShowBBSJpg(Page_CookMethod.this).showPopupJpg(findViewById(R.id.topbanner),url);
			}
		});
		
		// The post delays the scroll until onCreate has returned and the lists have been filled
		// in.
		new Handler().post(scrollViewRunable);
		
		ImageButton backbutton=(ImageButton)findViewById(R.id.ImageButton_back);
		backbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	 
	/**
	 * Looks up the ScrollView with id SCROLL each time it runs and moves it to the top.
	 */
	Runnable scrollViewRunable = new Runnable() {
	        @Override
	        public void run() {
	            ScrollView scrollview = (ScrollView) findViewById(R.id.SCROLL);
	            scrollview.scrollTo(0, 0);
	        }
	};
	 

	
	/**
	 * Shows str in a short toast; the ingredient grid uses this.
	 */
	public void DisplayToast(String str){
		Toast thisToast = Toast.makeText(this,str,Toast.LENGTH_SHORT);
		thisToast.show();
	}

	private Bitmap getImageFromAssetsFile(String fileName) { 
		Bitmap image = null; 
			AssetManager am = getResources().getAssets(); 
			try { 
				InputStream is = am.open(fileName); 
				image = BitmapFactory.decodeStream(is); 
				is.close(); 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} 

		return image; 

	}
	

/**
 * Inflates a new item_food row on every call and never reuses v.
 */
public class AdapterGvCook extends ArrayAdapter<String> {

	public AdapterGvCook(Activity _activity, List<String> arrayinfo) {
		super(_activity, 0, arrayinfo);
	}
	@Override
	public View getView(final int posi, View v, ViewGroup parent) {
		Activity a = (Activity) getContext();
		View row = a.getLayoutInflater().inflate(R.layout.item_food, null);
		TextView title = (TextView) row.findViewById(R.id.FOOD);
		title.setText(getItem(posi));
		return row;
	}
}


/**
 * Holds the step text and picture views of one recycled step row.
 */
static class ViewHolder{
    TextView step;
    ImageView img;
}

public class AdapterLvCook extends ArrayAdapter<CookMethodInfo>{
	
	    public AdapterLvCook(Activity _activity,List<CookMethodInfo> arrayinfo) {
		super(_activity,0,arrayinfo);
	    }
	    
		@Override
		public View getView(final int posi, View v, ViewGroup parent) {
			final ViewHolder holder;
			if(v==null){
				Activity a=(Activity) getContext();
				v=a.getLayoutInflater().inflate(R.layout.item_method,null);
				holder=new ViewHolder();
				holder.step=(TextView)v.findViewById(R.id.step);
			    holder.img=(ImageView)v.findViewById(R.id.img);
				v.setTag(holder);
			}else{
				holder=(ViewHolder)v.getTag();
			}
			
			CookMethodInfo item=getItem(posi);
			// Numbering starts at 1 from the position, e.g. position 0 shows "1、" and the step
			// text, whatever inde was.
			holder.step.setText((posi+1)+"、"+item.getstep());
			
			// Passes 0 as the size, unlike the header's phoneWidth.
			imgworker.loadImage(StaticVariable.httpurl+"babybaodian/"+item.getpicurl(), holder.img, 0);
			return v;
		}
	    
	}

@Override  
public void onPause() {  
     super.onPause();  
     // Ends the analytics page opened in onResume.
     MobclickAgent.onPageEnd("Page_CookMethod");  
     MobclickAgent.onPause(this);  
}

@Override
public void onResume() {
     super.onResume();  
     MobclickAgent.onPageStart("Page_CookMethod");
     MobclickAgent.onResume(this);
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only a first, non-repeated back press finishes the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        finish();
		   } 
		   // Returns false for every key without calling super, so no default key handling runs.
		   return false;
		}

}
