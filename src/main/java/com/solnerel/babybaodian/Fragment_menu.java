/*
 * Builds the settings page: shows login state and app version, and wires each row to an action
 * such as logging in or out, toggling the Notification flag, opening other pages, or wiping
 * downloaded data. Login state lives in the shared StaticVariable fields, read when a row is
 * tapped and again in onResume so the page reflects a login completed in Page_Login. The
 * Notification flag is kept in the "myflag" preferences and read back on every toggle. Clearing
 * data runs after a confirmation dialog: delalldata empties the baobao folder, queues a delayed
 * toast through handler, and relaunches the app.
 */
package com.solnerel.babybaodian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.PicUpload.Page_Upload;
import com.solnerel.bbs.Page_Login;
import com.solnerel.bbs.PopLogin;
import com.solnerel.recommend.recommend;
import com.solnerel.share.Page_Share;

import java.io.File;
import java.io.IOException;

public class Fragment_menu extends Fragment {
	private SharedPreferences mSharedPreferences;
	private ImageView mOpenButton;

	View mView;
	private Button btn_login;
	private TextView username;
	/**
	 * Runs on the thread that created the fragment; only message code 1, sent by delalldata,
	 * produces the toast, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "初始化数据成功！正在重启应用...", Toast.LENGTH_SHORT)
						.show();

			}
		}
	};

	@Override
	public void onResume() {
		// Refreshes the header on each resume, since returning from Page_Login does not recreate
		// the view; a user counts as logged in only if authed is set and a cookie store exists.
		super.onResume();
		// 如果登录成功
		if (StaticVariable.authed && StaticVariable.cookieStore != null) {
			username.setText(StaticVariable.username);
			btn_login.setText("注销");
		} else {
			username.setText("尚未登录");
			btn_login.setText("马上登录");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.page_setting, null);
		username = (TextView) mView.findViewById(R.id.username);
		btn_login = (Button) mView.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Logout path: wipes the saved "mylogin" preferences and resets the shared
				// StaticVariable login fields to their anonymous values, then updates the labels
				// at once because onResume will not run here.
				if (StaticVariable.authed && StaticVariable.cookieStore != null) {
					SharedPreferences loginPrefs = getActivity()
							.getSharedPreferences("mylogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = loginPrefs.edit();
					editor.clear();
					editor.commit();
					StaticVariable.cookieStore = null;
					StaticVariable.username = "匿名用户";
					StaticVariable.password = "qian";
					StaticVariable.authed = false;
					StaticVariable.sex = 0;
					StaticVariable.grade = 0;
					username.setText("尚未登录");
					btn_login.setText("马上登录");
				} else {
					// Not logged in: opens the login page; the labels are updated later by
					// onResume when the user comes back.
					Intent intent = new Intent();
					intent.setClass(getActivity(), Page_Login.class);
					startActivity(intent);
				}
			}
		});
		// 获取版本号
		String version = "";
		// On NameNotFoundException the catch is empty, so version stays the empty string and the
		// label shows only its prefix.
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					getActivity().getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		TextView txt_ver = (TextView) mView.findViewById(R.id.txt_ver);
		txt_ver.setText("软件版本：" + version);

		LinearLayout btn_clear = (LinearLayout) mView
				.findViewById(R.id.btn_clear);
		LinearLayout btn_recommend = (LinearLayout) mView
				.findViewById(R.id.btn_recommend);
		LinearLayout btn_about = (LinearLayout) mView
				.findViewById(R.id.btn_about);
		LinearLayout btn_introduce = (LinearLayout) mView
				.findViewById(R.id.btn_introduce);
		LinearLayout btn_share = (LinearLayout) mView
				.findViewById(R.id.btn_share);
		LinearLayout btn_fav = (LinearLayout) mView.findViewById(R.id.btn_fav);
		LinearLayout btn_xiuxiu = (LinearLayout) mView
				.findViewById(R.id.btn_xiuxiu);
		LinearLayout btn_baby = (LinearLayout) mView
				.findViewById(R.id.btn_baby);
		LinearLayout btn_notifly = (LinearLayout) mView
				.findViewById(R.id.btn_notifly);
		// Hides the recommend row; the rows below are made clickable so their listeners receive
		// taps.
		btn_recommend.setVisibility(View.GONE);

		btn_baby.setClickable(true);
		btn_clear.setClickable(true);
		btn_recommend.setClickable(true);
		btn_about.setClickable(true);
		btn_introduce.setClickable(true);
		btn_share.setClickable(true);
		btn_fav.setClickable(true);
		btn_xiuxiu.setClickable(true);
		btn_notifly.setClickable(true);

		// Notification defaults to true when the key is missing, so a fresh install shows the
		// switch on.
		mSharedPreferences = getActivity().getSharedPreferences("myflag", Context.MODE_PRIVATE);
		// 开关初始设置
		if (mSharedPreferences.getBoolean("Notification", true)) {
			ImageView imageview = (ImageView) mView
					.findViewById(R.id.ico_notifly);
			imageview.setImageResource(R.drawable.btn_lightmode_on);
		} else {
			ImageView imageview = (ImageView) mView
					.findViewById(R.id.ico_notifly);
			imageview.setImageResource(R.drawable.btn_lightmode_off);
		}

		btn_notifly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// Flips the stored value: reads the current flag (default true) and writes its
				// opposite, changing the icon to match; for example the first tap on a fresh
				// install stores false and shows the off icon.
				if (mSharedPreferences.getBoolean("Notification", true)) {
					editor.putBoolean("Notification", false);
					ImageView imageview = (ImageView) mView
							.findViewById(R.id.ico_notifly);
					imageview.setImageResource(R.drawable.btn_lightmode_off);
				} else {
					editor.putBoolean("Notification", true);
					ImageView imageview = (ImageView) mView
							.findViewById(R.id.ico_notifly);
					imageview.setImageResource(R.drawable.btn_lightmode_on);
				}
				// commit writes synchronously, so the next read of the flag sees the new value.
				editor.commit();
			}
		});
		btn_baby.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The profilemode extra here, and mode, key, title and pagein below, are read by
				// the target pages; the values are passed through as given.
				bundle.putInt("profilemode", 1);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_Profile.class);
				startActivity(intent);
			}
		});
		btn_xiuxiu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 如果已经登录,就开始上传图片
				if (StaticVariable.cookieStore != null && StaticVariable.authed) {
					// Uploading needs a login; otherwise a login popup anchored to the kuozhan
					// view is shown instead of opening the upload page.
					Intent intent = new Intent();
					intent.setClass(getActivity(), Page_Upload.class);
					startActivity(intent);
				} else {
					PopLogin pop = new PopLogin(getActivity());
					pop.showPopupLogin(getActivity(),
							mView.findViewById(R.id.kuozhan));
				}
			}
		});
		btn_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 5);
				bundle.putString("key", null);
				bundle.putString("title", "我的收藏");
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Page_Fav.class);
				startActivity(intent);
			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is deleted until the user confirms; the negative button has no listener
				// and only dismisses the dialog.
				new AlertDialog.Builder(getActivity())
						.setTitle("清除所有数据")
						.setMessage(
								"您将要清除所有数据，恢复到首次安装软件状态(可用于修复数据异常问题)，是否确定执行？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										delalldata();
									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		});
		// 分享给好友事件
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), Page_Share.class);
				startActivity(intent);
				// Comes right after startActivity so the new page opens with the popup animations
				// instead of the default transition.
				getActivity().overridePendingTransition(R.anim.popup_enter2,
						R.anim.popup_exit2);
			}
		});
		// 应用推荐事件
		btn_recommend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), recommend.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.popup_enter2,
						R.anim.popup_exit2);
			}
		});
		// 关于我们事件
		btn_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PageAbout.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.popup_enter2,
						R.anim.popup_exit2);
			}
		});
		// 软件简介事件
		btn_introduce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PageIntroduce.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pagein", 21);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.popup_enter2,
						R.anim.popup_exit2);
			}
		});
		return mView;
	}

	/*
	 * 删除数据
	 */
	public void delalldata() {
		// The root folder is passed with deleteThisPath false, so its contents are removed but the
		// baobao folder itself stays. An IOException skips the toast and the restart and is
		// swallowed.
		try {
			// 删除图片文件
			deleteFolderFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/baobao", false);
			// 延时提示，然后重启
			Message message = new Message();
			message.what = 1;
			// Sent with a 50 ms delay, before restartApplication finishes the activity.
			handler.sendMessageDelayed(message, 50);
			restartApplication();
		} catch (IOException io) {
		}
	}

	/**
	 * Finishes the host activity, then starts the package's launch intent with
	 * FLAG_ACTIVITY_CLEAR_TOP, so activities above the launch activity in the task are cleared.
	 */
	private void restartApplication() {
		// 退出执行重启命令
		getActivity().finish();
		Intent i = getActivity().getPackageManager()
				.getLaunchIntentForPackage(getActivity().getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Recursively deletes files below filePath; the path itself is deleted only when
	 * deleteThisPath is true, and a folder only once it is empty. For example, /baobao holding
	 * a/b.jpg: b.jpg is deleted, then a (now empty), while /baobao is kept because the top call
	 * passes false. An empty path does nothing, and delete results are not checked.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isDirectory()) {// 如果下面还有文件
				File files[] = file.listFiles();
				// listFiles returns null when the folder cannot be read, and the null check turns
				// that into an empty loop.
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) {
					file.delete();
				} else {
					// Children were handled first by the recursion above, so a folder is removed
					// only if every child in it was actually deleted.
					if (file.listFiles() != null && file.listFiles().length == 0) {// 如果文件夹下面没有文件了那么就删除这个文件了
						file.delete();
					}
				}
			}
		}
	}
}
