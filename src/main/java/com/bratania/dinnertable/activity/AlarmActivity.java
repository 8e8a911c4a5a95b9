/*
 * Full-screen alarm that rings the default ringtone, schedules the next reminder and waits for the
 * user to dismiss it. onCreate reads the settings AutoRemindActivity saves, raises the fire count,
 * schedules the following alarm, starts the looping ringtone, then shows a dialog. Both dialog
 * buttons stop and release the player and finish. Confirming also brings MainActivity forward. A
 * wake lock is held from onResume until onPause.
 */
package com.bratania.dinnertable.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.util.DeviceUtil;

public class AlarmActivity extends Activity {

	PowerManager.WakeLock mWakelock;

	MediaPlayer mMediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the screen appear over the lock screen and switch the display on when
		// the alarm fires.
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

		SharedPreferences sp = getSharedPreferences(
				"setting",
				Context.MODE_PRIVATE);
		int sleepTimes = sp.getInt("times", 0);
		int sleepMode = sp.getInt("mode", 0);
		int sleepMinute = sp.getInt("minute", 0);
		int sleepHour = sp.getInt("hour", 0);
		// times counts firings since the last save, which resets it to 0; the raised value is
		// committed before scheduling so the next alarm receives it.
		sleepTimes++;
		sp.edit().putInt("times", sleepTimes).commit();
		boolean result = DeviceUtil.setNextAlarm(AlarmActivity.this, sleepMode,
				sleepHour, sleepMinute, sleepTimes);
		// If scheduling reports failure, mode 0 is stored, which the reminder screen shows as its
		// no-reminder option.
		if (result == false) {
			sp.edit().putInt("mode", 0).commit();
		}
		startAlarm();

		// Not cancelable, so back presses and outside taps cannot dismiss it while the ringtone
		// loops; only the two buttons close it.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.alarm_text))
				.setPositiveButton(getString(R.string.determine),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mMediaPlayer != null) {
									mMediaPlayer.stop();
									mMediaPlayer.release();
								}
								Intent intent = new Intent(AlarmActivity.this,
										MainActivity.class);
								// Reorder-to-front reuses an existing MainActivity in the task
								// instead of stacking a new one.
								intent.setFlags(
										Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mMediaPlayer != null) {
									mMediaPlayer.stop();
									mMediaPlayer.release();
								}
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false).show();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is acquired; onPause
		// releases it.
		mWakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
						"SimpleTimer");
		mWakelock.acquire();

	}

	private void startAlarm() {
		// create returns null when the ringtone cannot be prepared, for example with no default
		// ringtone set, so the player is checked for null before each use.
		mMediaPlayer = MediaPlayer.create(this, getSystemDefaultRingtoneUri());
		if (mMediaPlayer != null) {
			mMediaPlayer.setLooping(true);
			mMediaPlayer.start();
		}
	}

	private Uri getSystemDefaultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(this,
				RingtoneManager.TYPE_RINGTONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakelock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen destroyed while ringing (e.g. on rotation) releases its player; the new one
		// starts its own.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
	}

}
