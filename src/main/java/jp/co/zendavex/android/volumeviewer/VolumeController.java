/*
 * Reads the maximum and current level of six audio streams from AudioManager: media, alarm,
 * notification, ringer, system and voice call. Each pair is copied into a current-value TextView,
 * a maximum TextView and a SeekBar of the given Activity. VolumeChangedReceiver creates one for
 * each broadcast and calls setCurrentVolume, which does all reads first and then the six display
 * updates.
 */
package jp.co.zendavex.android.volumeviewer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumeController {
	/**
	 * Source of both the AudioManager and the views, so it must not be null. Its layout must
	 * contain all eighteen view IDs used below, since findViewById returns null for a missing one
	 * and setText or setMax would then throw.
	 */
	private Activity mActivity = null;

	public VolumeController(Activity activity){
		this.mActivity = activity;
    }

	// ボリュームの現在値を設定
	public void setCurrentVolume(){
    	// ボリューム制御用Managerを取得
    	AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);

    	// メディア
    	int maxMediaVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	// Each stream reports levels in its own number of steps, so each bar gets its own maximum
    	// rather than a shared scale.
    	int currentMediaVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    	
    	// アラーム
    	int maxAlarmVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    	int currentAlarmVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
    	
    	// 通知
    	int maxAlertsVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION); 
    	int currentAlertsVol = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION); 
    	
    	// 着信音
    	int maxRingerVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    	int currentRingerVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    	
    	// システム
    	int maxSystemVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM); 
    	int currentSystemVol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM); 
    	
    	// インカム
    	int maxVoiceVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL); 
    	int currentVoiceVol = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL); 
    	
      	// 各ボリュームの設定
    	// メディア
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_MediaCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_MediaMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_Media),
    		maxMediaVol,
    		currentMediaVol
    	);

    	// アラーム
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_AlarmCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_AlarmMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_Alarm),
    		maxAlarmVol,
    		currentAlarmVol
    	);

    	// 通知
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_AlertsCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_AlertsMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_Alerts),
    		maxAlertsVol,
    		currentAlertsVol
    	);

    	// 着信音
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_RingerCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_RingerMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_Ringer),
    		maxRingerVol,
    		currentRingerVol
    	);

    	// システム
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_SystemCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_SystemMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_System),
    		maxSystemVol,
    		currentSystemVol
    	);

    	// インカム
    	setVolumeToDisplay( 
    		(TextView)mActivity.findViewById(R.id.TextView_VoiceCurrentVol),
    		(TextView)mActivity.findViewById(R.id.TextView_VoiceMaxVol),
    		(SeekBar)mActivity.findViewById(R.id.SeekBar_Voice),
    		maxVoiceVol,
    		currentVoiceVol
    	);
    }

    // 画面上のボリューム設定
    private void setVolumeToDisplay( TextView currentTextView, TextView maxTextView, SeekBar seekBar, int max, int current ){
    	// Both text views show raw step counts, such as 7 and 15, not percentages.
    	currentTextView.setText( Integer.toString(current) );
    	maxTextView.setText( Integer.toString(max) );

    	// The maximum is set before the progress because SeekBar clamps progress to its current
    	// maximum. With an old maximum of 7 and new values of max 15 and current 10, setting
    	// progress first would leave the bar at 7.
    	seekBar.setMax(max);
    	seekBar.setProgress(current);
    }
}
