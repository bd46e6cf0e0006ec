/*
 * Runs the delete request on a background thread and reports the outcome as a toast on the UI
 * thread. execute must receive the address first and the photo id second.
 */
package com.solnerel.bbs;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.solnerel.babybaodian.StaticVariable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Deletes one uploaded photo on the server (admin). Executed with {url, id}.
 * Request: POST <url> (StaticVariable.httpurl + "api/DelUpload"),
 * header "Cookie: " + StaticVariable.cookieStore, header Content-Type
 * application/x-www-form-urlencoded, body "id=<id>". HTTP 200 means deleted.
 */
public class DELTask extends AsyncTask<String, Integer, Boolean> {
	private Context mContext;

	public DELTask(Context context) {
		super();
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The session cookie is sent only when a sign-in has stored one.
			if (StaticVariable.cookieStore != null)
				conn.setRequestProperty("Cookie", StaticVariable.cookieStore);
			OutputStream out = conn.getOutputStream();
			// The id goes into the body without URL encoding, so callers must pass a form-safe
			// value such as a plain number.
			out.write(("id=" + params[1]).getBytes("utf-8"));
			out.close();
			// Any status other than 200, redirects included, counts as a failed delete.
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// The toast uses the context given at construction, so that context must still be usable
		// when the task finishes.
		Toast.makeText(mContext, ok ? "删除成功" : "删除失败", Toast.LENGTH_SHORT).show();
	}
}
