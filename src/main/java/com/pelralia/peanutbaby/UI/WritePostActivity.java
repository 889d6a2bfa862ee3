/*
 * Lets the user write a forum post with a title, body text and a limited grid of images, then
 * publishes it. Images come from a camera capture or from the album picker and are kept in the
 * shared static picPathItems list. The grid is refreshed on every resume, so changes made while
 * another screen was in front show up. On send, clickSendPost validates the text. If there are
 * images, postPicToServer compresses and uploads each one on a background thread, and its
 * main-thread handler then calls postTxtToServer, which publishes the title, body and image ids as
 * JSON through Volley. The isSending flag stops overlapping sends.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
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

public class WritePostActivity extends BaseActivity {

	private final String TAG = "WritePostActivity";
	private Context m_Context;

	private EditText writePostTitle, writePostContent;

	private GridView writeAddImage;
	private AddPicAdapter addPicAdapter;
	/**
	 * Request code given to the camera intent and matched again in onActivityResult.
	 */
	private static final int RQ_GET_PIC_FROM_CAMERA = 100;
	private static final int RQ_GET_PIC_FROM_ALBUM = 101;
	/**
	 * File path the camera is told to write to; set by takePhoto and read back in onActivityResult
	 * once the capture succeeds.
	 */
	private String path = "";
	private String circleId, title, content;

	/**
	 * Every compressed upload is written to this one reused file. Each image must be uploaded
	 * before the next one is compressed, which the sequential upload loop ensures.
	 */
	private final String TempFileName = "temppic.jpg";
	private File tempFile;

	/**
	 * True while an image upload or a publish request is in flight; reset on every failure path
	 * and on a successful publish.
	 */
	private boolean isSending = false;

	/**
	 * These display options are the ones the grid actually passes to ImageLoader for both
	 * thumbnails and the add tile. They disable memory and disk caching and decode as RGB_565 to
	 * save memory.
	 */
	private DisplayImageOptions options;

	private TextView title_btn_right;
	private ProgressDialog waitDialog;
	private RequestQueue mQueue;

	/**
	 * Public and static so other screens can read and change the selected images; each entry also
	 * carries its upload state and the server's image id.
	 */
	public static ArrayList<PostPic> picPathItems = new ArrayList<PostPic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_post);
		m_Context = this;
		circleId = getIntent().getStringExtra("circleId");
		// Cleared so images from an earlier draft don't carry into this one.
		picPathItems.clear();
		waitDialog = new ProgressDialog(m_Context);
		waitDialog.setMessage(getString(R.string.write_post_publishing));
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(false).showImageOnFail(R.drawable.list_pic_load_failed)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		tempFile = new File(Environment.getExternalStorageDirectory(),
				TempFileName);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		title_btn_right = (TextView) findViewById(R.id.title_btn_right);
		TextView title_title = (TextView) findViewById(R.id.title_title);
		title_title.setText(getString(R.string.write_post_title));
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
		writePostTitle = (EditText) findViewById(R.id.writePostTitle);
		writePostContent = (EditText) findViewById(R.id.writePostContent);
		writeAddImage = (GridView) findViewById(R.id.writeAddImage);
		addPicAdapter = new AddPicAdapter(m_Context);
		writeAddImage.setAdapter(addPicAdapter);
	}

	/**
	 * Only an exact empty string is rejected, so whitespace-only text passes. The wait dialog is
	 * shown before branching, and each failure path further on dismisses it.
	 */
	private void clickSendPost() {
		title = writePostTitle.getText().toString();
		if (title.equals("")) {
			showToast(getString(R.string.write_post_title_cannot_be_null));
		} else {
			content = writePostContent.getText().toString();
			if (content.equals("")) {
				showToast(getString(R.string.write_post_content_cannot_be_null));
			} else {
				waitDialog.show();
				// With two images selected this goes through the upload path first; with none it
				// publishes the text directly.
				if (picPathItems.size() > 0)
					postPicToServer();
				else {
					postTxtToServer();
				}
			}
		}
	}

	/**
	 * The copy is a new list holding the same PostPic objects. So setAlreadyPost and setPicId
	 * below also update the entries in picPathItems, which postTxtToServer later reads the ids
	 * from.
	 */
	private void postPicToServer() {
		if (isSending) {
			showToast(getString(R.string.toast_is_sending));
		} else {
			isSending = true;
			final ArrayList<PostPic> items = new ArrayList<PostPic>(picPathItems);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Upload URL with the stored token and user id, plus fixed format and
						// purpose values, each URL-encoded.
						String postPicUrlString = ConstData.PostPicURLHead
								+ CommonParam.commonParam()
								+ "&access="
								+ URLEncoder.encode(APP_Sharedpreference
										.getSharedpreferences(m_Context,
												"token", ""), "UTF-8")
								+ "&userid="
								+ URLEncoder.encode(UserBasicInfo.getUserId(),
										"UTF-8") + "&format="
								+ URLEncoder.encode("jpg", "UTF-8") + "&for="
								+ URLEncoder.encode("forum_thread", "UTF-8");
						boolean hasError = false;
						for (int i = 0; i < items.size(); i++) {
							// Images already uploaded by an earlier, partly failed send are
							// skipped, so pressing send again only uploads the rest.
							if (!items.get(i).isAlreadyPost()) {
								String jsonString = BasicTool.POSTPicToServer(
										postPicUrlString, compressImage(items.get(i).getPicPath()));
								// A reply of "-1" counts as a failed upload; the loop goes on with
								// the remaining images.
								if (jsonString.equals("-1"))
									hasError = true;
								else {
									JSONObject json = new JSONObject(jsonString);
									String result = json.getString("result");
									if (result.equals(ConstData.RightResult)) {
										String imgId = json.getJSONObject(
												"data").getString("imgid");
										items.get(i).setAlreadyPost(true);
										items.get(i).setPicId(imgId);
									} else {
										hasError = true;
									}
								}
							}
						}
						// One message is sent after all pending images are tried: -1 if any
						// failed, 0 if all have ids.
						if (hasError)
							postPicHandler.sendEmptyMessage(-1);
						else
							postPicHandler.sendEmptyMessage(0);

					} catch (Exception e1) {
						e1.printStackTrace();
						postPicHandler.sendEmptyMessage(-1);
					}
				}
			}).start();
		}
	}

	/**
	 * Created as a field while the activity is built, so messages are handled on the main thread,
	 * where the UI and the Volley call can be touched.
	 */
	private Handler postPicHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				showToast(getString(R.string.write_post_post_pic_error));
				waitDialog.dismiss();
				isSending = false;
				break;
			case 0:
				// isSending is still true here; postTxtToServer's guard lets the call through
				// because images exist.
				postTxtToServer();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void postTxtToServer() {
		// The guard blocks only a text-only send while another is running. With images, isSending
		// is expected to be true because the upload step set it. For example, two images uploaded
		// gives isSending true and size 2, so publishing proceeds.
		if (isSending && picPathItems.size() <= 0) {
			showToast(getString(R.string.toast_is_sending));
		} else {
			isSending = true; 
			try {
				String publishUrlString = ConstData.PublishPostURLHead
						+ CommonParam.commonParam()
						+ "&access="
						+ URLEncoder.encode(APP_Sharedpreference
								.getSharedpreferences(m_Context, "token", ""),
								"UTF-8")
						+ "&userid="
						+ URLEncoder.encode(UserBasicInfo.getUserId(), "UTF-8")
						+ "&circleid=" + URLEncoder.encode(circleId, "UTF-8");
				// Request body: title, content, and imglist holding the server image ids in list
				// order.
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("title", title);
				param.put("content", content);
				JSONArray array = new JSONArray();
				for (int i = 0; i < picPathItems.size(); i++) {
					array.put(picPathItems.get(i).getPicId());
				}
				param.put("imglist", array);
				JSONObject postObject = new JSONObject(param);

				// 1 is the POST request method
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						1, publishUrlString, postObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									String resultString = response
											.getString("result");
									if (resultString
											.equals(ConstData.RightResult)) {
										// Detaching the send button's listener prevents a second
										// publish while the activity is finishing.
										title_btn_right.setOnClickListener(null);
										isSending = false;
										// The returned id is read but not kept. If data or id is
										// missing, the JSONException skips the success toast and
										// finish.
										response.getJSONObject("data").getString("id");
										showToast(getString(R.string.write_post_publish_successfully));
										finish();
									} else {
										int errCode = response
												.getInt("errcode");
										String errMsg = response
												.getString("errmsg");
										BasicTool.dealErrorCodeInJson(
												m_Context, errCode, errMsg);
										isSending = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
									isSending = false;
								}
								// Reached after both the success and the error branch, including a
								// parse exception, so the dialog never stays open after a reply.
								waitDialog.dismiss();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e(TAG, error.getMessage(), error);
								showToast(getString(R.string.toast_no_net));
								waitDialog.dismiss();
								isSending = false;
							}
						}) {
					// Declares that the body is JSON in UTF-8 and that a JSON reply is expected.
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("Accept", "application/json");
						map.put("Content-Type", "application/json; charset=UTF-8");
						return map;
					}
				};
				// The queue is created on first publish, reused for later attempts and stopped in
				// onDestroy.
				if (mQueue == null)
					mQueue = Volley.newRequestQueue(m_Context);
				mQueue.add(jsonObjectRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
				isSending = false;
			}
		}
	}

	/**
	 * Decodes the image at a reduced size and writes it as JPEG to tempFile, returning that file,
	 * or null if anything fails.
	 */
	private File compressImage(String path) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// First pass reads only the dimensions, without allocating pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int height = opts.outHeight;
			int width = opts.outWidth;
			// Power-of-two sample size that brings the image down to about one megapixel
			int sampleSize = (int) Math.sqrt(height * width / (1000 * 1000));
			sampleSize += 1;
			int sample = 1;
			// Finds the smallest power of two that is not less than sampleSize.
			while (sampleSize > sample) {
				sample = sample << 1;
			}
			opts.inSampleSize = sample;
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			// Deleted and recreated so the shared file holds only this image.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			tempFile.createNewFile();

			FileOutputStream fos = new FileOutputStream(tempFile);
			try {
				// JPEG quality 70 trades detail for a smaller upload.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			// The bitmap is no longer needed once written, so its pixel memory is freed right
			// away.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			return tempFile;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Closes at once when nothing was entered or picked; otherwise asks for confirmation. The
	 * positive button, labelled as cancel, only dismisses the dialog, and the negative one
	 * finishes.
	 */
	private void finishThisActivity() {
		title = writePostTitle.getText().toString();
		content = writePostContent.getText().toString();
		if (title.equals("") && content.equals("") && picPathItems.size() <= 0) {
			finish();
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_Context);
			alertDialog
					.setMessage(getString(R.string.write_post_quit_msg))
					.setTitle(getString(R.string.write_post_quit_title))
					.setPositiveButton(
							getString(R.string.write_post_quit_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setNegativeButton(getString(R.string.write_post_quit_sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to finishThisActivity and super is skipped, so the default back handling
		// doesn't run from here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisActivity();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void previewSelectedImgs(int position) {
		Intent intent = new Intent(m_Context, GalleryPreviewImgsActivity.class);
		// Index of the tapped image in picPathItems, plus a tag naming this screen as the caller.
		intent.putExtra("ID", position);
		intent.putExtra("from", "WritePostActivity");
		startActivity(intent);
	}

	private void clickAddPic() {
		new AlertDialog.Builder(m_Context)
				.setItems(
						new String[] {
								getString(R.string.write_post_get_pic_from_album),
								getString(R.string.write_post_get_pic_from_camera) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Item order matches the array above: 0 is the album, 1 is the
								// camera.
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

	private void chooseAlbumPic() {
		// Started without a result code, so onActivityResult never sees it; the grid picks up
		// album changes in onResume.
		Intent intent = new Intent(m_Context, AlbumSelectImgsActivity.class);
		intent.putExtra("from", getClass().getSimpleName());
		startActivity(intent);
	}

	private void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		StringBuffer sDir = new StringBuffer();
		// Uses external storage when a card is present, otherwise the system root directory, under
		// a MyPicture folder.
		if (ChoosePhotoTool.hasSDcard()) {
			sDir.append(Environment.getExternalStorageDirectory().getPath()
					+ "/MyPicture/");
		} else {
			String dataPath = Environment.getRootDirectory().getPath();
			sDir.append(dataPath + "/MyPicture/");
		}
		File fileDir = new File(sDir.toString());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// The current time in milliseconds names the file, so each capture gets a new one.
		File file = new File(fileDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
		startActivityForResult(openCameraIntent, RQ_GET_PIC_FROM_CAMERA);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RQ_GET_PIC_FROM_ALBUM:
			break;
		case RQ_GET_PIC_FROM_CAMERA:
			// A capture is added only if the camera reported success and the image limit isn't
			// reached yet.
			if (picPathItems.size() < ConstData.WritePostMaxPicNum && resultCode == Activity.RESULT_OK) {
				picPathItems.add(new PostPic(path));
				addPicAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("WritePostActivity");
		// Redraws the grid for images added or removed by other screens while this one was paused.
		addPicAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("WritePostActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the compressed temp file and clears the static list so neither outlives this
		// screen.
		if (tempFile != null) {
			if (tempFile.exists()) {
				tempFile.delete();
			}
		}
		picPathItems.clear();
		if (mQueue != null) {
			mQueue.stop();
		}
		System.gc();
	}

	/**
	 * Grid adapter over picPathItems, with an extra add tile after the last image while there is
	 * room.
	 */
	public class AddPicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * One holder field reused across getView calls; it only points at the view being bound.
		 */
		private AddPicItemHolder holder;
		private DisplayImageOptions picOptions;

		public AddPicAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			picOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.select_imgs_pictures_no)
			.showImageOnLoading(R.drawable.select_imgs_pictures_no)
			.cacheInMemory(false).cacheOnDisk(false)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// With a limit of N and two images this gives 3 cells, the last being the add tile.
			// Once N images are held it gives exactly N, so no add tile shows.
			return picPathItems.size() < ConstData.WritePostMaxPicNum ? picPathItems.size() + 1 : ConstData.WritePostMaxPicNum;
		}

		@Override
		public Object getItem(int position) {
			return picPathItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				if (view == null) {
					view = inflater.inflate(R.layout.write_post_add_pic, null);
					holder = new AddPicItemHolder();
					holder.image = (ImageView) view
							.findViewById(R.id.addPicImage);
					holder.deleteButton = (ImageButton) view
							.findViewById(R.id.addPicDelete);
					holder.addPicBack = (RelativeLayout) view
							.findViewById(R.id.addPicBack);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							getImageWidth(), getImageWidth());
					holder.image.setLayoutParams(layoutParams);
					view.setTag(holder);
				} else {
					holder = (AddPicItemHolder) view.getTag();
				}
				BasicTool.showDrawablePic(holder.deleteButton,
						R.drawable.write_post_pic_delete, false);

				// Listeners are set again on every call because recycled views move between
				// positions.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check ignores taps on a stale index after the list has shrunk.
						if (position < picPathItems.size())
							picPathItems.remove(position);
						addPicAdapter.notifyDataSetChanged();
					}
				});

				if (position < picPathItems.size()) {
					// Local file paths are wrapped in the file scheme that ImageLoader expects.
					final String picUrl = ImageDownloader.Scheme.FILE
							.wrap(picPathItems.get(position).getPicPath());
					ImageLoader.getInstance().displayImage(picUrl, holder.image, options);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							previewSelectedImgs(position);
						}
					});

				} else if (position == picPathItems.size()) {
					// The add tile loads a drawable resource by its id through ImageLoader's
					// drawable scheme.
					final String picUrl = ImageDownloader.Scheme.DRAWABLE
							.wrap(R.drawable.select_imgs_pictures_addimage + "");
					ImageLoader.getInstance().displayImage(picUrl, holder.image, options);
					holder.deleteButton.setVisibility(View.GONE);
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickAddPic();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		public class AddPicItemHolder {
			public ImageView image;
			public ImageButton deleteButton;
			public RelativeLayout addPicBack;
		}

		/**
		 * Splits the screen width left over after 24, 32 and 110 dp of fixed spacing across three
		 * columns. At 3 px per dp on a 1080 px screen, that is (1080 - 72 - 96 - 330) / 3 = 194
		 * px.
		 */
		private int getImageWidth() {
			WindowManager wm = (WindowManager) m_Context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = (wm.getDefaultDisplay().getWidth()
					- BasicTool.dip2px(m_Context, 24)
					- BasicTool.dip2px(m_Context, 32) - BasicTool.dip2px(
						m_Context, 110)) / 3;
			return width;
		}
	}
}
