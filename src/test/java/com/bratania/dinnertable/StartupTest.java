/*
 * Tests the startup path. A first launch stores app_vision 1.0 in isFirstStart.dat and shows
 * FirstStartActivity, while a stored version sends StartupActivity on to MainActivity after a 2000
 * ms delay. A third test checks that every compiled R constant equals the identifier the resources
 * report for that name.
 */
package com.bratania.dinnertable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bratania.dinnertable.activity.FirstStartActivity;
import com.bratania.dinnertable.activity.MainActivity;
import com.bratania.dinnertable.activity.StartupActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static String started(Activity a) {
        // Pops the next started intent, so each start is seen at most once; null means nothing new
        // was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsGuideThenMainAfterTwoSeconds() {
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(FirstStartActivity.class.getName(), started(startup.get()));
        assertEquals("1.0", startup.get().getSharedPreferences("isFirstStart.dat", Context.MODE_PRIVATE)
                .getString("app_vision", null));

        ActivityController<FirstStartActivity> guide = Robolectric.buildActivity(FirstStartActivity.class).setup();
        guide.get().findViewById(R.id.enterBtn).performClick();
        assertTrue(guide.get().isFinishing());
        // Nothing starts at 1999 ms and MainActivity starts one millisecond later, which pins the
        // delay to exactly 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(started(startup.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), started(startup.get()));
        assertTrue(startup.get().isFinishing());
        guide.destroy();
        startup.destroy();
    }

    @Test
    public void laterLaunchGoesToMain() {
        // A stored version marks the app as launched before.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirstStart.dat", Context.MODE_PRIVATE)
                .edit().putString("app_vision", "1.0").commit();
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started(startup.get()));
        // The second read is null, so MainActivity was started only once.
        assertNull(started(startup.get()));
        startup.destroy();
    }

    @Test
    public void everyRConstantIsTheApksId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field f : type.getFields()) {
                // getIdentifier returns 0 for names the resources don't know, and those fields are
                // skipped.
                int id = app.getResources().getIdentifier(f.getName(), type.getSimpleName(), app.getPackageName());
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
                    checked++;
                }
            }
        }
        // Requiring more than 50 matches keeps the test from passing while checking almost
        // nothing.
        assertTrue(checked > 50);
    }
}
