/*
 * Reads a video URL from the launching intent and wraps it in a playback item. It then starts
 * PlayerActivity with that item's URI as data, its content id and type, and the caller's vd_* and
 * videoTitle extras copied over. Finally it finishes itself, so the player takes its place. Any
 * exception along this path is printed, not rethrown.
 */
package com.pelralia.peanutbaby.exodemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LessonDetailActivity;

/**
 * Forwards the incoming video URL and its metadata to {@link PlayerActivity}, then finishes.
 */
public class SampleChooserActivity extends Activity {
  /**
   * Holds the launching intent so launchLessonDetail can copy its extras, so it must be assigned
   * before that call.
   */
  Intent intent;
  private static final String TAG="SampleChooserActivity";
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sample_chooser_activity);
    try {
      intent=getIntent();
      String Url=intent.getStringExtra("video_url");
      PlaybackItems.PlaybackItem item=new PlaybackItems.PlaybackItem("Apple master playlist",Url,2);
      launchLessonDetail(item);
      // Runs after startActivity, so Back from the player skips this screen.
      finish();
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  private void launchLessonDetail(PlaybackItems.PlaybackItem item){
    Intent playerIntent=new Intent(this, PlayerActivity.class).
            setData(Uri.parse(item.uri)).putExtra("content_id", item.contentId).putExtra("content_type", item.contentType);
    // If an extra is absent, vd_id becomes 0, vd_sig becomes false, and the string extras carry
    // null.
    playerIntent.putExtra("vd_id",this.intent.getIntExtra("vd_id", 0));
    playerIntent.putExtra("videoTitle",this.intent.getStringExtra("videoTitle"));
    playerIntent.putExtra("vd_desc",this.intent.getStringExtra("vd_desc"));
    playerIntent.putExtra("vd_thumbnail",this.intent.getStringExtra("vd_thumbnail"));
    playerIntent.putExtra("vd_type",this.intent.getStringExtra("vd_type"));
    playerIntent.putExtra("vd_sig",this.intent.getBooleanExtra("vd_sig", false));
    Log.e(TAG, "onSampleSelected: " );
    startActivity(playerIntent);
  }

}
