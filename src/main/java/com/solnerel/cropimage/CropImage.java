/*
 * Takes the bitmap held by MyApplication, cuts the largest centred rectangle with the requested
 * ratio, and shows it. OK writes that rectangle to crop.jpg in the cache directory and returns its
 * path. A missing bitmap or a ratio that is not positive closes the screen at once with no result
 * set.
 */
package com.solnerel.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnerel.babybaodian.MyApplication;
import com.solnerel.babybaodian.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture held by MyApplication.getBmp() to the ratio of the extras width:height
 * (centred), shows it, and on OK writes it as JPEG and returns its path as extra "mydata".
 * Cancel returns no result.
 */
public class CropImage extends Activity {
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		Bitmap src = ((MyApplication) getApplication()).getBmp();
		// Missing extras default to 1:1, a centred square.
		int rw = getIntent().getIntExtra("width", 1);
		int rh = getIntent().getIntExtra("height", 1);
		if (src == null || rw <= 0 || rh <= 0) {
			finish();
			return;
		}
		int w = src.getWidth();
		// A 1000x800 source at 4:3 gives h = 750, which fits, so the rectangle is 1000x750
		// starting at (0, 25). At 1:1, h = 1000 is too tall, so h becomes 800 and w 800, starting
		// at (100, 0).
		int h = w * rh / rw;
		if (h > src.getHeight()) {
			h = src.getHeight();
			w = h * rw / rh;
		}
		// Math.max keeps each side at least 1 pixel when integer division gives 0, because
		// createBitmap rejects a zero size.
		cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2,
				(src.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);

		((Button) findViewById(R.id.crop_ok)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The file name never changes, so every OK overwrites the previous crop.
					File file = new File(getCacheDir(), "crop.jpg");
					FileOutputStream out = new FileOutputStream(file);
					cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
					Intent data = new Intent();
					data.putExtra("mydata", file.getAbsolutePath());
					setResult(RESULT_OK, data);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(CropImage.this, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
		((Button) findViewById(R.id.crop_cancel)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
