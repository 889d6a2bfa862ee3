/* Replacement of Umeng social (com.umeng.socialize): shows or closes a dialog without failing on a gone window. */
package com.umeng.socialize.utils;

import android.app.ProgressDialog;

public class SocializeUtils {

    public static void safeShowDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void safeCloseDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
