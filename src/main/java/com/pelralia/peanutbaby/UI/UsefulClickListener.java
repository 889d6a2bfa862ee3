/*
 * Toggles the "useful" vote on the lesson detail activity. Each click updates the activity's
 * flags, counts, icons and count labels, and sends the matching vote ops through submitVote.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.UiUtils;

/**
 * 课程详情页的“有用”按钮：已投有用则撤销 (op 1)；否则先撤销“没用” (op 3)，再投有用 (op 0)。
 */
public class UsefulClickListener implements View.OnClickListener {

    private final LessonDetailCannotPlayVideoActivity activity;

    public UsefulClickListener(LessonDetailCannotPlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LessonDetailCannotPlayVideoActivity a = activity;
        // Already voted useful: undo it with op 1, dropping the count by one.
        if (a.isUseful) {
            a.isUseful = false;
            a.usefulCount--;
            UiUtils.setImage(a.usefulImage, R.drawable.useful_gray, false);
            a.submitVote(1);
        } else {
            // Switching from "useless": that vote is undone first, including its icon and label,
            // because the last line only refreshes the useful count.
            if (a.isUseless) {
                a.isUseless = false;
                a.uselessCount--;
                UiUtils.setImage(a.uselessImage, R.drawable.useless_gray, false);
                a.uselessNum.setText(a.formatCount(a.uselessCount) + a.getString(R.string.unit_times));
                a.submitVote(3);
            }
            a.isUseful = true;
            a.usefulCount++;
            UiUtils.setImage(a.usefulImage, R.drawable.useful_red, false);
            a.submitVote(0);
        }
        // Runs on both branches; for example, a count of 5 with no vote becomes "6" plus the unit
        // text.
        a.usefulNum.setText(a.formatCount(a.usefulCount) + a.getString(R.string.unit_times));
    }
}
