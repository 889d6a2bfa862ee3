/*
 * Checks and requests Android runtime permissions for storage, camera and phone calls, and handles
 * the outcome. A check method returns true at once when the permission is held or the platform is
 * below API 23. Otherwise it starts a request and returns false, and the host screen must pass its
 * result on to requestPermissionsResult. That method calls back through PermissionResult on
 * success, or shows a dialog leading to the app's settings page on refusal. Each request code
 * links a request to its result branch.
 */
package com.pelralia.peanutbaby.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

public class PermissionUtil {
    /**
     * Request codes passed to requestPermissions and matched in requestPermissionsResult. The
     * switch has no default, so any other code is ignored.
     */
    public static final int PERMISSION_STORAGE = 0X0111;      //存储权限
    public static final int PERMISSION_CAMERA = 0X0222;       //相机权限
    public static final int PERMISSION_PHONE_STATE = 0X0333;  //打电话权限

    private Context context;
    /**
     * The singleton takes the Context of each caller, so requests go to the screen asking. The
     * Activity casts below require that context to be an Activity.
     */
    private static PermissionUtil permissionUtil = null;

    public PermissionUtil(Context context) {
        this.context = context;
    }

    public synchronized static PermissionUtil getUtilInstance(Context context) {
        if (permissionUtil == null) {
            permissionUtil = new PermissionUtil(context);
        }
        permissionUtil.context = context;
        return permissionUtil;
    }


    /**
     * 判断有无存储权限
     */
    public boolean checkStoragePermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            // Only write access is checked, but both read and write are requested, so the result
            // arrives with two entries.
            isGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
            } else {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }


    /**
     * 判断有无相机权限
     */
    public boolean checkCameraPermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            // A false return means a request is now pending. The answer arrives later through
            // requestPermissionsResult with PERMISSION_CAMERA.
            isGranted = (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            } else {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * 判断有无电话权限
     */
    public boolean checkPhonePermission() {
        boolean isGranted = false;
        if (Build.VERSION.SDK_INT >= 23) {
            // A false return means a request is now pending. The answer arrives later through
            // requestPermissionsResult with PERMISSION_PHONE_STATE.
            isGranted = (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
            if (!isGranted) {
                Log.i("PermissionReuslt", "进入请求权限    ");
                ActivityCompat.requestPermissions((Activity) context, new String[]{
                        Manifest.permission.CALL_PHONE}, PERMISSION_PHONE_STATE);
            } else {
                isGranted = true;
            }
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    public void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionResult permissionResult) {
        isGranted = false;
        switch (requestCode) {
            case PERMISSION_STORAGE:     //存储权限
                // Storage needs every entry granted: for [GRANTED, DENIED] the loop stops at the
                // denial with false. An empty array skips the loop, and the length check then
                // sends it to the dialog.
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        isGranted = true;
                    } else {
                        isGranted = false;
                        break;
                    }
                }
                if (grantResults.length > 0 && isGranted) {
                    permissionResult.permissonGranted(PERMISSION_STORAGE);
                } else {
                    showDialog("需要开启存储权限才能使用");
                }
                break;

            case PERMISSION_CAMERA:
                // Camera and phone requests each carry one permission, so only the first entry is
                // checked.
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.permissonGranted(PERMISSION_CAMERA);
                } else {
                    showDialog("需要开启相机权限才能使用");
                }
                break;

            case PERMISSION_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionResult.permissonGranted(PERMISSION_PHONE_STATE);
                } else {
                    showDialog("需要开启电话权限才能使用");
                }
                break;
        }
    }

    private void showDialog(String des) {
        // Builds the dialog on the stored context, so the most recent caller of getUtilInstance
        // must be an Activity that can host a support AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("权限申请");
        builder.setMessage(des);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("去开启", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goAppDetailSettingIntent(context);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 跳转到设置页面
     */
    private void goAppDetailSettingIntent(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets startActivity work even when the context is not an Activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and above open the system app-details screen for this package. The other branch
        // targets the settings app's installed-app screen by class name.
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings","com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * Scratch flag used only by requestPermissionsResult and reset at the start of each call.
     */
    private boolean isGranted = false;

    public interface PermissionResult {
        void permissonGranted(int requestCode);
    }

}
