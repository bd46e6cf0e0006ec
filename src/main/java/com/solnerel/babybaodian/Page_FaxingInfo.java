/*
 * Shows one item's web page in a WebView and lets the user mark it as a favourite, unmark it or
 * share it. The intent extras "id" and "title" select the item, and onCreate reads the article row
 * for its iffav flag and picurl before loading the page at httpurl plus "pageinfo/baobao/" plus
 * id. Toggling the favourite keeps two tables in step: it sets article.iffav and inserts or
 * deletes a myfav row keyed by itemid, which Page_Fav reads on resume. The back key steps back
 * through the WebView history before closing the screen.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerel.common.WebImageCommon;
import com.solnerel.share.PopupShare;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "SetJavaScriptEnabled", "SdCardPath" })  
public class Page_FaxingInfo extends Activity {

	WebView myWebView; 
	int id; 
	String title; 
	// Mirrors article.iffav for this id; 0 means not a favourite, and any other value is treated
	// as a favourite.
	int iffav=0;
	String PICURL="";
	boolean iffirst=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.page_faxinginfo);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bunde = this.getIntent().getExtras();    
		// getInt gives 0 when the "id" extra is absent.
		id=bunde.getInt("id");                
		title=bunde.getString("title");
		TextView class_name =(TextView)findViewById(R.id.class_name);  
		class_name.setText(title);

		//查询收藏情况
		try{  
			// id is an int, so the concatenation yields a plain numeric literal in the query.
			Cursor cursor = StaticVariable.database.rawQuery("select * from article where id="+id, null);  
			if(cursor.moveToFirst()){  
					// With no matching article row, or if the query throws, iffav stays 0 and
					// PICURL stays empty.
					iffav=cursor.getInt(cursor.getColumnIndex("iffav"));
					PICURL=cursor.getString(cursor.getColumnIndex("picurl"));
			}
			if(cursor!=null) cursor.close();
		}catch(Exception ex)
		{   
		}
		myWebView = (WebView) findViewById(R.id.webView);

		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true); 
		myWebView.requestFocus();
		myWebView.loadUrl(StaticVariable.httpurl+"pageinfo/baobao/"+id);
		final ImageView favview=(ImageView)findViewById(R.id.favview);
		// Sets the icon and label from the flag read above; any non-zero value shows the "取消收藏"
		// state.
		if(iffav==0) {
			favview.setImageResource(R.drawable.ico_fav_g);
			TextView	favtxt=(TextView)findViewById(R.id.favtxt);
			favtxt.setText("收藏");
		}else {
			favview.setImageResource(R.drawable.ico_fav_s);
			TextView	favtxt=(TextView)findViewById(R.id.favtxt);
			favtxt.setText("取消收藏");
		}
		// 返回按钮
		ImageButton ImageButton_back=(ImageButton)findViewById(R.id.ImageButton_back);
		ImageButton_back.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View view) {              
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);  
				finish();		
			}
		});
		//收藏
		LinearLayout fav=(LinearLayout)findViewById(R.id.fav);

		fav.setOnClickListener(new LinearLayout.OnClickListener(){ 
			public void onClick(View v) {    
				// Writes article.iffav first, then updates the local flag and UI, then adds the
				// myfav row with mode 2. The unfavourite branch removes every myfav row with this
				// itemid.
				if(iffav==0) {
					updateFavData("article",1,id);
					iffav=1;
					favview.setImageResource(R.drawable.ico_fav_s);
					TextView	favtxt=(TextView)findViewById(R.id.favtxt);
					favtxt.setText("取消收藏");
					//插入数据  id,title,picpath,mode
					favInsert(id, title,PICURL, 2);
				}else{
					updateFavData("article",0,id);
					iffav=0;
					favview.setImageResource(R.drawable.ico_fav_g);
					TextView	favtxt=(TextView)findViewById(R.id.favtxt);
					favtxt.setText("收藏");
					//删除数据
					favDelete(id);
				}
			}});
		//分享
		LinearLayout share=(LinearLayout)findViewById(R.id.share);
		share.setOnClickListener(
				new LinearLayout.OnClickListener(){ 
					public void onClick(View v) { 
						WebImageCommon imgworker=new WebImageCommon(Page_FaxingInfo.this);
                        // Same file-name derivation as the favourites grid: last path segment with
                        // .jpeg and .png mapped to .jpg, e.g. "p/x.jpeg" becomes "x.jpg". An empty
                        // PICURL yields an empty name.
                        String PICURL=Page_FaxingInfo.this.PICURL.substring(Page_FaxingInfo.this.PICURL.lastIndexOf("/")+1,Page_FaxingInfo.this.PICURL.length()).
                      		  replace(".jpeg", ".jpg").replace(".png", ".jpg"); 
                      String urlhash=imgworker.hashURLString(StaticVariable.httpurl+"babybaodian/small/"+PICURL);
						// The lookup key is a hash of the full small-picture URL, so tmpbitmap is
						// null unless a bitmap was cached under that hash; it is passed to the
						// share window as is.
						Bitmap tmpbitmap = ((MyApplication)(Page_FaxingInfo.this.getApplication())).getBitmapFromMemCache(urlhash); 
						PopupShare menuWindow=new PopupShare(Page_FaxingInfo.this);//显示窗口  
						// Shares the title, a web info link built from id and the small-picture
						// URL.
						menuWindow.showPopupShareMenu(Page_FaxingInfo.this, findViewById(R.id.topbanner), tmpbitmap, title,
								StaticVariable.httpurl+"app/baby/web/index_webinfo.asp?id="+id
								,StaticVariable.httpurl+"babybaodian/small/"+PICURL);

					}});



	}

	/**  
	 * 更新表单信息  
	 */  
	public boolean updateFavData(String table,int iffav,int id){  
		//实例化内容值  
		ContentValues values = new ContentValues();  
		//在values中添加内容  
		values.put("iffav", iffav); 
		//修改条件  
		String whereClause = "id=" + id;  
		//修改  
		int update = StaticVariable.database.update(table, values, whereClause, null);  
		// True only if the update touched at least one row with that id.
		return update>0;  
	} 
	// Same as updateFavData but writes the ifzan column.
	public boolean updateZanData(String table,int ifzan,int id){  
		//实例化内容值  
		ContentValues values = new ContentValues();  
		//在values中添加内容  
		values.put("ifzan", ifzan); 
		//修改条件  
		String whereClause = "id=" + id;  
		//修改  
		int update = StaticVariable.database.update(table, values, whereClause, null);  
		return update>0;  
	} 

	// Adds a new myfav row on each call, with itemid and mode stored as strings; favDelete removes
	// all rows matching the itemid.
	private void favInsert(int itemid, String title,String picpath,int mode)  {     
		ContentValues initialValues = new ContentValues();   
		initialValues.put("itemid", itemid+"");     
		initialValues.put("title", title);  
		initialValues.put("picurl", picpath); 
		initialValues.put("mode", mode+"");      
		StaticVariable.database.insert("myfav","title",initialValues);     
	}  
	/**  
	删除数据  
	 */  
	public int favDelete(int id){  
		//删除条件  
		String whereClause = "itemid=?";  
		//删除条件参数  
		String[] whereArgs = {String.valueOf(id)};  
		//执行删除  
		return StaticVariable.database.delete("myfav", whereClause, whereArgs);  
	}    

	// The back key returns to the previous WebView page when there is one, and closes the screen
	// otherwise; either way the event is consumed.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(myWebView.canGoBack()) myWebView.goBack();
			else finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_FaxingInfo"); //统计页面
		MobclickAgent.onPause(this);  //最后调用
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_FaxingInfo");  //统计页面  
		MobclickAgent.onResume(this);  //最后调用 

	}
}
