/*
 * Lets the user set or edit the baby's name, sex and birthday, loading them from the "myflag"
 * SharedPreferences and writing them back. onCreate fills the widgets from the stored values, or
 * from today's date if nothing has been saved yet. The sex button toggles mysex, and the birthday
 * button opens a date-wheel popup that replaces BrithDay. The done button hands off to
 * JampActivity, which saves and then either opens MainActivity (first setup) or pushes the new
 * values into StaticVariable and closes (modify mode).
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Page_Profile extends Activity {
	DatePicker datePicker;
	/**
	 * Currently chosen birthday, shared by onCreate, the popup's OK handler and JampActivity; only
	 * its year, month and day are used.
	 */
	Date BrithDay ;
	EditText editText;
	Button btn_birthday;
	ImageButton btn_sex;
	boolean ifEDC=true;
	/**
	 * 0 shows the female checkbox and 1 the male one; the value is saved under "sex".
	 */
	int mysex=0;
	/**
	 * Read from the "profilemode" extra; mode 0 hides the back button and moves on to MainActivity
	 * after saving.
	 */
	int MODE=0;//0--set,1--modify
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_profile); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// getExtras() is dereferenced directly, so the launching intent must carry at least one
		// extra; a missing "profilemode" key falls back to 0.
		Bundle bundle = this.getIntent().getExtras(); 
		MODE = bundle.getInt("profilemode",0);
		//读取目前的设置		
		SharedPreferences mySharedPreferences=getSharedPreferences("myflag",Activity.MODE_PRIVATE); 
		int year=mySharedPreferences.getInt("year", 0);   
		int month=mySharedPreferences.getInt("month", 0); 
		int date=mySharedPreferences.getInt("date", 0); 
		boolean setdate=mySharedPreferences.getBoolean("setdate",false);
		// Until a profile has been saved once, the stored zeros are replaced with today's date so
		// the picker starts on a real day.
		if(setdate==false){				//defaut set
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, the same convention JampActivity stores from
			// Date.getMonth().
			month = calendar.get(Calendar.MONTH);
			date = calendar.get(Calendar.DAY_OF_MONTH);
		}

		btn_sex=(ImageButton)findViewById(R.id.btn_sex);
    	editText= (EditText)findViewById(R.id.mother_name_edit);
    	String babyname=mySharedPreferences.getString("babyname", "");    
    	mysex=mySharedPreferences.getInt("sex",0); 
    	editText.setText(babyname);
		if(mysex==1){
			btn_sex.setImageResource(R.drawable.checkbox_male);
		}
		else{
			btn_sex.setImageResource(R.drawable.checkbox_female);
		}
		btn_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			  if(mysex==0){
				btn_sex.setImageResource(R.drawable.checkbox_male);						
		        mysex=1;
			  }else{
				btn_sex.setImageResource(R.drawable.checkbox_female);		
			    mysex=0;
			  }	
			}
		});	       	  		
		//初始化生日
        BrithDay=new Date();
		try {
			// The stored month is 0-based, so 1 is added for the pattern: stored month 0 and date
			// 5 give a string ending in "-1-5", which parses as the fifth of January. If parsing
			// fails, BrithDay stays the current moment set just above.
			BrithDay=new SimpleDateFormat("yyyy-MM-dd").parse(
					year+"-"+(month+1)+"-"+date);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}

		btn_birthday = (Button)findViewById(R.id.btn_yuchanqi);
		btn_birthday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is shown at the bottom of the screen over the top banner's window,
				// with its wheel starting from the current BrithDay.
				showPopupConfig(Page_Profile.this,findViewById(R.id.topbanner),true,BrithDay);
			}
		});
		
		// Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1 in the
		// label.
		btn_birthday.setText(
				BrithDay.getYear()+1900+"年"
				+(BrithDay.getMonth()+1)+"月"
				+BrithDay.getDate()+"日");
		
        Button btn_done = (Button)findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {			
				Date today=new Date();
				// A negative gap from StaticVariable.getGapCount is taken as a birthday later than
				// today, so the user must confirm before saving; cancelling leaves the page open
				// and unchanged.
				if(StaticVariable.getGapCount(BrithDay,today)<0){
					new AlertDialog.Builder(Page_Profile.this)
							.setTitle("提示")
							.setMessage(
									"您输入的生日时间与当前时间有出入，您是否确定这样设置？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											JampActivity();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();					
				}
				else{
					JampActivity();
				}			
			}
		});	
        
		ImageButton btn_back = (ImageButton)findViewById(R.id.ImageButton_back);		
		// During first setup there is no earlier page to return to, so the back button is hidden.
		if(MODE==0) btn_back.setVisibility(View.GONE);
		else {
			btn_back.setVisibility(View.VISIBLE);
		}

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				finish();
			}
		});	
	}
	
	/**
	 * Saves the profile and then leaves the page; it must run only after BrithDay, editText and
	 * mysex hold their final values. The year is stored as a full year, but the month stays
	 * 0-based, matching what onCreate reads back.
	 */
	void JampActivity(){
        //保存数据
		SharedPreferences mySharedPreferences=getSharedPreferences("myflag",Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		
		editor.putInt("year", BrithDay.getYear()+1900);                       
		editor.putInt("month", BrithDay.getMonth());                       
		editor.putInt("date", BrithDay.getDate());                      
		editor.putBoolean("setdate", true);   
		editor.putString("babyname", editText.getText().toString());    
		editor.putInt("sex",mysex); 
		editor.commit();
		//启动内页
		if(MODE==0){
			// Setup mode: the main screen starts only after the profile is saved, and this page is
			// finished so that back does not return to it.
			Intent intent = new Intent();
			intent.setClass(Page_Profile.this, MainActivity.class);
			startActivity(intent);				
			finish();
			this.onDestroy();	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
		else{ 
			// Modify mode: the StaticVariable fields are refreshed directly, so other screens see
			// the new profile, and DayCount is recomputed from the new birthday against now.
			StaticVariable.year=BrithDay.getYear()+1900;
			StaticVariable.monthOfYear=BrithDay.getMonth();
			StaticVariable.dayOfMonth=BrithDay.getDate();
			StaticVariable.sex=mysex;
			StaticVariable.babyname=editText.getText().toString();
			editor.commit();
			StaticVariable.BrithDay=BrithDay;
			StaticVariable.DayCount=StaticVariable.getGapCount(StaticVariable.BrithDay,new Date());
			finish();
			this.onDestroy();	
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		}
	}
	/**
	 * Copies only the year, month and day of date2 into date1; the time of day in date1 is left as
	 * it was.
	 */
	void DateCopy(Date date1,Date date2){
		date1.setYear(date2.getYear());
		date1.setMonth(date2.getMonth());
		date1.setDate(date2.getDate());
	}
    public void DisplayToast(String str){ 
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT); 
		toast.show();
	}	
	/**
	 * Builds a focusable, full-width popup holding a date wheel preset to tempdate. OK parses the
	 * wheel text into BrithDay and refreshes the button label, while Back only dismisses and
	 * leaves BrithDay unchanged.
	 */
	public void showPopupConfig(Context mContext,View attachView,
			boolean centerPopMenu,Date tempdate) {  
		// 容器
		View mPopView = null;
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = mLayoutInflater.inflate(
				R.layout.popup_timeselect, null,false);
 
		// 创建弹出窗口
		final PopupWindow win = new PopupWindow(
				mPopView,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true); 
		win.setAnimationStyle(R.style.PopupAnimation_menu);
		BitmapDrawable drawable = new BitmapDrawable();
		// 设置弹出块的背景
		win.setBackgroundDrawable(drawable);

		win.showAtLocation(attachView, Gravity.BOTTOM, 0, 0);
		
		LinearLayout timePickerLayout = (LinearLayout) mPopView.findViewById(R.id.timePicker1);
		final ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timePickerLayout);
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateTimePicker(
				tempdate.getYear()+1900,
				tempdate.getMonth(), 
				tempdate.getDate());
		
	    Button btnOK=(Button)mPopView.findViewById(R.id.btnOk);
	    btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence text = wheelMain.getTime();			
				try {
					SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd");
					// The wheel text is parsed as yyyy-MM-dd. On a parse failure the earlier
					// BrithDay is kept, so the label rebuilt below shows the old date.
					BrithDay=sdf.parse(text.toString());
				} catch (ParseException e) {
					System.out.println(e.getMessage());
				}
				btn_birthday.setText(
						BrithDay.getYear()+1900+"年"
						+(BrithDay.getMonth()+1)+"月"
						+BrithDay.getDate()+"日");
				win.dismiss();
			}
		});
	    Button btnBack=(Button)mPopView.findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				win.dismiss();
			}
		});
	}	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page timing for this screen; onResume starts it again, so both must
		// use the same page name.
		MobclickAgent.onPageEnd("Page_Profile"); 
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_Profile"); 
		MobclickAgent.onResume(this);
	}
	

}
