/*
 * Static helpers that read and write the app's default SharedPreferences and build the ongoing
 * status-bar notification showing six stream volumes. Preset volume sets are stored under keys of
 * the form preset_<num>_<field>. createNotification reads the layout type and presets 1 to 4 to
 * fill the preset buttons, asks getVolumeImage for each stream's level picture, and picks the
 * small icon through the icon setting. setNotification posts that result and removeNotification
 * cancels it, both under the same fixed ID, so calling setNotification again replaces the shown
 * notification instead of adding one.
 */
package jp.co.zendavex.android.volumeviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Holds no state: every member is static and reads current values from preferences or AudioManager
 * on each call.
 */
public class Common {

	/*--------------------------------------------------------------------------
	 * 設定関連
	 *--------------------------------------------------------------------------*/

	// テーマを設定
	public static void setTheme(Activity activity) {
		// The theme preference is stored as a string and parsed here. The default "0" equals
		// THEME_DEFAULT, which neither branch matches, so the activity keeps the theme it already
		// has. A non-numeric stored value makes parseInt throw NumberFormatException.
		int idx = Integer.parseInt(getThemeSettingValue(activity
				.getApplicationContext()));
		// With LOGLEVEL fixed at ERROR in LogOutput, this INFO message is filtered out and never
		// reaches the log.
		LogOutput.print(LogOutput.LogLevel.INFO, "idx=" + idx);
		if (idx == Defines.THEME_HOLO_LIGHT) {
			activity.setTheme(R.style.AppThemeLight);
		} else if (idx == Defines.THEME_HOLO) {
			activity.setTheme(R.style.AppThemeBlack);
		}
	}

	// ステータスバーへの表示に関する設定値を取得
	public static boolean getStatusSettingValue(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults to true, so with nothing stored the status-bar display reads as enabled.
		return pref.getBoolean("status", true);
	}

	/**
	 * テーマ
	 */
	public static String getThemeSettingValue(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returned as a string; setTheme parses it and compares the number with the THEME_ values
		// in Defines.
		return pref.getString("theme", "0");
	}

	/**
	 * ステータスバー
	 */
	public static String getIconSettingValue(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returned as a string; getVolumeImageSmallGetSetting parses it and maps it to a stream,
		// with "0" meaning ICON_MEDIA.
		return pref.getString("icon", "0");
	}

	// プリセット設定値を保存
	public static void setVolumePreset(Context context, int num,
			VolumeItem item) {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPrefs.edit();
		// A null item clears all eight keys of slot num, so a later getVolumePreset for that slot
		// yields the defaults: an empty name, not visible, and all levels 0. For example, num 2
		// removes preset_2_name through preset_2_voice.
		if (item == null) {
			editor.remove("preset_" + num + "_name");
			editor.remove("preset_" + num + "_visible");
			editor.remove("preset_" + num + "_media");
			editor.remove("preset_" + num + "_alarm");
			editor.remove("preset_" + num + "_notification");
			editor.remove("preset_" + num + "_ringer");
			editor.remove("preset_" + num + "_system");
			editor.remove("preset_" + num + "_voice");
		} else {
			editor.putString("preset_" + num + "_name", item.getName());
			editor.putBoolean("preset_" + num + "_visible", item.getVisible());
			editor.putInt("preset_" + num + "_media", item.getMedia());
			editor.putInt("preset_" + num + "_alarm", item.getAlarm());
			editor.putInt("preset_" + num + "_notification", item
					.getNotification());
			editor.putInt("preset_" + num + "_ringer", item.getRinger());
			editor.putInt("preset_" + num + "_system", item.getSystem());
			editor.putInt("preset_" + num + "_voice", item.getVoice());
		}
		// commit writes the changes to storage before it returns, so they are saved when this
		// method finishes.
		editor.commit();
	}

	// プリセット設定値を取得
	public static VolumeItem getVolumePreset(Context context, int num) {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Every field has its own default, so a slot that was never saved still yields a
		// VolumeItem rather than null: an empty name, not visible, and all levels 0.
		String name = myPrefs.getString("preset_" + num + "_name", "");
		boolean visible = myPrefs.getBoolean("preset_" + num + "_visible", false);
		int media = myPrefs.getInt("preset_" + num + "_media", 0);
		int alarm = myPrefs.getInt("preset_" + num + "_alarm", 0);
		int notification = myPrefs.getInt("preset_" + num + "_notification", 0);
		int ringer = myPrefs.getInt("preset_" + num + "_ringer", 0);
		int system = myPrefs.getInt("preset_" + num + "_system", 0);
		int voice = myPrefs.getInt("preset_" + num + "_voice", 0);
		return new VolumeItem(name, visible, media, alarm, notification, ringer, system,
				voice);
	}

	// レイアウトタイプを保存
	public static void setLayoutType(Context context, int type) {
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = myPrefs.edit();
		editor.putInt("layout_type", type);
		editor.commit();
	}

	// レイアウトタイプを取得
	public static int getLayoutType(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Without a stored value the preset-button layout is used, so createNotification shows
		// preset buttons by default.
		return pref.getInt("layout_type", Defines.LAYOUT_PRESET_BUTTON);
	}


	/*--------------------------------------------------------------------------
	 * Notification
	 *--------------------------------------------------------------------------*/

	// Notificationを作成
	@SuppressLint("NewApi")
	public static Notification createNotification(Context context) {

		// The try path and the catch path each assign this before the shared flag settings at the
		// end.
		Notification notification;
		// 通知が押された時のIntentを設定
		Intent intent = new Intent(context, MainActivity.class);
		// Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT keeps one
		// PendingIntent for this intent and refreshes its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// ステータスバーに表示されるテキストを設定
		String tickerText = context.getString(R.string.statusbar_start);

		RemoteViews contentView = null;

		try {
			// Probes for Notification.Builder. If the class cannot be loaded, the catch block
			// builds the notification with the older constructor and uses the plain layout without
			// preset buttons.
			Class.forName("android.app.Notification$Builder");

			int type = Common.getLayoutType(context);

			// プリセットボタンが有効の場合
			if (type == Defines.LAYOUT_PRESET_BUTTON) {
				PendingIntent pi1 = null;
				PendingIntent pi2 = null;
				PendingIntent pi3 = null;
				PendingIntent pi4 = null;

				// ボタン1
				Intent i1 = new Intent(Defines.CHANGE_VOLUME_PRESET);
				// Each broadcast carries its preset slot in the preset_num extra and uses that
				// slot as its request code. Without the distinct codes 1 to 4, the system would
				// treat the four intents, which differ only in extras, as one PendingIntent, and
				// every button would send the same slot.
				i1.putExtra("preset_num", 1);
				pi1 = PendingIntent.getBroadcast(context, 1, i1, 0);
				// ボタン2
				Intent i2 = new Intent(Defines.CHANGE_VOLUME_PRESET);
				i2.putExtra("preset_num", 2);
				pi2 = PendingIntent.getBroadcast(context, 2, i2, 0);
				// ボタン3
				Intent i3 = new Intent(Defines.CHANGE_VOLUME_PRESET);
				i3.putExtra("preset_num", 3);
				pi3 = PendingIntent.getBroadcast(context, 3, i3, 0);
				// ボタン4
				Intent i4 = new Intent(Defines.CHANGE_VOLUME_PRESET);
				i4.putExtra("preset_num", 4);
				pi4 = PendingIntent.getBroadcast(context, 4, i4, 0);

				// API levels below Lollipop get a separate layout resource; the code then fills
				// either choice with the same view IDs.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					contentView = new RemoteViews(context.getPackageName(),
							R.layout.custom_notification_preset_before_kitkat);
				} else {
					contentView = new RemoteViews(context.getPackageName(),
							R.layout.custom_notification_preset);
				}

				// ボタンを設定
				contentView = setPresetButton_ControlMode(context, contentView, 1, R.id.button1);
				// Each call reads its preset slot from preferences, writes the name as the button
				// text, and hides the button when the preset is not visible. The same RemoteViews
				// object comes back each time.
				contentView = setPresetButton_ControlMode(context, contentView, 2, R.id.button2);
				contentView = setPresetButton_ControlMode(context, contentView, 3, R.id.button3);
				contentView = setPresetButton_ControlMode(context, contentView, 4, R.id.button4);

				// Click targets are attached after labels and visibility are set; a button set to
				// GONE still holds its intent but cannot be tapped.
				contentView.setOnClickPendingIntent(R.id.button1, pi1);
				contentView.setOnClickPendingIntent(R.id.button2, pi2);
				contentView.setOnClickPendingIntent(R.id.button3, pi3);
				contentView.setOnClickPendingIntent(R.id.button4, pi4);
			} else {
				// The normal layout has no preset buttons, so their broadcast intents are not
				// created on this path.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					contentView = new RemoteViews(context.getPackageName(),
							R.layout.custom_notification_before_kitkat);
				} else {
					contentView = new RemoteViews(context.getPackageName(),
							R.layout.custom_notification);
				}
			}

			// 画像を設定
			contentView.setImageViewResource(R.id.ImageView01,
					getVolumeImage(AudioManager.STREAM_ALARM, context));
			// ImageView01 to ImageView06 show, in order, the alarm, music, notification, ring,
			// system and voice-call levels. Each picture is chosen from the stream's volume at the
			// moment this notification is built.
			contentView.setImageViewResource(R.id.ImageView02,
					getVolumeImage(AudioManager.STREAM_MUSIC, context));
			contentView.setImageViewResource(R.id.ImageView03,
					getVolumeImage(AudioManager.STREAM_NOTIFICATION, context));
			contentView.setImageViewResource(R.id.ImageView04,
					getVolumeImage(AudioManager.STREAM_RING, context));
			contentView.setImageViewResource(R.id.ImageView05,
					getVolumeImage(AudioManager.STREAM_SYSTEM, context));
			contentView.setImageViewResource(R.id.ImageView06,
					getVolumeImage(AudioManager.STREAM_VOICE_CALL, context));

			// The small icon comes from the stream chosen in the icon setting, so the status-bar
			// icon also shows that stream's level. getNotification is the builder call that
			// returns the finished Notification.
			notification =
					new Notification.Builder(context)
							.setContentIntent(contentIntent)
							.setContent(contentView)
							.setSmallIcon(getVolumeImageSmallGetSetting(context))
							.setTicker(tickerText)
							.setWhen(System.currentTimeMillis())
							.getNotification();

		} catch (ClassNotFoundException e) {

			// Same view choice and images as the Builder path, but never the preset-button layout,
			// whatever layout_type holds.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				contentView = new RemoteViews(context.getPackageName(),
						R.layout.custom_notification_before_kitkat);
			} else {
				contentView = new RemoteViews(context.getPackageName(),
						R.layout.custom_notification);
			}

			// 画像を設定
			contentView.setImageViewResource(R.id.ImageView01,
					getVolumeImage(AudioManager.STREAM_ALARM, context));
			contentView.setImageViewResource(R.id.ImageView02,
					getVolumeImage(AudioManager.STREAM_MUSIC, context));
			contentView.setImageViewResource(R.id.ImageView03,
					getVolumeImage(AudioManager.STREAM_NOTIFICATION, context));
			contentView.setImageViewResource(R.id.ImageView04,
					getVolumeImage(AudioManager.STREAM_RING, context));
			contentView.setImageViewResource(R.id.ImageView05,
					getVolumeImage(AudioManager.STREAM_SYSTEM, context));
			contentView.setImageViewResource(R.id.ImageView06,
					getVolumeImage(AudioManager.STREAM_VOICE_CALL, context));

			// Notificationを作成
			notification = new Notification(getVolumeImageSmallGetSetting(context),
					tickerText, System.currentTimeMillis());
			// On this path the tap intent and custom view are set through public fields instead of
			// builder calls.
			notification.contentIntent = contentIntent;
			// Notificationに表示内容を設定
			notification.contentView = contentView;
		}

		// Notificationの表示に関する設定値
		notification.flags |= Notification.FLAG_NO_CLEAR;
		// Together with FLAG_NO_CLEAR, this keeps the notification in the ongoing section and out
		// of reach of clear-all, so it stays until removeNotification cancels it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		// A number of 0 shows no count on the notification.
		notification.number = 0;

		return notification;
	}

	/**
	 * Reads slot num through getVolumePreset and returns the same RemoteViews it was given. A slot
	 * that was never saved gives an empty label and a GONE button, so the button takes no space.
	 */
	public static RemoteViews setPresetButton_ControlMode(Context context,
			RemoteViews contentView, int num, int viewid) {
		VolumeItem preset = getVolumePreset(context, num);
		// setCharSequence has setText called on the button by reflection when the views are
		// applied.
		contentView.setCharSequence(viewid, "setText", preset.getName());
		if (preset.getVisible()) {
			contentView.setViewVisibility(viewid, View.VISIBLE);
		} else {
			contentView.setViewVisibility(viewid, View.GONE);
		}
		return contentView;
	}

	// Notificationを設定
	public static void setNotification(Context context) {
		// NotificationManagerを取得
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Notificationを作成
		Notification notification = createNotification(context);

		// Notificationを表示
		if (notification == null) {
			// Shown only when createNotification returns null.
			Toast.makeText(context, "通知の起動に失敗しました", Toast.LENGTH_SHORT).show();
		} else {
			// Posting under the fixed NOTIFICATION_ID replaces any notification already shown with
			// that ID, so this call also serves as a refresh.
			nm.notify(Defines.NOTIFICATION_ID, notification);
		}
	}

	// Notificationを削除
	public static void removeNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels by the same NOTIFICATION_ID that setNotification posts under.
		nm.cancel(Defines.NOTIFICATION_ID);
	}

	// ボリュームの大きさ(音量)によって、表示する画像を設定
	public static int getVolumeImage(int stream, Context context) {
		// オーディオマネージャー
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 現在のボリュームを取得
		int currentVolume = am.getStreamVolume(stream);
		// 最大のボリュームを取得
		int maxVolume = am.getStreamMaxVolume(stream);
		// 現在のボリュームと最大のボリュームから音量を求める
		double per = (double) currentVolume / (double) maxVolume;
		// Stays 0 if no branch matches. With a max volume of 0, the quotient is NaN or infinity,
		// which fails every comparison below.
		int imgId = 0;
		// Six bands: exactly 0, up to 0.25, up to 0.5, up to 0.75, below 1, and exactly 1. For
		// example, a stream at 5 of 15 gives 0.333 and picks vol02. 14 of 15 gives 0.933 and picks
		// vol04, and 15 of 15 picks vol05.
		if (per == 0) {
			imgId = R.drawable.vol00;
		} else if (per <= 0.25) {
			imgId = R.drawable.vol01;
		} else if (per <= 0.5) {
			imgId = R.drawable.vol02;
		} else if (per <= 0.75) {
			imgId = R.drawable.vol03;
		} else if (per < 1) {
			imgId = R.drawable.vol04;
		} else if (per == 1) {
			imgId = R.drawable.vol05;
		}
		return imgId;
	}

	// ボリュームの大きさ(音量)によって、表示する画像を設定
	public static int getVolumeImageSmall(int stream, Context context) {
		// オーディオマネージャー
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// 現在のボリュームを取得
		int currentVolume = am.getStreamVolume(stream);
		// 最大のボリュームを取得
		int maxVolume = am.getStreamMaxVolume(stream);
		// 現在のボリュームと最大のボリュームから音量を求める
		double per = (double) currentVolume / (double) maxVolume;

		// DEBUG messages are dropped while LogOutput's level is ERROR.
		LogOutput.print(LogOutput.LogLevel.DEBUG, "cur:max:per " + currentVolume + ":" + maxVolume + ":" + per);

		int imgId = 0;
		// Same bands as getVolumeImage, with the mute picture for exactly 0. For example, 3 of 7
		// gives about 0.43 and picks mini_vol02.
		if (per == 0) {
			imgId = R.drawable.mini_vol_mute;
		} else if (per <= 0.25) {
			imgId = R.drawable.mini_vol01;
		} else if (per <= 0.5) {
			imgId = R.drawable.mini_vol02;
		} else if (per <= 0.75) {
			imgId = R.drawable.mini_vol03;
		} else if (per < 1) {
			imgId = R.drawable.mini_vol04;
		} else if (per == 1) {
			imgId = R.drawable.mini_vol05;
		}

		return imgId;
	}

	public static int getVolumeImageSmallGetSetting(Context context) {
		// Music stays the stream when the icon setting holds a number outside ICON_MEDIA to
		// ICON_VOICE.
		int volume = AudioManager.STREAM_MUSIC;

		// parseInt throws NumberFormatException if the stored icon value is not a number.
		switch (Integer.parseInt(getIconSettingValue(context))) {
		// メディア
		case Defines.ICON_MEDIA:
			volume = AudioManager.STREAM_MUSIC;
			break;
		// アラーム
		case Defines.ICON_ALARM:
			volume = AudioManager.STREAM_ALARM;
			break;
		// 通知
		case Defines.ICON_NOTIFICATION:
			volume = AudioManager.STREAM_NOTIFICATION;
			break;
		// 着信
		case Defines.ICON_RINGER:
			volume = AudioManager.STREAM_RING;
			break;
		// システム
		case Defines.ICON_SYSTEM:
			volume = AudioManager.STREAM_SYSTEM;
			break;
		// 音声通話
		case Defines.ICON_VOICE:
			volume = AudioManager.STREAM_VOICE_CALL;
			break;
		default:
			break;
		}

		// The chosen stream's current level selects the icon through getVolumeImageSmall's bands,
		// and the result serves as the notification's small icon.
		return getVolumeImageSmall(volume, context);
	}
}
