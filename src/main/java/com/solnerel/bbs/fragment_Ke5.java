/*
 * Account and settings screen: signs the user in or out, shows the app version and opens the
 * favourites, upload, share, about, contact and introduction pages. Sign-out clears the mylogin
 * preferences and resets the shared sign-in fields in StaticVariable that other screens read. The
 * clear-data row, after confirmation, empties the faxing folder on external storage, queues a
 * short toast and relaunches the app's launch activity. onResume redraws the name and button label
 * so a sign-in made through the popup shows once the screen resumes.
 */
package com.solnerel.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.PicUpload.Page_Upload;
import com.solnerel.babybaodian.PageAbout;
import com.solnerel.babybaodian.PageContact;
import com.solnerel.babybaodian.PageIntroduce;
import com.solnerel.babybaodian.Page_Fav;
import com.solnerel.babybaodian.R;
import com.solnerel.babybaodian.StaticVariable;
import com.solnerel.recommend.recommend;
import com.solnerel.share.Page_Share;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

public class fragment_Ke5 extends Fragment {
	private View mView;
	
	/**
	 * Kept as fields so both the click handler and onResume can rewrite the label and button text.
	 */
	private TextView username = null;
	private Button btn_login = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.bbs_ke5, null);
		
		username = (TextView) mView.findViewById(R.id.username);
		btn_login = (Button) mView.findViewById(R.id.btn_login);		
		btn_login.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
				if (StaticVariable.authed == true && StaticVariable.cookieStore != null){
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
							   "mylogin", Context.MODE_PRIVATE);
							   SharedPreferences.Editor editor = sharedPreferences.edit();
							   // Removes every saved entry in the mylogin preferences before the
							   // in-memory state is reset.
							   editor.clear();
							   editor.commit();					
							   
							   	// Resets the shared fields to anonymous values; other screens test
							   	// authed and cookieStore, so both must change together.
							   	StaticVariable.cookieStore = null;
				    			StaticVariable.username = "匿名用户";
				    			StaticVariable.password = "qian" ;
				    			StaticVariable.authed = false;
				    			// Signing out drops the admin grade too, as Fragment_menu's logout does.
				    			StaticVariable.grade = 0;
				    			username.setText("尚未登录");   
				    			btn_login.setText("马上登录");	
				}else{
					// Signing in happens in the popup, anchored to the activity's content frame;
					// this handler does not change the labels, and onResume sets them.
					PopLogin popLogin = new PopLogin(getActivity());
					popLogin.showPopupLogin(getActivity(), getActivity().findViewById(R.id.content_frame_id));	 								
				}
				
			}
		}	
		);
		String ver="";
		// On NameNotFoundException the version stays the empty string, so the label shows only its
		// prefix.
		try {
			ver = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView txtver = (TextView) mView.findViewById(R.id.txt_ver);
		txtver.setText("软件版本："+ver);
		
		LinearLayout btn_clear=(LinearLayout) mView.findViewById(R.id.btn_clear);
		LinearLayout btn_recommend=(LinearLayout) mView.findViewById(R.id.btn_recommend);
		LinearLayout btn_about=(LinearLayout) mView.findViewById(R.id.btn_about);
		LinearLayout btn_contact=(LinearLayout) mView.findViewById(R.id.btn_contact);
		LinearLayout btn_introduce=(LinearLayout) mView.findViewById(R.id.btn_introduce);
		LinearLayout btn_share=(LinearLayout) mView.findViewById(R.id.btn_share);
		LinearLayout btn_fav=(LinearLayout) mView.findViewById(R.id.btn_fav);
		LinearLayout btn_xiuxiu=(LinearLayout) mView.findViewById(R.id.btn_xiuxiu);

		// The recommend row is hidden but still gets its listener below.
		btn_recommend.setVisibility(View.GONE);
		btn_clear.setClickable(true);
		btn_recommend.setClickable(true);
		btn_about.setClickable(true);
		btn_contact.setClickable(true);
		btn_introduce.setClickable(true);
		btn_share.setClickable(true);
		btn_fav.setClickable(true);
		btn_xiuxiu.setClickable(true);
		
		btn_xiuxiu.setOnClickListener(new View.OnClickListener() {				

			@Override
			public void onClick(View arg0) {
	        	Intent intent = new Intent();
    			Bundle bd = new Bundle();
    			// Opens the upload page in mode 5 with no key.
    			bd.putInt("mode", 5);
    			bd.putString("key", null);
    			bd.putString("title", "上传照片");
    			intent.putExtras(bd);
    			intent.setClass(getActivity(), Page_Upload.class);
    			startActivity(intent);				
			}
		});				

		btn_fav.setOnClickListener(new View.OnClickListener() {				

			@Override
			public void onClick(View arg0) {
	        	Intent intent = new Intent();
    			Bundle bd = new Bundle();
    			bd.putInt("mode", 5);
    			bd.putString("key", null);
    			bd.putString("title", "我的收藏");
    			intent.putExtras(bd);
    			intent.setClass(getActivity(), Page_Fav.class);
    			startActivity(intent);				
			}
		});		
		
		btn_clear.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
						// delalldata runs only from the confirm button; cancel just dismisses.
						new AlertDialog.Builder(getActivity())
						.setTitle("清除所有数据")
						.setMessage("您将要清除所有数据，恢复到首次安装软件状态(可用于修复数据异常问题)，是否确定执行？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								delalldata();
							}
						})
						.setNegativeButton("取消", null)
						.create().show();
				
			}
		});		
		btn_share.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Share.class);
				startActivity(intent);	
				getActivity().overridePendingTransition(com.solnerel.myadview.R.anim.popup_enter2, com.solnerel.myadview.R.anim.popup_exit2);
				
			}
		});	
		btn_recommend.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), recommend.class);
				startActivity(intent);	
				getActivity().overridePendingTransition(com.solnerel.myadview.R.anim.popup_enter2, com.solnerel.myadview.R.anim.popup_exit2);
				
			}
		});		
		btn_about.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PageAbout.class);
				startActivity(intent);	
				getActivity().overridePendingTransition(com.solnerel.myadview.R.anim.popup_enter2, com.solnerel.myadview.R.anim.popup_exit2);				  												
			}
		});	
		btn_contact.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PageContact.class);
				startActivity(intent);	
				getActivity().overridePendingTransition(com.solnerel.myadview.R.anim.popup_enter2, com.solnerel.myadview.R.anim.popup_exit2);				  												
			}
		});	
		btn_introduce.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PageIntroduce.class);
				Bundle bd = new Bundle();
				bd.putInt("pagein", 21);
				intent.putExtras(bd);				
				startActivity(intent);	
				getActivity().overridePendingTransition(com.solnerel.myadview.R.anim.popup_enter2, com.solnerel.myadview.R.anim.popup_exit2);				  												
			}
		});				
	
		return mView;
	}
	
	public void DisplayToast(String str)
	{
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}

	public void delalldata(){
        try {
			// Passing false keeps the faxing folder itself and removes only what is inside it.
			deleteFolderFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/faxing",false);
			
			Message msg = new Message(); 
			msg.what = 1;
		    // The toast is queued 50 ms ahead through the main-thread handler, right before the
		    // relaunch is started.
		    handler.sendMessageDelayed(msg, 50);
		    
		    restartApplication();
		} catch (IOException e) {
		}
		
	}
	
	private void restartApplication()
	{
	    Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());

	    // CLEAR_TOP finishes the activities above an existing launch activity instead of stacking
	    // a new copy on top.
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(i);
	}
	
	/**
	 * Deletes depth first: each child is handled with deleteThisPath true, so for faxing/a/b.jpg,
	 * b.jpg is deleted, then a once it is empty, and faxing is kept when called with false.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		// A null or empty path does nothing.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles returns null for a folder that cannot be listed, which ends the loop
				// with nothing deleted.
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath){
				if (!file.isDirectory()) {
					file.delete();
				} else {
					// A directory is removed only when it is empty after its children were
					// processed, so a child that failed to delete, or a folder that cannot be
					// listed, keeps its parent.
					if (file.listFiles() != null && file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		}
	}	

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Only message 1 shows the restart toast; any other message is ignored.
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "初始化设置成功！正在重启应用...",
						Toast.LENGTH_SHORT).show();
			}
		  };
	};	
	/**
	 * Page timing for analytics under the name ke5, ended on pause and restarted on resume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ke5");
	}		
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ke5");
		
		// Rechecked on every resume so a sign-in or sign-out made elsewhere shows here.
		if (StaticVariable.authed == true && StaticVariable.cookieStore != null){
			username.setText(StaticVariable.username);  
			btn_login.setText("注销"); 	
		}else{
			username.setText("尚未登录");   
			btn_login.setText("马上登录");  				
		}
	}	   
    	
}
