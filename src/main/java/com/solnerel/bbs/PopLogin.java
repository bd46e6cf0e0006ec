/*
 * Inflates popup_login into a focusable, full-width PopupWindow centred in the anchor's window.
 * The login button closes it and starts Page_Login from the given activity; cancel only closes it.
 * The stored context is used only for inflating the layout.
 */
package com.solnerel.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.solnerel.babybaodian.R;

/**
 * Popup telling the user that the feature needs a sign-in; its button opens Page_Login.
 */
public class PopLogin {
	private Context mContext;

	public PopLogin(Context context) {
		mContext = context;
	}

	public void showPopupLogin(final Activity activity, View anchor) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_login, null);
		// The last argument makes the popup focusable, so it receives the back key and keeps
		// touches from the screen beneath.
		final PopupWindow pop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside or the back key close the popup.
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOutsideTouchable(true);
		pop.setAnimationStyle(R.style.PopupAnimation2);
		Button btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, Page_Login.class);
				activity.startActivity(intent);
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// The anchor only supplies the window; the position comes from centre gravity with zero
		// offsets, and the anchor must already be attached.
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
