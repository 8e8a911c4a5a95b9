/*
 * Tests the PayPlugin wxPay and aliPay actions end to end through the web view's prompt handler.
 * The order is encoded with DescPassUtils, the answer's message is decoded back into JSON with
 * errCode and errStr, and the toasts and the hasWxPay flag are checked. The PayTask result status
 * and the WXAPIFactory installed flag are static, so tearDown resets them between tests.
 */
package com.bratania.dinnertable.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;
import com.bratania.dinnertable.util.DescPassUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.ACTION;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.puremvc.java.patterns.facade.Facade;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    ActivityController<MainActivity> c;
    MainActivity a;
    ShadowWebView s;

    @Before
    public void setUp() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        a = c.get();
        s = shadowOf((WebView) a.findViewById(R.id.webview));
    }

    @After
    public void tearDown() {
        c.destroy();
        PayTask.setResultStatus(null);
        WXAPIFactory.setInstalled(false);
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // A single idle is not enough because answers can arrive later in real time. The loop
        // idles and polls for up to 5000 ms, sleeping 5 ms between checks.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    void call(String action, String payInfo, String id) throws Exception {
        WebView w = a.findViewById(R.id.webview);
        // The plugin receives a one-element array holding an object with payInfo.
        String args = new JSONArray().put(new JSONObject().put("payInfo", payInfo)).toString();
        s.getWebChromeClient().onJsPrompt(w, "", args, "gap:[\"PayPlugin\",\"" + action + "\",\"" + id + "\"]",
                new JsPromptResult(r -> {}));
    }

    /** Pays as a page would and returns the decoded answer once it reaches the page. */
    JSONObject pay(String action, String payInfo, String id) throws Exception {
        call(action, payInfo, id);
        // Waits until the last script contains this call's id in quotes, so an earlier answer
        // can't satisfy the wait.
        await(() -> String.valueOf(s.getLastEvaluatedJavascript()).contains("\"" + id + "\""));
        return new JSONObject(DescPassUtils.decode(message(), true));
    }

    String message() throws Exception {
        String js = s.getLastEvaluatedJavascript();
        // The call's arguments are wrapped in brackets and parsed as a JSON array. Index 3 is the
        // message, after id, success and status, so
        // cordova.callbackFromNative("W1",true,1,"abc",false); yields abc.
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')) + "]").getString(3);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payInfoThatDoesNotDecodeAnswersMinus100() throws Exception {
        for (String action : new String[]{"wxPay", "aliPay"}) {
            // Cleared each round so the second action's toast check isn't met by the first
            // action's toast.
            ShadowToast.reset();
            // Using the action as the id keeps the two answers apart.
            assertEquals(-100, pay(action, "not*des!", action).getInt("errCode"));
            assertEquals(a.getString(R.string.wxpay_error_order), toast());
        }
    }

    @Test
    public void wxNotInstalledAnswersMinus101() throws Exception {
        JSONObject r = pay("wxPay", DescPassUtils.encode("{\"appId\":\"wx1\"}", true), "W1");
        assertEquals(-101, r.getInt("errCode"));
        assertEquals(a.getString(R.string.wx_version_too_old), r.getString("errStr"));
        // The toast can arrive after the answer, so it is awaited separately.
        await(() -> toast() != null);
        assertEquals(a.getString(R.string.wx_pay_failed_not_support), toast());
        assertFalse(a.hasWxPay);
    }

    @Test
    public void aliDefaultIsCancel() throws Exception {
        // With no result status set, the answer is 6001 with an empty errStr.
        JSONObject r = pay("aliPay", DescPassUtils.encode("partner=\"p1\"&total_fee=\"9.90\"", true), "A1");
        assertEquals("6001", r.getString("errCode"));
        assertEquals("", r.getString("errStr"));
        assertEquals(a.getString(R.string.alipay_cancel), toast());
    }

    @Test
    public void aliAnswersReachTheirToasts() throws Exception {
        String order = "partner=\"p1\"&total_fee=\"9.90\"";
        // The 4000 case shows the generic text with the code appended.
        String[][] cases = {{"9000", a.getString(R.string.alipay_success)},
                {"8000", a.getString(R.string.alipay_confirming)},
                {"6002", a.getString(R.string.alipay_network_error)},
                {"4000", a.getString(R.string.alipay_error_with_code) + "4000"}};
        for (String[] k : cases) {
            PayTask.setResultStatus(k[0]);
            // Each status is also the callback id, so each wait sees only its own answer.
            assertEquals(k[0], pay("aliPay", DescPassUtils.encode(order, true), k[0]).getString("errCode"));
            assertEquals(k[1], toast());
        }
    }

    @Test
    public void wxInstalledSendsOrderAndAnswersOnResult() throws Exception {
        WXAPIFactory.setInstalled(true);
        String order = "{\"appId\":\"wx1\",\"noncestr\":\"n1\",\"_package\":\"Sign=WXPay\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"pp1\",\"timestamp\":\"1700\",\"sign\":\"s1\"}";
        call("wxPay", DescPassUtils.encode(order, true), "W2");
        // The wxPay hook object appearing is the signal that the request has gone out.
        await(() -> a.getHookObject(ACTION.wxPay) != null);
        PayReq q = WXAPIFactory.lastSent();
        // Keys and fields differ in name: noncestr becomes nonceStr and _package becomes
        // packageValue.
        assertArrayEquals(new String[]{"wx1", "n1", "Sign=WXPay", "p1", "pp1", "1700", "s1"}, new String[]{
                q.appId, q.nonceStr, q.packageValue, q.partnerId, q.prepayId, q.timeStamp, q.sign});
        // No answer yet: the page is answered only when the result notification arrives.
        assertNull(s.getLastEvaluatedJavascript());
        String body = DescPassUtils.encode("{\"errCode\":0,\"errStr\":\"\"}", true);
        // The encoded result goes through the Facade under WX_PAY_RESULT, and the pending W2 call
        // is then answered with success true and status 1.
        Facade.getInstance(Facade::new).sendNotification(UINotification.WX_PAY_RESULT, body);
        await(() -> s.getLastEvaluatedJavascript() != null);
        assertTrue(s.getLastEvaluatedJavascript().contains("\"W2\",true,1,"));
        assertEquals(0, new JSONObject(DescPassUtils.decode(message(), true)).getInt("errCode"));
    }
}
