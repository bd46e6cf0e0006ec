/*
 * Shows one picture in a full-screen popup, decoding it from a cache folder on external storage
 * or, when that yields no bitmap, downloading it over HTTP on a background thread into that
 * folder. The thread reports only through sendMsg to the handler, which shows progress (code 11),
 * decodes the finished file (12), reports failure (-11) and fits the bitmap to the screen width
 * (1). That fit sets picWidth and picHigth, which the touch listener and rotate button read with
 * the shared matrix to drag, zoom, switch fit modes and snap edges back. A star button keeps the
 * favourite flag and myfav table in step.
 */
package com.solnerel.babybaodian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerel.data.FaxingInfo;
import com.solnerel.data.JiaoChengInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Keeps one popup's view references and gesture state in fields, so a later call to showPopupJpg
 * rebinds image, progtable and tv, and handler messages then update the newest popup.
 */
@SuppressLint("NewApi")
public class ShowJpg {
    /**
     * Activity whose window gets the full-screen flag, which supplies the layout inflater and on
     * which the toasts are shown.
     */
    private Activity MYactivity;

    /**
     * Duration in milliseconds of every snap-back slide started on finger release.
     */
    int TranslateTime = 300; // 移动动画效果时间

    /**
     * Set after a quick single tap (down to up within 160 ms); while set, a release within 500 ms
     * of first counts as a double tap, and a down more than 200 ms after first clears it.
     */
    boolean lianxu = false; // 是否双击事件

    private RelativeLayout progtable; // 下载图片进度

    private TextView tv;


    private  ImageView image;  //改为全局变量使用
    /**
     * Bitmap size in pixels, set only when the handler shows the bitmap (code 1); until then both
     * stay 0.
     */
    int picWidth,picHigth; //图片宽度和高度

    /**
     * Picture being shown; null until a decode succeeds, and the touch listener ignores touches
     * while it is null.
     */
    Bitmap bm; // 声明为全局变量

    // these matrices will be used to scale points of the image
    final Matrix matrix = new Matrix();  //生成新矩阵
    /**
     * Snapshot of matrix taken when a gesture starts; each move restarts from it, so drag and zoom
     * are measured from the gesture start instead of adding up event by event.
     */
    final Matrix savedMatrix = new Matrix(); //保存当前矩阵

    // The 3 states (events) which the user is trying to perform
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Current gesture: DRAG after a first finger goes down, ZOOM after a second finger lands more
     * than 5 px away, NONE after a finger lifts.
     */
    private int mode = NONE;
    // these PointF objects are used to record the point(s) the user is touching
    private PointF start = new PointF();
    /**
     * Midpoint between the two fingers when the zoom began, the fixed centre of scaling.
     */
    private PointF mid = new PointF();
    /**
     * Finger distance when the zoom began; the zoom factor is the current distance divided by
     * this.
     */
    private float oldDist;
    /**
     * Time of the down that started the current tap, or of the first tap of a possible double tap.
     */
    private long first = 0;
    /**
     * Time of the latest release, compared with first to tell single from double taps.
     */
    private long second = 0;
    /**
     * Fit mode for the next double tap: 0 original size, 1 fit height, 2 fit width, then back to
     * 0.
     */
    private int num = 0; // 双击切换的显示模式

    /**
     * Cleared by the exit button; the download loop checks it on each pass and stops, and the file
     * written so far is then deleted.
     */
    private boolean ifdownload = true;  //是否点击中断

    /**
     * Cache folder, computed once when the object is built; the same path is used to look up,
     * write, delete and decode a picture.
     */
    private final String DATA_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/faxing/pic";

    public ShowJpg(Activity activity) {
        this.MYactivity = activity;
    }

    /**
     * Sets the iffav column of the mytable row with the given id; returns true when at least one
     * row changed.
     */
    public boolean updateFavData(String mytable,int iffav, int id) {
        ContentValues values = new ContentValues();
        values.put("iffav", iffav);
        return StaticVariable.database.update(mytable, values, "id="+id, null) > 0;
    }

    /**
     * Sets the ifzan column of the mytable row with the given id; returns true when at least one
     * row changed.
     */
    public boolean updateZanData(String mytable,int ifzan, int id) {
        ContentValues values = new ContentValues();
        values.put("ifzan", ifzan);
        return StaticVariable.database.update(mytable, values, "id="+id, null) > 0;
    }

    // 插入收藏
    private void favInsert(int itemid, String title,String picurl,int mode) {
        // create a new row of values to insert
        ContentValues newValues = new ContentValues();
        // itemid and mode are stored as text; favDelete later matches itemid against the id
        // written as a string.
        newValues.put("itemid", itemid + "");// 条目ID
        newValues.put("title", title);// 标题
        newValues.put("picurl", picurl);// 图片地址
        newValues.put("mode", mode + "");// 模式

        // The title column is passed as the null-column hack, which SQLiteDatabase uses only when
        // the values are empty, and here they never are.
        StaticVariable.database.insert("myfav", "title", newValues);
    }

    // 删除收藏
    public int favDelete(int id) {
        // Removes every myfav row whose itemid equals id and returns how many went; 0 when the
        // item was not a favourite.
        String where = "itemid=?";
        String whereValue[] = { String.valueOf(id) };
        return StaticVariable.database.delete("myfav", where, whereValue);
    }

    /**
     * Builds and shows the popup for info, picks cached file or download, and wires the favourite,
     * exit, rotate, back key and touch handlers. It inflates and shows views directly, so it has
     * to run on the activity's UI thread.
     */
    public void showPopupJpg(View parent, final FaxingInfo info) {
        //设置全屏，界面必须是由布局pop生成
        MYactivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 一个自定义的布局，作为显示的内容
        LayoutInflater layoutInflater = (LayoutInflater) MYactivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 装载所要显示的view
        View viewPopUp = layoutInflater.inflate(R.layout.popup_image, null,
                false);
        // Fills the screen and is focusable (last argument true), so it receives key events such
        // as the back key.
        final PopupWindow pwinfo = new PopupWindow(viewPopUp,
        WindowManager.LayoutParams.FILL_PARENT,
        WindowManager.LayoutParams.FILL_PARENT, true);
        // Kept in fields because the handler, on later messages, updates these same views.
        this.image = (ImageView) viewPopUp.findViewById(R.id.imageView);
        this.progtable = (RelativeLayout) viewPopUp.findViewById(R.id.progressinfo);
        this.tv=(TextView) viewPopUp.findViewById(R.id.tvs);
        final TextView title = (TextView) viewPopUp.findViewById(R.id.title);
        // Title in bold followed by the summary, rendered from HTML.
        title.setText(Html.fromHtml("<strong>" + info.gettitle() + "："
                + "</strong>"+ info.getsummary()));

        // Cache file name is the last path segment of picurl; with no slash, lastIndexOf gives -1
        // and the whole string is kept, e.g. a/b/c.jpg gives c.jpg and c.jpg stays c.jpg.
        final String filename = info.getpicurl().substring(info.getpicurl().lastIndexOf("/") + 1,info.getpicurl().length());
        String Img_Sdpath = DATA_PATH + "/" + filename;

        final ImageButton btnfav = (ImageButton) viewPopUp
                .findViewById(R.id.fav);
        // Icon follows the stored flag: 0 shows the plain star, any other value the selected one.
        if (info.getiffav() == 0)
            btnfav.setImageResource(R.drawable.ico_fav);
        else
            btnfav.setImageResource(R.drawable.ico_fav_s);
        // The info object rides on the button as its tag, so each click reads and flips the flag
        // on the same FaxingInfo the caller passed in.
        btnfav.setTag(info);
        btnfav.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        FaxingInfo tag = (FaxingInfo) v.getTag();
                        // Adding writes the flag to jiaocheng, updates the object and icon, then
                        // inserts a myfav row with mode 1; removing undoes the same steps and
                        // deletes every myfav row for the id.
                        if (tag.getiffav() == 0) {// 添加到收藏
                            updateFavData("jiaocheng",1, tag.getID());
                            tag.setiffav(1);
                            ((ImageButton) v)
                                    .setImageResource(R.drawable.ico_fav_s);
                            //插入新收藏
                            favInsert(tag.getID(), tag.gettitle(), tag.getpicurl(),1);
                        } else {
                            updateFavData("jiaocheng",0, tag.getID());
                            tag.setiffav(0);
                            ((ImageButton) v).setImageResource(R.drawable.ico_fav);
                            //删除收藏
                            favDelete(tag.getID());
                        }
                    }
        });
        try{
            // decodeFile gives null for a missing or undecodable file, which sends the flow into
            // the download branch below.
            this.bm = BitmapFactory.decodeFile(Img_Sdpath);
        }catch (Exception e){
            e.printStackTrace();
        }
        // 当PopupWindow消失的时候，使activty全屏的标志去除
        pwinfo.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the window flags on close: clears the FLAG_FULLSCREEN set when the popup
                // opened, and also FLAG_LAYOUT_NO_LIMITS.
                WindowManager.LayoutParams attrs = MYactivity.getWindow()
                        .getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MYactivity.getWindow().setAttributes(attrs);
                MYactivity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

        });

        // Cache hit: the display is queued as message 1, the same step a finished download reaches
        // through message 12.
        if (this.bm != null) {
            progtable.setVisibility(View.GONE);
            sendMsg(1, 0, 0, null);
        }
        else{
            // The progress panel stays up until message 12 or -11 hides it.
            progtable.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    // Reset at each start so a cancel from an earlier popup on this object does
                    // not stop the new download at once.
                    ifdownload = true;
                    HttpClient httpclient = new DefaultHttpClient();
                    // The request uses the whole picurl under the server's forum picture folder,
                    // while the cache file keeps only its last segment.
                    String Img_url = StaticVariable.httpurl+"UploadFiles/head/"+StaticVariable.Forumid+"/pic/"+ info.getpicurl() ;

                    HttpGet getdata = new HttpGet(Img_url);
                    FileOutputStream fos = null;
                    try {
                        HttpResponse httpresponse = httpclient.execute(getdata);
                        // An error page is not a picture: it fails like a network error.
                        if (httpresponse.getStatusLine().getStatusCode() != 200)
                            throw new IOException(httpresponse.getStatusLine().toString());
                        HttpEntity httpentity = httpresponse.getEntity();

                        // getContentLength is -1 when the server sends no length; the handler then
                        // shows no percentage.
                        int fileSize = (int) httpentity.getContentLength(); // 获取文件大小
                        InputStream is = httpentity.getContent();
                        byte[] buffer;

                        int nRead = 0;
                        if (is != null) {
                            File file = new File(DATA_PATH);
                            if (!file.exists()) {// 如果文件夹不存在，则创建新的文件夹
                                // mkdirs also creates any missing parent folders.
                                file.mkdirs();
                            }
                            File picFile = new File(DATA_PATH, filename);
                            fos = new FileOutputStream(picFile);
                            buffer = new byte[1024];
                            int ch = 0;
                            // Writes up to 1024 bytes per read and posts the running total each
                            // time; e.g. four full reads of a 4096-byte file post 1024, 2048, 3072
                            // and 4096, each with arg2 4096.
                            while ((ch = is.read(buffer)) != -1 && ifdownload) {
                                fos.write(buffer, 0, ch);
                                nRead = nRead + ch;
                                sendMsg(11, nRead, fileSize, null);
                            }
                        }
                        fos.flush();
                        if (fos != null) {
                            fos.close();
                        }

                        // Only a download that was not cancelled triggers decoding; a cancelled one
                        // leaves no part of the file in the cache. The handler rebuilds the path
                        // from the file name passed as obj.
                        if (ifdownload)
                            sendMsg(12, 0, 0, filename);
                        else
                            new File(DATA_PATH, filename).delete();
                    } catch (Exception e) {
                        // Any network or file error hides the progress panel and shows a toast
                        // through code -11, and drops the part of the file written so far.
                        new File(DATA_PATH, filename).delete();
                        sendMsg(-11, 0, 0, null);
                    } finally {
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                        }
                        // Runs whatever the outcome: closes the file, ignoring a close error, and
                        // shuts down the client's connections.
                        httpclient.getConnectionManager().shutdown();
                    }
                }
            }.start();

        }
        // Shown with the PopupAnimation2 style, centred on parent.
        pwinfo.setAnimationStyle(R.style.PopupAnimation2);// 设置动画
        pwinfo.showAtLocation(parent, Gravity.CENTER, 0, 0);// 居中显示
        RelativeLayout jLayout = (RelativeLayout) viewPopUp
                .findViewById(R.id.popview);
        // Back dismisses the popup but returns false, leaving the event unconsumed; unlike the
        // exit button it leaves ifdownload set, so a running download goes on.
        jLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键时的操作
                    Log.v("keyCode", "/" + keyCode);
                    if (pwinfo != null)
                        pwinfo.dismiss();
                    return false;
                }
                return false;
            }
        });

        final RelativeLayout infobanner = (RelativeLayout) viewPopUp
                .findViewById(R.id.infobanner); // 标题
        ImageButton btnRotate = (ImageButton) viewPopUp
                .findViewById(R.id.Hscreen);
        ImageButton btnExit = (ImageButton) viewPopUp.findViewById(R.id.Exitpop);
        btnExit.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (pwinfo != null){
                    // Clearing the flag before dismissing makes a running download stop and delete
                    // its partial file.
                    ifdownload = false;
                     pwinfo.dismiss();
                }
            }
        });

        btnRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Fits the picture to the screen width and centres it vertically, or pins its top
                // at 0 when it is taller than the screen; e.g. on 480x800 a 240x300 picture gets
                // scale 2, height 600 and trany 100, while a 240x600 one gets height 1200 and
                // trany 0.
                float scalex = (float)StaticVariable.phoneWidth/picWidth;
                float scaley = scalex;

                matrix.reset();
                matrix.postScale(scalex, scaley);  //缩放
                float tranx = (StaticVariable.phoneWidth - picWidth*scalex)/2;
                float trany = StaticVariable.phoneHeigth - picHigth*scaley>0?((StaticVariable.phoneHeigth - picHigth*scaley)/2):0;
                matrix.postTranslate(tranx,trany);//平移

                image.setImageMatrix(matrix);
                DisplayToast("横屏适应");
            }
        });

        image.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {

                // With no bitmap the listener returns false, so touches are not consumed.
                if (bm == null) {
                    return false;
                } else {

                    ImageView view = (ImageView) v;
                    // Handle touch events here...
                    switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // 双击事件

                            if (lianxu == false) {
                                // A new tap: remember when it began.
                                first = System.currentTimeMillis();
                            } else {
                                // A down more than 200 ms after the first tap's down ends the
                                // double-tap chance and starts timing a new tap; within 200 ms
                                // first is kept, so the coming release is measured from the first
                                // tap.
                                if ((System.currentTimeMillis() - first) > 200) {
                                    lianxu = false;
                                    first = System.currentTimeMillis();
                                }
                            }

                            // Snapshot and anchor for a drag; every down starts one, the second
                            // tap of a double tap included.
                            savedMatrix.set(matrix);
                            start.set(rawEvent.getX(), rawEvent.getY());
                            mode = DRAG;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mode == DRAG) {
                                // Each move restarts from the snapshot and adds the full offset
                                // since the down.
                                matrix.set(savedMatrix);
                                float []values = new float[9];
                                matrix.getValues(values);
                                float scale = values[Matrix.MSCALE_X];
                                // Sideways drag only when the scaled width exceeds the screen;
                                // e.g. a 400 px wide picture at scale 1 on a 480 px screen moves
                                // only up and down.
                                if(picWidth*scale>StaticVariable.phoneWidth )// 判读是否放大
                                    matrix.postTranslate(rawEvent.getX() - start.x, rawEvent.getY() - start.y); //缩放平移位置
                                else
                                    matrix.postTranslate(0,  rawEvent.getY() - start.y);// 缩放后不能左右移动

                            } else if (mode == ZOOM) {
                                // Gaps of 5 px or less are skipped, so a near-zero finger distance
                                // cannot produce an extreme scale.
                                float newDist = spacing(rawEvent);
                                if (newDist > 5f) {
                                    matrix.set(savedMatrix);


                                    // E.g. fingers 100 px apart at zoom start and 150 px now give
                                    // scale 1.5, applied to the snapshot about mid.
                                    float scale = (newDist / oldDist);
                                        matrix.postScale(scale, scale, mid.x, mid.y);

                                }
                            }

                            view.setImageMatrix(matrix);
                            break;
                        case MotionEvent.ACTION_UP:// 抬起

                            // On release a quick tap toggles the banner, a second tap completes a
                            // double tap, and otherwise the picture is moved so no gap shows at an
                            // edge it is big enough to cover.
                            final int phigth = StaticVariable.phoneHeigth;
                            final int pwidth = StaticVariable.phoneWidth;
                            // 双击事件
                            float[] vs = new float[9];
                            // l and t place the picture's top-left corner on screen; its scaled
                            // size is picWidth*ss_m by picHigth*sst_m.
                            matrix.getValues(vs);
                            float l = vs[Matrix.MTRANS_X];
                            float t = vs[Matrix.MTRANS_Y];
                            float ss_m = vs[Matrix.MSCALE_X];
                            float sst_m = vs[Matrix.MSCALE_Y];

                            second = System.currentTimeMillis();
                            // Down to up within 160 ms with no pending tap is a single tap: toggle
                            // the banner and open the double-tap window; the snap-back below still
                            // runs afterwards.
                            if (lianxu == false && second - first <= 160) {
                                lianxu = true;

                                //是否显示标题和介绍信息条
                                if (infobanner.getVisibility() == (View.VISIBLE)) {
                                    // Fades out over one second and sets GONE; the other branch
                                    // fades in over one second and sets VISIBLE.
                                    AnimationSet set = new AnimationSet(true);
                                    AlphaAnimation myanmition = new AlphaAnimation(1,0);//设置动画。 从开始到结束。 （1,0 百分比）
                                    myanmition.setDuration(1000);//一秒动画在消失。
                                    set.addAnimation(myanmition);
                                    infobanner.startAnimation(set);
                                    infobanner.setVisibility(View.GONE);
                                } else if(infobanner.getVisibility() == (View.GONE)){
                                    AnimationSet set = new AnimationSet(true);
                                    AlphaAnimation myanmition = new AlphaAnimation(0,1);//设置动画。 从开始到结束。 （0,1 百分比）
                                    myanmition.setDuration(1000);//一秒动画显示。
                                    set.addAnimation(myanmition);
                                    infobanner.startAnimation(set);
                                    infobanner.setVisibility(View.VISIBLE);
                                }

                            } else if (lianxu == true	&& second - first <= 500) {
                                // Release within 500 ms of the first tap's down: a double tap. It
                                // applies fit mode num, advances num and returns before any
                                // snap-back; from a fresh object the order is original size, fit
                                // height, fit width.
                                lianxu = false;
                                if (num == 2) {
                                    // Fit width, centred both ways; e.g. 480x800 screen and
                                    // 960x400 picture give scale 0.5, size 480x200 and offset (0,
                                    // 300).
                                    float scale = (float) StaticVariable.phoneWidth / picWidth;
                                    matrix.reset();
                                    matrix.postScale(scale, scale);
                                    float tranx = (pwidth - picWidth * scale) / 2;
                                    float trany = (phigth - picHigth * scale) / 2;
                                    matrix.postTranslate(tranx, trany);
                                    DisplayToast("横屏适应");
                                } else if (num == 1) {
                                    // Fit height, centred; e.g. 480x800 screen and 400x1200
                                    // picture give scale about 0.667, width about 266.7 and tranx
                                    // about 106.7.
                                    float scale = (float) phigth / picHigth;
                                    matrix.reset();
                                    matrix.postScale(scale, scale);
                                    float tranx = (pwidth - picWidth * scale) / 2;
                                    float trany = (phigth - picHigth * scale) / 2;
                                    matrix.postTranslate(tranx, trany);
                                    DisplayToast("竖屏适应");
                                } else if (num == 0) {
                                    // Scale 1, centred; offsets go negative when the picture is
                                    // larger than the screen.
                                    matrix.reset();
                                    float tranx = ((float) pwidth - picWidth) / 2;
                                    float trany = ((float) phigth - picHigth) / 2;
                                    matrix.postTranslate(tranx, trany);
                                    DisplayToast("原始大小");
                                }
                                // Cycles 0, 1, 2, 0 and so on.
                                num = (num + 1) % 3;
                                view.setImageMatrix(matrix);
                                mode = NONE;
                                return true;
                            }

                            // 缩放后
                            if (((float) picWidth / (float) picHigth) > (float) StaticVariable.phoneWidth
                                    / (float) StaticVariable.phoneHeigth) {
                                // 横图
                                if (ss_m < (float) StaticVariable.phoneWidth / picWidth) {
                                    // 使左右适应
                                    float scale = (float) StaticVariable.phoneWidth / picWidth;
                                    // Wide picture (its width/height ratio above the screen's)
                                    // zoomed below width fit: reset to width fit, centred
                                    // vertically, with no slide. E.g. 960x400 on 480x800 has ratio
                                    // 2.4 against 0.6 and gets scale 0.5, trany 300.
                                    matrix.reset();
                                    matrix.postScale(scale, scale);
                                    float trany = (phigth - picHigth * scale) / 2;

                                    matrix.postTranslate(0, trany);
                                    view.setImageMatrix(matrix);

                                    return true;
                                } else if (phigth > picHigth * sst_m) {
                                    // 上下居中
                                    TranslateAnimation ta = null;
                                    // Picture shorter than the screen: centre it vertically and
                                    // close any side gap. A gap on the left (l > 0) moves it left
                                    // by l, and the slide starts l to the right of the new place
                                    // and ends on it.
                                    if (l > 0) {
                                        matrix.postTranslate(-l, (phigth - picHigth * sst_m)
                                                / 2 - t);
                                        ta = new TranslateAnimation(l, 0, -(phigth - picHigth * sst_m)
                                                / 2 + t, 0);
                                        ta.setDuration(TranslateTime);
                                    } else if (pwidth - (picWidth * ss_m + l) > 0) {

                                        // Gap on the right: pwidth minus the right edge is
                                        // positive and the picture moves right by it; e.g. screen
                                        // 480, width 600 at l = -200 has right edge 400 and moves
                                        // 80.
                                        matrix.postTranslate(pwidth- (picWidth * ss_m + l) , (phigth -picHigth * sst_m)/ 2- t);
                                        ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, -((phigth - picHigth * sst_m)
                                                / 2 - t), 0);
                                        ta.setDuration(TranslateTime);
                                    } else {
                                        // No side gap: only the vertical centring shift.
                                        matrix.postTranslate(0, (phigth - picHigth * sst_m) / 2- t);
                                        ta = new TranslateAnimation(0, 0, -((phigth - picHigth * sst_m)/ 2 - t), 0);
                                        ta.setDuration(TranslateTime);
                                    }
                                    // The matrix jumps at once; the animation draws the view
                                    // offset back to where it was and slides it to the new place
                                    // over TranslateTime.
                                    view.startAnimation(ta);
                                    view.setImageMatrix(matrix);
                                } else {
                                    // 上下也通过切边滚动进行恢复
                                    TranslateAnimation ta = null;
                                    // Picture at least as tall as the screen: close gaps per axis.
                                    // Sideways as above; a gap at the top (t > 0) moves it up by
                                    // t, a gap at the bottom moves it down by phigth minus its
                                    // bottom edge.
                                    if (l > 0) {
                                        if (t > 0) {
                                            matrix.postTranslate(-l, -t);
                                            ta = new TranslateAnimation(l, 0, t, 0);
                                        } else if ((phigth - (picHigth * sst_m + t)) > 0) {
                                            matrix.postTranslate(-l, phigth - (picHigth * sst_m + t));
                                            ta = new TranslateAnimation(l, 0, -(phigth - (t + picHigth * sst_m)), 0);
                                        } else {
                                            matrix.postTranslate(-l, 0);
                                            ta = new TranslateAnimation(l, 0, 0, 0);
                                        }
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (pwidth - (picWidth * ss_m + l) > 0) {
                                        if (t > 0) {
                                            matrix.postTranslate(pwidth - (picWidth * ss_m + l), -t);
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, t, 0);
                                        } else if ((phigth - (picHigth * sst_m + t)) > 0) {
                                            matrix.postTranslate(pwidth - (picWidth * ss_m + l), phigth - (picHigth * sst_m + t));
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, -(phigth - (t + picHigth * sst_m)), 0);
                                        } else{
                                            matrix.postTranslate(pwidth- (picWidth * ss_m + l), 0);
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, 0, 0);
                                        }
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (t > 0) {
                                        // No side gap: fix only a top or bottom gap; with neither,
                                        // the matrix stays as it is.
                                        matrix.postTranslate(0, -t);
                                        ta = new TranslateAnimation(0, 0, t, 0);
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (phigth - (picHigth * sst_m + t) > 0) {
                                        matrix.postTranslate(0,phigth- (picHigth * sst_m + t));
                                        ta = new TranslateAnimation(0,0, -(phigth - (t + picHigth * sst_m)), 0);
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    }

                                    // Applied even when no branch moved the picture.
                                    view.setImageMatrix(matrix);
                                }

                            } else {
                                // 竖图
                                if (sst_m < (float) phigth / picHigth) {
                                    // 使上下适应
                                    float scale = (float) phigth / picHigth;
                                    // Tall picture zoomed below height fit: reset to height fit,
                                    // centred sideways and pinned at top 0, with no slide; e.g.
                                    // 400x1200 on 480x800 gets scale about 0.667 and tranx about
                                    // 106.7.
                                    matrix.reset();
                                    matrix.postScale(scale, scale);
                                    float tranx = (pwidth - picWidth * scale) / 2;

                                    matrix.postTranslate(tranx, 0);
                                    view.setImageMatrix(matrix);

                                    return true;
                                } else if (pwidth > picWidth * ss_m) {
                                    // 左右居中
                                    TranslateAnimation ta = null;
                                    // Narrower than the screen: centre sideways by (pwidth -
                                    // width)/2 - l and close a top or bottom gap, mirroring the
                                    // wide case.
                                    if (t > 0) {
                                        matrix.postTranslate((pwidth - picWidth * ss_m) / 2- l, -t);
                                        ta = new TranslateAnimation(-((pwidth - picWidth * ss_m) / 2 - l), 0, t, 0);
                                    } else if (phigth - (picHigth * sst_m + t) > 0) {
                                        matrix.postTranslate((pwidth - picWidth * ss_m) / 2- l, phigth - (picHigth * sst_m + t));
                                        ta = new TranslateAnimation(-((pwidth - picWidth * ss_m) / 2 - l), 0, -(phigth - (t + picHigth * sst_m)), 0);
                                    } else{
                                        matrix.postTranslate((pwidth - picWidth * ss_m) / 2- l, 0);
                                        ta = new TranslateAnimation(-((pwidth - picWidth * ss_m) / 2 - l), 0, 0, 0);
                                    }
                                    ta.setDuration(TranslateTime);
                                    view.startAnimation(ta);
                                    view.setImageMatrix(matrix);
                                } else {
                                    // 上下也通过切边滚动进行恢复
                                    TranslateAnimation ta = null;
                                    // Mirrors the wide-picture branch: side gaps and top or bottom
                                    // gaps are closed independently.
                                    if (l > 0) {
                                        if (t > 0) {
                                            matrix.postTranslate(-l, -t);
                                            ta = new TranslateAnimation(l, 0, t, 0);
                                        } else if ((phigth - (picHigth * sst_m + t)) > 0) {
                                            matrix.postTranslate(-l, phigth- (picHigth * sst_m + t));
                                            ta = new TranslateAnimation(l, 0,-(phigth - (t + picHigth * sst_m)), 0);
                                        } else{
                                            matrix.postTranslate(-l, 0);
                                            ta = new TranslateAnimation(l, 0, 0, 0);
                                        }
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (pwidth - (picWidth * ss_m + l) > 0) {
                                        if (t > 0) {
                                            matrix.postTranslate(pwidth- (picWidth * ss_m + l), -t);
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, t, 0);
                                        } else if ((phigth - (picHigth * sst_m + t)) > 0) {
                                            matrix.postTranslate(pwidth- (picWidth * ss_m + l), phigth - (picHigth * sst_m + t));
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, -(phigth - (t + picHigth * sst_m)), 0);
                                        } else{
                                            matrix.postTranslate(pwidth- (picWidth * ss_m + l), 0);
                                            ta = new TranslateAnimation(-(pwidth - (l + picWidth * ss_m)), 0, 0, 0);
                                        }
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (t > 0) {
                                        matrix.postTranslate(0, -t);
                                        ta = new TranslateAnimation(0, 0, t, 0);
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    } else if (phigth - (picHigth * sst_m + t) > 0) {
                                        matrix.postTranslate(0, phigth- (picHigth * sst_m + t));
                                        ta = new TranslateAnimation(0,0,-(phigth - (t + picHigth * sst_m)), 0);
                                        ta.setDuration(TranslateTime);
                                        view.startAnimation(ta);
                                    }
                                    view.setImageMatrix(matrix);
                                }

                            }

                            // After a snap or single tap the gesture ends.
                            mode = NONE;

                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // Lifting one of two fingers ends the zoom; the remaining finger does
                            // not drag until a new down.
                            mode = NONE;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // Snapshot and midpoint are taken only for a gap over 5 px; otherwise
                            // mode stays DRAG from the first finger's down.
                            oldDist = spacing(rawEvent);
                            if (oldDist > 5f) {
                                savedMatrix.set(matrix);
                                midPoint(mid, rawEvent);
                                mode = ZOOM;
                            }
                            view.setImageMatrix(matrix);
                            break;
                    }

                    return true; // indicate event was handled
                }
            }

            // Determine the space between the first two fingers
            private float spacing(MotionEvent event) {
                // Distance between pointers 0 and 1; e.g. offsets of 60 and 80 px give 100.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }

            // Calculate the mid point of the first two fingers
            private void midPoint(PointF point, MotionEvent event) {
                // Average of pointers 0 and 1, written into the passed point rather than a new
                // object per event.
                float x = event.getX(0) + event.getX(1);
                float y = event.getY(0) + event.getY(1);
                point.set(x / 2, y / 2);
            }
        });


    }


    /**
     * Posts to the handler, the only path from the download thread to the views; flag picks the
     * case, arg1 and arg2 carry progress counts and obj a file name.
     */
    private void sendMsg(int flag,int arg1,int arg2,Object obj) {

        Message msg = new Message();
        msg.what = flag;
        msg.arg1=arg1;
        msg.arg2=arg2;
        msg.obj=obj;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that constructs this object, so every case below runs on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {

            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case -11:
                        progtable.setVisibility(View.GONE);
                        Toast.makeText(MYactivity, "下载图片失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Shows bm fitted to the screen width, the same layout as the rotate button,
                    // and records picWidth and picHigth, which the gestures depend on.
                    case 1:
                        // 显示图片
                        image.setImageBitmap(bm);

                        picWidth = bm.getWidth();
                        picHigth =  bm.getHeight();
                        float scalex = (float)StaticVariable.phoneWidth/picWidth;
                        float scaley = scalex;

                        matrix.reset();
                        matrix.postScale(scalex, scaley);
                        float tranx = (StaticVariable.phoneWidth - picWidth*scalex)/2;
                        float trany = StaticVariable.phoneHeigth - picHigth*scaley>0?((StaticVariable.phoneHeigth - picHigth*scaley)/2):0;
                        matrix.postTranslate(tranx,trany);

                        image.setImageMatrix(matrix);

                        break;
                    case 11:
                        // 显示进度

                        // No percentage when the server sent no length.
                        if (msg.arg2 <= 0)
                            break;
                        // E.g. 512 of 2048 bytes gives 25%; integer division rounds down.
                        int percent = 100 * msg.arg1 / msg.arg2;
                        tv.setText(percent + "%");
                        break;
                    // Download finished: rebuilds the path from the name in obj and decodes it; a
                    // file that does not decode leaves bm null, the panel hidden and nothing
                    // shown.
                    case 12:
                        progtable.setVisibility(View.GONE);
                        try{
                            bm = BitmapFactory.decodeFile(DATA_PATH+"/"+(String)msg.obj);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (bm != null) {
                            sendMsg(1, 0, 0, null);// 显示图片
                        }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };



    // 显示短提示
    public void DisplayToast(String str) {
        // Short toast on the activity, used to name the fit mode just applied.
        Toast toast = Toast.makeText(MYactivity, str, Toast.LENGTH_SHORT);
        toast.show();
    }

}
