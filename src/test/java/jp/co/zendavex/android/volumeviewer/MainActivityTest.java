/*
 * Drives MainActivity under Robolectric. It checks that the six stream rows mirror AudioManager,
 * that only a user drag writes a volume, and that volume and Bluetooth broadcasts refresh the rows
 * only while the screen is resumed. It also covers the preset entry mode, which stores, names,
 * deletes and applies presets. The STREAMS and ROWS tables share one index, so row i always
 * describes STREAMS[i]. Menu and back actions are replayed by feeding the intent the activity
 * started back into the same instance.
 */
package jp.co.zendavex.android.volumeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The order is media, alarm, notification, ring, system and voice call, which is also the
	 * order of VolumeItem's levels.
	 */
	private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
			AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
			AudioManager.STREAM_VOICE_CALL};
	/**
	 * Each row holds three ids in fixed columns: 0 is the current-level text, 1 is the maximum
	 * text and 2 is the seek bar, and assertRow reads them by those indexes.
	 */
	private static final int[][] ROWS = {
			{R.id.TextView_MediaCurrentVol, R.id.TextView_MediaMaxVol, R.id.SeekBar_Media},
			{R.id.TextView_AlarmCurrentVol, R.id.TextView_AlarmMaxVol, R.id.SeekBar_Alarm},
			{R.id.TextView_AlertsCurrentVol, R.id.TextView_AlertsMaxVol, R.id.SeekBar_Alerts},
			{R.id.TextView_RingerCurrentVol, R.id.TextView_RingerMaxVol, R.id.SeekBar_Ringer},
			{R.id.TextView_SystemCurrentVol, R.id.TextView_SystemMaxVol, R.id.SeekBar_System},
			{R.id.TextView_VoiceCurrentVol, R.id.TextView_VoiceMaxVol, R.id.SeekBar_Voice}};

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = app.getSystemService(AudioManager.class);

	private String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks one row against the live AudioManager. Both the maximum text and the bar's max must
	 * equal the stream maximum, and both the current text and the bar's progress must equal
	 * current.
	 */
	private void assertRow(MainActivity a, int row, int current) {
		SeekBar bar = (SeekBar) a.findViewById(ROWS[row][2]);
		assertEquals(String.valueOf(current), text(a, ROWS[row][0]));
		assertEquals(String.valueOf(am.getStreamMaxVolume(STREAMS[row])), text(a, ROWS[row][1]));
		assertEquals(am.getStreamMaxVolume(STREAMS[row]), bar.getMax());
		assertEquals(current, bar.getProgress());
	}

	// メニューから出た画面の Intent を singleTop の画面に渡す
	private void reopen(ActivityController<MainActivity> c, int menuId) {
		shadowOf(c.get()).clickMenuItem(menuId);
		c.newIntent(shadowOf(c.get()).getNextStartedActivity());
	}

	/**
	 * The main looper is idled after sending, so any registered receiver has run before the test
	 * asserts anything.
	 */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void typeName(String name) {
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.editText_name)).setText(name);
	}

	/**
	 * which is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. Idling
	 * afterwards lets work that the click handler posted finish.
	 */
	private void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheSixStreamVolumes() {
		for (int i = 0; i < 6; i++) {
			// Levels 1 to 6 differ per stream, so a row wired to the wrong stream fails its check.
			am.setStreamVolume(STREAMS[i], i + 1, 0);
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 6; i++) {
			assertRow(a, i, i + 1);
		}
	}

	@Test
	public void dragSetsTheVolumeButProgressFromCodeDoesNot() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		SeekBar bar = (SeekBar) a.findViewById(R.id.SeekBar_Alarm);
		// The touch stays at the bar's vertical middle. It goes down at x = 1 and is dragged to
		// the full width, which should move the progress to the maximum.
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
		// The drag is a user change, so the alarm stream must now be at its maximum.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));

		// setProgress from code must not reach AudioManager, so the alarm stays at its maximum
		// instead of dropping to 1.
		bar.setProgress(1);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void broadcastsRefreshTheRowsOnlyWhileResumed() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// The volume is changed behind the screen's back, so only the broadcast can make row 0
		// show 9.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		broadcast("android.media.VOLUME_CHANGED_ACTION");
		assertRow(c.get(), 0, 9);

		am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		// The A2DP connection change is a second refresh trigger: the ringer's level 3 must appear
		// in row 3.
		broadcast("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		assertRow(c.get(), 3, 3);

		// After pause, a broadcast must not update the rows. Row 0 must still show 9 even though
		// music is now at 4.
		c.pause();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		broadcast("android.media.VOLUME_CHANGED_ACTION");
		assertRow(c.get(), 0, 9);
	}

	@Test
	public void destroyedScreenIsNotKeptAndAResumedOneRefreshes() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		first.pause().stop();
		// A second instance is created and fully destroyed, and the static MainActivity.mActivity
		// must then be null rather than point at the destroyed screen.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		assertNull(MainActivity.mActivity);

		// Once the first, still-living instance resumes, it must handle broadcasts again, here
		// showing music at 7 in row 0.
		first.restart().resume();
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		broadcast("android.media.VOLUME_CHANGED_ACTION");
		assertRow(first.get(), 0, 7);
	}

	@Test
	public void entryModeStoresAndClearsPresets() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		reopen(c, R.id.menu_entry_preset);
		// In entry mode the title changes and the hint shows. The empty slot 4 is visible too and
		// keeps the initial label on its button.
		assertEquals(a.getString(R.string.app_title_preset), a.getTitle().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView_preset_hint).getVisibility());
		Button btn1 = (Button) a.findViewById(R.id.button_preset1);
		Button btn2 = (Button) a.findViewById(R.id.button_preset2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_preset4).getVisibility());
		assertEquals(a.getString(R.string.activity_preset_button_init), btn2.getText().toString());

		for (int i = 0; i < 6; i++) {
			// The streams get 6 down to 1, so the stored preset can be checked field by field,
			// from media 6 to voice 1.
			am.setStreamVolume(STREAMS[i], 6 - i, 0);
		}
		// 名前を入力して登録
		btn1.performClick();
		typeName("会議");
		press(AlertDialog.BUTTON_POSITIVE);
		// The stored preset is read back from the activity's context and compared with the levels
		// set above, one stream at a time.
		VolumeItem p = Common.getVolumePreset(a, 1);
		assertEquals("会議", btn1.getText().toString());
		assertTrue(p.getVisible());
		assertEquals(6, p.getMedia());
		assertEquals(5, p.getAlarm());
		assertEquals(4, p.getNotification());
		assertEquals(3, p.getRinger());
		assertEquals(2, p.getSystem());
		assertEquals(1, p.getVoice());

		// 空欄なら "Preset" と番号
		btn2.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Preset2", Common.getVolumePreset(a, 2).getName());

		// キャンセルは何も変えない、削除は枠を空に戻す
		btn1.performClick();
		typeName("別名");
		// Cancel must keep the stored name "会議" even though "別名" had been typed.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("会議", Common.getVolumePreset(a, 1).getName());
		btn1.performClick();
		press(AlertDialog.BUTTON_NEUTRAL);
		// After Delete, the slot reads back as not visible, and its button returns to the initial
		// label.
		assertFalse(Common.getVolumePreset(a, 1).getVisible());
		assertEquals(a.getString(R.string.activity_preset_button_init), btn1.getText().toString());
	}

	@Test
	public void menuAndBackLeaveEntryMode() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// A RoboMenu is filled through onCreateOptionsMenu. In normal mode the enter-entry item is
		// visible and the exit item is hidden.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_entry_preset).isVisible());
		assertFalse(menu.findItem(R.id.menu_exit_entry_preset).isVisible());

		reopen(c, R.id.menu_entry_preset);
		// After entering entry mode, onPrepareOptionsMenu must hide the settings item and show the
		// exit item.
		a.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_settings).isVisible());
		assertTrue(menu.findItem(R.id.menu_exit_entry_preset).isVisible());
		reopen(c, R.id.menu_exit_entry_preset);
		assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
		assertEquals(View.GONE, a.findViewById(R.id.textView_preset_hint).getVisibility());

		reopen(c, R.id.menu_entry_preset);
		// In entry mode, a full back press (down and then up) must not finish the activity. It is
		// expected to start an intent, which, fed back through newIntent, takes the screen out of
		// entry mode.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		c.newIntent(shadowOf(a).getNextStartedActivity());
		assertEquals(View.GONE, a.findViewById(R.id.textView_preset_hint).getVisibility());
	}

	@Test
	public void presetButtonAppliesItsVolumes() {
		// Only slot 3 is stored before launch. So in normal mode slot 1 stays hidden, and slot 3's
		// button shows its name.
		Common.setVolumePreset(app, 3, new VolumeItem("外出", true, 1, 2, 3, 4, 5, 6));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.button_preset1).getVisibility());
		Button btn3 = (Button) a.findViewById(R.id.button_preset3);
		assertEquals("外出", btn3.getText().toString());

		// Clicking the button must set media through voice to 1 through 6 in AudioManager, update
		// every row to match, and show a toast with the preset's name.
		btn3.performClick();
		for (int i = 0; i < 6; i++) {
			assertEquals(i + 1, am.getStreamVolume(STREAMS[i]));
			assertRow(a, i, i + 1);
		}
		assertEquals(a.getString(R.string.toast_change_volume_text, "外出"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void themeSettingPicksTheTheme() {
		// With no "theme" preference the default AppTheme is used, "1" gives AppThemeLight and "2"
		// gives AppThemeBlack. A new activity is built for each value, so each one reads the
		// preference while it is being set up.
		assertEquals(R.style.AppTheme, Robolectric.buildActivity(MainActivity.class).setup().get().getThemeResId());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "1").commit();
		assertEquals(R.style.AppThemeLight, Robolectric.buildActivity(MainActivity.class).setup().get().getThemeResId());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "2").commit();
		assertEquals(R.style.AppThemeBlack, Robolectric.buildActivity(MainActivity.class).setup().get().getThemeResId());
	}

	@Test
	public void settingsMenuOpensTheSettingsScreen() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		// Clicking the settings menu item must start SettingPreferenceActivity.
		assertEquals(SettingPreferenceActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
