/*
 * Builds the GetTopic address from the extras and fetches and parses it on a plain thread. The
 * parsed list is sent in a Message to a handler on the UI thread. The handler swaps the contents
 * of topics, which backs TopicAdapter, and shows the empty label only when a successful answer
 * held no topics. A failed fetch or parse shows a toast and leaves the list unchanged.
 */
package com.solnerel.bbs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.babybaodian.R;
import com.solnerel.babybaodian.StaticVariable;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Topic list. Extras: mode 1 lists forum SID's topics, mode 2 those written by "name";
 * "title" heads the page. Request: GET api/GetTopic?mode=1&sid=N or ?mode=2&name=X,
 * answered with a JSON array of TID, SID, Title, Author, Time, Replies.
 */
public class Page_BBSTop extends Activity {
	/**
	 * The adapter's backing list; it is changed only in handleMessage on the UI thread.
	 */
	private List<JSONObject> topics = new ArrayList<JSONObject>();
	private TopicAdapter listAdapter;
	private TextView emptytxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_bbstop);
		Bundle bd = getIntent().getExtras();
		// A missing "mode" reads as 0 and takes the sid branch below.
		int mode = bd.getInt("mode");
		int sid = bd.getInt("SID");
		String name = bd.getString("name");

		TextView title = (TextView) findViewById(R.id.class_name);
		title.setText(bd.getString("title"));
		emptytxt = (TextView) findViewById(R.id.empty);
		ListView lv = (ListView) findViewById(R.id.itemlist);
		listAdapter = new TopicAdapter();
		lv.setAdapter(listAdapter);

		ImageButton btnback = (ImageButton) findViewById(R.id.ImageButton_back);
		btnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// Mode 1 with SID 7 gives "api/GetTopic?mode=1&sid=7". Mode 2 with name "a b" gives
			// "api/GetTopic?mode=2&name=a+b".
			final String httpUrl = StaticVariable.httpurl + "api/GetTopic?mode=" + mode
					+ (mode == 2 ? "&name=" + URLEncoder.encode(name, "utf-8") : "&sid=" + sid);
			new Thread(new Runnable() {
				public void run() {
					// what is 1 with the parsed list in obj, or -1 after any failure.
					Message msg = new Message();
					try {
						HttpURLConnection con = (HttpURLConnection) new URL(httpUrl).openConnection();
						BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null)
							sb.append(line);
						br.close();
						JSONArray jb = new JSONArray(sb.toString());
						// Results go into a fresh list so that topics is never touched off the UI
						// thread.
						List<JSONObject> result = new ArrayList<JSONObject>();
						for (int i = 0; i < jb.length(); i++)
							result.add(jb.getJSONObject(i));
						msg.what = 1;
						msg.obj = result;
					} catch (Exception e) {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * A Handler made without a looper binds to the creating thread. Because this field is set
	 * while the activity is being built on the UI thread, handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				topics.clear();
				topics.addAll((List<JSONObject>) msg.obj);
				listAdapter.notifyDataSetChanged();
				emptytxt.setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				Toast.makeText(Page_BBSTop.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	class TopicAdapter extends ArrayAdapter<JSONObject> {
		TopicAdapter() {
			// The adapter holds the same list object as topics, so clear and addAll followed by
			// notifyDataSetChanged refresh the rows.
			super(Page_BBSTop.this, 0, topics);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only new rows are inflated.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.item_bbstop, null);
			// The opt getters return "" or 0 for missing keys, so a topic without Replies shows
			// "0回复".
			JSONObject t = getItem(position);
			((TextView) convertView.findViewById(R.id.title)).setText(t.optString("Title"));
			((TextView) convertView.findViewById(R.id.author)).setText(t.optString("Author"));
			((TextView) convertView.findViewById(R.id.time)).setText(t.optString("Time"));
			((TextView) convertView.findViewById(R.id.num)).setText(t.optInt("Replies") + "回复");
			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Page_BBSTop");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Page_BBSTop");
		MobclickAgent.onResume(this);
	}
}
