/*
 * Builds a full-width share popup from the popup_share layout once, in the constructor, and each
 * call to showPopupShareMenu fills in the title and rebinds both buttons before showing the popup
 * at the bottom of the window. The share button sends the title as subject and the title plus link
 * as text through the system chooser. When a picture is given and the media store accepts it, the
 * picture is attached as an image stream. Both buttons dismiss the popup.
 */
package com.solnerel.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnerel.babybaodian.R;

/**
 * Share popup at the bottom of the screen: its share button hands the title and link, and the
 * picture when there is one, to the system share chooser; cancel closes it.
 */
public class PopupShare extends PopupWindow {
	private View mView;

	public PopupShare(Activity activity) {
		super(activity);
		mView = activity.getLayoutInflater().inflate(R.layout.popup_share, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.PopupAnimation2);
	}

	/**
	 * The listeners are replaced on every call, so a tap always shares the arguments of the latest
	 * call.
	 */
	public void showPopupShareMenu(final Activity activity, View anchor, final Bitmap picture,
			final String title, final String url, String pictureUrl) {
		((TextView) mView.findViewById(R.id.share_title)).setText(title);
		mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		mView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
				if (picture != null) {
					// The picture goes through the media store, which hands out a content: link.
					String uri = MediaStore.Images.Media.insertImage(
							activity.getContentResolver(), picture, title, null);
					// A null result from insertImage leaves the intent as plain text with no
					// stream, so sharing still goes ahead without the picture.
					if (uri != null) {
						// Switching the type lets the chooser offer apps that accept images, while
						// the text extras stay in place.
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
					}
				}
				activity.startActivity(Intent.createChooser(intent, "分享"));
				dismiss();
			}
		});
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
