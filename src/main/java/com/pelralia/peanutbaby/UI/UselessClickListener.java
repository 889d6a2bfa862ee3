/*
 * Toggles the "useless" vote on the lesson detail activity. Each click updates the activity's
 * flags, counts, icons and count labels, and sends the matching vote ops through submitVote.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.UiUtils;

/**
 * 课程详情页的“没用”按钮：已投没用则撤销 (op 3)；否则先撤销“有用” (op 1)，再投没用 (op 2)。
 */
public class UselessClickListener implements View.OnClickListener {

    private final LessonDetailCannotPlayVideoActivity activity;

    public UselessClickListener(LessonDetailCannotPlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LessonDetailCannotPlayVideoActivity a = activity;
        // Already voted useless: undo it with op 3, dropping the count by one.
        if (a.isUseless) {
            a.isUseless = false;
            a.uselessCount--;
            UiUtils.setImage(a.uselessImage, R.drawable.useless_gray, false);
            a.submitVote(3);
        } else {
            // Switching from "useful": that vote is undone first, including its icon and label,
            // because the last line only refreshes the useless count.
            if (a.isUseful) {
                a.isUseful = false;
                a.usefulCount--;
                UiUtils.setImage(a.usefulImage, R.drawable.useful_gray, false);
                a.usefulNum.setText(a.formatCount(a.usefulCount) + a.getString(R.string.unit_times));
                a.submitVote(1);
            }
            a.isUseless = true;
            a.uselessCount++;
            UiUtils.setImage(a.uselessImage, R.drawable.useless_red, false);
            a.submitVote(2);
        }
        // Runs on both branches; for example, a useless count of 3 that is undone shows "2" plus
        // the unit text.
        a.uselessNum.setText(a.formatCount(a.uselessCount) + a.getString(R.string.unit_times));
    }
}
