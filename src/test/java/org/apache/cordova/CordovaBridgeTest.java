/*
 * Checks the Cordova bridge inside MainActivity. "gap:" prompts reach plugins and their results
 * return as evaluated callbackFromNative scripts, and plugins are created anew after a pause and
 * resume. The web view client keeps same-site links, swallows other hosts and hands tel links to
 * an ACTION_VIEW intent. On the home page the back key asks once before finishing. Each test gets
 * a fresh activity from setUp, which tearDown destroys.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CordovaBridgeTest {
    /**
     * Sent as the page URL of every prompt. It is also the page the back key loads, from which the
     * exit rules apply.
     */
    private static final String HOME = "http://app.example/shop/app.html#/home/index";
    private ActivityController<MainActivity> controller;
    private CordovaWebView web;
    private ShadowWebView shadow;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        web = controller.get().findViewById(R.id.webview);
        shadow = shadowOf(web);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String call(String service, String action, String args) {
        shadow.getWebChromeClient().onJsPrompt(web, HOME, args,
                "gap:[\"" + service + "\",\"" + action + "\",\"cb1\"]", new JsPromptResult(r -> { }));
        // Idling runs the posted work, so the plugin's answer has been evaluated before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void pageCallsReachPluginsAndAnswersReachPage() {
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,\"\",false);",
                call("UIPlugin", "setTitleText", "[{\"title\":\"Menu\"}]"));
        // An unknown action and wxPay both fail with status 3. A missing plugin fails with 2, and
        // a setTitleText without a title fails with 4.
        assertTrue(call("UIPlugin", "fly", "[]").startsWith("cordova.callbackFromNative(\"cb1\",false,3,"));
        assertTrue(call("UIPlugin", "wxPay", "[]").startsWith("cordova.callbackFromNative(\"cb1\",false,3,"));
        assertTrue(call("NoSuchPlugin", "setTitleText", "[]").startsWith("cordova.callbackFromNative(\"cb1\",false,2,"));
        assertTrue(call("UIPlugin", "setTitleText", "[{}]").startsWith("cordova.callbackFromNative(\"cb1\",false,4,"));
    }

    @Test
    public void pauseEndsPluginsAndNextCallMakesThemAnew() {
        call("PayPlugin", "setTitleText", "[]");
        // The call creates PayPlugin even though it is sent an action other than its own. After a
        // pause and resume, getPlugin returns a different instance.
        CordovaPlugin before = web.pluginManager.getPlugin("PayPlugin");
        controller.pause();
        controller.resume();
        assertNotSame(before, web.pluginManager.getPlugin("PayPlugin"));
    }

    @Test
    public void whitelistDecidesWhereLinksOpen() {
        CordovaWebViewClient client = (CordovaWebViewClient) shadow.getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://app.example/shop/list.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/"));
        // The other host is overridden (true), yet nothing is started for it.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void homeWindowBackKey() {
        MainActivity main = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.loadUrl("http://app.example/shop/app.html#/goods/1");
        // On a goods page the web view does not consume back itself. The activity does, loading
        // HOME instead of finishing.
        assertFalse(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertFalse(main.isFinishing());

        // Now on HOME, the first back only shows the back_again_to_exit toast, and the next one
        // finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
