/*
 * Builds a daily reading page for a baby's current age, using StaticVariable.DayCount, the birth
 * date and sex from StaticVariable, and the shared database. onCreateView computes a day index and
 * a week index once, then runs a series of independent queries: growth figures, development, play,
 * care, tips, the week's tasks and recipes. Each query fills one section of the inflated layout,
 * or hides that section when no row matches. Two inner adapters render the task list and the
 * recipe grid. Task clicks write the done flag back to the renwu table. Recipe and button clicks
 * open other activities.
 */
package com.solnerel.babybaodian;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerel.common.NoScrollGridView;
import com.solnerel.common.NoScrollListView;
import com.solnerel.common.WebImageCommon;
import com.solnerel.data.CookDataInfo;
import com.solnerel.data.ListInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class fragment_Ke1 extends Fragment {
	private View mView;	
	/**
	 * One-based age in days; set once in onCreateView and used by every query there.
	 */
	int dayid;
	
	/**
	 * Loads recipe thumbnails for AdapterCOOKList; its memory cache is turned off in onCreateView.
	 */
	WebImageCommon imgworker;
	/**
	 * Font from the light.otf asset, applied to the date, age and growth text views.
	 */
	Typeface typeface;
	
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  	  
	  ((MainActivity) getActivity()).getSupportActionBar().setTitle("每日一读");
	  
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
	  mView = inflater.inflate(R.layout.page_ke1, null); 
	  imgworker=new WebImageCommon(getActivity());
	  imgworker.setMemCacheEnable(false);
	  typeface = Typeface.createFromAsset(getActivity().getAssets(), "light.otf");
	  
	  // Counts the current day as day 1, so a DayCount of 0 gives dayid 1.
	  dayid=StaticVariable.DayCount + 1;
	  
	  //阶段序号: 每月分4个阶段, 月份为 week/4, 阶段为 week%4+1
	  int week=dayid/365*12*4+ dayid %365*48/365; 
	  // Caps the index at month 69, stage 4, so the renwu queries always look for an existing
	  // range.
	  if (week>279) week=279;
	 
	  
	  Date curDate =  new Date();//获取当前时间  	  
	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
	  String str = formatter.format(curDate);  
	  TextView today=(TextView)mView.findViewById(R.id.today);
	  today.setTypeface(typeface);
	  today.setText(str);
	  TextView wei =(TextView)mView.findViewById(R.id.wei);
	  TextView len =(TextView)mView.findViewById(R.id.len);
	  
	  TextView weekinfo =(TextView)mView.findViewById(R.id.weekinfo);
	  weekinfo.setTypeface(typeface);
	  wei.setTypeface(typeface);
	  len.setTypeface(typeface);
	  
	  // Under four weeks, the age is shown in weeks and days; dayid 17 reads 2周3天.
	  if (dayid<28){
		  weekinfo.setText(StaticVariable.babyname+"宝贝已经"+(dayid/7) + "周" + (dayid%7) +"天了");
	  }
	  else{
		  if (dayid>=28 && dayid<365){
			  int daycend;
			  int monthcend;
			  // From four weeks up to a year, the age comes from calendar fields instead of dayid.
			  // If today's day of month is before the birth day, 30 days are borrowed: today the
			  // 5th and birth on the 20th gives daycend 15.
			  if (curDate.getDate()-StaticVariable.dayOfMonth <0){
				  daycend=curDate.getDate()-StaticVariable.dayOfMonth+30;
				  // +11 counts the borrowed month, so days before the first birthday in its month read 11, not -1.
				  monthcend=(curDate.getMonth()-StaticVariable.monthOfYear+11)%12;
			  }
			  else{
				  daycend=curDate.getDate()-StaticVariable.dayOfMonth;
				  monthcend=(curDate.getMonth()-StaticVariable.monthOfYear+12)%12;
			  }
			  // With fewer than 7 leftover days, only whole months are shown.
			  if (daycend/7==0){
				  weekinfo.setText(StaticVariable.babyname+"宝宝已经"+monthcend+"个月了");
			  }
			  else{
				  weekinfo.setText(StaticVariable.babyname+"宝宝已经"+monthcend+"个月"+daycend+"天了");
			  }
		  }
		  else{			  
			  // From a year on, months are leftover days divided by 30. dayid 380 gives 15/30 = 0
			  // and shows only 1岁, while dayid 400 shows 1岁1个月.
			  if ((dayid%365)/30 ==0){
				  weekinfo.setText(StaticVariable.babyname+"宝宝已经"+(dayid/365)+"岁了");
			  }
			  else
			  {
				  weekinfo.setText(StaticVariable.babyname+"宝宝已经"+(dayid/365)+"岁"+(dayid%365)/30+"个月了");
			  }
		  }
	  }
	  
	  
	  //获得本周信息
	  
	  try
	  {
		  // Picks the row with the highest id whose day is not past today, so the figures stay on
		  // the last reference point until the next one is reached.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from body where day<="+dayid+" order by id desc limit 1",null);
		  if (cursor.moveToFirst()==true){
			  // A sex of 0 reads the girl columns; any other value reads the boy columns.
			  if (StaticVariable.sex==0){
				  wei.setText(cursor.getString(cursor.getColumnIndex("girl_w"))+"kg");
				  len.setText(cursor.getString(cursor.getColumnIndex("girl_h"))+"cm");
			  }
			  else{
				  wei.setText(cursor.getString(cursor.getColumnIndex("boy_w"))+"kg");
				  len.setText(cursor.getString(cursor.getColumnIndex("boy_h"))+"cm");
			  }
		  }
		  // Any exception in this block is swallowed. The two growth views then keep whatever the
		  // layout gave them.
		  if(cursor != null) cursor.close();
	  }catch (Exception e){		   
	  }
	  
	  
	  //获得最新发育
	  try
	  {
		  // Development text (category 1) uses the latest entry at or before today, so a day
		  // without its own entry still shows the most recent one.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from yuer_content where category=1 and day<="+dayid+" order by id desc limit 1",null);
		  if (cursor.moveToFirst()==true){
			  TextView fayu=(TextView)mView.findViewById(R.id.fayu);
		      fayu.setText(cursor.getString(cursor.getColumnIndex("content")).trim());
		  }
		  else{
			 //如果没有发育信息
			  LinearLayout fayulay=(LinearLayout) mView.findViewById(R.id.fayulay);
			  fayulay.setVisibility(View.GONE);
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }
	  
	  //获得亲子互动
	  
	  try
	  {
		  // Play content (category 4) must match today exactly. Unlike categories 1 and 5, a day
		  // with no entry hides the section.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from yuer_content where category=4 and day="+dayid,null);
		  if (cursor.moveToFirst()==true){
			  TextView hudong=(TextView)mView.findViewById(R.id.hudong);
			  // Blank lines are collapsed and the remaining newlines become <br>, because
			  // Html.fromHtml ignores plain newlines.
			  hudong.setText(Html.fromHtml("<strong><span style=\"color: #404040; font-size: 14px\">• "+ 
					  cursor.getString(cursor.getColumnIndex("title")).replace("\n\n", "\n").trim()+"</span></strong><br>"+
					  "<span style=\"color: #808080; font-size: 14px\">"+ 
					  cursor.getString(cursor.getColumnIndex("content")).replace("\n\n", "\n").replace("\n", "<br>").trim()+
					   "</span>"));	  
		  }
		  else{
			  //如果没有亲子互动信息
			  LinearLayout hudonglay2=(LinearLayout) mView.findViewById(R.id.hudonglay2);
			  hudonglay2.setVisibility(View.GONE);
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }
	  
	  
	  //获得护理小贴
	  
	  try
	  {
		  // Care tips (category 5) fall back to the latest entry at or before today, like
		  // development.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from yuer_content where category=5 and day<="+dayid+" order by id desc limit 1",null);
		  if (cursor.moveToFirst()==true){
			  TextView huilitip=(TextView)mView.findViewById(R.id.huli);
			  huilitip.setText(Html.fromHtml("<strong><span style=\"color: #404040; font-size: 14px\">• "+ 
					  cursor.getString(cursor.getColumnIndex("title")).replace("\n\n", "\n").trim()+"</span></strong><br>"+
					  "<span style=\"color: #808080; font-size: 14px\">"+ 
					  cursor.getString(cursor.getColumnIndex("content")).replace("\n\n", "\n").replace("\n", "<br>").trim()
					  +"</span>"));
		  }
		  else{
			  //如果没有护理小贴
			  LinearLayout hulilay2=(LinearLayout) mView.findViewById(R.id.hulilay2);
			  hulilay2.setVisibility(View.GONE);
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }

	  
	  //获得贴士信息
	  try
	  {
		  // Looks up the tip by the same month and stage pair that the task list below uses.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from renwu_tieshi where month="+(week/4)+" and stage="+((week%4)+1),null);
		  if (cursor.moveToFirst()==true){
			  TextView tishi=(TextView)mView.findViewById(R.id.tishi);
			  tishi.setText(cursor.getString(cursor.getColumnIndex("tip")).trim());
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }
	  
	  //获得本周宝宝任务信息
	  final List<ListInfo> linfo = new ArrayList<ListInfo>();	  
	  try
	  {
		  // Rows come back in id order, which sets the display order and the positions used by the
		  // click handler.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from renwu where month="+(week/4)+" and stage="+(week%4+1)+" order by id asc",null);
		  if (cursor.moveToFirst()==true){
			  do
			  {
			      ListInfo map =new ListInfo();
			      map.setID(cursor.getInt(cursor.getColumnIndex("id")));
			      map.settitlename(cursor.getString(cursor.getColumnIndex("title")));
			      // The done column holds 0 for not done; any other value counts as done in the
			      // click handler and in AdapterList.
			      map.setdone(cursor.getInt(cursor.getColumnIndex("done")));
			      linfo.add(map);
			  }while(cursor.moveToNext());
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }
	  
	  NoScrollListView listView = (NoScrollListView)mView.findViewById(R.id.tishilist);      
	  final AdapterList listAdapter=new AdapterList(this.getActivity(), linfo);     
      listView.setAdapter(listAdapter); 
      
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				// Toggles the task both in the renwu table and in the in-memory list.
				// notifyDataSetChanged then redraws the row's radio image from the list.
				if (linfo.get(position).getdone()==0){
					//更新为已做数据
					updateFavData(1,linfo.get(position).getID());
					linfo.get(position).setdone(1);
					
				}else{
					//更新为未做
					updateFavData(0,linfo.get(position).getID());
					linfo.get(position).setdone(0);
				}
				listAdapter.notifyDataSetChanged();
				
				}
			}
      );
      
      
      //获得食谱信息
      				  
	  final List<CookDataInfo> cinfo = new ArrayList<CookDataInfo>();	  
	  int max=0;
	  
	  try
	  {
		  // Only staple and supplementary food rows for this age bucket are read, in food_id
		  // order.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from food where month_id="+
				       getMonthid(dayid)+" and (type='主食' or type='辅食') order by food_id asc",null);
		  if (cursor.moveToFirst()==true){
		     do
			  {
				  CookDataInfo map2= new CookDataInfo();
				  map2.setid(cursor.getInt(cursor.getColumnIndex("food_id")));
				  map2.settitle(cursor.getString(cursor.getColumnIndex("name")));
			      map2.setpicurl(cursor.getString(cursor.getColumnIndex("picurl")));
			      cinfo.add(map2);
				  max++;
				  // Stops after 8 recipes, before moveToNext. The grid therefore holds at most 8
				  // real entries plus the extra tile.
				  if (max==8) break; 
			  }while(cursor.moveToNext());
			  
			  // Sentinel entry with id -1, added only when at least one recipe was found.
			  // AdapterCOOKList draws it as a "more" tile that opens the full food list.
			  CookDataInfo map2= new CookDataInfo();
			  map2.setid(-1);
			  map2.settitle("更多食谱");
		      cinfo.add(map2);
		      
		  }
		  else{
			 //如果没有数据..
			  LinearLayout cooklay2=(LinearLayout) mView.findViewById(R.id.cooklay);
			  cooklay2.setVisibility(View.GONE);
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }  
	  
	  
	  NoScrollGridView gridcookView =(NoScrollGridView)mView.findViewById(R.id.cooklist);
	  
	  AdapterCOOKList cookadapter=new AdapterCOOKList(this.getActivity(), cinfo);   
	  gridcookView.setAdapter(cookadapter);
      
      //获得每日营养信息
	  try
	  {
		  // Takes the plan for the largest month_id not above this age bucket, so buckets without
		  // their own plan reuse an earlier one.
		  Cursor cursor =StaticVariable.database.rawQuery("select * from food_plan where month_id<="+getMonthid(dayid)+" order by month_id desc limit 1",null);
		  if (cursor.moveToFirst()==true){
			  TextView eat=(TextView)mView.findViewById(R.id.yingyang);
			  eat.setText(cursor.getString(cursor.getColumnIndex("tips")).trim());
		  }
    	  if(cursor != null) cursor.close();
	  }catch (Exception e){
		   
	  }
	  
	  
	  Button renwuButton=(Button)mView.findViewById(R.id.renwumore);
	  Button hudongButton=(Button)mView.findViewById(R.id.hudongmore);
	  Button hulinoreButton=(Button)mView.findViewById(R.id.hulinore);
	  Button yingyangButton=(Button)mView.findViewById(R.id.yingyangmore);
	  
	  renwuButton.setOnClickListener(new View.OnClickListener() 
      { 
            public void onClick(View v) 
            { 
            	 Intent intent = new Intent();
         		 intent.setClass(getActivity(), Page_WeekRenwu.class);
         		 startActivity(intent);
            } 
      }
	  );      
	  
	  hudongButton.setOnClickListener(new View.OnClickListener() 
      { 
            public void onClick(View v) 
            { 
            	 Intent intent = new Intent();
        		 Bundle bundle = new Bundle();
        		 // Category 4 and the act_ prefix match the play section above.
        		 bundle.putInt("category", 4);
        		 bundle.putString("picmode", "act_");
        		 bundle.putString("title", "亲子互动");
        		 intent.putExtras(bundle);
        		 intent.setClass(getActivity(), Page_ArticleList.class);
        		 startActivity(intent);
            } 
      }
	  );
	  
	  hulinoreButton.setOnClickListener(new View.OnClickListener() 
      { 
            public void onClick(View v) 
            { 
            	Intent intent = new Intent();
       		 	Bundle bundle = new Bundle();
       		 	// Category 5 and the nurse_ prefix match the care section above.
       		 	bundle.putInt("category", 5);
       		 	bundle.putString("picmode", "nurse_");
       		 	bundle.putString("title", "宝宝护理");
       		 	intent.putExtras(bundle);
       		 	intent.setClass(getActivity(), Page_ArticleList.class);
       		 	startActivity(intent); 
            } 
     }
	  );

	  yingyangButton.setOnClickListener(new View.OnClickListener() 
      { 
            public void onClick(View v) 
            { 
            	Intent intent = new Intent();
      		 	intent.setClass(getActivity(), Page_DayFood.class);
      		 	startActivity(intent); 
            } 
    }
	  );

	  return mView;
  }
  
  //根据dayid获得月份id
  private int getMonthid(int curdayid){
	  int ret;
	  if (curdayid<=365){
		  //婴儿阶段 每30天为一个阶段
		  ret=curdayid/30+1;
		  if (ret>=12) ret=12;
		  // Buckets 2 and 3, which are days 30 to 89, are folded into 4. Infant results are
		  // therefore 1 or 4 to 12.
		  if (ret==2 || ret==3) ret=4;
	  }
	  else{
		  //幼儿阶段按年计算 最大为15
		  ret=curdayid/365+12;
		  if (ret>15) ret=15;
	  }
	  return ret;
  } 
  
  
  //更新宝宝任务的完成状态
  public boolean updateFavData(int enable,int id) {
	   	// Writes 1 or 0 into the done column of the task with this id. It returns true only if at
	   	// least one row changed; the click handler ignores the result.
	   	ContentValues cc = new ContentValues();
		cc.put("done",enable);
		return StaticVariable.database.update("renwu", cc, "id="+id, null)>0;
	}

  @Override
  public void onPause() {
	  super.onPause();
	  // Closes the analytics page span that onResume opens with the same "ke1" name.
	  MobclickAgent.onPageEnd("ke1");
  }

  @Override
  public void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart("ke1");
  }
	  
  //自定义数据适配器
  public class AdapterList extends ArrayAdapter<ListInfo> {
  /**
   * The layout id 0 is never used, because getView inflates its own row layout.
   */
  public AdapterList(Activity activity, List<ListInfo> info)
  {
      super(activity,0,info);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

  // The context is the activity passed to the constructor, which supplies the inflater.
  Activity activity = (Activity)getContext();
  final LayoutInflater inflater = activity.getLayoutInflater();
  View itemView = null;
  
  // Inflates a new row for every call and does not reuse convertView.
  itemView = inflater.inflate(R.layout.item_listinfo, null);
      
  TextView methods = (TextView) itemView.findViewById(R.id.methods);
  ImageView done = (ImageView) itemView.findViewById(R.id.done);
 
  ListInfo item = getItem(position);
  
  // Removes literal backslash-n sequences stored in the title text, not real line breaks.
  String mstr=item.gettitlename().replace("\\n","");
  	//判断是否完成
	  if (item.getdone()==0)
		  done.setImageResource(R.drawable.btn_radio_nomal);
	  else
		  done.setImageResource(R.drawable.btn_radio_y);
  
     
  methods.setText(mstr);
  return itemView;
  }

  }
  
  
  public class AdapterCOOKList extends ArrayAdapter<CookDataInfo> {
	  
	  public AdapterCOOKList(Activity activity, List<CookDataInfo> info)
	  {
	      super(activity,0,info);
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {

      // Same construction as AdapterList: a new item_cooklistinfo view is inflated for each
      // position.
      Activity activity = (Activity)getContext();
  	  final LayoutInflater inflater = activity.getLayoutInflater();	 
  	  View itemView = null;	  
  	  itemView = inflater.inflate(R.layout.item_cooklistinfo, null);
  	  
  	  TextView title = (TextView) itemView.findViewById(R.id.title);
  	  ImageView img =(ImageView) itemView.findViewById(R.id.img); 	  
  	  CookDataInfo item=getItem(position);
  	  title.setText(item.gettitle());	
  	  // Real recipes load their picture from StaticVariable.httpurl plus the babybaodian/ path and
  	  // the stored picurl.
  	  if (item.getid() !=-1)
  	     {
  		 imgworker.loadImage(StaticVariable.httpurl+"babybaodian/"+item.getpicurl(),img,0);
  	     }
  	  else
  	     {
  		    // The id -1 sentinel shows a centered more icon and hides its caption.
  		    img.setImageResource(R.drawable.addimge_more);
  		    img.setScaleType(ImageView.ScaleType.CENTER);		    
  		    title.setVisibility(View.GONE);
  	     }
  	  
  	  // The click listener reads the item back from the tag instead of capturing the position.
  	  img.setTag(item);
  	  img.setOnClickListener(new View.OnClickListener() {

  		  public void onClick(View v) 
          {
  			  CookDataInfo data = (CookDataInfo) v.getTag();	
		  		// A real recipe opens Page_CookMethod with its food_id under "id", and the
		  		// sentinel opens Page_FoodList.
		  		if (data.getid() !=-1)
		  		   {
		 			  Intent intent = new Intent();
					  Bundle bundle = new Bundle();
					  bundle.putInt("id", data.getid());
					  intent.putExtras(bundle);
					  intent.setClass(getActivity(), Page_CookMethod.class);
					  startActivity(intent);
		 		   }
		 		else
		 		   {
		 			   Intent intent = new Intent();
		    		   intent.setClass(getActivity(), Page_FoodList.class);
		    		   startActivity(intent);
		 		   }
          }
      });
  	  
  	  return itemView;
	  }

  }  
}
