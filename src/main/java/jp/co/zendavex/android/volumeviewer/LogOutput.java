/*
 * Wraps android.util.Log under one tag and drops messages more verbose than the fixed LOGLEVEL.
 * print checks the message level against that threshold and forwards to PrintInner, which picks
 * the matching Log call. With LOGLEVEL set to ERROR, only ERROR messages are written.
 */
package jp.co.zendavex.android.volumeviewer;

import android.util.Log;

public class LogOutput {

	// 定数
	private static final String TAG = "VolumeViewer";

	// ログレベルの定義
	public enum LogLevel {
		/**
		 * Ordered from silent to most verbose; each threshold in print admits its own level and
		 * every level before it, while NONE admits nothing.
		 */
		NONE, ERROR, WARN, INFO, DEBUG
	}

	// ログレベル
	private static final LogLevel LOGLEVEL = LogLevel.ERROR;

	// デバッグ用
	public static void print(LogLevel level, String msg) {
		switch (LOGLEVEL) {
		case ERROR:
			switch (level) {
			case ERROR:
				PrintInner(level, msg);
				break;
			default:
				break;
			}
			break;
		case WARN:
			switch (level) {
			case ERROR:
			case WARN:
				PrintInner(level, msg);
				break;
			default:
				break;
			}
			break;
		case INFO:
			switch (level) {
			case ERROR:
			case WARN:
			case INFO:
				PrintInner(level, msg);
				break;
			default:
				break;
			}
			break;
		case DEBUG:
			switch (level) {
			case ERROR:
			case WARN:
			case INFO:
			case DEBUG:
				PrintInner(level, msg);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private static void PrintInner(LogLevel level, String msg) {
		switch (level) {
		case ERROR:
			Log.e(TAG, msg);
			break;
		case WARN:
			Log.w(TAG, msg);
			break;
		case INFO:
			Log.i(TAG, msg);
			break;
		case DEBUG:
			Log.d(TAG, msg);
			break;
		default:
			break;
		}

	}

}
