/*
 * Holds one volume preset as a value: a display name, a visibility flag and one volume level for
 * each of six audio streams. All of it is set once in the constructor and then only read through
 * the getters.
 */
package jp.co.zendavex.android.volumeviewer;

/**
 * 音量プリセット1件分（名前、表示有無、6ストリームの音量）
 */
public class VolumeItem {
	private String mName;
	private boolean mVisible;
	private int mMedia;
	private int mAlarm;
	private int mNotification;
	private int mRinger;
	private int mSystem;
	private int mVoice;

	/**
	 * The six levels come in the order media, alarm, notification, ringer, system, voice. For
	 * example, new VolumeItem("外出", true, 1, 2, 3, 4, 5, 6) gives media 1 and voice 6.
	 */
	public VolumeItem(String name, boolean visible, int media, int alarm, int notification,
			int ringer, int system, int voice) {
		mName = name;
		mVisible = visible;
		mMedia = media;
		mAlarm = alarm;
		mNotification = notification;
		mRinger = ringer;
		mSystem = system;
		mVoice = voice;
	}

	public String getName() {
		return mName;
	}

	public boolean getVisible() {
		return mVisible;
	}

	public int getMedia() {
		return mMedia;
	}

	public int getAlarm() {
		return mAlarm;
	}

	public int getNotification() {
		return mNotification;
	}

	public int getRinger() {
		return mRinger;
	}

	public int getSystem() {
		return mSystem;
	}

	public int getVoice() {
		return mVoice;
	}
}
