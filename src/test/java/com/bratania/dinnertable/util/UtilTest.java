/*
 * Exercises the small util helpers and the app-wide state they use. It covers duration, number and
 * URL formatting; a click debounce; the image cache folder; mention-link markup; network checks
 * driven through a shadowed ConnectivityManager; a device id that falls back to a stored UUID;
 * URL-based plugin permissions; and PGApplication flags that reset when read. network sets the
 * active network that each mode check then reads.
 */
package com.bratania.dinnertable.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.bratania.dinnertable.Config;
import com.bratania.dinnertable.PGApplication;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import org.apache.cordova.ACTION;
import org.apache.cordova.PermissionMgr;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * The Robolectric application for the running test. The network and device-id tests read its
     * system services and its SharedPreferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void textRules() throws Exception {
        // Durations are in milliseconds, and the hour field appears only once reached. For
        // example, 3725000 ms is 1 h 2 min 5 s, giving "01:02:05", while 125000 gives "02:05".
        assertEquals("00:59", Tool.formatDuration(59000));
        assertEquals("02:05", Tool.formatDuration(125000));
        assertEquals("01:02:05", Tool.formatDuration(3725000));
        // getInt gives 0 for null, and gives the supplied default (7 here) for text that does not
        // parse.
        assertEquals(12, Tool.getInt("12"));
        assertEquals(0, Tool.getInt(null));
        assertEquals(7, Tool.getInt("x", 7));
        // With no "?" in the URL, one is inserted before the parameter. When a query already
        // exists, the parameter is appended exactly as given, so the caller must supply the
        // leading "&".
        assertEquals("http://a/b?x=1", Tool.addParamToUrl("http://a/b", "x=1"));
        assertEquals("http://a/b?y=2&x=1", Tool.addParamToUrl("http://a/b?y=2", "&x=1"));
        // The first click passes and an immediate second one is blocked. After an 810 ms pause
        // clicks pass again, so the block window is shorter than 810 ms.
        assertFalse(Tool.needBlockThisClickEvent());
        assertTrue(Tool.needBlockThisClickEvent());
        Thread.sleep(810);
        assertFalse(Tool.needBlockThisClickEvent());
    }

    @Test
    public void cacheFolderAndDelFiles() throws Exception {
        File dir = new File(Config.PATH_CACHE_IMAGES);
        // The images folder must already exist, with a path ending in "/images/", before init is
        // called again here.
        assertTrue(Config.PATH_CACHE_IMAGES.endsWith("/images/") && dir.isDirectory());
        for (String name : new String[] {"a.jpg", "b.dat", "cdat"}) new File(dir, name).createNewFile();
        Config.init(app);
        // Calling init again does not remove files already in the cache folder.
        assertTrue(new File(dir, "a.jpg").exists());
        // delFiles removes a.jpg but keeps b.dat and cdat, and returns true. For a folder that
        // does not exist it returns false.
        assertTrue(Tool.delFiles(Config.PATH_CACHE_IMAGES));
        String[] left = dir.list();
        Arrays.sort(left);
        assertEquals("[b.dat, cdat]", Arrays.toString(left));
        assertFalse(Tool.delFiles(Config.PATH_CACHE_IMAGES + "none/"));
    }

    @Test
    public void mentions() {
        TextView tv = new TextView(app);
        tv.setText("hi @tom bye");
        TextLinkUtil.extractMention2Link(tv);
        URLSpan[] spans = tv.getUrls();
        assertEquals(1, spans.length);
        assertEquals("hsq://hsq_weibo_profile/?uid=tom", spans[0].getURL());
        // "hi @tom" is 7 characters long, so the link stops at the space before "bye". The mention
        // name becomes the uid in the link URL.
        assertEquals(7, ((Spanned) tv.getText()).getSpanEnd(spans[0]));
        tv.setText("hi @tom");
        TextLinkUtil.extractMention2Link(tv);
        // A mention at the very end of the text still becomes exactly one link.
        assertEquals(1, tv.getUrls().length);
        new TextLinkUtil().textHighlight("<U 12>a</U> @b", tv);
        Spanned shown = (Spanned) tv.getText();
        // The markup is dropped but leaves an extra space, giving "a  @b". The colour span starts
        // at index 3, which is the "@".
        assertEquals("a  @b", shown.toString());
        assertEquals(3, shown.getSpanStart(shown.getSpans(0, 5, ForegroundColorSpan.class)[0]));

        // Both tag kinds are stripped from the returned text. The M tag's number is stored under
        // the mention name in the "hsq_weibo_like" preferences, so tom maps to "42".
        assertEquals(" @tom  hi x", TextLinkUtil.revertAndSaveToSP(app, "<M 42>@tom</M> hi <U 12>x</U>"));
        assertEquals("42", app.getSharedPreferences("hsq_weibo_like", 0).getString("tom", null));
        // replaceAll strips the same tags as revertAndSaveToSP, turning "<U 12>a</U><M 3>@b</M>"
        // into "a @b ".
        assertEquals("a @b ", TextLinkUtil.replaceAll("<U 12>a</U><M 3>@b</M>"));
    }

    /**
     * Makes the shadow return a NetworkInfo that is available, with the given type and state. A
     * negative type makes it return no active network at all (null).
     */
    private void network(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, state));
    }

    @Test
    public void networkModes() {
        // A connected wifi network counts as both wifi and online. A connecting MOBILE_HIPRI
        // network already counts as mobile-connected. A disconnected mobile network, a connected
        // bluetooth network and no network at all all give NO_NETWORK, and the last two also read
        // as offline.
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertTrue(NetworkMode.isWifiConnect(app) && Tool.isOnline(app));
        network(ConnectivityManager.TYPE_MOBILE_HIPRI, NetworkInfo.State.CONNECTING);
        assertTrue(NetworkMode.isMobileNetworkConnected(app));
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        assertEquals(NetworkMode.NO_NETWORK, NetworkMode.getNetworkMode(app));
        network(ConnectivityManager.TYPE_BLUETOOTH, NetworkInfo.State.CONNECTED);
        assertEquals(NetworkMode.NO_NETWORK, NetworkMode.getNetworkMode(app));
        assertFalse(Tool.isOnline(app));
        network(-1, null);
        assertEquals(NetworkMode.NO_NETWORK, NetworkMode.getNetworkMode(app));
        assertFalse(Tool.isOnline(app));
    }

    @Test
    public void deviceIdFallsBackToKeptUuid() {
        // With the phone permission granted but no telephony id set, a UUID is generated. It is
        // kept under "deviceId" in the preferences named "", so a second call returns the same
        // value.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String id = DeviceUtil.getDeviceId(app);
        // UUID.fromString throws on malformed text, so this line alone asserts the format.
        UUID.fromString(id);
        assertEquals(id, DeviceUtil.getDeviceId(app));
        assertEquals(id, app.getSharedPreferences("", Context.MODE_PRIVATE).getString("deviceId", null));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000");
        // Once telephony reports an id, that id is returned in place of the stored UUID.
        assertEquals("860000", DeviceUtil.getDeviceId(app));
    }

    @Test
    public void permissions() throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here. b.example is
        // listed twice, with roles 2 and 1, and the checks below show what that combination
        // allows.
        PermissionMgr.parseFromJSONArray(new JSONArray("[{starturl:'http://a.example',role:1},"
                + "{starturl:'http://b.example',role:2,power:'3,5'},{starturl:'http://b.example',role:1},"
                + "{starturl:'http://d.example/shop',role:1}]"));
        assertTrue(PermissionMgr.hasPermitted("http://a.example", ACTION.openSetting));
        // A port after the host is accepted, but an empty port (":") is refused. A host that
        // merely starts with "a.example" is refused too.
        assertTrue(PermissionMgr.hasPermitted("http://a.example:8080/x", ACTION.openSetting));
        assertFalse(PermissionMgr.hasPermitted("http://a.example:/x", ACTION.openSetting));
        assertFalse(PermissionMgr.hasPermitted("http://a.example.evil.com/", ACTION.openSetting));
        assertTrue(PermissionMgr.hasPermitted("http://b.example/p?q", ACTION.wxPay));
        assertTrue(PermissionMgr.hasPermitted("http://b.example#h", ACTION.setTitleText));
        assertFalse(PermissionMgr.hasPermitted("http://b.example/p", ACTION.aliPay));
        // The "/shop" rule also covers "/shopping", so paths are compared by prefix.
        assertTrue(PermissionMgr.hasPermitted("http://d.example/shopping", ACTION.wxPay));
        assertFalse(PermissionMgr.hasPermitted("http://c.example/", ACTION.wxPay));
        PermissionMgr.parseFromJSONArray(null);
        // Parsing null leaves no rule that lets a.example use wxPay.
        assertFalse(PermissionMgr.hasPermitted("http://a.example", ACTION.wxPay));
    }

    @Test
    public void homeExitFlagsAreOneShot() {
        PGApplication pg = (PGApplication) app;
        pg.setExitByHomeKey(true);
        pg.setHomeExitForNewsRefresh(true);
        // The && order reads isHomeExit first, the || order reads isExitByPressHomeKey first. True
        // then false means each flag is cleared by the read that returns it. shouldRefreshNews
        // behaves the same way.
        assertTrue(pg.isHomeExit() && pg.isExitByPressHomeKey());
        assertFalse(pg.isExitByPressHomeKey() || pg.isHomeExit());
        assertTrue(pg.shouldRefreshNews());
        assertFalse(pg.shouldRefreshNews());
    }
}
