/*
 * Runs as a started foreground service that keeps StartupNotificationReceiver registered for audio
 * and connection broadcasts and resends REFRESH_NOTIFICATION every minute from a background loop.
 * onCreate registers the receiver and starts the loop, and onStartCommand moves the service to the
 * foreground with a notification from Common. onDestroy ends the loop, unregisters the receiver
 * and removes the notification. stopFlg is the state shared between the loop and onDestroy.
 */
package jp.co.zendavex.android.volumeviewer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

public class VolumeChangedService extends Service {
	// フィールド
	private	StartupNotificationReceiver		mReceiver		=	null;
	private boolean		stopFlg		=	false;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is only started and stopped by
		// intents.
		return null;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate() {
		super.onCreate();
		LogOutput.print(LogOutput.LogLevel.DEBUG, "VolumeChangedService : onCreate() called!!");
		
		stopFlg = false;
		
		// ブロードキャストレシーバー登録
		mReceiver = new StartupNotificationReceiver();
		
	    IntentFilter filter = new IntentFilter();

	    filter.addAction("android.media.RINGER_MODE_CHANGED");
	    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	    filter.addAction("jp.co.zendavex.android.volumeviewer.intent.action.CHANGE_VOLUME");
	    filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
	    filter.addAction("android.intent.action.HEADSET_PLUG");
	    filter.addAction("android.media.AUDIO_BECOMING_NOISY");
	    // Kept paired with the unregisterReceiver in onDestroy: each created instance registers
	    // once and unregisters once.
	    this.registerReceiver(mReceiver, filter);

	    // 定期通知スレッドを開始
	    new AsyncAppTask().execute();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		LogOutput.print(LogOutput.LogLevel.DEBUG, "VolumeChangedService : onStartCommand() called!!");
		
		// 通知を作成
		Notification notification = Common.createNotification(this.getApplicationContext());
		
		// フォアグラウンドで実行
		this.startForeground(Defines.NOTIFICATION_ID, notification);

		// START_STICKY asks the system to recreate the service if it is killed. The intent may
		// then be null, which is harmless here because it is never read.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		LogOutput.print(LogOutput.LogLevel.DEBUG, "VolumeChangedService : onDestroy() called!!");

		// 定期通知スレッドを終わらせる
		stopFlg = true;
		
		this.unregisterReceiver(mReceiver);
		
		// フォアグラウンドから外す
		this.stopForeground(true);
		
		mReceiver = null;
	}
	
	class AsyncAppTask extends AsyncTask<Void, Void, String>{
	    @Override
	    protected void onPreExecute() {
	    }
		
		@Override
		protected String doInBackground(Void... params){
			// stopFlg is checked only after each sleep, so once onDestroy sets it the loop ends
			// within up to 60 s, without sending another broadcast.
			while( !stopFlg ){
				LogOutput.print(LogOutput.LogLevel.DEBUG, "AsyncAppTask Send Broadcast : jp.co.zendavex.android.volumeviewer.intent.action.REFRESH_NOTIFICATION");

				// 通知更新させる
				Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.REFRESH_NOTIFICATION");
				sendBroadcast(intent);

				try {
					// 60000 ms is one minute between refresh broadcasts. An interrupt is only
					// logged, and the loop goes on.
					Thread.sleep( 60000L );
				} catch (InterruptedException e) {
					LogOutput.print(LogOutput.LogLevel.ERROR, e.getMessage());
				}
			}

			LogOutput.print(LogOutput.LogLevel.DEBUG, "AsyncAppTask Thread END!!");

			return "";
		}
		
		@Override
		protected void onPostExecute(String result){
		}
	}

}
