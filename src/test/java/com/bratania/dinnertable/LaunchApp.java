/*
 * Runs every launch inside one test method, so the application object and its stored data carry
 * over from one launch to the next. Each launch ends by pausing, stopping and destroying every
 * screen it started.
 */
package com.bratania.dinnertable;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Launches the app under Robolectric as Android would (not a test: the test command skips it).
 * mvn -B test -Dtest=LaunchApp [-Dlaunches=2]
 * Each launch starts the manifest's launcher activity, runs the main looper through its timers, starts
 * every activity the app starts, and prints the screen reached. Later launches keep the app's data.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number of launches comes from the launches system property and defaults to 1.
        for (int launch = 1; launch <= Integer.getInteger("launches", 1); launch++) {
            List<ActivityController<? extends Activity>> screens = new ArrayList<>();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Keeps going while an activity is waiting to start or the main looper reports a
            // positive next-task time, so starts made after a delay, such as a splash timer, are
            // still followed.
            while (intent != null || looper.getNextScheduledTaskTime().toMillis() > 0) {
                if (intent != null) {
                    System.out.println("start " + intent);
                    // The intent needs an explicit component, because the activity class is loaded
                    // from its name.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    screens.add(Robolectric.buildActivity(type, intent).setup());
                } else {
                    // Advances the clock to the next delayed task and runs it.
                    looper.runToNextTask();
                }
                // Runs whatever is due now, including work the new screen posted, before the next
                // started activity is checked.
                looper.idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            // The screen reported is the last one in start order that is not finishing.
            Activity top = null;
            for (ActivityController<? extends Activity> screen : screens) {
                if (!screen.get().isFinishing()) {
                    top = screen.get();
                }
            }
            // A title view that exists but is not shown is reported as no title bar.
            View title = top.findViewById(R.id.titleTextView);
            View web = top.findViewById(R.id.webview);
            System.out.println("launch " + launch + " screen: " + top.getClass().getSimpleName()
                    + " | title: " + (title != null && title.isShown() ? ((TextView) title).getText() : "(no title bar)")
                    + " | url: " + (web == null ? "(no web view)" : shadowOf((WebView) web).getLastLoadedUrl()));
            for (ActivityController<? extends Activity> screen : screens) {
                screen.pause().stop().destroy();
            }
        }
    }
}
