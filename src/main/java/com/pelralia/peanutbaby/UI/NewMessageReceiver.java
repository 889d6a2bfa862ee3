/*
 * On each broadcast it receives, marks the app as having a new Q&A message. When the user is
 * logged in, it also swaps the title bar's right button image to the new-message icon.
 */
package com.pelralia.peanutbaby.UI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.UiUtils;

/**
 * 收到新消息广播：记下有新消息，登录状态下把标题栏的消息按钮换成有新消息的图标。
 */
public class NewMessageReceiver extends BroadcastReceiver {

    private final LessonClassificationActivity activity;

    public NewMessageReceiver(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set even when logged out; only the icon change depends on the login check.
        activity.mApp.setQa_HasNewMessage(true);
        if (UiUtils.isLoggedIn(activity)) {
            ImageView messageButton = activity.findViewById(R.id.title_btn_right);
            UiUtils.setImage(messageButton, R.drawable.message_reminder_new, false);
        }
    }
}
