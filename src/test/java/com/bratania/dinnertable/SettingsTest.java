/*
 * Robolectric tests for the settings and reminder screens against a fixed clock. They cover alarm
 * scheduling for each reminder mode, what a firing alarm does next, cache clearing across open
 * windows, the about page and the rate action with no store. Each test starts activities through
 * start so that the @After method destroys them. Results are read from shadows of the alarm
 * manager, toasts, dialogs and web views.
 */
package com.bratania.dinnertable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bratania.dinnertable.activity.AlarmActivity;
import com.bratania.dinnertable.activity.AutoRemindActivity;
import com.bratania.dinnertable.activity.MainActivity;
import com.bratania.dinnertable.activity.SettingActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

// util is instrumented so that DeviceUtil reads the fixed clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.bratania.dinnertable.util")
public class SettingsTest {
    Application app = RuntimeEnvironment.getApplication();
    List<ActivityController<?>> started = new ArrayList<>();

    <T extends Activity> T start(Class<T> c) {
        // setup runs create, start and resume; keeping the controller lets the @After method
        // destroy it.
        ActivityController<T> a = Robolectric.buildActivity(c).setup();
        started.add(a);
        return a.get();
    }

    @After
    public void destroy() {
        for (ActivityController<?> a : started) a.destroy();
    }

    @Test
    public void recreatedAlarmReleasesItsRingtone() throws Exception {
        // Sets a ringtone in system settings and registers a 1000 ms media entry for its URI, so
        // the shadow player can prepare and start it.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/tone/1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)), new MediaInfo(1000, 0));
        ActivityController<AlarmActivity> c = Robolectric.buildActivity(AlarmActivity.class).setup();
        started.add(c);
        // The player is private, so it is read by reflection to follow its state across recreate.
        Field f = AlarmActivity.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        MediaPlayer ringing = (MediaPlayer) f.get(c.get());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ringing).getState());
        c.recreate();
        // END shows that the old instance released its player when it was torn down.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
    }

    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so the result is an exact minute in the
        // default time zone.
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Before
    public void fridayTen() {
        // Every expected alarm below is measured from at(11, 10, 0); assertTrue fails the test if
        // the clock could not be set.
        assertTrue(SystemClock.setCurrentTimeMillis(at(11, 10, 0)));
    }

    long nextAlarm() {
        ShadowAlarmManager s = shadowOf(app.getSystemService(AlarmManager.class));
        // Returns -1 unless exactly one alarm is scheduled, so a stale extra alarm also fails the
        // comparison.
        return s.getScheduledAlarms().size() == 1 ? s.getNextScheduledAlarm().triggerAtTime : -1;
    }

    static void idle() {
        // Runs the tasks the activities posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savingEachModeSetsAlarmAndLabel() {
        SettingActivity s = start(SettingActivity.class);
        s.findViewById(R.id.autoRemind).performClick();
        // The click only records the intent; the reminder screen is then built directly.
        assertEquals(AutoRemindActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        AutoRemindActivity r = start(AutoRemindActivity.class);
        TimePicker t = r.findViewById(R.id.timePicker);
        // The save control is the first child of the right-hand bar.
        View save = ((ViewGroup) r.findViewById(R.id.rightLinearLayout)).getChildAt(0);
        TextView label = s.findViewById(R.id.remindText);
        int[] rows = {R.id.remindOnce, R.id.remindWorkday, R.id.remindEveryday, R.id.remindNone};
        int[] hours = {9, 9, 11, 8};
        // With the clock at 10:00 on day 11, once at 9:05 has already passed today and moves to
        // day 12, and the workday mode skips days 12 and 13 to land on day 14. Every day at 11:05
        // is still ahead today, and no reminder means no alarm.
        long[] when = {at(12, 9, 5), at(14, 9, 5), at(11, 11, 5), -1};
        String[] labels = {"Once 9:05", "Workdays 9:05", "Every day 11:05", "No reminder"};
        for (int i = 0; i < 4; i++) {
            t.setCurrentHour(hours[i]);
            t.setCurrentMinute(5);
            r.findViewById(rows[i]).performClick();
            save.performClick();
            idle();
            // Times are compared in whole seconds. In the no-reminder case -1 / 1000 is 0 on both
            // sides.
            assertEquals(labels[i], when[i] / 1000, nextAlarm() / 1000);
            // The label belongs to the settings screen, so this checks that saving on the reminder
            // screen updates it.
            assertEquals(labels[i], label.getText().toString());
        }
        assertEquals(View.VISIBLE, r.findViewById(R.id.check1).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.check4).getVisibility());
    }

    @Test
    public void alarmFiringSetsTheNextOne() {
        SharedPreferences sp = app.getSharedPreferences("setting", 0);
        // The values stored under the setting name decide what AlarmActivity does when it starts.
        sp.edit().putInt("mode", 1).putInt("hour", 9).putInt("minute", 5).commit();
        Activity a = start(AlarmActivity.class);
        // After a firing in mode 1, the mode reads 0 and no alarm is left.
        assertEquals(0, sp.getInt("mode", -1));
        assertEquals(-1, nextAlarm());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        // In mode 3, the second start brings times to 2 and schedules day 12 at 9:05.
        sp.edit().putInt("mode", 3).commit();
        a = start(AlarmActivity.class);
        assertEquals(2, sp.getInt("times", 0));
        assertEquals(at(12, 9, 5) / 1000, nextAlarm() / 1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Equality means the intent carries this flag and no other.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, i.getFlags());
    }

    @Test
    public void clearCacheRoundTrip() {
        MainActivity m = start(MainActivity.class);
        // A second window that is already destroyed must be left alone by the clearing.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup().destroy();
        SettingActivity s = start(SettingActivity.class);
        s.findViewById(R.id.clearCache).performClick();
        // The dialog shows and the cache stays untouched until the looper runs, so the clearing
        // happens in posted work.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(shadowOf((WebView) m.findViewById(R.id.webview)).wasClearCacheCalled());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((WebView) m.findViewById(R.id.webview)).wasClearCacheCalled());
        assertFalse(shadowOf((WebView) closed.get().findViewById(R.id.webview)).wasClearCacheCalled());
        assertEquals(s.getString(R.string.clean_cache_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutOpensTitledMainWindow() {
        SettingActivity s = start(SettingActivity.class);
        s.findViewById(R.id.about).performClick();
        // The main window is built from the intent the settings screen started, so the title, back
        // button and URL all come from that intent.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                shadowOf(s).getNextStartedActivity()).setup();
        started.add(c);
        assertEquals("About", ((TextView) c.get().findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.navBackButton).getVisibility());
        assertEquals("http://app.example/fzshop/app.html#/ucenter/about1",
                shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void rateWithNoMarketSaysSo() {
        SettingActivity s = start(SettingActivity.class);
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException instead of just being recorded.
        shadowOf(app).checkActivities(true);
        s.findViewById(R.id.rateForUs).performClick();
        idle();
        assertEquals(s.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());
    }
}
