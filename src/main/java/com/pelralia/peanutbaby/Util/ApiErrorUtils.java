/*
 * Thin helpers over BasicTool and APP_Sharedpreference. setDefaultSetting stores the login method
 * under ConstData.LoginMethod. applyDefaultSettings later reads it back, falling back to
 * ConstData.LoginMethod_Default when none was stored, marks the user as logged in and reports
 * device information.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;

/**
 * 接口错误提示，以及注册、登录成功后的默认设置。
 */
public class ApiErrorUtils {

    /**
     * 按错误码显示提示文字，与其它界面使用同一套 error_xxxxx 文字。
     */
    public static void showError(Context context, int errCode, String errMsg) {
        BasicTool.dealErrorCodeInJson(context, errCode, errMsg);
    }

    /**
     * 记录登录方式（default / quick / weixin），applyDefaultSettings 使用。
     */
    public static void setDefaultSetting(Context context, String loginMethod) {
        APP_Sharedpreference.saveSharedpreferences(context, ConstData.LoginMethod, loginMethod);
    }

    /**
     * 按记录的登录方式进入登录状态，并上报设备信息（带上新的 userid 和 access）。
     */
    public static void applyDefaultSettings(Context context) {
        String loginMethod = APP_Sharedpreference.getSharedpreferences(context,
                ConstData.LoginMethod, ConstData.LoginMethod_Default);
        // Login state is set before the device report runs.
        BasicTool.userLoginSuccessfully(context, loginMethod);
        BasicTool.updateDeviceInformation(context);
    }
}
