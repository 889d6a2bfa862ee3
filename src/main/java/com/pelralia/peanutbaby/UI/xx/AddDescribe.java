/*
 * Lets the user add a description and up to three images to a question, post it, and then open the
 * new question's detail screen. Tapping send shows a progress overlay and runs an access-token
 * check. On success, each picked image is compressed and uploaded in its own request, and each
 * upload callback adds the returned image id to imgIdList. Once the id count equals the number of
 * picked paths, the title, description and id array are posted to the question endpoint. With no
 * images, the text is posted at once. The post's reply either opens the detail screen or goes to
 * the shared error handler.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Bean.Ask_QuestionBean;
import com.pelralia.peanutbaby.Bean.UpLoadImgBean;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.OkHttpUtil.UploadProgressListener;
import com.pelralia.peanutbaby.OkHttpUtil.WebResponse;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.ConsultActivity;
import com.pelralia.peanutbaby.UI.LogInActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CalculateDays;
import com.pelralia.peanutbaby.Util.CheckAccessToken;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.GetFileSize;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.ImgCompressUtil;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.PermissionUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.adapter.AddImgAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDescribe extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, WebResponse, UploadProgressListener {
    private GridView addImgGirdView;
    private ImageView backBtn;
    private AddImgAdapter addImgAdapter;
    private PermissionUtil permissionUtil;
    /**
     * Tags the picker launch so onActivityResult acts only on results from that request.
     */
    private final static int REQUEST_CODE = 0x2DC;
    /**
     * Caps both the grid adapter and the picker's selection at three images.
     */
    private int imgMaxSize = 3;
    /**
     * Local file paths of the picked images, in grid order. Its size decides whether send uploads
     * images, and it is the count imgIdList must reach before the text is posted.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    private TextView releaseBtn;
    /**
     * Both URLs are built once in initView from the stored token and user id. A token stored later
     * is not picked up until the screen is recreated.
     */
    private String Text_url, base_Img_url;
    private EditText editText;
    private String question = "";
    private String describe = "";
    private String AssionId = "";
    private String UserId = "";
    private int predict_days_left;
    private MyApplication m_App;
    /**
     * Byte size of the most recently compressed image, sent as that upload's length parameter.
     */
    private long imgSize=0;
    /**
     * Server ids of the images uploaded in the current send, cleared at the start of each image
     * send.
     */
    private List<String> imgIdList;
    private RelativeLayout upLoadProgress;
    private ImageView consult_doctor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        m_App=(MyApplication)getApplication();
        setContentView(R.layout.activity_add_describe);
        permissionUtil = PermissionUtil.getUtilInstance(this);
        // Becomes the "title" of the posted JSON. It is null if the launching intent carries no
        // such extra.
        question = getIntent().getStringExtra("question");
        initView();
    }

    private void initView() {
        imgIdList=new ArrayList<>();
        AssionId = APP_Sharedpreference.getSharedpreferences(this, "token", "");
        UserId = APP_Sharedpreference.getSharedpreferences(this, "userid", "");
        // A count of zero or below is sent as 0, so the query never carries a negative number of
        // days.
        int daysLeft=CalculateDays.caculate(m_App.getMyDueDate());
        if(daysLeft<=0){
            daysLeft=0;
        }
        predict_days_left=daysLeft;
        Text_url = ConstData.AskQuestion + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left="+predict_days_left+"&access=" + AssionId + "&userid=" + UserId;
        // Marks uploads as question images. The format and length are appended per file when
        // sending.
        base_Img_url = ConstData.PostImg + CommonParam.commonParam() + "&status=pregnant&predict_today_date_left="+predict_days_left+"&access=" + AssionId + "&userid=" + UserId + "&for=qa_question";
        upLoadProgress = (RelativeLayout) findViewById(R.id.upload_img_progress);
        releaseBtn = (TextView) findViewById(R.id.next_text);
        releaseBtn.setOnClickListener(this);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.add_describe_edit);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        consult_doctor=(ImageView)findViewById(R.id.consult_doctor);
        consult_doctor.setOnClickListener(this);
        // Forces the keyboard open so the description can be typed without tapping the field
        // first.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        addImgGirdView = (GridView) findViewById(R.id.addImage);
        addImgGirdView.setOnItemClickListener(this);
        // The grid shows the images plus an extra add slot, which onItemClick detects as the
        // position equal to mResults.size().
        addImgAdapter = new AddImgAdapter(this, imgMaxSize);
        addImgAdapter.addData(mResults);
        addImgGirdView.setAdapter(addImgAdapter);
        // Deleting removes the path at the tapped position from mResults, so neither the upload
        // loop nor the target id count includes it.
        addImgAdapter.setDeleteImgListener(new AddImgAdapter.DeleteImgListener() {
            @Override
            public void deleteImg(View v, int position) {
                mResults.remove(position);
                addImgAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // The keyboard is hidden after finish() so it does not stay up over the previous
                // screen. finish() only schedules the close, so these lines still run.
                finish();
                InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm!=null){
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.next_text:
                // The analytics event is logged on every tap, before the token check, so failed
                // sends are counted too.
                MobclickAgent.onEvent(this,"ask_send");
                upLoadProgress.setVisibility(View.VISIBLE);
                // The check reports asynchronously. Success starts the uploads or the text post,
                // while failure hides the overlay and opens login, leaving this draft in place
                // behind it.
                CheckAccessToken.AccessCheckResult accessCheckResult=new CheckAccessToken.AccessCheckResult() {
                    @Override
                    public void checkSucccess() {
                        if (mResults.size() != 0) {
                            imgIdList.clear();
                            for (int i = 0; i < mResults.size(); i++) {
                                try {
                                    String filePath = mResults.get(i);
                                    // For "/sdcard/DCIM/b.png", fileName is "b.png" and imgType is
                                    // "png".
                                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                                    String imgType = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                                    // The compressed copy is named after the source file, and that
                                    // copy, not the original, is what gets uploaded.
                                    File compressFile = ImgCompressUtil.compressImage(mResults.get(i), fileName);
                                    imgSize = GetFileSize.getFileSize(compressFile);
                                    // The format is sent as jpg whatever the source extension, and
                                    // the length is the compressed file's byte count. For example,
                                    // an 87040-byte file gives "&format=jpg&length=87040".
                                    String Img_url = base_Img_url + "&format=" + "jpg" + "&length=" +imgSize ;
                                    String url = BasicTool.getSidUrl(Img_url);
                                    // The loop index is passed as the upload's position and comes
                                    // back as imgPosition in onUploadSuccess.
                                    OkHttpUtils.getInstance().fileUpload(AddDescribe.this, url, compressFile, i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    onUploadFailed(e);
                                    return;
                                }
                            }
                        } else {
                            // The no-image path posts only the title and content, with tag 1, the
                            // same tag as the post after image uploads.
                            JSONObject jsonObject = getTextJson();
                            String url = BasicTool.getSidUrlWithBody(Text_url, jsonObject.toString());
                            OkHttpUtils.getInstance().getStringWithPost(AddDescribe.this, jsonObject.toString(), url, 1);
                        }
                    }

                    @Override
                    public void checkFailed() {
                        upLoadProgress.setVisibility(View.GONE);
                        Intent intent=new Intent(AddDescribe.this, LogInActivity.class);
                        startActivity(intent);
                    }
                };
                CheckAccessToken.getAccessCheck(accessCheckResult);
                break;
            case R.id.consult_doctor:
                ConsultActivity.intentTo(this);
                InputMethodManager imm1 =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm1!=null){
                    imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Builds {"title": question, "content": trimmed description}. A JSONException is only printed,
     * so the object is returned with whatever fields were put before it.
     */
    private JSONObject getTextJson(){
        JSONObject jsonObject = new JSONObject();
        describe = editText.getText().toString().trim();
        try {
            jsonObject.put("title", question);
            jsonObject.put("content", describe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add slot opens the picker; taps on existing images do nothing here.
        if (position == mResults.size()) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
            // If either permission is missing, the picker is not opened here.
            // onRequestPermissionsResult re-checks both and opens it once they are granted.
            if (permissionUtil.checkCameraPermission() && permissionUtil.checkStoragePermission()) {
                getImgPicker();
            }
        }

    }
    private void getImgPicker() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number", imgMaxSize);
        intent.putExtra("selector_min_image_size", 100000);
        intent.putExtra("selector_show_camera", true);
        // The current paths are passed in as the initial selection, so the list that comes back is
        // the whole new selection.
        intent.putStringArrayListExtra("selector_initial_selected_list", mResults);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The returned list replaces mResults instead of being appended to it, so images
            // deselected in the picker drop out.
            mResults = data.getStringArrayListExtra("selector_results");
            assert mResults != null;
            addImgAdapter.addData(mResults);
            addImgAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessResponse(Call call, String resultBean, int tag) throws IOException {
        Gson gson=new Gson();
        Ask_QuestionBean ask_questionBean=gson.fromJson(resultBean, Ask_QuestionBean.class);
        if(ask_questionBean.getResult().equals("ok")){
            ToastUtils.showShort(R.string.release_success);
            Intent intent=new Intent(AddDescribe.this,QAActicityDetial.class);
            intent.putExtra("questionId",ask_questionBean.getData().getId());
            startActivity(intent);
            // finish() does not stop this method, so the overlay and keyboard are still cleared
            // afterwards.
            finish();
            upLoadProgress.setVisibility(View.GONE);
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null){
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        }else{
            upLoadProgress.setVisibility(View.GONE);
            BasicTool.dealErrorCodeInJson(this,ask_questionBean.getErrcode(),ask_questionBean.getErrmsg());
        }
    }

    @Override
    public void onFailResponse(Call call, IOException e, int requestCode) {
        upLoadProgress.setVisibility(View.GONE);
        ToastUtils.showShort(R.string.no_net);
    }


    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done,String fileName) {

    }

    @Override
    public void onUploadSuccess(String response,int imgPosition) {
        Gson gson=new Gson();
        UpLoadImgBean upLoadImgBean=gson.fromJson(response,UpLoadImgBean.class);
        // Each upload records its id; whichever callback brings the last missing id posts the
        // text, so uploads that finish out of order are all included.
        imgIdList.add(upLoadImgBean.getData().getImgid());
        // With three images picked, the post fires on the third successful callback. The ids are
        // in arrival order, which may differ from the picking order.
        if(imgIdList.size()==mResults.size()){
            JSONArray imgArray=new JSONArray();
            for(int i = 0; i < imgIdList.size(); i++){
                imgArray.put(imgIdList.get(i));
            }
            final JSONObject jsonObject = new JSONObject();
            // The description is read again when the post is built, so text edited while images
            // were uploading is included.
            describe = editText.getText().toString().trim();
            try {
                jsonObject.put("title", question);
                jsonObject.put("content", describe);
                jsonObject.put("img_list", imgArray);
                String textUrl=BasicTool.getSidUrlWithBody(Text_url,jsonObject.toString());
                Log.i("AddDescribe","textUrl   "+textUrl);
                OkHttpUtils.getInstance().getStringWithPost(this, jsonObject.toString(), textUrl, 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUploadFailed(Exception e) {
        upLoadProgress.setVisibility(View.GONE);
        ToastUtils.showShort("上传失败！");
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.PermissionResult permissionResult = new PermissionUtil.PermissionResult() {
            @Override
            public void permissonGranted(int requestCode) {
                // Each grant asks for the other permission if it is still missing; the picker
                // opens once both camera and storage are granted.
                if (permissionUtil.checkCameraPermission() && permissionUtil.checkStoragePermission()) {
                    getImgPicker();
                }
            }

        };
        permissionUtil.requestPermissionsResult(requestCode, permissions, grantResults, permissionResult);
    }
}
