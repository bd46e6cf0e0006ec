/*
 * Builds a bottom tab bar of four buttons and swaps the matching child fragment into the
 * activity's realtabcontent container when one is tapped. onCreateView inflates the layout, binds
 * views through initView, then resets every tab through initBackground before highlighting tab 1
 * and showing its fragment. Each click handler follows the same order: reset all tabs, highlight
 * its own text and icon, replace the content fragment, then record its id in pageid, which the
 * handlers check to skip taps on the tab already shown.
 */
package com.solnerel.babybaodian;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.bbs.fragment_BBSForum;

public class Fragment_main extends Fragment {
	private View mView;
	private ImageButton btn_search;
	private LinearLayout btn_k1;
	private LinearLayout btn_k2;
	private LinearLayout btn_k3;
	private LinearLayout btn_k5;

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView image5;

	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text5;
	Typeface typeface;

	final int MENU_INFO = 256;
	final int MENU_SEARCH = 257;
	final int MENU_QUIT = 258;
	final int MENU_FAV = 259;
	final int MENU_COMMEND = 260;
	final int MENU_SETTING = 261;
	final int MENU_SHARE = 262;
	/**
	 * Id of the tab now shown, taking 1, 2, 3 or 5 (there is no tab 4); starts at 1 to match the
	 * page that onCreateView displays first.
	 */
	int pageid = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.page_main, null);
		typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"light.otf");
		/* 总框架初始化 */
		initView();
		// Must follow initView, since it writes to the text and image fields that initView fills;
		// called earlier, those fields would still be null.
		initBackground();
		// 初始化显示界面1
		text1.setTextColor(0xffce0000);
		image1.setImageResource(R.drawable.ico_img1_p);
		// Shows the first page directly because pageid already equals 1, so tapping tab 1 would
		// return early and never load it.
		DisPage1();
		pageid = 1;
		return mView;
	}

	// 初始化控件
	public void initView() {
		// Looks the views up in mView, so it may only run after mView has been inflated.
		btn_k1 = (LinearLayout) mView.findViewById(R.id.btn1);
		btn_k2 = (LinearLayout) mView.findViewById(R.id.btn2);
		btn_k3 = (LinearLayout) mView.findViewById(R.id.btn3);
		btn_k5 = (LinearLayout) mView.findViewById(R.id.btn5);
		text1 = (TextView) mView.findViewById(R.id.text1);
		text2 = (TextView) mView.findViewById(R.id.text2);
		text3 = (TextView) mView.findViewById(R.id.text3);
		text5 = (TextView) mView.findViewById(R.id.text5);
		image1 = (ImageView) mView.findViewById(R.id.image1);
		image2 = (ImageView) mView.findViewById(R.id.image2);
		image3 = (ImageView) mView.findViewById(R.id.image3);
		image5 = (ImageView) mView.findViewById(R.id.image5);

		btn_k1.setOnClickListener(new View.OnClickListener() {
			// 显示界面1
			public void onClick(View v) {
				// Tapping the tab already shown returns here, so the fragment is not replaced by a
				// fresh instance and its state is kept.
				if (pageid == 1)
					return;
				initBackground();
				text1.setTextColor(0xffce0000);
				image1.setImageResource(R.drawable.ico_img1_p);
				DisPage1();
				pageid = 1;
			}
		});
		btn_k2.setOnClickListener(new View.OnClickListener() {
			// 显示界面2
			public void onClick(View v) {
				if (pageid == 2)
					return;
				initBackground();
				text2.setTextColor(0xffce0000);
				image2.setImageResource(R.drawable.ico_img2_p);
				DisPage2();
				pageid = 2;
			}
		});
		btn_k3.setOnClickListener(new View.OnClickListener() {
			// 显示界面3
			public void onClick(View v) {
				if (pageid == 3)
					return;
				initBackground();
				text3.setTextColor(0xffce0000);
				image3.setImageResource(R.drawable.ico_img3_p);
				DisPage3();
				pageid = 3;
			}
		});
		btn_k5.setOnClickListener(new View.OnClickListener() {
			// 显示界面5
			public void onClick(View v) {
				if (pageid == 5)
					return;
				initBackground();
				text5.setTextColor(0xffce0000);
				image5.setImageResource(R.drawable.ico_img5_p);
				DisPage5();
				pageid = 5;
			}
		});
	}

	/**
	 * Creates a new fragment on every call and swaps it into a container owned by the activity,
	 * using the activity's fragment manager rather than this fragment's child manager; replace
	 * removes whatever fragment sat in that container.
	 */
	private void DisPage1() {
		fragment_Ke1 ke1 = new fragment_Ke1();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, ke1);
		ft.commit();

	}

	private void DisPage2() {
		fragment_Ke2 ke2 = new fragment_Ke2();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, ke2);
		ft.commit();
	}

	private void DisPage3() {
		fragment_Ke3 ke3 = new fragment_Ke3();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, ke3);
		ft.commit();
	}

	private void DisPage5() {
		fragment_BBSForum bbs = new fragment_BBSForum();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, bbs);
		ft.commit();
	}

	/**
	 * Puts all four tabs into the unselected look, grey text (opaque ARGB 0xff808080) and normal
	 * icons; callers then paint one tab red (0xffce0000) with its pressed icon, so exactly one tab
	 * looks selected.
	 */
	public void initBackground() {
		text1.setTextColor(0xff808080);
		text2.setTextColor(0xff808080);
		text3.setTextColor(0xff808080);
		text5.setTextColor(0xff808080);
		image1.setImageResource(R.drawable.ico_img1);
		image2.setImageResource(R.drawable.ico_img2);
		image3.setImageResource(R.drawable.ico_img3);
		image5.setImageResource(R.drawable.ico_img5);
	}

	// 弹出提示
	public void DisplayToast(String str) {
		// Shows str as a long toast; needs the fragment to be attached, since getActivity supplies
		// the context.
		Toast toast = Toast.makeText(getActivity(), str, Toast.LENGTH_LONG);
		toast.show();
	}

}
