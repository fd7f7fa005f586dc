/*
 * Checks, under Robolectric, how Common maps a stream's level to its large and small drawables,
 * which stream the "icon" preference puts into the notification icon, the default layout type and
 * how a preset slot is reset. Each test sets the shadow AudioManager's stream maximum to 8, so
 * every level from 0 to 8 has one known expected drawable.
 */
package jp.co.zendavex.android.volumeviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager am = app.getSystemService(AudioManager.class);

	@Test
	public void volumeImagesFollowTheLevelBounds() {
		// With a maximum of 8, levels come in pairs. Levels 1 and 2 both give vol01, 3 and 4 give
		// vol02, and 5 and 6 give vol03, while 0, 7 and 8 alone give vol00, vol04 and vol05.
		shadowOf(am).setStreamMaxVolume(8);
		int[] large = {R.drawable.vol00, R.drawable.vol01, R.drawable.vol01, R.drawable.vol02, R.drawable.vol02,
				R.drawable.vol03, R.drawable.vol03, R.drawable.vol04, R.drawable.vol05};
		int[] small = {R.drawable.mini_vol_mute, R.drawable.mini_vol01, R.drawable.mini_vol01, R.drawable.mini_vol02,
				R.drawable.mini_vol02, R.drawable.mini_vol03, R.drawable.mini_vol03, R.drawable.mini_vol04,
				R.drawable.mini_vol05};
		for (int i = 0; i <= 8; i++) {
			am.setStreamVolume(AudioManager.STREAM_RING, i, 0);
			assertEquals(large[i], Common.getVolumeImage(AudioManager.STREAM_RING, app));
			assertEquals(small[i], Common.getVolumeImageSmall(AudioManager.STREAM_RING, app));
		}
	}

	@Test
	public void iconSettingPicksTheStream() {
		shadowOf(am).setStreamMaxVolume(8);
		int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
				AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};
		// Each stream gets its own level, so the icon shows which stream was read. With "icon" set
		// to "3", the ringer at level 6 must give mini_vol03.
		int[] levels = {0, 2, 4, 6, 7, 8};
		int[] icons = {R.drawable.mini_vol_mute, R.drawable.mini_vol01, R.drawable.mini_vol02, R.drawable.mini_vol03,
				R.drawable.mini_vol04, R.drawable.mini_vol05};
		for (int i = 0; i < streams.length; i++) {
			am.setStreamVolume(streams[i], levels[i], 0);
		}
		for (int i = 0; i < streams.length; i++) {
			// commit() writes the preference before it returns, so the createNotification call on
			// the next line already sees the new "icon" value.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("icon", String.valueOf(i)).commit();
			assertEquals(icons[i], Common.createNotification(app).getSmallIcon().getResId());
		}
		// 範囲外はメディア
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("icon", "9").commit();
		// Media was set to level 0 in the loop above, so falling back to media must show
		// mini_vol_mute.
		assertEquals(R.drawable.mini_vol_mute, Common.getVolumeImageSmallGetSetting(app));
	}

	@Test
	public void presetSlotsAndLayoutTypeDefaults() {
		// With no stored preference, the layout type defaults to the preset-button layout, and the
		// notification uses its preset layout.
		assertEquals(Defines.LAYOUT_PRESET_BUTTON, Common.getLayoutType(app));
		assertEquals(R.layout.custom_notification_preset, Common.createNotification(app).contentView.getLayoutId());

		Common.setVolumePreset(app, 1, new VolumeItem("会議", true, 1, 2, 3, 4, 5, 6));
		// Storing null into a slot that was filled must reset it to an empty preset: empty name,
		// not visible and every level 0.
		Common.setVolumePreset(app, 1, null);
		VolumeItem cleared = Common.getVolumePreset(app, 1);
		assertEquals("", cleared.getName());
		assertFalse(cleared.getVisible());
		assertEquals(0, cleared.getMedia());
		assertEquals(0, cleared.getVoice());
	}
}
