/*
 * Builds a tools menu page: it inflates a layout, starts loading a screen ad into its ad
 * container, and wires each tile or button to launch another screen. The tile-like LinearLayouts
 * share one touch listener that plays a short press animation and returns false, so their click
 * listeners still fire. Four tiles and one button open the same article-list screen and differ
 * only in the category number, picture prefix and title they put in the extras bundle. Page start
 * and end events go to the analytics agent on resume and pause.
 */
package com.solnerel.babybaodian;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solnerel.myadview.ScreenADInitialize;
import com.umeng.analytics.MobclickAgent;

public class fragment_Ke3 extends Fragment {
	private View mView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The action bar title is set here, once the host activity exists; the cast means this
		// fragment must be hosted by MainActivity or it throws ClassCastException.
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).getSupportActionBar().setTitle("工具大全");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.page_ke3, null);
		// 广告
		 LinearLayout ad = (LinearLayout)mView.findViewById(R.id.myadview);
		 // The ad loader gets the container, a fallback drawable and a callback whose doMyJob
		 // ignores needShow, so this page does nothing different whether or not an ad is shown;
		 // the URL is the ad base address, a fixed path, the app id and ".htm".
		 new ScreenADInitialize(getActivity(), ad, R.drawable.bg_baibao,new ScreenADInitialize.ImageViewCallback() {
			
			public void doMyJob(boolean needShow) {
				
			}
		}).execute(StaticVariable.adhttpurl + "zydata/adinfo/screenad"
				+ StaticVariable.appid + ".htm");
		
		LinearLayout t = (LinearLayout) mView.findViewById(R.id.btn_foodlist);
        // The touch listener only animates and never consumes the event, so the click listener set
        // next still receives the tap.
        t.setOnTouchListener(Touchlistener);

		t.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_FoodList.class);
				startActivity(intent);

			}
		});
		LinearLayout t0 = (LinearLayout) mView.findViewById(R.id.btn_food);
        t0.setOnTouchListener(Touchlistener);

		t0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_DayFood.class);
				startActivity(intent);

			}
		});
		LinearLayout t1 = (LinearLayout) mView.findViewById(R.id.btn_huli);
        t1.setOnTouchListener(Touchlistener);

		t1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Page_ArticleList reads the three extras category, picmode and title; the other
				// article entries below use the same keys with categories 2, 6, 7 and 4.
				bundle.putInt("category", 5);
				bundle.putString("picmode", "nurse_");
				bundle.putString("title", "宝宝护理");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_ArticleList.class);
				startActivity(intent);

			}
		});
		LinearLayout t3 = (LinearLayout) mView
				.findViewById(R.id.btn_chanhouyingshi);
        t3.setOnTouchListener(Touchlistener);

		t3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 2);
				bundle.putString("picmode", "food_");
				bundle.putString("title", "产后饮食");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_ArticleList.class);
				startActivity(intent);

			}
		});
		LinearLayout t2 = (LinearLayout) mView.findViewById(R.id.btn_huifu);
        t2.setOnTouchListener(Touchlistener);

		t2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 6);
				bundle.putString("picmode", "natal_");
				bundle.putString("title", "产后恢复");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_ArticleList.class);
				startActivity(intent);

			}
		});

		LinearLayout t4 = (LinearLayout) mView.findViewById(R.id.btn_jiankang);
        t4.setOnTouchListener(Touchlistener);

		t4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 7);
				bundle.putString("picmode", "ill_");
				bundle.putString("title", "医疗健康");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_ArticleList.class);
				startActivity(intent);

			}
		});
		
		
		// The plain Buttons from here on get no touch listener, because that listener casts its
		// view to LinearLayout.
		Button btn_hudong = (Button) mView.findViewById(R.id.btn_hudong);
		btn_hudong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("category", 4);
				bundle.putString("picmode", "act_");
				bundle.putString("title", "亲子互动");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_ArticleList.class);
				startActivity(intent);
			}
		});
		//免疫接种计划
		Button btn_jiezhong = (Button) mView.findViewById(R.id.btn_jiezhong);
		btn_jiezhong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				intent.setClass(getActivity(), Page_WebDis.class);
				// The page is a bundled asset opened through the web screen, which receives it as
				// "url" with a display "name".
				b.putString("url", "file:///android_asset/check/vaccinate.html");
				b.putString("name", "宝宝免疫接种计划");
				intent.putExtras(b);
				startActivity(intent);

			}
		});
		
		Button btn_xuexing = (Button) mView.findViewById(R.id.btn_xuexing);
		btn_xuexing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Xuexing.class);
				startActivity(intent);

			}
		});
		Button btn_yunqi = (Button) mView.findViewById(R.id.btn_yunqi);
		btn_yunqi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_VIEW with an http URI lets the system pick an app that handles web links;
				// this button and the naming button differ only in the pkgname query value.
				Uri uri = Uri.parse("http://coupon.example/data/yunqi/jump/index.asp?pkgname=com.solnerel.yunqi.api");  
				  Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);

			}
		});
		//起名
		Button btn_qiming = (Button) mView.findViewById(R.id.btn_qiming);
		btn_qiming.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("http://coupon.example/data/yunqi/jump/index.asp?pkgname=com.solnerel.babymingzi");  
				  Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				startActivity(it);

			}
		});
		

		return mView;
	}
	// 按下时的缩放动画
	OnTouchListener Touchlistener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN starts the animation: scale from 1.0 to 0.9 about the view's centre
			// for 100 ms, then reverse once, so a press lasts 200 ms and the view ends at full
			// size; move and up events do nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AnimationSet aniset = new AnimationSet(true);
				// 缩小到0.9，再恢复
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f,
						1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				scaleAnimation.setDuration(100);
				scaleAnimation.setRepeatMode(Animation.REVERSE);
				scaleAnimation.setRepeatCount(1);
				aniset.addAnimation(scaleAnimation);
				((LinearLayout)v).startAnimation(aniset);
			}
			// Returning false leaves the event unconsumed, so the view's own handling still turns
			// the press into a click.
			return false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, so the analytics agent times each visit to the page
		// under "ke3".
		MobclickAgent.onPageEnd("ke3");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ke3");
	}
}
