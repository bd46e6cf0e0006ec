/*
 * Lets the user write a text post, attach one cropped picture and send both to the server as a
 * multipart POST. A picture comes from the gallery or the camera and is downsampled with
 * getImageThumbnail. It is handed to CropImage through setBmp on MyApplication, and the cropped
 * file path that comes back becomes attachFile. upload() runs the HTTP request on a worker thread
 * and reports progress, success or failure to the UI only through handler messages. The submit
 * button needs both a non-empty text and a set attachFile before it calls upload().
 */
package com.solnerel.PicUpload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.babybaodian.MyApplication;
import com.solnerel.babybaodian.R;
import com.solnerel.babybaodian.StaticVariable;
import com.solnerel.cropimage.CropImage;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Page_Upload extends Activity {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * REQUEST_CROPIN is the code for the return from CropImage.
	 */
	final int REQUEST_PICK = 1;
	final int REQUEST_CAPTURE = 2;
	final int REQUEST_CROP=3;

	final int REQUEST_CROPIN=4;
	final String url = StaticVariable.httpurl+"api/Upload";

	static final String TEMP_PHOTO = "photo.jpg";
	static final String TEMP_CROP = "crop.jpg";
	private EditText contentTxt;
	/**
	 * Cropped image file to upload; set only when a crop result arrives, and deleted and nulled by
	 * the success message.
	 */
	File attachFile;

	/**
	 * Used as both the target width and target height when downsampling a picked or captured
	 * image.
	 */
	int aspectX=600;

	/**
	 * Snapshot of the text box taken at submit time; the upload thread reads this field, not the
	 * EditText.
	 */
	String content;

	ImageView imageView;
	private RelativeLayout progressinfo;
	private TextView tvs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_upload);

		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		progressinfo = (RelativeLayout) findViewById(R.id.progressinfo);
		progressinfo.setVisibility(View.GONE);
		// 获取控件引用
		pb = (ProgressBar) findViewById(R.id.down_pb);
		tvs = (TextView) findViewById(R.id.tvs);
		contentTxt = (EditText) findViewById(R.id.contentTxt);



		ImageButton btSubmit = (ImageButton) findViewById(R.id.submitBtn);
		btSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A post still uploading is not sent again; its success handler clears attachFile.
				if(progressinfo.getVisibility()==View.VISIBLE)
					return;
				// Checks run in this order: empty text first, then a missing picture; either one
				// shows a toast and stops before upload().
				if(contentTxt.getText().length()==0)
				{
    				Toast.makeText(Page_Upload.this,
                            "还未填写内容",
                            Toast.LENGTH_LONG).show();
					return;
				}
				content = contentTxt.getText().toString();
				try 
				{ 
					if(attachFile==null)
					{
	    				Toast.makeText(Page_Upload.this,
	                            "还没有添加图片",
	                            Toast.LENGTH_LONG).show();
						return;
					}
					upload();
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		ImageButton btnAttach = (ImageButton) findViewById(R.id.attachBtn);
		btnAttach.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(Page_Upload.this)//创建对话框
				.setTitle("添加图片")//设置标题
				.setItems(new String[] { "图库", "拍照", "取消" },//列表内容
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {//选择的选项位置
						// Option positions match the three-item array above: 0 opens the gallery,
						// 1 the camera, 2 only closes the dialog.
						case 0:
							Intent intentPick = new Intent(Intent.ACTION_GET_CONTENT);
							intentPick.setType("image/*");
							startActivityForResult(intentPick, REQUEST_PICK);
							break;

						case 1:
							Intent intentCap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its photo to a fixed temp file, so the
							// REQUEST_CAPTURE branch reads that file instead of the returned
							// intent.
							intentCap.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(TEMP_PHOTO));
							startActivityForResult(intentCap, REQUEST_CAPTURE);
							break;
						case 2:
							break;
						}
					}
				}
						)
						.create().show();
			}
		}
				);
				ImageButton btnback = (ImageButton) findViewById(R.id.ImageButton_back);
				btnback.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}



	/**
	 * Results that are not RESULT_OK, such as a cancelled picker or crop, are ignored and leave
	 * attachFile unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) { 
			switch (requestCode) {
			case REQUEST_PICK:
				if (data != null) { 
					Uri uri = data.getData();
					if (uri != null) {

						try {
							
							
							Bitmap bt;
							String srcPath=Page_Upload.getRealPathFromURI(Page_Upload.this, uri);

							// The bitmap is shrunk before it is stored on the application object,
							// which is how CropImage receives the image instead of through the
							// intent.
							bt = getImageThumbnail(srcPath,aspectX, aspectX);
							((MyApplication)Page_Upload.this.getApplication()).setBmp(bt);

							Intent cropin = new Intent();   //创建Intent对象   
							Bundle bundle= new Bundle();   //创建Bundle对象   
							// The gallery path sends 600 by 800 to CropImage, while the camera
							// path sends 3 by 4; both give the same 3:4 ratio.
							bundle.putInt("width", 600);  
							bundle.putInt("height", 800);   
							cropin.putExtras(bundle);  

							cropin.setClass(Page_Upload.this, CropImage.class);//设置要跳转的Class  
							startActivityForResult(cropin,REQUEST_CROPIN);//执行跳转并返回结果

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

				break;
			case REQUEST_CAPTURE:
				// The branch starts the crop only if the camera actually produced the temp file.
				File picture = getTempFile(TEMP_PHOTO);
				if (picture.exists()) {
					Bitmap capimage = getImageThumbnail(picture.getAbsolutePath(),aspectX, aspectX);

					((MyApplication)Page_Upload.this.getApplication()).setBmp(capimage);
					Intent cropin = new Intent();   //创建Intent对象   
					Bundle bundle= new Bundle();   //创建Bundle对象   
					bundle.putInt("width", 3);  
					bundle.putInt("height", 4);   
					cropin.putExtras(bundle);  

					cropin.setClass(Page_Upload.this, CropImage.class);//设置要跳转的Class  
					startActivityForResult(cropin,REQUEST_CROPIN);//执行跳转并返回结果

				}
				break;
				case REQUEST_CROPIN:
	                  if(data!=null){
		  				// CropImage returns the cropped file's path in the "mydata" extra.
		  				Bundle bundle = data.getExtras();
		                String tempUrl=bundle.getString("mydata");
		                
	                	  Bitmap bt = BitmapFactory.decodeFile(tempUrl);
	                	  
	                	  imageView.setVisibility(View.VISIBLE);
	                	  imageView.setImageBitmap(bt);
	                	  
	                	  ViewGroup.LayoutParams lp = imageView
	                	    .getLayoutParams();
	                	  
	                	  // The preview is 200 dp wide and keeps the crop's aspect ratio. For
	                	  // example, with dpi 1.5 and a 600x800 bitmap the width is 300 px and the
	                	  // height is 300*800/600 = 400 px.
	                	  lp.height = (int) (200 * StaticVariable.dpi)
	                	    * bt.getHeight() / bt.getWidth();
	                	  lp.width = (int) (200 * StaticVariable.dpi);

	                	  imageView.setLayoutParams(lp);

		  				 attachFile=new File(tempUrl);

	                  }
	                break;

			}
		}
	}

	/**
	 * Looks up the DATA column for a content URI. If the query returns no cursor, the URI's own
	 * path is used, which covers plain file URIs.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		
		String [] proj={MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, proj,null,null, null);
		String fileString = "";
		if(cursor == null){
			fileString = contentUri.getPath();
		}else{
			try {
				cursor.moveToFirst();

				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				fileString = cursor.getString(index);
			} finally {
				cursor.close();
			}
		}
        return fileString;
	}

	/**
	 * Decodes the image twice: first for its bounds only, then at an inSampleSize taken from the
	 * smaller of the two width and height ratios. For example, a 2400x3200 image with a 600x600
	 * target gives ratios 4 and 5, so it is decoded at 1/4 as 600x800.
	 */
	private static Bitmap getImageThumbnail(String uri, int width, int height) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;		
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = true;
		// 获取这个图片的宽和高，注意此处的bitmap为null
		bitmap = BitmapFactory.decodeFile(uri, options); 
		options.inJustDecodeBounds = false; // 设为 false
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// An image smaller than the target gives a ratio of 0, for example 400/600, so the factor
		// is clamped to 1, which decodes at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false
		bitmap = BitmapFactory.decodeFile(uri, options);
		return bitmap;
	}

	/**
	 * Puts temp files under <package>/temp on external storage when it is mounted, and under the
	 * data directory otherwise.
	 */
	private File getTempFile(String fileName) {
		File tempFile;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			tempFile = new File(Environment.getExternalStorageDirectory(),
					getPackageName() + "/temp/" + fileName);
		} else {
			tempFile = new File(Environment.getDataDirectory(),
					getPackageName() + "/temp/" + fileName);
		}

		// Creates the temp directory before returning, so the camera or a writer can create the
		// file directly.
		tempFile.getParentFile().mkdirs();

		return tempFile;
	}

	private Uri getTempUri(String fileName) {
		return Uri.fromFile(getTempFile(fileName));
	}

	class OnCancel implements OnClickListener {
		public void onClick(View v) {
			finish();
		}
	}

	private ProgressBar pb;

	/**
	 * Runs on the main thread and is the only place the upload thread's results touch views.
	 * what=100 updates the percentage from arg1, 1 means success and -1 means failure.
	 */
	private Handler handler=new Handler()  {  
		public void handleMessage(Message msg)   
		{  
			if (!Thread.currentThread().isInterrupted()) 
			{ 
				switch (msg.what) {  
				case 100:   
					pb.setProgress(msg.arg1);
					tvs.setText(msg.arg1 + "%");
					break;
				// Success also deletes the uploaded crop file and clears the text, so the next
				// submit needs a new picture and new text.
				case 1:  

	    				progressinfo.setVisibility(View.GONE);
	    				Toast.makeText(Page_Upload.this,
	                            "上传成功!审核通过后将显示在首页！",
	                            Toast.LENGTH_LONG).show();
	    				imageView.setVisibility(View.GONE);
	    				attachFile.delete();
	    				attachFile=null;
						contentTxt.setText(null);
	    				break;  
				case -1:  
					progressinfo.setVisibility(View.GONE);
		    		Toast.makeText(Page_Upload.this,
		    				"上传失败!",
		                    Toast.LENGTH_LONG).show();
					break;  
				}
			} super.handleMessage(msg);  
		}
	};

	/**
	 * Shows the progress panel at once; the submit handler checks that panel's visibility, so a
	 * second tap is ignored until message 1 or -1 hides it.
	 */
	public void upload() {
		

		progressinfo.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable()  
		{  
			public void run()   
			{  
				sendMsg(100, 0, 100, null);
				int result = 0;
				HttpURLConnection conn = null;
				FileInputStream fin = null;
				int readed = 0;
				try {

					URL url = new URL(Page_Upload.this.url);

					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(30000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestProperty("Connection", "Keep-Alive");
					// The boundary declared here and the separator lines written below have to
					// stay in step for the server to split the parts.
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; charset=utf-8; boundary=--------jaldgkgdsg3243fasdf");
					conn.setRequestProperty("Accept",
							"application/json; charset=utf-8");
					conn.setRequestProperty("appid", StaticVariable.appid);
					// Chunked streaming sends the body as it is written, without buffering it to
					// compute a length first.
					conn.setChunkedStreamingMode(0);
					conn.connect();

					DataOutputStream out = new DataOutputStream(
							conn.getOutputStream());
					out.writeBytes("----------jaldgkgdsg3243fasdf\r\n");
					out.writeBytes("Content-Disposition: form-data; name=title\r\n\r\n");
					// Both text fields are URL-encoded before they are written with writeBytes,
					// which keeps only the low byte of each char.
					out.writeBytes(URLEncoder
							.encode(StaticVariable.username, "utf-8")
							+ "\r\n");
					out.flush();
					
					out.writeBytes("----------jaldgkgdsg3243fasdf\r\n");
					out.writeBytes("Content-Disposition: form-data; name=message\r\n\r\n");
					out.writeBytes(URLEncoder.encode(content, "utf-8")+"\r\n");
					out.flush();

					byte[] buffer = new byte[1024];
					out.writeBytes("----------jaldgkgdsg3243fasdf\r\n");
					out.writeBytes(
							"Content-Disposition: form-data; name=image; filename=\"photo.jpg\"\r\n");
					out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
					out.flush();

					fin = new FileInputStream(attachFile);
					int clen = (int) attachFile.length();
					int len;
					while ((len = fin.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						readed += len;
						out.flush();
						// File bytes take progress to 90 percent, and the last 10 percent is sent
						// only after the response code arrives. For example, 1024 of 10240 bytes
						// gives 1024*90/10240 = 9.
						int percent=readed*90/clen;
						sendMsg(100, percent, 0, null);
					}

					out.writeBytes("\r\n----------jaldgkgdsg3243fasdf--\r\n");
					out.flush();

					out.close();
					fin.close();

					result = conn.getResponseCode();
					sendMsg(100, 100, 0, null);
					// Only HTTP 200 counts as success; any other status, or an IOException
					// anywhere above, leads to the failure message.
					if (result == 200) {
						result = 1;
					} else {
						result = 0;
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					result = 0;
				} finally {
					if (conn != null)
						conn.disconnect();
					try {
						if (fin != null)
							fin.close();
					} catch (IOException e) {
					}
				}
				if (result == 0){
							sendMsg(-1, 0, 0, null);
						}
						else{

							sendMsg(1, 0, 0, null);
						}
								
			} }).start();

	}

	/**
	 * Sends the message to handler, which lets the worker thread pass results to the main thread.
	 */
	private void sendMsg(int what,int arg1,int arg2,Object obj)
	{
		Message msg=new Message();  
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		msg.obj=obj;
		handler.sendMessage(msg);
	}

	/**
	 * onPageEnd and onPageStart are paired with the pause and resume callbacks, so MobclickAgent
	 * page tracking starts and ends with this screen's visibility.
	 */
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("Page_Upload");
		MobclickAgent.onPause(this);
	}
	public void onResume() {
        super.onResume();

		MobclickAgent.onPageStart("Page_Upload");
		MobclickAgent.onResume(this);
	}
}
