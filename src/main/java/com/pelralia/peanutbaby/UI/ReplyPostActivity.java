/*
 * Lets the user write a reply to a forum post, attach up to three pictures, and send both to the
 * server. Selected pictures live in the public static list picPathItems, which the grid adapter
 * draws from and which other activities can also reach. Tapping send goes to clickSendReply. With
 * pictures attached, postPicToServer compresses and uploads each one on a background thread into a
 * single shared temp file. It then signals postPicHandler on the main thread, which calls
 * postTxtToServer to send the text and the picture ids through Volley. The isSending flag spans
 * this whole chain to block a second send.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ReplyPostActivity extends Activity{
	/**
	 * Request code given to startActivityForResult by takePhoto and matched in onActivityResult.
	 */
	private static final int RQ_GET_PIC_FROM_CAMERA = 100;
	private static final int RQ_GET_PIC_FROM_ALBUM = 101;

	private final String TAG = "ReplyPostActivity";
	private String postId;
	private String replyTo, replyFloor, replyName;
	private EditText replyPostEdit;
	private Context m_Context;
	private GridView replyAddImage;
	/**
	 * Set when an upload or reply send starts and cleared on each failure path and on success, so
	 * a second tap shows a toast instead of sending twice.
	 */
	private boolean isSending = false;
	private RequestQueue mQueue;
	private DisplayImageOptions options;//设置图片显示相关参数

	private AddPicAdapter addPicAdapter;//图片GRID的适配器
	/**
	 * Static, so it outlives this instance; onDestroy clears it so the next reply starts empty.
	 * Both getCount and the camera branch cap its use at three entries.
	 */
	public static ArrayList<PostPic> picPathItems = new ArrayList<PostPic>();

	/**
	 * Written by takePhoto before the camera starts and read back in onActivityResult to build the
	 * new PostPic.
	 */
	private String path = "";// 图片全路径
	/**
	 * Reused for every compressed picture, so uploads must run one at a time.
	 */
	private File tempFile;//压缩后的临时图片文件
	private final String TempFileName = "temppic.jpg";

	private ImageView title_btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_post);

		m_Context = this;

		//获取传递过来的参数
		Intent intent = getIntent();
		// initView calls replyFloor.equals and postTxtToServer encodes postId, replyTo and
		// replyFloor, so the caller must supply these extras; an empty replyFloor means replying
		// to the original poster.
		postId = intent.getStringExtra("postId");
		replyTo = intent.getStringExtra("replyTo");
		replyFloor = intent.getStringExtra("replyFloor");
		replyName = intent.getStringExtra("replyName");

		//显示图片的配置
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.showImageOnFail(R.drawable.list_pic_load_failed)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//按比例缩小显示
				.build();

		tempFile = new File(Environment.getExternalStorageDirectory(), TempFileName);//压缩后的临时图片文件

		initTitleBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("ReplyPostActivity");
		// Redraws the grid each time this screen returns to the front, so changes made to the
		// shared list while another activity was showing appear.
		addPicAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("ReplyPostActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the compressed copy left by the last upload.
		if (tempFile!=null && tempFile.exists()) {
			tempFile.delete();
		}
		picPathItems.clear();
		if (mQueue != null) {
			// Stops the Volley dispatchers for requests still in the queue.
			mQueue.stop();
		}
		System.gc();
	}

	private void initTitleBar() {
		ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		title_btn_right = (ImageView) findViewById(R.id.title_btn_right);
		BasicTool.showDrawablePic(title_btn_right, R.drawable.icon_publish, false);
		TextView title_title = (TextView) findViewById(R.id.title_title);
		replyAddImage = (GridView) findViewById(R.id.replyAddImage);

		title_title.setText(getString(R.string.reply_title));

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
				clickSendReply();
			}
		});
	}

	private void initView() {
		replyPostEdit = (EditText) findViewById(R.id.replyPostEdit);
		// The hint names the person being replied to, plus the floor number when one was given.
		if (replyFloor.equals("")) {//回复楼主
			replyPostEdit.setHint(getString(R.string.reply_reply_landlord) + replyName);
		}
		else {//回复1楼
			replyPostEdit.setHint(getString(R.string.reply_reply_floor1) + replyFloor + getString(R.string.reply_reply_floor2) + replyName);
		}

		addPicAdapter = new AddPicAdapter(m_Context);
		replyAddImage.setAdapter(addPicAdapter);
	}

	private void clickSendReply() {
		if (replyPostEdit.getText().toString().equals("")) {
			showToast(getString(R.string.reply_reply_cannot_be_empty));
		}
		else {
			// With pictures, the text is sent only after every picture upload succeeds.
			if (picPathItems.size() > 0) {
				postPicToServer();
			}
			else {
				postTxtToServer();
			}
		}
	}

	private void postPicToServer() {
		if (isSending) {
			showToast(getString(R.string.toast_is_sending));
		}
		else {
			isSending = true;
			// Copies only the list, not the PostPic objects, so deletes on the UI thread don't
			// disturb the loop. Flags and ids set here also show up in picPathItems.
			final ArrayList<PostPic> items = new ArrayList<PostPic>(picPathItems);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Every query value is URL-encoded as UTF-8; the token comes from shared
						// preferences with "" as default.
						String postPicUrlString = ConstData.PostPicURLHead + CommonParam.commonParam() + "&" +
								"access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") + "&" +
								"userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") + "&" +
								"format=" + URLEncoder.encode("jpg", "UTF-8") + "&" +
								"for=" + URLEncoder.encode("forum_reply", "UTF-8");

						//顺序上传图片到服务器
						boolean hasError = false;
						for (int i = 0; i < items.size(); i++) {
							// Pictures marked as posted are skipped. After a partial failure, a
							// retry uploads only the ones that failed.
							if (!items.get(i).isAlreadyPost()) {
								//上传到服务器
								String jsonString = BasicTool.POSTPicToServer(postPicUrlString, compressImage(items.get(i).getPicPath()));
								// A reply of "-1" counts as an upload error, as does any result
								// other than ConstData.RightResult.
								if (!jsonString.equals("-1")) {
									JSONObject json = new JSONObject(jsonString);
									String result = json.getString("result");
									if (result.equals(ConstData.RightResult)) {
										// This id is what postTxtToServer later sends in imglist.
										String imgId = json.getJSONObject("data").getString("imgid");
										items.get(i).setAlreadyPost(true);
										items.get(i).setPicId(imgId);
									}
									else {
										hasError = true;
									}
								}
								else {
									hasError = true;
								}
							}
						}

						// The loop still tries every picture before reporting. One failure among
						// three gives -1 even if the other two got ids.
						if (hasError) {
							postPicHandler.sendEmptyMessage(-1);
						}
						else {
							postPicHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// Reported as an upload error, which shows a toast and resets the flag.
						e.printStackTrace();
						postPicHandler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	}

	/**
	 * Built on the main thread with the activity, so its messages run there and can show toasts
	 * and start the Volley request.
	 */
	private Handler postPicHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1://上传出错
				showToast(getString(R.string.write_post_post_pic_error));
				isSending = false;
				break;
			case 0://上传成功
				// isSending is still true here; postTxtToServer lets it through because pictures
				// are present.
				postTxtToServer();
				break;
			default:
				break;
			}
		}
	};

	private void postTxtToServer() {
		// Blocks only a repeated text-only send. Example: no pictures and isSending true gives a
		// toast; two pictures and isSending true continues, which is how the upload success path
		// gets here.
		if (isSending && picPathItems.size() <= 0) {
			showToast(getString(R.string.toast_is_sending));
		}
		else {
			String replyContent = replyPostEdit.getText().toString();
			// Checked again because the text may have been cleared while pictures were uploading.
			if (replyContent.equals("")) {
				showToast(getString(R.string.reply_reply_cannot_be_empty));
				isSending = false;
			}
			else {
				isSending = true;
				try {
					String sendReplyUrlString = ConstData.SendReplyURLHead + CommonParam.commonParam() + "&" +
							"access=" + URLEncoder.encode(APP_Sharedpreference.getSharedpreferences(m_Context, "token", ""), "UTF-8") + "&" +
							"userid=" + URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8") + "&" +
							"articleid=" + URLEncoder.encode(postId, "UTF-8") + "&" +
							"replyto=" + URLEncoder.encode(replyTo, "UTF-8") + "&" +
							"replyfloor=" + URLEncoder.encode(replyFloor, "UTF-8");
					// The body is {"content": text, "imglist": [ids]}; with no pictures imglist is
					// an empty array.
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("content", replyContent);
					JSONArray array = new JSONArray();
					for (int i = 0; i < picPathItems.size(); i++) {
						// Reads the shared list, whose PostPic objects received their ids during
						// the upload.
						array.put(picPathItems.get(i).getPicId());
					}
					param.put("imglist", array);
					JSONObject postObject = new JSONObject(param);
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
							Request.Method.POST,
							sendReplyUrlString,
							postObject,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										String resultString = response.getString("result");
										if (resultString.equals(ConstData.RightResult)) {
											// Detaching the listener keeps the button from sending
											// again before finish takes effect.
											title_btn_right.setOnClickListener(null);//禁止重复发送
											isSending = false;

											showToast(getString(R.string.reply_reply_succeed));
											finish();//关闭当前activity
										}
										else {
											showToast(getString(R.string.reply_reply_fail));
											isSending = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
										// A response without "result" lands here; only the flag is
										// reset and no toast is shown.
										isSending = false;
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Log.e(TAG, error.getMessage(), error);
									showToast(getString(R.string.toast_no_net));
									isSending = false;
								}
							}
							) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("Accept", "application/json");
							map.put("Content-Type", "application/json; charset=UTF-8");
							return map;
						}
					};

					// One queue is created on first send and reused by later sends.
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
	}

	private void showToast(String text) {
		Toast.makeText(m_Context, text, Toast.LENGTH_SHORT).show();
	}

	private void finishThisActivity() {
		// Asks for confirmation only when both text and pictures are present. Text alone, or
		// pictures alone, closes at once.
		if (!replyPostEdit.getText().toString().equals("") && picPathItems.size() != 0) {//弹出提示框提示
			AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
			builder.setTitle(getString(R.string.reply_back_alert_title));
			builder.setMessage(getString(R.string.reply_back_alert_msg));

			builder.setNegativeButton(getString(R.string.reply_back_alert_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.setPositiveButton(getString(R.string.reply_back_alert_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
		}
		else {//不需要提示
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back goes through the same confirmation as the title bar's back button; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();//若编辑的内容和图片都不为空 弹出对话框
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void previewSelectedImgs(int position) {
		Intent intent = new Intent(m_Context, GalleryPreviewImgsActivity.class);
		// The preview opens at this index, and "from" carries this activity's simple class name.
		intent.putExtra("ID", position);
		intent.putExtra("from", getClass().getSimpleName());
		startActivity(intent);
	}

	public class AddPicAdapter extends BaseAdapter{
		private LayoutInflater inflater;

		private AddPicItemHolder holder;//每一项里面的组件

		private DisplayImageOptions picOptions;//设置图片显示相关参数

		public AddPicAdapter(Context context) {
			inflater = LayoutInflater.from(context);

			//设置图片显示相关参数
			picOptions = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.select_imgs_pictures_no)
					.showImageOnLoading(R.drawable.select_imgs_pictures_no)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			// One extra cell holds the add button until three pictures exist. With 0 pictures
			// there is 1 cell, with 2 there are 3, and with 3 there are 3 with no add cell.
			return picPathItems.size() < 3 ? picPathItems.size() + 1 : 3;
		}

		@Override
		public Object getItem(int position) {
			return picPathItems.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Views are recycled through the tag, so every visible property and listener below
				// is set again on each bind.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.write_post_add_pic, null);
					holder = new AddPicItemHolder();

					holder.image = (ImageView) convertView.findViewById(R.id.addPicImage);
					holder.deleteButton = (ImageButton) convertView.findViewById(R.id.addPicDelete);//删除图标
					holder.addPicBack = (RelativeLayout) convertView.findViewById(R.id.addPicBack);//拍照或者来自相册图片的背景

					//调整拍照按钮或者发送过来图片的大小
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getImageWidth(), getImageWidth());
					// Square cells, each side getImageWidth pixels.
					holder.image.setLayoutParams(layoutParams);

					convertView.setTag(holder);
				}
				else {
					holder = (AddPicItemHolder) convertView.getTag();
				}
				//显示删除按钮图片
				BasicTool.showDrawablePic(holder.deleteButton, R.drawable.write_post_pic_delete, false);
				// Bound with this cell's current position. The guard makes a tap on the add cell's
				// (hidden) delete button remove nothing.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position<picPathItems.size()) {
							picPathItems.remove(position);
						}
						addPicAdapter.notifyDataSetChanged();
					}
				});
				if (position<picPathItems.size()) {
					// Picture cells load the local file through the library's file scheme.
					String picUrl = ImageDownloader.Scheme.FILE.wrap(picPathItems.get(position).getPicPath());
					ImageLoader.getInstance().displayImage(picUrl, holder.image, options);

					holder.deleteButton.setVisibility(View.VISIBLE);//显示删除按钮

					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							previewSelectedImgs(position);
						}
					});
				}
				else if(position==picPathItems.size()){
					String picUrl = ImageDownloader.Scheme.DRAWABLE.wrap("2130838170");
					ImageLoader.getInstance().displayImage(picUrl, holder.image, options);

					// The add cell has no delete button; tapping it opens the album/camera
					// chooser.
					holder.deleteButton.setVisibility(View.GONE);//不显示删除按钮

					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickAddPic();
						}
					});
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return convertView;
		}

		private int getImageWidth() {
			// Takes screen width minus 24+32+110 dp of fixed space, split three ways. Example:
			// 1080 px at density 3 gives (1080-72-96-330)/3 = 194 px.
			return (int) (ConstData.ScreenWidth - BasicTool.dip2px(m_Context, 24) - BasicTool.dip2px(m_Context, 32) - BasicTool.dip2px(m_Context, 110))/3;
		}

		public class AddPicItemHolder{//每一项里面的内容
			public ImageView image;//显示的图片
			public ImageButton deleteButton;//图片右上角的删除按钮
			public RelativeLayout addPicBack;//添加图片的背景
		}
	}

	private void clickAddPic() {
		// Item 0 is the album, item 1 the camera; these indexes must match the switch below.
		new AlertDialog.Builder(m_Context).setItems(new String[]{getString(R.string.write_post_get_pic_from_album), getString(R.string.write_post_get_pic_from_camera)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0://从相册选择
					chooseAlbumPic();
					break;
				case 1://拍照
					takePhoto();
					break;
				default:
					break;
				}
			}
		}).show();
	}

	//根据图片路径进行本地压缩  返回压缩后图片所在的文件
	private File compressImage(String path) {
		File myCaptureFile = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in; no pixels
			// are decoded.
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			int itemWidth = 1000;
			// Pixel count in millions, truncated. Example: 4000x3000 gives 12; sqrt gives 3; +1
			// gives 4; the loop below gives a sample size of 4, decoding 1000x750. An 800x600
			// image gives 0, then 1, so it is not downsampled.
			int be = options.outHeight * options.outWidth / (itemWidth * itemWidth); // 以百万像素为单位
			be = (int) Math.sqrt(be);
			be += 1;

			int b = 1;
			// Rounds up to a power of two, the step BitmapFactory uses for inSampleSize.
			while (be > b) {
				b *= 2;
			}

			options.inSampleSize = b;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);

			//初始化缓存文件
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				// JPEG at quality 70; the stream is closed even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}

			// Left null when any step above throws; otherwise the shared temp file is returned.
			myCaptureFile = tempFile;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return myCaptureFile;
	}

	private void chooseAlbumPic() {
		//跳转到相册页面
		Intent intent = new Intent(m_Context, AlbumSelectImgsActivity.class);
		intent.putExtra("from", getClass().getSimpleName());
		startActivity(intent);
	}

	private void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		StringBuffer sDir=new StringBuffer();
		// Photos go to MyPicture under external storage when ChoosePhotoTool reports an SD card,
		// otherwise under the system root directory.
		if (ChoosePhotoTool.hasSDcard()) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			String extPath = externalStorageDirectory.getPath();
			sDir.append(extPath+"/MyPicture/");
		}
		else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath+"/MyPicture/");
		}
		File fileDir=new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		long currentTimeMillis = System.currentTimeMillis();
		// A millisecond timestamp names each photo, and path keeps it so onActivityResult knows
		// which file the camera wrote.
		File file = new File(fileDir,currentTimeMillis+".jpg");
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		// 指定照片保存的路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, RQ_GET_PIC_FROM_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult: " + requestCode);
		switch (requestCode) {
		case RQ_GET_PIC_FROM_CAMERA://从系统相机获取图片
			// A cancelled capture, or one arriving when three pictures are already chosen, adds
			// nothing.
			if (picPathItems.size()<3&&resultCode==Activity.RESULT_OK) {
				PostPic item = new PostPic(path);
				picPathItems.add(item);
				addPicAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
