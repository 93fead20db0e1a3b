/*
 * Shows a push message as a floating system-alert dialog: onStartCommand reads the link, image and
 * text extras from the intent and fills the dialog's text view with a default icon. When an image
 * URL is given, the image is downloaded on a worker thread and handed back through MyHandle, which
 * swaps it in as the text view's left drawable. Tapping the text opens CustomScaleAnimation with
 * the link and closes the dialog.
 */
package tv.raldalia.m.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.raldalia.m.CustomScaleAnimation;
import tv.raldalia.m.R;

public class CustomPushService extends Service implements View.OnClickListener {
    private String pushImgUrl;
    private String pushText;
    private String pushLinkUrl;
    private static TextView pushContent;
    private Dialog dialog;
    private MyHandle mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The builder gets the application context because a service has no activity window, which
        // is why the window type is set to a system alert before show().
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        View layout = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_push, null, false);
        builder.setView(layout);
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

        // 展示推送消息后，自动在Service结束。
        if (intent.hasExtra("jpush_linkUrl")) {
            pushLinkUrl = intent.getStringExtra("jpush_linkUrl");
        }
        if (intent.hasExtra("jpush_imgUrl")) {
            pushImgUrl = intent.getStringExtra("jpush_imgUrl");
        }
        if (intent.hasExtra("jpush_pushText")) {
            pushText = intent.getStringExtra("jpush_pushText");
        }
        // pushContent is static so that the static MyHandle can reach it without holding the
        // service; each start replaces it with the newest dialog's view.
        pushContent = layout.findViewById(R.id.pd_context);
        pushContent.setText(pushText);
        pushContent.setOnClickListener(this);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        // extractThumbnail scales so the shorter side fits and then crops the centre; a 640x480
        // icon becomes 427x320 and is cropped to 320x320.
        bmp = ThumbnailUtils.extractThumbnail(bmp, 320, 320);
        BitmapDrawable icon = new BitmapDrawable(null, bmp);
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to its
        // intrinsic size first or the icon would not be drawn.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        pushContent.setCompoundDrawables(icon, null, null, null);

        if (pushImgUrl != null) {
            // The handler is built here on the main thread, so its messages are handled there,
            // where the view may be touched.
            mHandler = new MyHandle(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = getUrlImage(pushImgUrl);
                    // A failed download leaves the default icon in place.
                    if (bitmap == null) return;
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 320, 320);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    mHandler.sendMessage(msg);
                }
            }).start();
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    public Bitmap getUrlImage(String url) {
        Bitmap bmp = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            // A timeout of zero means the connect waits without limit, and it runs on the worker
            // thread.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // Any status other than 200, or any exception, leaves the result null, and so does a
            // stream that decodeStream cannot read as an image.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    public void onDestroy() {
        // mHandler exists only when an image URL was given, hence the same check; clearing its
        // queue drops any bitmap message still waiting.
        if (pushImgUrl != null) mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pd_context:
                Intent i = new Intent(getApplicationContext(), CustomScaleAnimation.class);
                if (pushLinkUrl != null) {
                    i.putExtra("jpush_url", pushLinkUrl);
                }
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings
                // back an existing instance and clears the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                dialog.dismiss();
                break;
        }
    }

    //静态内部类，使用WeakReference持有Service
    static class MyHandle extends Handler {

        private WeakReference<CustomPushService> mOuter;

        public MyHandle(CustomPushService customPushService) {
            mOuter = new WeakReference<CustomPushService>(customPushService);
        }


        @Override
        public void handleMessage(Message msg) {
            CustomPushService service = mOuter.get();
            if (service != null) {
                switch (msg.what) {
                    // What 0, the only code sent, carries the 320x320 bitmap, which replaces the
                    // default icon as the left drawable.
                    case 0:
                        Bitmap bmp = (Bitmap) msg.obj;
                        BitmapDrawable bd = new BitmapDrawable(null, bmp);
                        bd.setBounds(0, 0, bd.getMinimumWidth(), bd.getMinimumHeight());
                        pushContent.setCompoundDrawables(bd, null, null, null);
                        break;
                }
            }
        }
    }
}
