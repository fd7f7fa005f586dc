/*
 * Dispatches on the broadcast's action. It starts or stops VolumeChangedService together with its
 * notification, restores them after boot when the stored status setting is on, applies a stored
 * volume preset to six audio streams, or refreshes the notification. VolumeChangedService
 * registers an instance for volume, ringer, headset, noisy-audio, Bluetooth A2DP and CHANGE_VOLUME
 * actions, and SettingPreferenceActivity sends the start and stop actions. Any action not matched
 * by a named branch falls to the last branch, which refreshes the notification only while the
 * status setting is on.
 */
package jp.co.zendavex.android.volumeviewer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

@SuppressLint("CommitPrefEdits")
public class StartupNotificationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogOutput.print(LogOutput.LogLevel.DEBUG, "StartupNotoficationReceiver : onReceive() called!!");
		// Final copy so the anonymous Runnable in the A2DP branch can capture the context.
		final Context fcontext = context;

		// アクションを取得
		String action = intent.getAction();
		LogOutput.print(LogOutput.LogLevel.DEBUG, "Action : " + action);

		if( "jp.co.zendavex.android.volumeviewer.intent.action.SET_NOTOFICATION".equals(action) ){
			// サービスを起動
			Intent serviceIntent = new Intent(context, VolumeChangedService.class);
			context.startService(serviceIntent);

			// 通知を登録
			LogOutput.print(LogOutput.LogLevel.DEBUG, "通知起動");
			
			Common.setNotification(context);
		}
		else if( "jp.co.zendavex.android.volumeviewer.intent.action.REMOVE_NOTIFICATION".equals(action) ){
			// サービスを停止
			Intent serviceIntent = new Intent(context, VolumeChangedService.class);
			context.stopService(serviceIntent);
						
			// 通知を削除
			LogOutput.print(LogOutput.LogLevel.DEBUG, "通知削除");
			Common.removeNotification(context);
		}
		else if( Intent.ACTION_BOOT_COMPLETED.equals(action) ){
			// 設定値を取得する
			boolean status = Common.getStatusSettingValue(context);
			// Only a true stored status restores the service and notification after boot;
			// otherwise the boot broadcast is ignored.
			if( status ){
				LogOutput.print(LogOutput.LogLevel.DEBUG, "自動起動on");

				// サービスを起動
				Intent serviceIntent = new Intent(context, VolumeChangedService.class);
				context.startService(serviceIntent);

				// 通知を登録
				Common.setNotification(context);
			}
			else {
				// 自動起動ONになっていなければ、何もせずに帰る
				LogOutput.print(LogOutput.LogLevel.DEBUG, "自動起動off");
			}
		}
		else if( "jp.co.zendavex.android.volumeviewer.intent.action.CHANGE_VOLUME".equals(action) ){
			// 選択されたプリセット番号を取得
			int num = intent.getIntExtra("preset_num", 0);
			// getIntExtra returns the default 0 when preset_num is absent, so 0 marks a missing
			// preset and only an error toast is shown. Any other number is looked up through
			// Common.getVolumePreset.
			if( num == 0 ){
				String msg = "エラー(プリセットが取得できません)";
				
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
			else {
				VolumeItem item = Common.getVolumePreset(context, num);
				this.setVolumeToSystem(context, item);
			}
		}
		else if( "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) ){
			if( Common.getStatusSettingValue(fcontext) ){
				// The 500 ms wait runs on a new thread so onReceive returns at once, and the
				// notification is set half a second after the broadcast rather than immediately.
				new Thread(
					new Runnable(){
						@Override
						public void run(){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							LogOutput.print(LogOutput.LogLevel.DEBUG, "通知更新");

							Common.setNotification(fcontext);
						}
					}
				).start();
			}
		}
		else {
			// 通知状態を更新
			if( Common.getStatusSettingValue(context) ){
				LogOutput.print(LogOutput.LogLevel.DEBUG, "通知更新");

				Common.setNotification(context);
			}
		}
	}

	/**
	 * Writes the preset's level to each of the six streams in turn, then shows a toast naming the
	 * preset.
	 */
	private void setVolumeToSystem(Context context, VolumeItem item){
		// メディア
		this.setVolumeToSystemInner(context, item.getMedia(), AudioManager.STREAM_MUSIC);

		// アラーム
		this.setVolumeToSystemInner(context, item.getAlarm(), AudioManager.STREAM_ALARM);

		// 通知
		this.setVolumeToSystemInner(context, item.getNotification(), AudioManager.STREAM_NOTIFICATION);

		// 着信音
		this.setVolumeToSystemInner(context, item.getRinger(), AudioManager.STREAM_RING);

		// システム
		this.setVolumeToSystemInner(context, item.getSystem(), AudioManager.STREAM_SYSTEM);

		// インカム
		this.setVolumeToSystemInner(context, item.getVoice(), AudioManager.STREAM_VOICE_CALL);

		// 完了通知(トースト)
		String msg = context.getString(R.string.toast_change_volume_text, item.getName());
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void setVolumeToSystemInner(Context context, int vol, int stream){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

		// Flag 0 sets the level without showing the system volume panel or playing a sound.
		am.setStreamVolume(stream, vol, 0);
	}
}
