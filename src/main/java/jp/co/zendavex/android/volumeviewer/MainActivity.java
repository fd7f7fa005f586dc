/*
 * Shows six seek bars that set the system volume of the media, alarm, notification, ringer, system
 * and voice-call streams, plus four preset buttons whose role depends on the mode held in mMode.
 * With no "entry_preset" mode, each button writes its stored six volumes back to the system. In
 * entry mode, each button opens a dialog that saves the current volumes under a name, or deletes
 * the slot. mMode comes from the launching intent, the saved instance state or onNewIntent, and
 * each of these paths ends in toggleMode, which rebuilds the buttons and broadcasts a notification
 * refresh. A VolumeChangedReceiver is registered in onResume and unregistered in onPause, so those
 * two calls must stay paired.
 */
package jp.co.zendavex.android.volumeviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * HOME画面Activity
 * 
 */
public class MainActivity extends Activity {
    // コンテキスト
    public static Context mContext = null;
    // アクティビティ
    public static Activity mActivity = null;

    // プリセットモード定数
    private static final String MODE_ENTRY_PRESET = "entry_preset";
    /**
     * Null or MODE_ENTRY_PRESET; any value other than the constant, null included, acts as control
     * mode, because every check calls equals on the constant.
     */
    private String mMode;

    /**
     * A fresh receiver is built on each resume and released on pause, so onPause relies on
     * onResume having set this field.
     */
    private VolumeChangedReceiver mReceiver = null;

    /**
     * Re-read from Common on every resume, so a change made in the settings screen takes effect
     * when the user returns here.
     */
    private boolean mIsStatusOn = true; // ステータスバー通知フラグ


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // コンテキストを設定
        mContext = getApplicationContext();
        // Kept statically so the seek bar listeners and volume helpers can reach the audio service
        // through it. Set again on every resume and cleared in onDestroy.
        mActivity = this;

        // モード取得
        mMode = getIntent().getStringExtra("mode");

        // ** Activityのテーマの適用処理 **
        Common.setTheme(this);

        // レイアウトxmlの表示
        setContentView(R.layout.activity_main);

        // シークバーの設定
        setSeekBar();
        // シークバーの有効制御
        enableSeekbar(true);
        // 初期音量の設定
        VolumeController vol = new VolumeController(MainActivity.this);
        // Runs after setSeekBar, so the listeners are already attached; they act only on fromUser
        // changes, so any progress this call sets on the bars is not written back to the audio
        // service.
        vol.setCurrentVolume();

        // 各ナビボタンを反映
        toggleMode();

        // 広告の設定
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
    }


    @Override
    @SuppressLint("InlinedApi")
    protected void onResume() {
        super.onResume();
        // Another MainActivity instance, such as one started from the preset menu, may have
        // overwritten the static field, so the foreground instance reclaims it here.
        mActivity = this;

        // 音量変化時のイベントを監視する
        mReceiver = new VolumeChangedReceiver();

        // インテントフィルタ
        IntentFilter filter = new IntentFilter();
        // Covers ringer-mode and volume changes, A2DP connection changes and headset plug or
        // unplug events, so the receiver is woken whenever the effective volumes may have moved.
        filter.addAction("android.media.RINGER_MODE_CHANGED");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        // Bluetoothの接続状態の変化
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");

        // ヘッドセット抜き差しのインテント
        filter.addAction("android.intent.action.HEADSET_PLUG");
        // ヘッドホン分離検知時のインテント
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");

        // Must be matched by the unregisterReceiver call in onPause; registering again without it
        // would leak the previous receiver.
        registerReceiver(mReceiver, filter);

        // ** 通知をセットする **
        mIsStatusOn = Common.getStatusSettingValue(mContext);
        // The service side is driven purely by broadcasts, so either the set or the remove action
        // is sent on every resume, even if the state has not changed.
        if (mIsStatusOn) {
            LogOutput.print(LogOutput.LogLevel.DEBUG, "通知開始");
            Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.SET_NOTOFICATION");
            sendBroadcast(intent);
        } else {
            LogOutput.print(LogOutput.LogLevel.DEBUG, "通知終了");
            Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.REMOVE_NOTIFICATION");
            sendBroadcast(intent);
        }
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // メニュー項目を取得
        MenuItem menu_settings = menu.findItem(R.id.menu_settings);
        MenuItem menu_entry_preset = menu.findItem(R.id.menu_entry_preset);
        MenuItem menu_exit_entry_preset = menu.findItem(R.id.menu_exit_entry_preset);

        // Entry mode hides the settings and entry items and shows only the exit item; control mode
        // shows the reverse.
        if (MODE_ENTRY_PRESET.equals(mMode)) { 
            menu_settings.setVisible(false);
            menu_entry_preset.setVisible(false);
            menu_exit_entry_preset.setVisible(true);
        } else {
            menu_settings.setVisible(true); 
            menu_entry_preset.setVisible(true);
            menu_exit_entry_preset.setVisible(false);
        }
        return true;
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // メニュー項目を取得
        MenuItem menu_settings = menu.findItem(R.id.menu_settings);
        // Repeats the onCreateOptionsMenu logic each time the menu is shown, so a mode changed
        // later through onNewIntent or a state restore is reflected.
        MenuItem menu_entry_preset = menu.findItem(R.id.menu_entry_preset);
        MenuItem menu_exit_entry_preset = menu.findItem(R.id.menu_exit_entry_preset);

        if (MODE_ENTRY_PRESET.equals(mMode)) { 
            menu_settings.setVisible(false);
            menu_entry_preset.setVisible(false);
            menu_exit_entry_preset.setVisible(true);
        } else {
            menu_settings.setVisible(true); 
            menu_entry_preset.setVisible(true);
            menu_exit_entry_preset.setVisible(false);
        }
        return true;
    }




    /* (non-Javadoc)
     * @see android.app.Activity#onMenuItemSelected(int, android.view.MenuItem)
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // The entry and exit items both relaunch MainActivity: one with the mode extra and one
        // without. The new mode is read either in onCreate or in onNewIntent, depending on how the
        // activity is launched.
        switch(id){
        case R.id.menu_settings:
            // 環境設定
            Intent intent_settings = new Intent(mContext, SettingPreferenceActivity.class);
            startActivity(intent_settings);
            break;
        case R.id.menu_entry_preset:
            Intent intent_entry_prest = new Intent(mContext, MainActivity.class);
            intent_entry_prest.putExtra("mode", MODE_ENTRY_PRESET);
            startActivity(intent_entry_prest);
            break;
        case R.id.menu_exit_entry_preset:
            Intent intent_exit_prest = new Intent(mContext, MainActivity.class);
            startActivity(intent_exit_prest);
            break;
        }
        // Returns true for every item, including ids not handled by the switch.
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // レシーバ解放
        unregisterReceiver(mReceiver);
        // Cleared so that a stale receiver is never unregistered twice.
        mReceiver = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 破棄した画面を保持しない
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 状態を保存
        outState.putString("mode", mMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 状態を復帰
        mMode = savedInstanceState.getString("mode");

        // 各ナビボタンを反映
        toggleMode();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra yields null, which switches back to control mode. getIntent
        // is not replaced here, so only mMode carries the new value.
        mMode = intent.getStringExtra("mode");

        // 各ナビボタンを反映
        toggleMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In entry mode, Back relaunches the activity without a mode and returns false without
        // calling super, so the default finish is skipped.
        if (MODE_ENTRY_PRESET.equals(mMode) && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent_exit_prest = new Intent(mContext, MainActivity.class);
            startActivity(intent_exit_prest);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }





    /**
     * シークバーの有効・無効を制御
     * @param isEnabled
     */
    private void enableSeekbar(boolean isEnabled) {
        // 各シークバーの取得
        SeekBar mediaSeekBar = (SeekBar) findViewById(R.id.SeekBar_Media);
        SeekBar alarmSeekBar = (SeekBar) findViewById(R.id.SeekBar_Alarm);
        SeekBar alertsSeekBar = (SeekBar) findViewById(R.id.SeekBar_Alerts);
        SeekBar ringerSeekBar = (SeekBar) findViewById(R.id.SeekBar_Ringer);
        SeekBar systemSeekBar = (SeekBar) findViewById(R.id.SeekBar_System);
        SeekBar voiceSeekBar = (SeekBar) findViewById(R.id.SeekBar_Voice);
        // All six bars are switched together; onCreate is the only caller shown, and it passes
        // true.
        mediaSeekBar.setEnabled(isEnabled);
        alarmSeekBar.setEnabled(isEnabled);
        alertsSeekBar.setEnabled(isEnabled);
        ringerSeekBar.setEnabled(isEnabled);
        systemSeekBar.setEnabled(isEnabled);
        voiceSeekBar.setEnabled(isEnabled);
    }


    /**
     * 各シークバーの設定
     */
    private void setSeekBar() {
        // 各シークバーの取得
        SeekBar mediaSeekBar = (SeekBar) findViewById(R.id.SeekBar_Media);
        SeekBar alarmSeekBar = (SeekBar) findViewById(R.id.SeekBar_Alarm);
        SeekBar alertsSeekBar = (SeekBar) findViewById(R.id.SeekBar_Alerts);
        SeekBar ringerSeekBar = (SeekBar) findViewById(R.id.SeekBar_Ringer);
        SeekBar systemSeekBar = (SeekBar) findViewById(R.id.SeekBar_System);
        SeekBar voiceSeekBar = (SeekBar) findViewById(R.id.SeekBar_Voice);

        // The alerts bar maps to STREAM_NOTIFICATION, and the voice bar maps to STREAM_VOICE_CALL.
        setSeekBarInner(mediaSeekBar, AudioManager.STREAM_MUSIC);
        setSeekBarInner(alarmSeekBar, AudioManager.STREAM_ALARM);
        setSeekBarInner(alertsSeekBar, AudioManager.STREAM_NOTIFICATION);
        setSeekBarInner(ringerSeekBar, AudioManager.STREAM_RING);
        setSeekBarInner(systemSeekBar, AudioManager.STREAM_SYSTEM);
        setSeekBarInner(voiceSeekBar, AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * シークバーの操作で指定ストリームの音量を変更するリスナーを設定
     * @param seekBar シークバー
     * @param stream ストリーム種別
     */
    private void setSeekBarInner(SeekBar seekBar, final int stream) {

        // シークバーに変更リスナーを設定
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // オーディオマネージャ
            AudioManager manager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress updates arrive with fromUser false and are ignored, which
                // avoids a feedback loop. The progress value is used directly as the stream's
                // volume index, with flags 0, so no system volume panel or sound is triggered.
                if (fromUser) { 
                    // ユーザ操作の場合
                    LogOutput.print(LogOutput.LogLevel.DEBUG, "onProgressChanged : progress=" + progress);
                    // 音量を設定
                    manager.setStreamVolume(stream, progress, 0);
                }
            }
        });
    }

    /**
     * ナビボタンのモード切替
     */
    private void toggleMode() {
        // プレセットのナビボタンを取得
        TextView hint = (TextView) findViewById(R.id.textView_preset_hint);
        Button btn1 = (Button) findViewById(R.id.button_preset1);
        Button btn2 = (Button) findViewById(R.id.button_preset2);
        Button btn3 = (Button) findViewById(R.id.button_preset3);
        Button btn4 = (Button) findViewById(R.id.button_preset4);

        // Runs after each mode change and after each preset save or delete, and re-reads all four
        // slots from Common every time.
        if (MODE_ENTRY_PRESET.equals(mMode)) { 
            setTitle(R.string.app_title_preset);
            hint.setVisibility(View.VISIBLE);
            onClickPresetButton_EntryMode(btn1, 1);
            onClickPresetButton_EntryMode(btn2, 2);
            onClickPresetButton_EntryMode(btn3, 3);
            onClickPresetButton_EntryMode(btn4, 4);
        } else {
            setTitle(R.string.app_name);
            hint.setVisibility(View.GONE);
            onClickPresetButton_ControlMode(btn1, 1);
            onClickPresetButton_ControlMode(btn2, 2);
            onClickPresetButton_ControlMode(btn3, 3);
            onClickPresetButton_ControlMode(btn4, 4);
        }

        // ** ステータスバーを更新 **
        Intent intent = new Intent("jp.co.zendavex.android.volumeviewer.intent.action.REFRESH_NOTIFICATION");
        // Sent on every call, so the notification also picks up renamed or deleted presets.
        sendBroadcast(intent);
    }

    /**
     * ボタン設定（登録モードの場合）
     * @param btn ボタンオブジェクト
     * @param num 番号
     */
    private void onClickPresetButton_EntryMode(Button btn, final int num) {
        // Entry mode shows all four slots regardless of their visible flag, so empty slots can be
        // filled.
        btn.setVisibility(View.VISIBLE);
        VolumeItem preset = Common.getVolumePreset(mContext, num);
        // An unnamed slot gets the placeholder label from resources rather than a blank button.
        if ("".equals(preset.getName())) {
            btn.setText(mContext.getString(R.string.activity_preset_button_init));
        } else {
            btn.setText(preset.getName());
        }
        btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 処理ロジック
                        showEntryDialog();
                    }

                    private void showEntryDialog() {
                    // アラートダイアログを起動
                    showDialog(num);
                };
            }
        );
    }

    /**
     * ボタン設定（コントロールモードの場合）
     * @param btn ボタンオブジェクト
     * @param num 番号
     */
    private void onClickPresetButton_ControlMode(Button btn, final int num) {
        // Read once when the listener is attached; toggleMode reattaches the listener after each
        // save or delete, so the captured preset stays current.
        final VolumeItem preset = Common.getVolumePreset(mContext, num);
        btn.setText(preset.getName());

        // モードから表示/非表示を設定する
        if (preset.getVisible()) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 処理ロジック
                applyPreset();
            }

            private void applyPreset() {
                // ボリュームをシステムに設定
                setVolumeToSystem(preset);
                // トーストメッセージの表示
                Toast.makeText(mContext, getString(R.string.toast_change_volume_text, preset.getName()), Toast.LENGTH_SHORT).show();
            };
        }
                );
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        // The id passed to showDialog is the preset slot number from 1 to 4.
        final int num = id;

        // ** アラートダイアログの定義 **
        View table = LayoutInflater.from(MainActivity.this).inflate(R.layout.alart_dialog, null);
        final EditText edt = (EditText) table.findViewById(R.id.editText_name);
        // Pre-fills the slot's current name. Because the dialog is cached per id, this runs only
        // on first creation or after a delete.
        VolumeItem item = Common.getVolumePreset(mContext, num);
        edt.setText(item.getName());

        // ダイアログ生成
        return new AlertDialog.Builder(MainActivity.this)
        .setTitle(getString(R.string.alartdialog_label_title))
        .setView(table)
        .setPositiveButton(getString(R.string.alartdialog_button_entry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // OKボタンを押した時の動作
                // 入力された名前を取得
                String name = edt.getText().toString();
                // Empty input falls back to a numbered default, so slot 3 becomes "Preset3".
                if ("".equals(name)) { 
                    // 未入力の場合
                    name = "Preset" + num;
                }
                // 現在の音量をプリセットに登録
                setPresetVolume(num, name, true);
                // ボタンラベルを更新する
                toggleMode();
            }
        })
        .setNeutralButton(getString(R.string.alartdialog_button_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 登録済を初期化
                Common.setVolumePreset(mContext, num, null);
                // ダイアログを削除
                removeDialog(num);
                // ボタンラベルを更新する
                toggleMode();
            }
        })
        .setNegativeButton(getString(R.string.alartdialog_button_cancel), new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; the cached instance is kept for the next showDialog
            // of this slot.
            public void onClick(DialogInterface dialog, int whichButton) {
                // キャンセルボタンを押した時の動作
            }
        })
        .create();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Adds nothing, so a reused dialog keeps the text left in its field from the previous use.
        super.onPrepareDialog(id, dialog);
    }


    /**
     * 音量のブックマークを登録をする
     * @param num 番号
     * @param name 名前
     * @param visible 表示非表示
     */
    private void setPresetVolume(int num, String name, boolean visible) {

        // オーディオマネージャ
        AudioManager manager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        // Reads the six streams in the same order that VolumeItem's constructor takes them: media,
        // alarm, notification, ringer, system, voice.
        int media = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int alarm = manager.getStreamVolume(AudioManager.STREAM_ALARM);
        int notification = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int ringer = manager.getStreamVolume(AudioManager.STREAM_RING);
        int system = manager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int voice = manager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        // 音量情報を取得
        VolumeItem item = new VolumeItem(name, visible, media, alarm, notification, ringer, system, voice);
        // ブックマークに登録
        Common.setVolumePreset(mContext, num, item);
    }


    /**
     * ボリュームをシステムに反映する
     * @param item 音量オブジェクト
     */
    private void setVolumeToSystem(VolumeItem item) {
        // Applies the six stored levels one stream at a time, in the order the preset stores them.
        setVolumeToSystemInner(item.getMedia(), AudioManager.STREAM_MUSIC);
        setVolumeToSystemInner(item.getAlarm(), AudioManager.STREAM_ALARM);
        setVolumeToSystemInner(item.getNotification(), AudioManager.STREAM_NOTIFICATION);
        setVolumeToSystemInner(item.getRinger(), AudioManager.STREAM_RING);
        setVolumeToSystemInner(item.getSystem(), AudioManager.STREAM_SYSTEM);
        setVolumeToSystemInner(item.getVoice(), AudioManager.STREAM_VOICE_CALL);

        // 更新
        VolumeController volControl = new VolumeController(MainActivity.this);
        // Run after all six writes, because these are not user drags and the seek-bar listeners do
        // not react to them.
        volControl.setCurrentVolume();
    }

    /**
     * ボリュームをシステムに反映する内部処理
     * @param vol
     * @param stream
     */
    private void setVolumeToSystemInner(int vol, int stream) {
        // オーディオマネージャ
        AudioManager manager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0 set the level silently, without showing the system volume UI.
        manager.setStreamVolume(stream, vol, 0);
    }
}
