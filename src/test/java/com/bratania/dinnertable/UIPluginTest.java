/*
 * Tests UIPlugin actions by sending them the way a page would, through the web chrome client's
 * prompt handler, and reads each answer from the last script the web view evaluated. The actions
 * covered set the title, dial and send mail after a confirmation dialog, open settings, open links
 * in the same or a new styled window, hook the right title button, and answer when a child window
 * closes. Each test records the windows it opens so tearDown can destroy them.
 */
package com.bratania.dinnertable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratania.dinnertable.activity.MainActivity;
import com.bratania.dinnertable.activity.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIPluginTest {
    private final List<ActivityController<MainActivity>> windows = new ArrayList<>();

    private MainActivity open(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        windows.add(c);
        return c.get();
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : windows) c.destroy();
    }

    /** 页面调用 UIPlugin，返回页面收到的最后一个回调 */
    private static String call(Activity a, String action, String json, String id) {
        WebView w = a.findViewById(R.id.webview);
        // The prompt message carries the argument array, and the default value carries gap:
        // followed by the service, the action and the callback id.
        shadowOf(w).getWebChromeClient().onJsPrompt(w, "", "[" + json + "]",
                "gap:[\"UIPlugin\",\"" + action + "\",\"" + id + "\"]", new JsPromptResult(r -> {}));
        // Answers are posted to the main looper, so it must run before the last evaluated script
        // is read; null means no answer was sent.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    private static String ok(String id) {
        // Status 1 is OK in PluginResult.Status, sent here with an empty message and keepCallback
        // false.
        return "cordova.callbackFromNative(\"" + id + "\",true,1,\"\",false);";
    }

    private static Intent okDialog(Activity a) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the latest dialog, runs the posted work and returns the activity that was
        // started.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void titlePhoneEmailAndSetting() {
        MainActivity a = open(null);
        assertEquals(ok("U1"), call(a, "setTitleText", "{\"title\":\"Hi\"}", "U1"));
        assertEquals("Hi", ((TextView) a.findViewById(R.id.titleTextView)).getText().toString());

        assertEquals(ok("U2"), call(a, "callPhone", "{\"number\":\"10086\"}", "U2"));
        Intent dial = okDialog(a);
        // The call is placed only after the dialog is confirmed.
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertEquals(ok("U3"), call(a, "sendEmail", "{\"email\":\"a@b.cn\"}", "U3"));
        Intent mail = okDialog(a);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@b.cn"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertEquals(ok("U4"), call(a, "openSetting", "{}", "U4"));
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openLinkHereAndInStyledWindowWithRightButton() {
        MainActivity a = open(null);
        WebView w = a.findViewById(R.id.webview);
        // Without newWindow, the link loads in the same web view.
        assertEquals(ok("U1"), call(a, "openLink", "{\"url\":\"http://app.example/a.html\"}", "U1"));
        assertEquals("http://app.example/a.html", shadowOf(w).getLastLoadedUrl());

        assertEquals(ok("U2"), call(a, "openLink", "{\"url\":\"http://app.example/b.html\",\"newWindow\":true,"
                + "\"hasLeft\":true,\"centerText\":\"Shop\",\"rightText\":\"Go\",\"rightColor\":\"00FF00\"}", "U2"));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new window is built from the started intent, so it carries the URL and the title bar
        // styling.
        MainActivity b = open(next);
        assertEquals("http://app.example/b.html", shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Shop", ((TextView) b.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.navBackButton).getVisibility());
        TextView right = (TextView) ((LinearLayout) b.findViewById(R.id.rightLinearLayout)).getChildAt(0);
        assertEquals("Go", right.getText().toString());
        // The six-digit colour gets full alpha, so 00FF00 becomes 0xFF00FF00.
        assertEquals(0xFF00FF00, right.getCurrentTextColor());

        // Hooking sends no answer at once; the answer for H1 comes when the right button is
        // clicked.
        assertNull(call(b, "hookRightBtnClick", "{}", "H1"));
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ok("H1"), shadowOf((WebView) b.findViewById(R.id.webview)).getLastEvaluatedJavascript());
        assertEquals(ok("U3"), call(b, "setTitleText", "{\"title\":\"x\"}", "U3"));
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second click adds no new answer, so the last script is still U3's and the hook
        // answered only once.
        assertEquals(ok("U3"), shadowOf((WebView) b.findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }

    @Test
    public void openLinkWindowClosingAnswersPage() {
        MainActivity a = open(null);
        // With callbackOnClose, the page gets no answer until the child window returns a result.
        assertNull(call(a, "openLink", "{\"url\":\"http://app.example/c.html\",\"newWindow\":true,\"callbackOnClose\":true}", "U1"));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(19876, started.requestCode);
        assertEquals("http://app.example/c.html", started.intent.getStringExtra("url"));
        // Even a cancelled result answers U1 with OK.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ok("U1"), shadowOf((WebView) a.findViewById(R.id.webview)).getLastEvaluatedJavascript());
    }
}
