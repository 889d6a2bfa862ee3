/*
 * Profile screen that shows the avatar, nickname, due date and bound mobile number, and lets the
 * user replace the avatar. Replacing the avatar runs as a chain. changeHeadImage offers album or
 * camera, each behind a permission check. The chosen image's path lands in headPath,
 * onActivityResult passes it to cutPic for a square crop written to aftercut, and a successful
 * crop triggers sendHeadImage. sendHeadImage uploads on a worker thread and reports back through
 * postPicHandler on the main thread. Name and due date sit in static fields that static setters
 * can change while the screen is hidden, and onResume copies them into the views. The
 * mobile-number views are static too, so setUserMobile can reach them; onDestroy deletes the
 * cropped file and drops those references.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ChoosePhotoTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.PermissionUtil;
import com.pelralia.peanutbaby.Util.RoundImageView;
import com.pelralia.peanutbaby.Util.UserBasicInfo;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 个人资料
 *
 */
public class PersonalSettingActivity extends BaseActivity {
    private String TAG = "PersonalSettingActivity";
    /**
     * Request codes that onActivityResult switches on to tell camera, album and crop results
     * apart; the three values must stay distinct.
     */
    private static final int RQ_GET_PIC_FROM_CAMERA = 100; // 从相机获取图片的请求代码
    private static final int RQ_GET_PIC_FROM_ALBUM = 101; // 从相册获取图片的请求代码
    private static final int REQUEST_CROP_IMAGE = 3;

    /**
     * Crop output width and height in pixels; with the 1:1 aspect set in cutPic the avatar comes
     * out 500 by 500.
     */
    private final int crop = 500;//头像截图的大小
    /**
     * 拿来判断头像是否存在
     */
    private String headPath = "";
    private PermissionUtil permissionUtil;

    private Context m_Context;
    /**
     * Static, so the setters below can update them without an instance; onCreate seeds them from
     * the launching intent's extras.
     */
    private static String userName;
    private static String userDueDate;
    private static String userHeadUrl;
    private RoundImageView personalSettingHeadImage;
    private LinearLayout personalSettingNameBack;
    private LinearLayout personalSettingDueDateBack;

    private TextView personalSettingNameText;
    private TextView personalSettingDueDateText;
    private ImageView personalSettingNameImage;
    private ImageView personalSettingDueDateImage;
    /**
     * Static so the static setUserMobile can update the views; they are null before findView runs
     * and after onDestroy clears them.
     */
    private static TextView personalSettingMobileText;
    private static LinearLayout personalSettingMobileBack;
    private static ImageView personalSettingMobileImage;

    private ImageView personalSettingChangeHeadImage;
    private ProgressDialog waitingDialog;
    /**
     * Fixed file that the crop activity writes into and that the upload reads; each new crop
     * overwrites the same file.
     */
    private File aftercut;
    ImageButton title_btn_left;
    ImageButton title_btn_right;
    ImageButton title_previous;
    ImageButton title_next;
    TextView title_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        m_Context = this;
        waitingDialog = new ProgressDialog(m_Context);
        waitingDialog.setMessage(getString(R.string.personal_setting_post_head));
        // Created once here, so the crop target path is known before any image is picked.
        aftercut = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        userDueDate = intent.getStringExtra("userDueDate");
        userHeadUrl = intent.getStringExtra("userHeadUrl");
        permissionUtil = PermissionUtil.getUtilInstance(this);
        initTitleBar();
        findView();
    }

    /**
     * 初始化titlebar
     */
    private void initTitleBar() {
        // Any exception is printed and swallowed, so a missing view leaves the remaining title-bar
        // setup undone without closing the screen.
        try {
            title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) findViewById(R.id.title_previous);
            title_next = (ImageButton) findViewById(R.id.title_next);
            title_title = (TextView) findViewById(R.id.title_title);
            title_btn_left.setVisibility(View.VISIBLE);
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);
            title_title.setText(getString(R.string.personal_setting));

            BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findView() {
        try {
            personalSettingHeadImage = (RoundImageView) findViewById(R.id.personalSettingHeadImage);
            personalSettingNameBack = (LinearLayout) findViewById(R.id.personalSettingNameBack);
            personalSettingDueDateBack = (LinearLayout) findViewById(R.id.personalSettingDueDateBack);

            personalSettingNameText = (TextView) findViewById(R.id.personalSettingNameText);
            personalSettingDueDateText = (TextView) findViewById(R.id.personalSettingDueDateText);
            personalSettingNameImage = (ImageView) findViewById(R.id.personalSettingNameImage);
            personalSettingDueDateImage = (ImageView) findViewById(R.id.personalSettingDueDateImage);

            personalSettingMobileText = (TextView) findViewById(R.id.personalSettingMobileText);
            personalSettingMobileImage = (ImageView) findViewById(R.id.personalSettingMobileImage);
            personalSettingMobileBack = (LinearLayout) findViewById(R.id.personalSettingMobileBack);

            personalSettingChangeHeadImage = (ImageView) findViewById(R.id.personalSettingChangeHeadImage);
            BasicTool.showDrawablePic(personalSettingNameImage, R.drawable.personal_right_arrow_small, false);
            BasicTool.showDrawablePic(personalSettingDueDateImage, R.drawable.personal_right_arrow_small, false);
            BasicTool.showDrawablePic(personalSettingMobileImage, R.drawable.personal_right_arrow_small, false);
            BasicTool.showDrawablePic(personalSettingChangeHeadImage, R.drawable.arrow_gray, false);

            // An empty number means no phone is bound. In that case the row shows a prompt and an
            // arrow and opens BindMobileActivity on click. Otherwise it shows the number, hides
            // the arrow and drops the click listener.
            String mobileString = UserBasicInfo.getMobileNum();
            if (mobileString.equals("")) {
                personalSettingMobileText.setText(getString(R.string.personal_setting_no_mobile));
                personalSettingMobileImage.setVisibility(View.VISIBLE);
                personalSettingMobileBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //未绑定手机，点击跳转到绑定界面
                        Intent intent = new Intent(m_Context, BindMobileActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                personalSettingMobileText.setText(mobileString);
                personalSettingMobileBack.setOnClickListener(null);
                personalSettingMobileImage.setVisibility(View.INVISIBLE);
            }

            BasicTool.showInternetPic(personalSettingHeadImage, userHeadUrl, R.drawable.default_head, R.drawable.default_head);

            // The arrow and the avatar itself both log the same "ClickAvatar" event and open the
            // same chooser.
            personalSettingChangeHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(m_Context, "ClickAvatar");
                    changeHeadImage();
                }
            });

            personalSettingHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MobclickAgent.onEvent(m_Context, "ClickAvatar");
                    changeHeadImage();
                }
            });

            personalSettingNameBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(m_Context, SetNickNameActivity.class);
                    // The current name is passed under "nowName"; a new name only appears here
                    // after setUserName is called and onResume runs.
                    intent.putExtra("nowName", userName);
                    startActivity(intent);
                }
            });

            personalSettingDueDateBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(m_Context, DueActivity.class);
                    // DueActivity is opened with userLogState set to 1.
                    intent.putExtra("userLogState", 1);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the value; the text view picks it up on the next onResume.
     */
    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserDueDate(String date) {
        userDueDate = date;
    }

    /**
     * Quietly does nothing when no screen has bound the views yet. Otherwise it shows the number,
     * hides the arrow and removes the click listener, so the bind screen can no longer be opened
     * from this row.
     */
    public static void setUserMobile(String phoneString) {
        if (personalSettingMobileText == null) {
            return;
        }
        personalSettingMobileText.setText(phoneString);
        personalSettingMobileImage.setVisibility(View.INVISIBLE);
        personalSettingMobileBack.setOnClickListener(null);
    }

    /**
     * 弹出对话框 选择从相册获取还是照相获取
     */
    private void changeHeadImage() {
        // The order of this item array sets the which values below: 0 is the album and 1 is the
        // camera.
        new AlertDialog.Builder(m_Context)
                .setItems(
                        new String[]{
                                getString(R.string.write_post_get_pic_from_album),
                                getString(R.string.write_post_get_pic_from_camera)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // 从相册获取图片
                                    case 0:
                                        // When a check returns false nothing starts here; the
                                        // picker or camera is then reached only through
                                        // onRequestPermissionsResult.
                                        if (permissionUtil.checkStoragePermission()) {
                                            chooseAlbumPic();
                                        }
                                        break;
                                    // 从摄像头获取图片
                                    case 1:
                                        if (permissionUtil.checkCameraPermission()) {
                                            takePhoto();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * 从相册选择图片
     */
    private void chooseAlbumPic() {
        // Picks from external media images; the chosen item's Uri comes back in data.getData()
        // with RESULT_OK.
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePhotoIntent, RQ_GET_PIC_FROM_ALBUM);
    }

    /**
     * 从相机获取图片
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent
                .setAction("android.media.action.IMAGE_CAPTURE");
        StringBuffer sDir = new StringBuffer();
        // The output folder is MyPicture under external storage when ChoosePhotoTool reports an SD
        // card, otherwise under the system root directory; mkdirs creates it when missing.
        if (ChoosePhotoTool.hasSDcard()) {
            sDir.append(Environment.getExternalStorageDirectory().getPath() + "/MyPicture/");
        } else {
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The file name is the current time in milliseconds plus ".jpg". headPath is set before
        // launch because the camera writes to EXTRA_OUTPUT and returns no path, and
        // onActivityResult relies on the stored one.
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        headPath = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, RQ_GET_PIC_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera or album success goes on to cropping, and a cancel clears headPath so cutPic
        // skips it. A successful crop uploads, and a cancelled crop does nothing.
        switch (requestCode) {
            // 拍照获取返回图片
            case RQ_GET_PIC_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    cutPic();
                } else {
                    headPath = "";
                }
                break;
            // 从相册获取返回图片
            case RQ_GET_PIC_FROM_ALBUM:

                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // Turns the content Uri into a file path, because cutPic builds a File Uri
                    // from headPath.
                    headPath = ChoosePhotoTool.getImageAbsolutePath(m_Context, selectedImage);
                    cutPic();
                } else {
                    headPath = "";
                }

                break;
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    sendHeadImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 截图方法
     */
    private void cutPic() {
        try {
            // An empty headPath means there is no source image, so no crop is started.
            if (!headPath.equals("")) {
                File file = new File(headPath);
                // Asks for a 1:1 crop scaled to crop by crop pixels. return-data false plus
                // EXTRA_OUTPUT means the image is written to aftercut as JPEG instead of being
                // returned inside the result intent.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setType("image/*");
                intent.setDataAndType(Uri.fromFile(file), "image/jpg");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", crop);
                intent.putExtra("outputY", crop);
                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, REQUEST_CROP_IMAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getTempUri() {
        return Uri.fromFile(aftercut);
    }

    /**
     * 发送截图
     */
    private void sendHeadImage() {
        // Shown on the main thread before the worker starts; postPicHandler dismisses it on both
        // success and failure.
        waitingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Query string of common params, the stored token ("" when none is saved), the
                    // user id and the format "jpg", each value URL-encoded as UTF-8.
                    String changeHeadUrlString = ConstData.ChangeHeadURLHead + CommonParam.commonParam() + "&access="
                            + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8")
                            + "&userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
                            + "&format=" + URLEncoder.encode("jpg", "UTF-8");
                    String jsonString = BasicTool.POSTPicToServer(changeHeadUrlString, aftercut);
                    // A reply of "-1" counts as failure. Otherwise the JSON must have result equal
                    // to RightResult and a data.url, which is saved as the new head URL. Any other
                    // result, or any exception from encoding, the network or parsing, sends -1.
                    if (jsonString.equals("-1")) {
                        postPicHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject json = new JSONObject(jsonString);
                        String result = json.getString("result");
                        if (result.equals(ConstData.RightResult)) {
                            JSONObject jData = json.getJSONObject("data");
                            String urlString = jData.getString("url");
                            UserBasicInfo.saveHeadUrl(urlString);
                            postPicHandler.sendEmptyMessage(0);
                        } else {
                            postPicHandler.sendEmptyMessage(-1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postPicHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler postPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast(getString(R.string.personal_setting_change_head_successfully));
                    BasicTool.showSDCardPic(personalSettingHeadImage, aftercut.getAbsolutePath());
                    waitingDialog.dismiss();
                    break;
                case -1:
                    showToast(getString(R.string.personal_setting_change_head_fail));
                    waitingDialog.dismiss();
                    break;

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 这里是统计页面使用，一个页面一之调用一个onPageStart 一个onPageEnd，
        // pagename 大家自己按照自己的程序进行命名
        // MobclickAgent.onResume 和 MobclickAgent.onPause 是基本使用 必须调用
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("PersonalSettingActivity");
        // Refreshes on every return to the screen, so values changed through setUserName and
        // setUserDueDate while it was hidden are displayed.
        personalSettingNameText.setText(userName);
        personalSettingDueDateText.setText(userDueDate);
        // 从绑定手机页面返回时显示新绑定的手机号
        if (!UserBasicInfo.getMobileNum().equals("")) {
            setUserMobile(UserBasicInfo.getMobileNum());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 这里是统计页面使用，一个页面一之调用一个onPageStart 一个onPageEnd，
        // pagename 同上
        // MobclickAgent.onResume 和 MobclickAgent.onPause 是基本使用 必须调用
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("PersonalSettingActivity");
    }

    /**
     * A constant name, so every instance crops into the same external-storage file.
     */
    private String getPhotoFileName() {
        return "natihead.jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cropped avatar file once the screen is gone.
        if (aftercut != null && aftercut.exists()) {
            aftercut.delete();
        }
        // Clears the static views only if they belong to this instance, so destroying an older
        // instance does not blank the views of a newer one.
        if (personalSettingMobileText != null && personalSettingMobileText.getContext() == this) {
            personalSettingMobileText = null;
            personalSettingMobileBack = null;
            personalSettingMobileImage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes a granted code to the action it gates: 273 runs chooseAlbumPic and 546 runs
        // takePhoto, and any other code is ignored.
        PermissionUtil.PermissionResult permissionResult = new PermissionUtil.PermissionResult() {
            @Override
            public void permissonGranted(int requestCode) {
                switch (requestCode) {
                    // 存储权限
                    case 273:
                        chooseAlbumPic();
                        break;
                    // 相机权限
                    case 546:
                        takePhoto();
                        break;
                }
            }
        };
        permissionUtil.requestPermissionsResult(requestCode,
                permissions, grantResults, permissionResult);
    }

}
