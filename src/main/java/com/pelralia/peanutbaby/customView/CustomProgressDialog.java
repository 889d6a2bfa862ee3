/*
 * The private constructor forces callers through createDialog, which builds the dialog with a bare
 * ProgressBar as its whole content.
 */
package com.pelralia.peanutbaby.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * 加载中的对话框: 透明背景上一个转圈, 由 createDialog 生成。
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setContentView(new ProgressBar(context));
        // Outside taps are ignored, but the back key can still cancel, since setCancelable keeps
        // its default of true.
        dialog.setCanceledOnTouchOutside(false);
        // getWindow may return null; the transparent background and centring are then skipped.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        return dialog;
    }
}
