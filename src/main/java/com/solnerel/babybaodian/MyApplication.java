package com.solnerel.babybaodian;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the app's database before any screen, and holds the memory bitmap cache the lists share
 * and the picture Page_Upload hands to CropImage.
 */
public class MyApplication extends Application {
	private LruCache<String, Bitmap> mMemoryCache;
	private Bitmap bmp;

	@Override
	public void onCreate() {
		super.onCreate();
		// 内存缓存用堆的八分之一
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bitmaps are weighed in kilobytes too, so the weights and the budget use the same
				// unit.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		// SQLiteOpenHelper calls onCreate only when baobao.db does not exist yet. With version 1
		// and an empty onUpgrade, an existing file is opened as it is.
		StaticVariable.database = new SQLiteOpenHelper(this, "baobao.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				createData(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * Runs assets/baobao.sql, whose statements each end with ';' at the end of a line.
	 */
	void createData(SQLiteDatabase db) {
		// Lines are collected until one ends in ';', and the whole group runs as one statement.
		// For example, "CREATE TABLE t (" followed by "a INT);" runs as a single execSQL. A "--"
		// line is skipped only when it would start a new statement.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getAssets().open("baobao.sql"), "UTF-8"));
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (sql.length() == 0 && line.trim().startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					db.execSQL(sql.toString());
					sql.setLength(0);
				}
			}
			reader.close();
		} catch (IOException e) {
			// A missing or unreadable script stops the database from being created instead of
			// leaving it half built.
			throw new RuntimeException(e);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Only the first bitmap stored for a key is kept; WebImageCommon relies on this to show
		// the cached copy.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public Bitmap getBmp() {
		return bmp;
	}
}
