/*
 * Exercises the ongoing volume notification together with VolumeChangedService. It covers
 * switching the "status" and layout preferences from the settings screen, the set, refresh and
 * boot broadcasts, the preset buttons inside the notification's RemoteViews, and the service's
 * foreground lifetime. The posted notification is read by Defines.NOTIFICATION_ID through the
 * shadow NotificationManager. Many checks call cancelAll right before a broadcast, so a non-null
 * result proves that this broadcast posted it again.
 */
package jp.co.zendavex.android.volumeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = app.getSystemService(AudioManager.class);
	private final NotificationManager manager = app.getSystemService(NotificationManager.class);
	private final ShadowNotificationManager nm = shadowOf(manager);
	private final ShadowApplication shadowApp = shadowOf(app);

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification posted() {
		return nm.getNotification(Defines.NOTIFICATION_ID);
	}

	/**
	 * Polls at most 50 times with 100 ms sleeps, about 5 seconds in all. Each round idles the main
	 * looper so work posted from other threads can run, and the method fails if the condition is
	 * still false at the end.
	 */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Finds the list position whose adapter item is the very Preference object for the key and
	 * clicks it as a tap would. Idling then runs the change handlers that the click triggered.
	 */
	private void clickPreference(SettingPreferenceActivity s, String key) {
		ListView list = s.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == s.findPreference(key)) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsScreenSwitchesTheNotification() {
		SettingPreferenceActivity s = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
		// The notification is posted first, so the first click on "status" can be seen to remove
		// it and stop the service.
		Common.setNotification(app);
		clickPreference(s, "status");
		assertNull(posted());
		assertEquals(VolumeChangedService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		clickPreference(s, "status");
		assertNotNull(posted());
		assertEquals(VolumeChangedService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		// The layout checkbox starts in preset-button mode, so the first click gives LAYOUT_NORMAL
		// with the plain layout, and the second click restores the preset layout.
		clickPreference(s, "layout_type_boolean");
		assertEquals(Defines.LAYOUT_NORMAL, Common.getLayoutType(app));
		assertEquals(R.layout.custom_notification, posted().contentView.getLayoutId());
		clickPreference(s, "layout_type_boolean");
		assertEquals(Defines.LAYOUT_PRESET_BUTTON, Common.getLayoutType(app));
		assertEquals(R.layout.custom_notification_preset, posted().contentView.getLayoutId());
	}

	@Test
	public void setAndRefreshPostTheNotification() {
		// Slot 2 is the only stored preset and the alarm is at its maximum. So in the posted view,
		// button1 must be hidden, button2 must carry the name, and ImageView01 must show the alarm
		// with vol05.
		Common.setVolumePreset(app, 2, new VolumeItem("外出", true, 1, 1, 1, 1, 1, 1));
		am.setStreamVolume(AudioManager.STREAM_ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
		broadcast(Defines.SET_NOTIFICATION_ACTION);
		Notification n = posted();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// apply() inflates the RemoteViews into real views, so their visibility, text and
		// drawables can be inspected.
		View v = n.contentView.apply(app, new FrameLayout(app));
		assertEquals(View.GONE, v.findViewById(R.id.button1).getVisibility());
		assertEquals("外出", ((Button) v.findViewById(R.id.button2)).getText().toString());
		assertEquals(app.getString(R.string.statusbar_label_alarm), v.findViewById(R.id.ImageView01).getContentDescription());
		assertEquals(R.drawable.vol05, shadowOf(((ImageView) v.findViewById(R.id.ImageView01)).getDrawable()).getCreatedFromResId());

		manager.cancelAll();
		broadcast(Defines.REFRESH_NOTIFICATION_ACTION);
		assertNotNull(posted());
		// With "status" off, a refresh must leave the cancelled notification absent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", false).commit();
		manager.cancelAll();
		broadcast(Defines.REFRESH_NOTIFICATION_ACTION);
		assertNull(posted());
	}

	@Test
	public void bootStartsOnlyWhenStatusIsOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", false).commit();
		// With "status" off, boot must neither post the notification nor start the service.
		broadcast(Defines.BOOT_COMPLETED);
		assertNull(posted());
		assertNull(shadowApp.getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", true).commit();
		broadcast(Defines.BOOT_COMPLETED);
		assertNotNull(posted());
		assertEquals(VolumeChangedService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void notificationPresetButtonSetsTheVolumes() {
		// The service is created before the click and destroyed at the end of the test.
		ServiceController<VolumeChangedService> c = Robolectric.buildService(VolumeChangedService.class).create();
		Common.setVolumePreset(app, 4, new VolumeItem("就寝", true, 6, 5, 4, 3, 2, 1));
		View v = Common.createNotification(app).contentView.apply(app, new FrameLayout(app));
		// button4 belongs to slot 4. Its click must set music to 6 and voice call to 1 and show a
		// toast with the preset's name.
		v.findViewById(R.id.button4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(app.getString(R.string.toast_change_volume_text, "就寝"), ShadowToast.getTextOfLatestToast());

		// The action is sent with no preset attached, so the volumes must stay as they are and an
		// error toast must be shown instead.
		broadcast(Defines.CHANGE_VOLUME_PRESET);
		assertEquals("エラー(プリセットが取得できません)", ShadowToast.getTextOfLatestToast());
		c.destroy();
	}

	@Test
	public void serviceKeepsTheNotificationWhileItRuns() throws Exception {
		// 前のテストのサービスの定期更新ループが AsyncTask 共有の直列実行を塞いでいるため、別スレッドで動かす
		ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
		// startCommand passes flags 0 and start id 1, and the service must then run in the
		// foreground with NOTIFICATION_ID.
		ServiceController<VolumeChangedService> c = Robolectric.buildService(VolumeChangedService.class).create().startCommand(0, 1);
		ShadowService service = shadowOf(c.get());
		assertEquals(Defines.NOTIFICATION_ID, service.getLastForegroundNotificationId());
		// 定期更新スレッドの初回の通知
		waitFor(() -> shadowApp.getBroadcastIntents().stream()
				.anyMatch(i -> Defines.REFRESH_NOTIFICATION_ACTION.equals(i.getAction())));

		// A volume broadcast must post again at once. After the Bluetooth broadcast, the
		// notification is still absent right away and appears only later, so waitFor is needed.
		manager.cancelAll();
		broadcast("android.media.VOLUME_CHANGED_ACTION");
		assertNotNull(posted());
		manager.cancelAll();
		broadcast("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		assertNull(posted());
		waitFor(() -> posted() != null);

		// After destroy, foreground mode must be stopped, and volume broadcasts no longer post the
		// notification.
		c.destroy();
		assertTrue(service.isForegroundStopped());
		manager.cancelAll();
		broadcast("android.media.VOLUME_CHANGED_ACTION");
		assertNull(posted());
	}
}
