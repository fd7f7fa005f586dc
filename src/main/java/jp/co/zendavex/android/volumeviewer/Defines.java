/*
 * Shared constants. The THEME_ and ICON_ values are the numbers Common parses out of the string
 * theme and icon preferences, the LAYOUT_ values are what the layout_type preference holds, and
 * the strings name intent actions. setNotification and removeNotification both use
 * NOTIFICATION_ID, so they act on the same notification.
 */
package jp.co.zendavex.android.volumeviewer;

public class Defines {

	//テーマ
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_HOLO_LIGHT = 1;
    public static final int THEME_HOLO = 2;
    
    //StatusBarアイコンタイプ
    public static final int ICON_MEDIA = 0;
    public static final int ICON_ALARM = 1;
    public static final int ICON_NOTIFICATION = 2;
    public static final int ICON_RINGER = 3;
    public static final int ICON_SYSTEM = 4;
    public static final int ICON_VOICE = 5;
    
    //ステータスバーのレイアウトタイプ
    public static final int LAYOUT_NORMAL = 0;
    /**
     * Also the default getLayoutType returns when nothing is stored.
     */
    public static final int LAYOUT_PRESET_BUTTON = 1;
    
    //Notification ID
    public static final int NOTIFICATION_ID = 1234;
    
	//音量プリセット
    public static final String CHANGE_VOLUME_PRESET = "jp.co.zendavex.android.volumeviewer.intent.action.CHANGE_VOLUME";

	//Custom broadcast
    public static final String SET_NOTIFICATION_ACTION ="jp.co.zendavex.android.volumeviewer.intent.action.SET_NOTOFICATION";
    public static final String REMOVE_NOTIFICATION_ACTION = "jp.co.zendavex.android.volumeviewer.intent.action.REMOVE_NOTIFICATION";
    public static final String REFRESH_NOTIFICATION_ACTION = "jp.co.zendavex.android.volumeviewer.intent.action.REFRESH_NOTIFICATION";
    /**
     * Equals the platform's boot-completed action string.
     */
    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
}
