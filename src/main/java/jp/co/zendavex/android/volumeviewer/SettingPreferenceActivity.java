/*
 * Shows the settings screen and turns two checkbox changes into broadcasts. Turning "status" on or
 * off sends SET_NOTOFICATION or REMOVE_NOTIFICATION, which StartupNotificationReceiver answers by
 * starting or stopping VolumeChangedService. Toggling "layout_type_boolean" stores a layout type
 * through Common and then sends REFRESH_NOTIFICATION.
 */
package jp.co.zendavex.android.volumeviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingPreferenceActivity extends PreferenceActivity {
	/**
	 * Application context, kept so the layout listener can pass it to Common.setLayoutType.
	 */
	Context mContext;

	CheckBoxPreference	mStatus;
	CheckBoxPreference		mType;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();

		// 画面と設定項目の読み込み
		this.setContentView(R.layout.pref_setting);
		this.addPreferencesFromResource(R.xml.preference);

		// チェックボックス設定
		mStatus = (CheckBoxPreference)this.findPreference("status");
		mStatus.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is a Boolean for a CheckBoxPreference, so the cast holds. The action
				// string must match StartupNotificationReceiver's test exactly, spelling included.
				if( (Boolean)newValue ){
					LogOutput.print(LogOutput.LogLevel.DEBUG, "通知開始として登録");
					Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.SET_NOTOFICATION");
					SettingPreferenceActivity.this.sendBroadcast(intent);
				}
				else {
					LogOutput.print(LogOutput.LogLevel.DEBUG, "通知終了として登録");
					Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.REMOVE_NOTIFICATION");
					SettingPreferenceActivity.this.sendBroadcast(intent);
				}

				// Returning true lets the preference framework save the new checked state; false
				// would reject the change.
				return true;
			}
		});

		mType = (CheckBoxPreference)this.findPreference("layout_type_boolean");
		mType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if( (Boolean)newValue ){
					LogOutput.print(LogOutput.LogLevel.DEBUG, "プリセットを表示する");
					Common.setLayoutType(mContext, Defines.LAYOUT_PRESET_BUTTON);
				}
				else {
					LogOutput.print(LogOutput.LogLevel.DEBUG, "プリセットを表示しない");
					Common.setLayoutType(mContext, Defines.LAYOUT_NORMAL);
				}

				// 通知更新させる
				Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.REFRESH_NOTIFICATION");
				// Sent after either branch, so the notification is rebuilt once the new layout
				// type is stored.
				SettingPreferenceActivity.this.sendBroadcast(intent);

				return true;
			}
		});
	}
}
