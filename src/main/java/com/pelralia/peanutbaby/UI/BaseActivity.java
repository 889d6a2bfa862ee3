/*
 * Base AppCompatActivity that keeps an app-wide "active" flag in MyApplication. On resume, if the
 * flag is clear, it sets it, updates device information and, 3 seconds later, fetches the consult
 * record through a handler. On stop, it clears the flag once the app is no longer in the
 * foreground. It also offers helpers for subclasses: toasts, image display with Universal Image
 * Loader, dp-to-px conversion, and token and login state read from shared preferences.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

public class BaseActivity extends AppCompatActivity {

    protected Context m_Context;
    private MyApplication m_App;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Context = this;
        m_App = (MyApplication) this.getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag lives in MyApplication and is shared by all activities. This block therefore
        // runs once each time the app comes back to the foreground, not on every activity resume.
        if (!m_App.getActive()) {
            m_App.setActive(true);
            BasicTool.updateDeviceInformation(m_Context);
            // After a 3000 ms delay, posts message 0 to handler_requestStatus, which runs
            // BasicTool.getConsultRecord on the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler_requestStatus.sendEmptyMessage(0);
                }
            }, 3000);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the flag only when the whole app has left the foreground, so moving between the
        // app's own activities keeps it set.
        if (!BasicTool.isAppOnForeground(m_Context)) {
            m_App.setActive(false);
        }
    }

    /**
     * Only message 0 does work, fetching the consult record; other codes are ignored.
     */
    private Handler handler_requestStatus = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BasicTool.getConsultRecord(m_Context);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    protected void showToast(String text) {
        Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
    }

    protected void showDrawablePic(ImageView imageView, int drawableId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        String picDrawableUrl = ImageDownloader.Scheme.DRAWABLE.wrap("" + drawableId);
        ImageLoader.getInstance().displayImage(picDrawableUrl, imageView, options);
    }

    protected void showInternetPic(ImageView imageView, String picUrl, int loadingDrawable, int failDrawable) {
        // Network images are cached on disk only, with separate drawables shown while loading and
        // on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingDrawable)
                .showImageOnFail(failDrawable)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }

    protected int dip2px(float dpValue) { // 计算像素函数
        float scale = m_Context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
        // 15.5, which becomes 15.
        return (int) (dpValue * scale + 0.5f);
    }

    protected String getAccessToken() {
        return APP_Sharedpreference.getSharedpreferences(m_Context, "token", "");
    }

    protected String getUserId_2() {
        return UserBasicInfo.getUserId();
    }

    protected boolean isLoginState() {
        // Logged in means "initiativelyExit" is anything other than "true". A missing value
        // defaults to "true" and so counts as logged out.
        String state = APP_Sharedpreference.getSharedpreferences(m_Context, "initiativelyExit", "true");
        return !state.equals("true");
    }

    protected void userLogout() {
        APP_Sharedpreference.saveSharedpreferences(m_Context, "initiativelyExit", "true");
        m_App.setPersonalState(0);
    }
}
