/*
 * Shows the forum's list of sections and opens a chosen section, or the user's own posts, in
 * Page_BBSTop. onCreateView builds the screen and starts additem, which downloads the section list
 * on a worker thread and appends rows to the shared myInfolist. When parsing succeeds with at
 * least one row, it posts message 1 to handler, which runs on the main thread and binds the list
 * to the ListView. The header with name, avatar and grade reflects the sign-in state held in
 * StaticVariable.
 */
package com.solnerel.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.babybaodian.MainActivity;
import com.solnerel.babybaodian.MyApplication;
import com.solnerel.babybaodian.R;
import com.solnerel.babybaodian.StaticVariable;
import com.solnerel.common.WebImageCommon;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class fragment_BBSForum  extends Fragment {
		final int MENU_INFO = 256;
		final int MENU_QUIT = 258;	
		ProgressDialog Progressdialog = null;
		ProgressDialog Progressdialog2 = null;
		boolean ifsearchexit = true;
		boolean ifdownloadexit = true;
		private View mView;
		
        private List<BBSforumInfo> myInfolist = null;
		int FenleiId;
		int totalnum;
		String URIS;
		Date startdate;
		ListView lv;
		ProgressBar  progressbar;
		WebImageCommon imgworker;
		private Handler mHandler = new Handler();
		private BBSforumListViewAdapter listAdapter=null;

		
		/**
		 * The cast requires the hosting activity to be a MainActivity; any other host would throw
		 * ClassCastException here.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			((MainActivity) getActivity()).getSupportActionBar().setTitle("妈妈社区");   
		}		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.bbs_ke6, null);
			
			// Disk caching is enabled so section pictures loaded by the adapter can be reused
			// across views.
			imgworker=new WebImageCommon(getActivity());
			imgworker.setDiscCacheEnable(true);
			
			// A fresh list each time the view is built means a re-created view does not append a
			// second copy of the sections to old rows.
			myInfolist = new ArrayList<BBSforumInfo>();
			// A rebuilt view gets an adapter of its own for the new list.
			listAdapter = null;
			
	    	// The fetch starts before lv is assigned, but the handler reads lv only on the main
	    	// thread, which cannot process the message until this method has returned.
	    	additem();

			lv = (ListView) mView.findViewById(R.id.itemlist);
			// Colour 0 is fully transparent, so pressed rows show no selector highlight.
			lv.setSelector(new ColorDrawable(0));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int position,
						long id) {				          
	
			        	Intent intent = new Intent();
		    			Bundle bd = new Bundle();
		    			bd.putInt("mode", 1);
		    			// Position indexes myInfolist directly; this matches the rows because the
		    			// adapter is built over this same list.
		    			bd.putInt("SID", myInfolist.get(position).getSID());
		    			bd.putString("name",StaticVariable.username);
		    			bd.putString("title", myInfolist.get(position).getSName());
		    			intent.putExtras(bd);
		    			intent.setClass(getActivity(), Page_BBSTop.class);
		    			startActivity(intent);		        	 
					}				

			});
			
			Button  btnother = (Button) mView.findViewById(R.id.btn_mybbs);
			TextView txtusername = null;
			ImageView imgview = null;
			RelativeLayout layhead = (RelativeLayout) mView.findViewById(R.id.toplay); 			
			// The same signed-in test as the settings screen: both the flag and a cookie store are
			// required, otherwise the whole header row is hidden.
			if (StaticVariable.authed == true && StaticVariable.cookieStore != null){
				txtusername = (TextView) mView.findViewById(R.id.username);
				txtusername.setText(StaticVariable.username);
				
				imgview = (ImageView) mView.findViewById(R.id.head);
				// Sex 0 gets the girl icon; every other value gets the boy icon.
				if (StaticVariable.sex==0) {
					imgview.setImageResource(R.drawable.ico_girl);
				}else{
					imgview.setImageResource(R.drawable.ico_boy);
				}
			}else{
				layhead.setVisibility(View.GONE);
			}
			
			btnother.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        	Intent intent = new Intent();
		    			Bundle bd = new Bundle();
		    			// Mode 2 with SID 0 asks Page_BBSTop for the signed-in user's own posts
		    			// instead of a section.
		    			bd.putInt("mode", 2);
		    			bd.putInt("SID", 0);
		    			bd.putString("name",StaticVariable.username);
		    			bd.putString("title", "我的帖子");
		    			intent.putExtras(bd);
		    			intent.setClass(getActivity(), Page_BBSTop.class);
		    			startActivity(intent);						
				}
			});			

			ImageView img = (ImageView) mView.findViewById(R.id.level);
			// The grade icon is set whether or not the header row is visible.
			StaticVariable.setImageGrade(img, StaticVariable.grade);			
			
	        return mView;
		}
		

		public void DisplayToast(String str)
		{
			Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
		}
				
		
		/**
		 * Holds a row's child views in the row's tag so a recycled row skips findViewById; posi
		 * records the position last bound to it.
		 */
		static class ViewHolder{
			TextView title;
			TextView content;
			TextView num;
			
			ImageView imageView;
			int posi;		
		}	
		public class BBSforumListViewAdapter extends ArrayAdapter<BBSforumInfo>
		{
			private Activity activity;
			
			public BBSforumListViewAdapter(Activity activity,
					List<BBSforumInfo> objects) {
				// Resource id 0 is passed because getView inflates item_bbsforum itself.
				super(activity, 0, objects);
				this.activity = activity;
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent){
				final ViewHolder holder;
				if (convertView == null) {
					convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.item_bbsforum, null);
					holder = new ViewHolder();
					
					holder.title = (TextView) convertView.findViewById(com.solnerel.myadview.R.id.title);
					holder.content = (TextView) convertView.findViewById(R.id.profile);
					holder.num = (TextView) convertView.findViewById(R.id.num);
					holder.imageView = (ImageView) convertView.findViewById(R.id.img); 
					
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				
				final BBSforumInfo  forum = getItem(position);

				holder.title.setText(forum.getSName());
				
				
				holder.content.setText(forum.getSProfile());
				
				// Appending "" turns the count into text; setText with a bare int would be read as
				// a string resource id.
				holder.num.setText(forum.getSTopicCount()+"");
				holder.posi = position;
				
				String strfist = forum.getSpicture();				

				// A null picture name or one shorter than two characters gets the img_sp
				// placeholder.
				if ((strfist!=null)&&(strfist.length()>=2)){				   				
				 
				  holder.imageView.setVisibility(View.VISIBLE);
				  
				  // The memory cache is keyed by the hashed full URL, while the loader below is
				  // given the unhashed URL.
				  final String url = imgworker.hashURLString(StaticVariable.httpurl + "UploadFiles/"+ strfist);
				  Bitmap tmpbm = ((MyApplication) activity.getApplication()).getBitmapFromMemCache(url);
				  
				  if (tmpbm != null){
					  holder.imageView.setImageBitmap(tmpbm);
					  holder.imageView.setVisibility(View.VISIBLE);
				  }else{
					  // Requested size is 120 dp scaled by StaticVariable.dpi; for example dpi 2.0
					  // gives 240.
					  int tmpdp=(int)(120*StaticVariable.dpi);   
					  imgworker.loadImage(StaticVariable.httpurl + "UploadFiles/"+ strfist, holder.imageView,tmpdp);
				  }
				}else{
				  holder.imageView.setImageResource(R.drawable.img_sp);
				}
				
				return convertView;
			}		
		}

		private void additem()
		{
			// The request runs on its own thread because Android refuses network calls on the main
			// thread.
			new Thread(new Runnable() {
			public void run()
			{		

				// Asks the server for the sections of the forum currently selected in
				// StaticVariable.Forumid.
				String httpUrl=StaticVariable.httpurl+"api/GetForum?id="+StaticVariable.Forumid;
				String line = null;
				HttpURLConnection con = null;
			    try {
					StringBuffer sb = new StringBuffer();
					URL url = new URL(httpUrl);
					con = (HttpURLConnection) url.openConnection();
				    InputStream is = con.getInputStream();
				    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
						
				     
				    // readLine drops line breaks, so the body is joined into one string and parsed
				    // as a single JSON array.
				    while ((line = br.readLine()) != null) {
				    	sb.append(line);
				    }								
				    br.close();

				    JSONArray jb = new JSONArray(sb.toString());
					// An empty array sends no message, so no adapter is bound and the list stays
					// empty.
					if(jb != null && jb.length() > 0)
					{
					  for (int i = 0; i < jb.length(); i++) 
					  {
						BBSforumInfo einfo=new BBSforumInfo();
						// Numbers arrive as strings; a value that is not an integer throws, the
						// catch below ends the fetch, rows already added stay in the list and no
						// message is sent.
						einfo.setSID(Integer.valueOf(jb.getJSONObject(i).getString("SID")));					
						einfo.setSName(jb.getJSONObject(i).getString("SName"));
						einfo.setSProfile(jb.getJSONObject(i).getString("SProfile"));
						einfo.setSTopicCount(Integer.valueOf(jb.getJSONObject(i).getString("STopicCount")));
						einfo.setSpicture(jb.getJSONObject(i).getString("Spicture"));												
						
						myInfolist.add(einfo);
					  }
					  Message msg = new Message(); 
					  msg.what = 1;
				      handler.sendMessage(msg);
					}  
					
			     }catch(Exception e){

			     }finally{
			    	 // Disconnecting in finally releases the connection whether the read succeeded
			    	 // or threw.
			    	 if (con != null)
			    		 con.disconnect();
			     }
			}}).start();		
		}
	
		
		/**
		 * Built with no looper argument, this handler runs on the looper of the thread that
		 * constructs the fragment.
		 */
		private Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{								
				if (!Thread.currentThread().isInterrupted())
				{	
					switch (msg.what)
					{
					    case 1:
					    {				
					    	// A fragment that has left its activity binds nothing.
					    	if (getActivity() == null)
					    		break;
					    	// The first message creates and binds the adapter; any later one only
					    	// refreshes the rows already bound.
					    	if (listAdapter == null) {
					    		listAdapter= new BBSforumListViewAdapter(getActivity(), myInfolist);
					    		lv.setAdapter(listAdapter);   					    	
							} else{
								listAdapter.notifyDataSetChanged();
							}	
					    break;
					    }
					    default:
					}
				}
				
				super.handleMessage(msg);
			}
		};


	

		/**
		 * Analytics page timing: onResume starts the page and onPause ends it, so each visible
		 * stretch counts once.
		 */
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("fragment_BBSForum");
		}		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("fragment_BBSForum");
	
		}	


}
