/*
 * The button checks that both fields are filled, disables itself, and runs login on a new thread.
 * login posts the form and, on success, writes the answer and the first cookie pair to the
 * "mylogin" preferences. It then reports through a Message to the handler. The handler re-enables
 * the button, then either copies those preferences into StaticVariable and closes, or shows the
 * reason. MainActivity reads the same keys at the next start.
 */
package com.solnerel.bbs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solnerel.babybaodian.R;
import com.solnerel.babybaodian.StaticVariable;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Sign-in. Request: POST api/Login, form body name=..&password=.. (UTF-8 URL-encoded).
 * 200 answers {"UserName","Sex","Grade"} with the session in header Set-Cookie; any other
 * code answers {"Message"} with the reason. A sign-in is kept in the "mylogin" prefs.
 */
public class Page_Login extends Activity {
	private EditText nameTxt, passwordTxt;
	private Button btnLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);
		nameTxt = (EditText) findViewById(R.id.edit_name);
		passwordTxt = (EditText) findViewById(R.id.edit_password);
		btnLogin = (Button) findViewById(R.id.btn_submit);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is trimmed but the password is not, so spaces in the password are sent
				// as typed.
				final String name = nameTxt.getText().toString().trim();
				final String password = passwordTxt.getText().toString();
				if (name.length() == 0 || password.length() == 0) {
					Toast.makeText(Page_Login.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Disabling the button stops a second tap from starting a parallel request; the
				// handler enables it again whatever the outcome.
				btnLogin.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						login(name, password);
					}
				}).start();
			}
		});
		ImageButton btnback = (ImageButton) findViewById(R.id.ImageButton_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Runs off the UI thread; the answer goes to handler (1 signed in, -1 refused, obj the text).
	private void login(String name, String password) {
		Message msg = new Message();
		// The default is refusal, so every path that does not reach the success branch reports -1.
		msg.what = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(StaticVariable.httpurl + "api/Login").openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(("name=" + URLEncoder.encode(name, "utf-8") + "&password="
					+ URLEncoder.encode(password, "utf-8")).getBytes("utf-8"));
			out.close();
			int code = conn.getResponseCode();
			// The error stream can be null; the body then stays empty and parses below as "{}".
			InputStream is = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			StringBuilder sb = new StringBuilder();
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String line;
				while ((line = br.readLine()) != null)
					sb.append(line);
				br.close();
			}
			// A 401 with an empty body gives {} here, so the toast falls back to "登录失败".
			JSONObject jo = new JSONObject(sb.length() > 0 ? sb.toString() : "{}");
			String cookie = conn.getHeaderField("Set-Cookie");
			// Success needs both status 200 and a Set-Cookie header; a 200 without a cookie is
			// reported like a refusal.
			if (code == 200 && cookie != null) {
				SharedPreferences.Editor editor = getSharedPreferences("mylogin", MODE_PRIVATE).edit();
				// getString and getInt throw if the answer lacks a key. The catch then shows the
				// network message and nothing is committed.
				editor.putString("username", jo.getString("UserName"));
				editor.putString("password", password);
				editor.putInt("sex", jo.getInt("Sex"));
				editor.putInt("grade", jo.getInt("Grade"));
				// Only the name=value part is kept: "sid=abc; Path=/; HttpOnly" is stored as
				// "sid=abc".
				editor.putString("cookieStore", cookie.split(";")[0]);
				editor.putBoolean("authed", true);
				// commit writes synchronously, so the preferences are stored before the handler
				// reads them back.
				editor.commit();
				msg.what = 1;
			} else {
				msg.obj = jo.optString("Message", "登录失败");
			}
		} catch (Exception e) {
			// Parse errors land here too, so they are reported with the same network text.
			msg.obj = "网络连接失败，请稍后再试";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			btnLogin.setEnabled(true);
			if (msg.what == 1) {
				// The shared session fields change on the UI thread, where the screens read them.
				SharedPreferences login = getSharedPreferences("mylogin", MODE_PRIVATE);
				// The fallbacks only apply if a key is missing, which the committed write above
				// does not leave.
				StaticVariable.username = login.getString("username", "");
				StaticVariable.password = login.getString("password", "");
				StaticVariable.sex = login.getInt("sex", 0);
				StaticVariable.grade = login.getInt("grade", 0);
				StaticVariable.cookieStore = login.getString("cookieStore", null);
				StaticVariable.authed = true;
				Toast.makeText(Page_Login.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(Page_Login.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_Login");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_Login");
		MobclickAgent.onResume(this);
	}
}
