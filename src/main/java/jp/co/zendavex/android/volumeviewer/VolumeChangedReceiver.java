/*
 * Refreshes the volume display for every broadcast it receives by posting work to a Handler. That
 * work builds a VolumeController on MainActivity.mActivity, which reads every stream's level into
 * the views. Bluetooth A2DP connection changes get a 500 ms pause first.
 */
package jp.co.zendavex.android.volumeviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VolumeChangedReceiver extends BroadcastReceiver {
	Handler mHandler;
	
	public VolumeChangedReceiver(){
		// The Handler binds to the Looper of the thread that constructs the receiver, so that
		// thread must have a Looper and the posted Runnables run on it.
		mHandler = new Handler();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogOutput.print(LogOutput.LogLevel.DEBUG, "VolumeChangedReceiver onReceive() called!!");

		// アクションを取得
		String action = intent.getAction();
		LogOutput.print(LogOutput.LogLevel.DEBUG, "Action : " + action);

		if( "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) ){
			mHandler.post(   
				new Runnable(){
					@Override
					public void run(){
						// ほんの少し待ってからの処理
						try {
							// This sleep runs on the Handler's thread, which stays blocked for the
							// 500 ms.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// ボリュームの現在値を設定する
				    	VolumeController vc = new VolumeController(MainActivity.mActivity);
				    	vc.setCurrentVolume();
					}
				}
			);
		}
		else {
			mHandler.post(   
				new Runnable(){
					@Override
					public void run(){
						// ボリュームの現在値を設定する
				    	VolumeController vc = new VolumeController(MainActivity.mActivity);
				    	vc.setCurrentVolume();
					}
				}
			);
		}
	}
}
