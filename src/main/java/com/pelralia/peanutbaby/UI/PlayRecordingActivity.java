/*
 * Plays an audio recording whose file path arrives as the "path" intent extra, with a play/pause
 * button, a seek bar and an elapsed/total time label. onCreate prepares a MediaPlayer, starts
 * playback and builds a Runnable; once posted (first from onResume), it advances whole-second
 * counters and reschedules itself every second. The counters spentTime and remainTime, the flags
 * isPlaying and isTrackingSeekbar, and the UI are shared by the button, the seek bar listener, the
 * lifecycle callbacks and that Runnable. The shown time is counted by the Runnable, not read back
 * from the player.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.io.File;

public class PlayRecordingActivity extends BaseActivity {

	private Context m_Context;
	private MediaPlayer m_Player;
	
	private final String TAG = "PlayRecordingActivity";
	private String recordingPath = "";
	/**
	 * True while the ticker should advance; each tick checks it, so setting it false ends the
	 * rescheduling chain.
	 */
	private boolean isPlaying = false;
	/**
	 * Total length in whole seconds, truncated from the player's millisecond duration; it is also
	 * the seek bar maximum.
	 */
	private int recordingLength;
	private String recordingLengthString = "";
	private ImageView recordingEarphoneImage;
	private ImageView recordingPauseImage;
	private SeekBar recordingSeekBar;
	private TextView recordingTimeText;
	/**
	 * True between the start and end of a seek bar drag; while set, button clicks are ignored and
	 * ticks stop rescheduling.
	 */
	private boolean isTrackingSeekbar = false;
	/**
	 * remainTime and spentTime are in seconds, and each update keeps their sum equal to
	 * recordingLength.
	 */
	private int remainTime;
	private int spentTime;
	private Runnable playRunnable;
	private Handler playHandler;
	
	// Wake Lock
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private static final String VideoLockTag = "VideoLock";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_recording);
		try{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		m_Context = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, VideoLockTag);
		
		// Get data
		Intent intent = getIntent();
		recordingPath = intent.getStringExtra("path");
		// A missing file ends the activity before any player or handler exists, so playHandler
		// stays null and onResume's posting call lands in its catch.
		if (!recordingExist()) {
			showToast(getString(R.string.recording_no_recording));
			this.finish();
		}
		else{
			m_Player = new MediaPlayer();

			initTitleBar();
			initView();
			// prepareRecording must come before initData, which reads recordingLength for the seek
			// bar maximum and the total time text.
			prepareRecording();
			initData();
			m_Player.start();
			// Only builds the ticker; its first post happens in onResume, which runs after
			// onCreate.
			initDealTime();
		}}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean recordingExist(){
		boolean isExist = false;
		try{
		File recordingFile = new File(recordingPath);
		isExist = recordingFile.exists();}catch(Exception e){
			e.printStackTrace();
		}
		return isExist;
	}
	
	
	private void initTitleBar(){
		try{
		ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
		ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
		ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
		ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
		TextView title_title = (TextView) findViewById(R.id.title_title);
		
		title_btn_left.setVisibility(View.VISIBLE);
		title_btn_right.setVisibility(View.INVISIBLE);
		title_previous.setVisibility(View.INVISIBLE);
		title_next.setVisibility(View.INVISIBLE);
		title_title.setVisibility(View.VISIBLE);
		
		title_title.setText(getString(R.string.recording_title));
		BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,false);
		
		title_btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayRecordingActivity.this.finish();
			}
		});}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void initView(){
		try{
		recordingEarphoneImage = (ImageView) findViewById(R.id.recordingEarphoneImage);
		recordingPauseImage = (ImageView) findViewById(R.id.recordingPauseImage);
		recordingSeekBar = (SeekBar) findViewById(R.id.recordingSeekBar);
		recordingTimeText = (TextView) findViewById(R.id.recordingTimeText);
		
		recordingSeekBar.setOnSeekBarChangeListener(new MySeekbarController());
		
		BasicTool.showDrawablePic(recordingEarphoneImage, R.drawable.recording_image,false);
		recordingPauseImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isTrackingSeekbar) {
					if (isPlaying) {
						pausePlay();
					}
					else {
						startPlay();
						// Removing any pending tick before posting keeps a single chain; two
						// chains would each repost and advance the clock by two seconds per
						// second.
						playHandler.removeCallbacks(playRunnable);
						playHandler.postDelayed(playRunnable, 500);
					}
				}
			}
		});}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void pausePlay(){
		isPlaying = false;
		m_Player.pause();
		BasicTool.showDrawablePic(recordingPauseImage, R.drawable.recording_play,false);
	}
	
	private void startPlay(){
		isPlaying = true;
		m_Player.start();
		BasicTool.showDrawablePic(recordingPauseImage, R.drawable.recording_pause,false);
	}
	
	private void prepareRecording(){
		try {
			m_Player.setDataSource(recordingPath);
			m_Player.prepare();
			m_Player.seekTo(0);
			
			// Integer division truncates, e.g. 125400 ms becomes 125 s.
			recordingLength = m_Player.getDuration() / 1000;
			
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.recording_no_recording));
			this.finish();
		}
	}
	
	private void initData(){
		try{
		// Runs both at start and when the end is reached; it marks playing and shows the pause
		// icon, so the end-of-track branch must override both afterwards.
		isPlaying = true;
		spentTime = 0;
		remainTime = recordingLength;
		recordingSeekBar.setMax(recordingLength);
		recordingSeekBar.setProgress(0);
		// Builds the fixed suffix, e.g. 125 s gives "/2:05", which setTimeText appends to show
		// "0:00/2:05".
		recordingLengthString = "/"+ recordingLength / 60 + ":" + getStringNum(recordingLength % 60);
		BasicTool.showDrawablePic(recordingPauseImage, R.drawable.recording_pause,false);
		
		setTimeText(spentTime);}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setTimeText(int timeNum){
		int minute = timeNum / 60;
		int second = timeNum % 60;
		
		String showTime = minute + ":" + getStringNum(second);
		recordingTimeText.setText(showTime + recordingLengthString);
	}
	
	private String getStringNum(int number){
		// Pads single digits so seconds read 05 rather than 5.
		if (number < 10) {
			return "0"+ number;
		}
		else {
			return "" + number;
		}
	}
	
	private void initDealTime(){
		try{
		playHandler = new Handler();
		playRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Each tick counts one second without asking the player for its position; when
				// paused, dragging or at the end it does nothing and, by not reposting, stops the
				// chain.
				if (isPlaying && remainTime > 0 && !isTrackingSeekbar) {
					
					remainTime --;
					spentTime ++;
					// Reschedules before updating the UI; on the last second no repost is made and
					// the end branch below runs instead.
					if (remainTime > 0 && !isTrackingSeekbar) {
						playHandler.postDelayed(this, 1000);
					}
					
					setTimeText(spentTime);
					recordingSeekBar.setProgress(spentTime);
					
					if (remainTime == 0) {
						// At zero the counters, seek bar and label return to 0, then the play
						// icon, rewind and pause follow; isPlaying is cleared last because
						// initData has just set it true.
						initData();
						BasicTool.showDrawablePic(recordingPauseImage, R.drawable.recording_play,false);

						m_Player.seekTo(0);
						m_Player.pause();
						isPlaying = false;
					}
				}
			}
		};}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private class MySeekbarController implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (!isTrackingSeekbar) {
				isTrackingSeekbar = true;
				pausePlay();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try{
			if (isTrackingSeekbar) {
				// Maps the bar position to milliseconds: progress 30 of max 120 with a 120500 ms
				// duration gives 0.25 × 120500 = 30125 ms, so spentTime 30 and remainTime 90.
				double playPercent = (double)seekBar.getProgress() / seekBar.getMax();
				int seekTo = (int) (m_Player.getDuration() * playPercent);
				m_Player.seekTo(seekTo);
				spentTime = seekTo / 1000;
				remainTime = recordingLength - spentTime;
				setTimeText(spentTime);
				
				isTrackingSeekbar = false;
				// Playback stays paused after a seek until the play button is pressed, whose click
				// restarts the ticker.
				pausePlay();
			}}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Back finishes the activity and reports the key as unhandled instead of passing it to
			// the superclass.
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
		
		try{
		// Restarts the ticker one second after resuming; if onPause cleared isPlaying, the tick
		// does nothing until play is pressed.
		playHandler.postDelayed(playRunnable, 1000);}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		
		// Clearing isPlaying also halts the ticker at its next run.
		if (isPlaying) {
			isPlaying = false;
			m_Player.pause();
			BasicTool.showDrawablePic(recordingPauseImage, R.drawable.recording_play,false);
		}
	}

	@Override
	protected void onDestroy() {
		try{
		super.onDestroy();
		if (m_Player != null) {
			// Releases the player's native resources; nulling the field keeps the null check from
			// releasing it twice.
			m_Player.release();
			m_Player = null;
		}}catch(Exception e){
			e.printStackTrace();
		}
	}
}
