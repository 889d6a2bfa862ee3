/*
 * Lets the user write feedback text, attach pictures and send both to the server. On send, a
 * background thread uploads each picture not yet uploaded, first compressing it into one shared
 * temp file, and stores each server image id on its PostPic entry. The thread reports back through
 * postPicHandler on the main thread. On success, postTxtToServer sends the text and the id list as
 * one JSON request through a Volley queue. The pictures live in a public static list that the grid
 * adapter reads directly, and one isSending flag covers both stages so a second tap cannot start
 * another send.
 */
package com.pelralia.peanutbaby.UI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.Data.PostPic;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.AlbumSelectImgsActivity;
import com.pelralia.peanutbaby.SelectImgsFromPhone.activities.GalleryPreviewImgsActivity;
import com.pelralia.peanutbaby.Util.APP_Sharedpreference;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ChoosePhotoTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.UserBasicInfo;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteFeedbackActivity extends BaseActivity {
    /**
     * Request code for the camera intent; onActivityResult matches on it to add the captured file.
     */
    private static final int RQ_GET_PIC_FROM_CAMERA = 100;
    private static final int RQ_GET_PIC_FROM_ALBUM = 101;
    private final String TAG = "WriteFeedbackActivity";
    private Context m_Context;

    /**
     * Path of the file the camera was told to write to. It is set in takePhoto and read back in
     * onActivityResult, so it must survive between those two calls.
     */
    private String path = "";
    private TextView title_btn_right;
    private EditText writePostContent;
    private GridView writeAddImage;
    private AddPicAdapter addPicAdapter;
    private DisplayImageOptions options;
    /**
     * One temp file is reused for every compressed upload, which works because the upload loop
     * sends pictures one at a time.
     */
    private final String TempFileName = "temppic.jpg";
    private File tempFile;
    private String content;
    /**
     * Set when the picture upload or the text request starts. It is cleared on every failure path
     * and on success, and guards against a second send while one is in flight.
     */
    private boolean isSending = false;
    private ProgressDialog waitDialog;
    private RequestQueue mQueue;
    /**
     * The chosen pictures, shared through a static field so every instance and the grid adapter
     * see the same list. It is cleared in onCreate and onDestroy so each screen starts empty.
     */
    public static ArrayList<PostPic> picPathItems = new ArrayList<PostPic>();

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, WriteFeedbackActivity.class);
        return intent;
    }

    public static void intentTo(Context packageContext) {
        packageContext.startActivity(newIntent(packageContext));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_feedback);
        // Records an analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "feedback_click");
        m_Context = this;
        // The list is static and may still hold entries from an earlier instance, so it is emptied
        // before the grid is built.
        picPathItems.clear();

        waitDialog = new ProgressDialog(m_Context);
        waitDialog.setMessage(getString(R.string.write_feedback_publishing));
        // Display options for grid thumbnails: nothing is cached in memory or on disk, RGB_565
        // halves memory per pixel, and IN_SAMPLE_INT scaling decodes the image at reduced size.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
                .showImageOnFail(R.drawable.list_pic_load_failed)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        tempFile = new File(Environment.getExternalStorageDirectory(), TempFileName);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        title_btn_right = (TextView) findViewById(R.id.title_btn_right);
        TextView title_title = (TextView) findViewById(R.id.title_title);
        title_title.setText(getString(R.string.write_feedback_title));

        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });

        title_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSendPost();
            }
        });
    }

    private void initView() {
        writePostContent = (EditText) findViewById(R.id.writePostContent);
        writeAddImage = (GridView) findViewById(R.id.writeAddImage);

        addPicAdapter = new AddPicAdapter(m_Context);
        writeAddImage.setAdapter(addPicAdapter);
    }

    /**
     * Entry point of the send button. An exactly empty text is rejected, but whitespace-only text
     * passes. With pictures it goes through the upload stage first; otherwise it posts the text
     * directly.
     */
    private void clickSendPost() {
        content = writePostContent.getText().toString();
        if (content.equals("")) {
            showToast(getString(R.string.write_feedback_content_cannot_be_null));
        } else {
            // The wait dialog is shown here, and each later stage dismisses it on its own failure
            // or completion.
            waitDialog.show();
            if (picPathItems.size() > 0) {
                postPicToServer();
            } else {
                postTxtToServer();
            }
        }
    }

    /**
     * Network work runs on a new thread. The result comes back as a message code: -1 for any
     * failure, 0 when every picture now has an id.
     */
    private void postPicToServer() {
        if (isSending) {
            showToast(getString(R.string.toast_is_sending));
        } else {
            isSending = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The upload URL carries the shared common parameters plus the URL-encoded
                        // token, user id, format and purpose.
                        String postPicUrlString = ConstData.PostPicURLHead + CommonParam.commonParam()
                                + "&access="+ URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token",""),"UTF-8")
                                + "&userid="+ URLEncoder.encode(UserBasicInfo.getUserId(),"UTF-8")
                                + "&format="+ URLEncoder.encode("jpg","UTF-8")
                                + "&for="+ URLEncoder.encode("user_feedback","UTF-8");

                        String jsonString = "";
                        boolean hasError = false;
                        for (int i = 0; i < picPathItems.size(); i++) {
                            // Pictures already marked as posted are skipped, so a retry after a
                            // partial failure uploads only the ones that failed. The loop still
                            // runs to the end after an error.
                            if (!picPathItems.get(i).isAlreadyPost()) {
                                jsonString = BasicTool.POSTPicToServer(postPicUrlString, compressImage(picPathItems.get(i).getPicPath()));
                                // The string "-1" from POSTPicToServer is the failure signal;
                                // anything else is parsed as a JSON response.
                                if (jsonString.equals("-1")) {
                                    hasError = true;
                                } else {
                                    JSONObject json = new JSONObject(jsonString);
                                    String result = json.getString("result");
                                    // Only a result equal to ConstData.RightResult counts as
                                    // success. In that case data.imgid is kept on the entry and
                                    // later sent in imglist.
                                    if (result.equals(ConstData.RightResult)) {
                                        JSONObject object = json.getJSONObject("data");
                                        String imgId = object.getString("imgid");
                                        picPathItems.get(i).setAlreadyPost(true);
                                        picPathItems.get(i).setPicId(imgId);
                                    } else {
                                        hasError = true;
                                    }
                                }
                            }
                        }

                        if (hasError) {
                            postPicHandler.sendEmptyMessage(-1);
                        } else {
                            postPicHandler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception is reported like any other upload failure.
                        postPicHandler.sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    }

    /**
     * The handler is created when the activity is constructed on the main thread, so handleMessage
     * runs there and can touch the dialog and views.
     */
    private Handler postPicHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload failed: the dialog closes and isSending clears, so the user can tap send
                // again and retry the remaining pictures.
                case -1:
                    showToast(getString(R.string.write_feedback_post_pic_error));
                    waitDialog.dismiss();
                    isSending = false;
                    break;
                case 0:
                    // Upload succeeded: isSending stays true and the dialog stays open, and the
                    // text post continues the same send.
                    postTxtToServer();
                    break;
            }
        }
    };

    /**
     * Posts the text and the collected image ids as one JSON object through Volley. Each response
     * path dismisses the dialog and clears isSending, except that success finishes the activity.
     */
    private void postTxtToServer() {
        // With pictures, isSending was already set by the picture upload
        if (isSending && picPathItems.size() <= 0) {
            showToast(getString(R.string.toast_is_sending));
        } else {
            isSending = true;
            try {
                String publishUrlString = ConstData.WriteFeedbackURLHead + CommonParam.commonParam()+"&access="
                        + URLEncoder.encode(getAccessToken(), "UTF-8") + "&userid="
                        + URLEncoder.encode(getUserId_2(), "UTF-8");

                // The body has two keys: content holds the raw text, and imglist holds the picture
                // ids in list order, or an empty array when there are no pictures.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("content", content);

                JSONArray array = new JSONArray();
                for (int i = 0; i < picPathItems.size(); i++) {
                    array.put(picPathItems.get(i).getPicId());
                }
                param.put("imglist", array);
                JSONObject postObject = new JSONObject(param);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        BasicTool.getSidUrlWithBody(publishUrlString, postObject.toString()),
                        postObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String resultString = response.getString("result");
                                    if (resultString.equals(ConstData.RightResult)) {
                                        // Removing the send listener before finishing stops any
                                        // further tap from posting the same feedback again.
                                        title_btn_right.setOnClickListener(null);
                                        isSending = false;
                                        showToast(getString(R.string.write_feedback_publish_successfully));
                                        finish();
                                    } else {
                                        // A non-success result must carry errcode and errmsg. If
                                        // either is missing, the JSON exception lands in the catch
                                        // below, which still clears the flag.
                                        int errCode = response.getInt("errcode");
                                        String errMsg = response.getString("errmsg");
                                        BasicTool.dealErrorCodeInJson(m_Context, errCode, errMsg);
                                        isSending = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isSending = false;
                                }
                                waitDialog.dismiss();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, error.getMessage(), error);
                                showToast(getString(R.string.toast_no_net));
                                waitDialog.dismiss();
                                isSending = false;
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Accept", "application/json");
                        map.put("Content-Type", "application/json; charset=UTF-8");
                        return map;
                    }
                };
                // The queue is created lazily on the first text send, reused for later sends, and
                // stopped in onDestroy.
                if (mQueue == null) {
                    mQueue = Volley.newRequestQueue(m_Context);
                }
                mQueue.add(jsonObjectRequest);

            } catch (Exception e) {
                e.printStackTrace();
                isSending = false;
            }
        }
    }

    /**
     * Decodes the picture at reduced size, writes it as a JPEG at quality 70 into tempFile, and
     * returns that file. It returns null if decoding fails or any I/O step throws.
     */
    private File compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, which are needed to pick the sample size
            // before any pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Smallest power of two not below sqrt(megapixels) + 1
            int scale = (int) Math.sqrt(options.outHeight * options.outWidth / 1000000);
            scale++;
            int tempSize = 1;
            while (scale > tempSize) {
                tempSize = tempSize * 2;
            }

            options.inSampleSize = tempSize;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return null;
            }

            // The file is deleted and recreated, so each upload starts from an empty file instead
            // of overwriting part of the previous picture.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            tempFile.createNewFile();

            FileOutputStream fos;
            fos = new FileOutputStream(tempFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();

            // The bitmap is recycled after writing so its pixel memory is released before the next
            // picture in the loop is decoded.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return tempFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared by the back arrow and the hardware back key. The screen closes at once only when both
     * the text and the picture list are empty; otherwise the user must confirm.
     */
    private void finishThisActivity() {
        content = writePostContent.getText().toString();
        if (content.equals("") && picPathItems.size() <= 0) {
            finish();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);
            alertDialog
                    .setMessage(getString(R.string.write_feedback_quit_msg))
                    .setTitle(getString(R.string.write_feedback_quit_title))
                    .setPositiveButton(getString(R.string.write_feedback_quit_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .setNegativeButton(getString(R.string.write_feedback_quit_sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super, so the framework's default back handling
        // does not close the screen; finishThisActivity decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThisActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grid adapter over the static picture list. Each cell is either a chosen picture with a
     * delete button, or, while fewer than three are chosen, one trailing add cell.
     */
    public class AddPicAdapter extends BaseAdapter {
        private AddPicItemHolder holder;
        private LayoutInflater inflater;
        private DisplayImageOptions picOptions;

        public class AddPicItemHolder {
            public ImageView image;
            public ImageButton deleteButton;
            public RelativeLayout addPicBack;
        }

        public AddPicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            picOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.select_imgs_pictures_no)
                    .showImageOnLoading(R.drawable.select_imgs_pictures_no).cacheInMemory(false)
                    .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            // With 0, 1 or 2 pictures the count is size + 1, where the extra cell is the add tile.
            // With 3 it stays 3 and no add tile appears. For example, 2 pictures give 3 cells, and
            // the third is the add tile.
            return picPathItems.size() < 3 ? picPathItems.size() + 1 : 3;
        }

        @Override
        public Object getItem(int position) {
            // Reads straight from the list by position; the add cell has no matching entry.
            return picPathItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Cells are recycled through the holder stored as the view tag. Listeners are bound again
         * on every call, so a recycled view always acts on its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.write_post_add_pic, null);
                    holder = new AddPicItemHolder();
                    holder.image = (ImageView) convertView.findViewById(R.id.addPicImage);
                    holder.deleteButton = (ImageButton) convertView.findViewById(R.id.addPicDelete);
                    holder.addPicBack = (RelativeLayout) convertView.findViewById(R.id.addPicBack);

                    // The image is made square at one third of the available width. This is done
                    // only when the cell is first inflated, because recycled cells keep their
                    // size.
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(getImageWidth(), getImageWidth());
                    holder.image.setLayoutParams(mParams);
                    convertView.setTag(holder);
                } else {
                    holder = (AddPicItemHolder) convertView.getTag();
                }

                BasicTool.showDrawablePic(holder.deleteButton, R.drawable.write_post_pic_delete, false);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bounds check keeps a tap that lands on the add cell from removing
                        // anything. After a removal the grid is refreshed, so positions shift down
                        // and the add tile can reappear.
                        if (position < picPathItems.size()) {
                            picPathItems.remove(position);
                        }
                        addPicAdapter.notifyDataSetChanged();
                    }
                });

                if (position < picPathItems.size())//正常展示pic的方法
                {
                    // Local paths are wrapped in the image loader's file scheme so the loader
                    // reads them from disk.
                    String picUrl = ImageDownloader.Scheme.FILE.wrap(picPathItems.get(position).getPicPath());
                    ImageLoader.getInstance().displayImage(picUrl, holder.image, options);

                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            previewSelectedImgs(position);
                        }
                    });
                } else if (position == picPathItems.size())//需要 添加pic的方法
                {
                    // The add cell shows a drawable through the loader's drawable scheme, hides
                    // the delete button and opens the source chooser when tapped.
                    String picUrl = ImageDownloader.Scheme.DRAWABLE.wrap("2130838170");
                    ImageLoader.getInstance().displayImage(picUrl, holder.image, options);

                    holder.deleteButton.setVisibility(View.GONE);
                    holder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickAddPic();
                        }
                    });
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return convertView;
        }

        /**
         * Divides the display width, after subtracting 24, 32 and 110 dp converted by dip2px, into
         * three equal columns.
         */
        private int getImageWidth() {
            WindowManager wm = (WindowManager) m_Context.getSystemService(Context.WINDOW_SERVICE);
            int width = (wm.getDefaultDisplay().getWidth() - BasicTool.dip2px(m_Context, 24) - BasicTool.dip2px(m_Context, 32) - BasicTool.dip2px(m_Context, 110)) / 3;
            return width;
        }
    }

    /**
     * Opens the preview screen at the tapped index, passing the simple class name as "from".
     */
    private void previewSelectedImgs(int index) {
        Intent intent = new Intent(m_Context, GalleryPreviewImgsActivity.class);
        intent.putExtra("ID", index);
        intent.putExtra("from", getClass().getSimpleName());
        startActivity(intent);
    }

    /**
     * Item 0 of the chooser opens the in-app album picker and item 1 opens the camera; the order
     * of chooseWays must match the switch.
     */
    private void clickAddPic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
        String[] chooseWays = {getString(R.string.write_feedback_get_pic_from_album),
                getString(R.string.write_feedback_get_pic_from_camera)};
        builder.setItems(chooseWays, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        chooseAlbumPic();
                        break;
                    case 1:
                        takePhoto();
                        break;
                }
            }
        }).show();
    }

    /**
     * The album picker is started without a result callback and is told where it was opened from.
     * The grid is refreshed in onResume when this screen comes back.
     */
    private void chooseAlbumPic() {
        Intent innerIntent = new Intent(m_Context, AlbumSelectImgsActivity.class);
        innerIntent.putExtra("from", getClass().getSimpleName());
        startActivity(innerIntent);
    }

    /**
     * Builds a timestamp-named JPEG path under MyPicture, on external storage when ChoosePhotoTool
     * reports one and otherwise under the system root directory. The camera is told to write to
     * that path, and the path is kept for onActivityResult.
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        StringBuffer sDir = new StringBuffer();
        if (ChoosePhotoTool.hasSDcard()) {
            String sdPath = Environment.getExternalStorageDirectory().getPath();
            sDir.append(sdPath + "/MyPicture/");
        } else {
            String dataPath = Environment.getRootDirectory().getPath();
            sDir.append(dataPath + "/MyPicture/");
        }
        File fileDir = new File(sDir.toString());
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
        path = file.getPath();

        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, RQ_GET_PIC_FROM_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RQ_GET_PIC_FROM_CAMERA:
                // A captured photo is added only if fewer than three pictures are chosen and the
                // camera returned RESULT_OK. A cancelled capture leaves the list unchanged.
                if (picPathItems.size() < 3) {
                    if (resultCode == RESULT_OK) {
                        picPathItems.add(new PostPic(path));
                        addPicAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("WriteFeedbackActivity");
        // Refreshes the grid every time the screen returns, so changes to the static list made
        // while it was hidden are shown.
        addPicAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("WriteFeedbackActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the shared compression file and stops the request queue, so no callback arrives
        // after the activity is gone.
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        if (mQueue != null) {
            mQueue.stop();
        }
        // The static list is emptied so the chosen pictures do not outlive this screen.
        picPathItems.clear();
        System.gc();
    }
}
