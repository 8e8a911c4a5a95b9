/*
 * Hosts the shop's Cordova web view and bridges it to native features. Plugins call onMessage to
 * change the title bar, dial, open mail, load URLs, or park a HookObject in jsCallbackMap keyed by
 * ACTION. Later native events, such as the right title button, a return from an opened link, a
 * picture upload or a WeChat pay notification, answer that waiting JavaScript through
 * sendJSCallback, which replies once and removes the entry. Picture selection runs selectPhoto,
 * then SelectPictureWindow, onActivityResult, a background resize and compress, and the
 * updateHeadPic upload. Without a "url" extra the home page acts as a desktop, where back returns
 * home and a second back within two seconds exits.
 */
package com.bratania.dinnertable.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.multi.MultipartBody;
import com.bratania.dinnertable.Config;
import com.bratania.dinnertable.R;
import com.bratania.dinnertable.UINotification;
import com.bratania.dinnertable.plugin.UIPlugin;
import com.bratania.dinnertable.plugin.UIPlugin.HookObject;
import com.bratania.dinnertable.plugin.UIPlugin.TitleBarStyle;
import com.bratania.dinnertable.util.IntentObjectPool;
import com.bratania.dinnertable.util.LogUtil;
import com.bratania.dinnertable.util.Tool;
import com.bratania.dinnertable.widget.SelectPictureWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.ACTION;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.patterns.facade.Facade;

public class MainActivity extends PhoneGapBaseActivity {

    /**
     * Request codes handed to SelectPictureWindow and matched in onActivityResult to tell the
     * camera path from the gallery path.
     */
    public static final int CAMERA_CODE = 0x65;
    public static final int PHOTO_CODE = 0x64;
    public static final String RIGHT_CLICK_JS = "javascript:cordova.fireDocumentEvent('volumedown');";
    CordovaWebView cordovaWebView;
    /**
     * True only when started without a url; it switches on the home/exit back handling in
     * onKeyDown.
     */
    private boolean isDeskTop;
    /**
     * Set by selectPhoto before the picker opens and read again in onActivityResult, where the
     * camera result is expected at this path.
     */
    String photoPath;
    /**
     * Answers a hook registered for hookRightBtnClick; because sendJSCallback removes the entry,
     * only the first click after each registration reaches JavaScript.
     */
    View.OnClickListener rightBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendJSCallback(ACTION.hookRightBtnClick, null);
        }
    };

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreateMainView() {
        LogUtil.setLogLevel(Log.INFO);
        setMainView(R.layout.main);

        cordovaWebView = (CordovaWebView) this.$(R.id.webview);
        initCordovaWebView(cordovaWebView);
        navigationBar.setRedMode();
        showNavigationBar();
        navigationBar.setBackButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // If backHistory returns false the activity closes; otherwise goBack is called as
                // well.
                if (!cordovaWebView.backHistory()) {
                    finish();
                } else {
                    cordovaWebView.goBack();
                }

            }
        });

        // Runs last because it loads a URL and changes the title bar, both set up above.
        initData();
    }

    /**
     * Synchronized because background threads (the resize tasks and the upload thread) read and
     * remove entries while onMessage adds them. There is at most one pending hook per ACTION; a
     * new one replaces the old.
     */
    Map<ACTION, HookObject> jsCallbackMap = Collections.synchronizedMap(new HashMap<ACTION, HookObject>());

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    HookObject getHookObject(ACTION act) {
        return jsCallbackMap.get(act);
    }

    /**
     * Replies success(message) to the pending call and then removes it, so each hook answers at
     * most once; a later call for the same action only logs js_context_error.
     */
    void sendJSCallback(ACTION action, String message) {
        HookObject app = jsCallbackMap.get(action);
        if (app != null) {
            app.getContext().success(message);
            LogUtil.debug("sendJSCallback : " + app.getContext() + " , " + app.getAction());
            jsCallbackMap.remove(action);
        } else {
            LogUtil.debug(getString(R.string.js_context_error));
        }
    }

    /**
     * Title styles keyed by page URL, filled from the start intent and from "title" messages.
     */
    HashMap<String, TitleBarStyle> titleBarHistory = new HashMap<>();
    /**
     * Controls whether WX_PAY_RESULT notifications are forwarded to JavaScript.
     */
    boolean hasWxPay = false;

    void initData() {

        Intent intent = getIntent();

        // Both the url and the title style are read through IntentObjectPool.
        String url = IntentObjectPool.getStringExtra(intent, "url");

        TitleBarStyle style = (TitleBarStyle) IntentObjectPool.getObjectExtra(intent, "title", null);
        LogUtil.debug("url===" + url);
        // Desktop mode: the web view's back key is turned off and back is handled in onKeyDown
        // instead.
        if (url == null) {
            isDeskTop = true;
            cordovaWebView.loadUrl("http://app.example/shop/app.html#/home/index");
            cordovaWebView.disableBackKey();
            navigationBar.hideBackButton();
            navigationBar.setTitle(getString(R.string.app_name));
        } else {

            cordovaWebView.loadUrl(url);

            if (style != null) {
                applyTitleBarStyle(style);
                titleBarHistory.put(url, style);
            }
        }
    }

    /**
     * Background mode 1 gives a transparent bar with the content filling the whole parent beneath
     * it. Any other mode gives a red bar with the content placed below navigationBar, plus back
     * button, title and right button from the style.
     */
    void applyTitleBarStyle(TitleBarStyle style) {

        // mode 1: transparent title bar overlaying the content
        if (style.getBackgroundMode() == 1) {
            navigationBar.setTransparentMode();

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mainRelativeLayout.setLayoutParams(rl);
        } else {
            navigationBar.setRedMode();
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rl.addRule(RelativeLayout.BELOW, R.id.navigationBar);
            mainRelativeLayout.setLayoutParams(rl);

            if (style.isHasLeft()) {
                navigationBar.hideBackButton();
                navigationBar.showBackButton();
            } else {
                navigationBar.hideBackButton();
            }

            // A null, empty or literal "null" center text clears the title.
            if (style.getCenterText() != null && style.getCenterText().length() > 0
                    && !style.getCenterText().equals("null")) {
                navigationBar.setTitle(style.getCenterText());
            } else {
                navigationBar.setTitle("");
            }

            if (style.getRightText() != null && style.getRightText().length() > 0
                    && !style.getRightText().equals("null")) {
                // With no right text the existing right views are kept; otherwise they are
                // replaced by one text button.
                navigationBar.clearRightViews();
                // OR-ing with 0xFF000000 forces full opacity, e.g. a rightColor of 0x333333
                // becomes 0xFF333333.
                TextView textView = navigationBar.addRightTextButton(style.getRightText(), 0xFF000000 | style.getRightColor());
                textView.setOnClickListener(rightBtnListener);
            }

        }

    }

    @Override
    protected WebResourceResponse getInterceptRequest(WebView view, String url) {

        return null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Plugin requests are started by the activity itself, so their results arrive in this
        // class's onActivityResult rather than in the plugin.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public Object onMessage(String message, Object o) {
        // Every branch returns the argument o unchanged.
        switch (message) {
            case "title":

                // The style is stored under the URL the web view shows when the message arrives.
                titleBarHistory.put(cordovaWebView.getUrl(), (TitleBarStyle) o);
                break;
            case "setTitleText": {
                String title = (String) o;
                navigationBar.setTitle(title);
            }
            break;
            case "callPhone":
                final String number = (String) o;
                showAlertDialog(number, getString(R.string.dial), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // ACTION_CALL dials at once after confirmation; any exception from
                        // starting it only shows an "error" toast.
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + number));
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            showToastMessage("error");
                        }
                    }
                }, null);
                break;
            case "sendEmail":
                final String email = (String) o;
                showAlertDialog(R.string.send_email_tips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // EXTRA_EMAIL expects an array of addresses, here a single one.
                        String[] receivers = new String[]{email};
                        intent.putExtra(Intent.EXTRA_EMAIL, receivers);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            showToastMessage("error");
                        }
                    }
                }, null);
                break;
            case "loadUrl":
                cordovaWebView.loadUrl((String) o);
                break;

            case "hook":
                HookObject hookObject = (HookObject) o;
                // Keyed by the hook's own action, replacing any hook already waiting for it.
                jsCallbackMap.put(hookObject.getAction(), hookObject);
                break;

            case "selectPicture":
                hookObject = (HookObject) o;
                // Registered before the popup opens, so every result path in onActivityResult and
                // updateHeadPic can reply to it.
                jsCallbackMap.put(ACTION.selectPicture, hookObject);
                selectPhoto();
                break;
            case "wxPay":
                // no argument toggles the flag
                if (o != null) {
                    // true or false sets the flag directly.
                    boolean open = (boolean) o;
                    if (open) {
                        hasWxPay = true;
                    } else {
                        hasWxPay = false;
                    }
                } else {
                    hasWxPay = !hasWxPay;
                }
                break;
            default:
                break;

        }
        return o;
    }

    void selectPhoto() {
        photoPath = Config.PATH_CACHE_IMAGES
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + ".jpg";
        SelectPictureWindow selectPictureWindow = new SelectPictureWindow(
                context, CAMERA_CODE, PHOTO_CODE, photoPath);

        selectPictureWindow.showPopupWindowByLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // returning from a page opened through openLink
        if (requestCode == UIPlugin.OPEN_LINK_CODE) {
            // The openLink hook is answered with null whatever the result code was.
            sendJSCallback(ACTION.openLink, null);
        } else {
            if (requestCode == CAMERA_CODE) {
                // A cancel answers with js_cancel and returns before super.onActivityResult runs.
                if (resultCode == Activity.RESULT_CANCELED) {

                    sendJSCallback(ACTION.selectPicture, getString(R.string.js_cancel));

                    return;
                }
                // The dialog is hidden in onPostExecute once doInBackground returns; updateHeadPic
                // only starts a thread, so the upload itself may still be running.
                showProgressDialog(getString(R.string.uploading));

                AsyncTask<String, Integer, Object> task = new AsyncTask<String, Integer, Object>() {

                    @Override
                    protected Object doInBackground(String... params) {
                        try {
                            // The rotation angle passed on is turn * -90, e.g. a turn of 1 gives
                            // -90 and 0 gives none.
                            int turn = Tool.readRotationCode(params[0]);
                            File imageFile = Tool.resizeImage(params[0], 400,
                                    Integer.MAX_VALUE, turn * -90);
                            // A null file answers the hook with get_image_fault, so JavaScript is
                            // not left waiting.
                            if (imageFile == null) {
                                showToastMessage(getString(R.string.get_image_fault));
                                sendJSCallback(ACTION.selectPicture, getString(R.string.get_image_fault));
                            } else {
                                Tool.compressImage(imageFile);
                                updateHeadPic(imageFile);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastMessage(getString(R.string.get_image_fault));
                            sendJSCallback(ACTION.selectPicture, getString(R.string.get_image_fault));
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        hideProgressDialog();
                        super.onPostExecute(o);
                    }
                };
                task.execute(photoPath);
            } else if (requestCode == PHOTO_CODE) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    sendJSCallback(ACTION.selectPicture, getString(R.string.js_cancel));
                    return;
                }
                // The gallery result carries a list of paths; only the first is uploaded.
                List<String> pathList = (List<String>) IntentObjectPool.getObjectExtra(data,
                        "PhotoListselectPic", null);

                // A missing or empty list only shows a toast; the selectPicture hook stays
                // pending.
                if (pathList == null || pathList.isEmpty()) {
                    showToastMessage(getString(R.string.get_image_fault));
                    return;
                } else {
                    showProgressDialog(getString(R.string.uploading));
                    AsyncTask<String, Integer, Object> task = new AsyncTask<String, Integer, Object>() {

                        @Override
                        protected Object doInBackground(String... params) {
                            try {
                                File imageFile = Tool.resizeImage(params[0], 400,
                                        Integer.MAX_VALUE, 0);
                                Tool.compressImage(imageFile);
                                updateHeadPic(imageFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendJSCallback(ACTION.selectPicture, getString(R.string.get_image_fault));
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            hideProgressDialog();
                            super.onPostExecute(o);
                        }
                    };
                    task.execute(pathList.get(0));
                }
            }
            // Reached only by the camera and gallery paths that were not cancelled, and by other
            // request codes.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads on its own thread. getHookObject reads without removing, so the hook stays in place
     * for the sendJSCallback that ends each path.
     */
    void updateHeadPic(final File imageFile) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                HookObject hookobj = getHookObject(ACTION.selectPicture);
                LiteHttp liteHttp = LiteHttp
                        .newApacheHttpClient(new HttpConfig(context));
                String finalUrl = "http://app.example/shop/user!uploadHeadPortrait.action?eumId=";
                // eumId comes from the hook's JSONObject params; without params the URL keeps an
                // empty eumId, and optString also yields "" when the key is absent.
                if (hookobj.getParams() != null) {
                    JSONObject jo = (JSONObject) hookobj.getParams();
                    String eumId = jo.optString("eumId");
                    finalUrl = "http://app.example/shop/user!uploadHeadPortrait.action?eumId=" + eumId;
                }
                StringRequest postRequest = new StringRequest(finalUrl);
                MultipartBody body = new MultipartBody();
                try {
                    // A missing file is only logged; the request is still sent.
                    body.addPart("headPortraitFile", imageFile, "image/jpeg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                postRequest.setHttpBody(body);
                String result = liteHttp.post(postRequest);
                LogUtil.debug("http result = " + result);
                // A null response answers with upload_fault.
                if (result == null) {
                    sendJSCallback(ACTION.selectPicture, getString(R.string.upload_fault));
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("code")) {
                        int code = jsonObject.optInt("code");
                        // Only a JSON reply with code 200 counts as success and answers null; any
                        // other reply, including non-JSON, is passed to JavaScript as raw text.
                        if (code == 200) {
                            sendJSCallback(ACTION.selectPicture, null);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sendJSCallback(ACTION.selectPicture, result);
            }
        }).start();
    }

    @Override
    protected String[] observeNotifications() {
        // The two notifications that processNotifications handles.
        return new String[]{UINotification.CLEAR_CACHE, UINotification.WX_PAY_RESULT};
    }

    @Override
    protected void processNotifications(String name, final Object param) {
        switch (name) {
            case UINotification.CLEAR_CACHE:
                // clearCache(true) also removes disk files; CLEAR_CACHE_DONE is sent afterwards so
                // the sender knows it finished.
                cordovaWebView.clearCache(true);
                Facade.getInstance(Facade::new).sendNotification(UINotification.CLEAR_CACHE_DONE);
                break;
            case UINotification.WX_PAY_RESULT:
                // Results are dropped while hasWxPay is false; a null param is sent as an empty
                // string.
                if (hasWxPay) {
                    if (param != null) {
                        sendJSCallback(ACTION.wxPay, param.toString());
                    } else {
                        sendJSCallback(ACTION.wxPay, "");
                    }
                }
                break;
        }
    }

    /**
     * Set by the first back press at home and reset by a timer two seconds later.
     */
    boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = cordovaWebView.getUrl();
            LogUtil.debug("mainActivity onKeyDown : back " + url);
            // In desktop mode back is always consumed: on the home URL it goes to exitByClick,
            // elsewhere it reloads home and resets the title. Outside desktop mode the base class
            // handles it.
            if (isDeskTop) {
                if ("http://app.example/shop/app.html#/home/index".equals(url)) {
                    LogUtil.debug("mainActivity onKeyDown index exitByClick");
                    exitByClick();
                } else {
                    LogUtil.debug("mainActivity onKeyDown jump index");
                    cordovaWebView.loadUrl("http://app.example/shop/app.html#/home/index");
                    navigationBar.setTitle(getString(R.string.app_name));
                }

                return true;
            }

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * A second press within 2000 ms of the first finishes the activity; the timer cancels itself
     * after its single run.
     */
    private void exitByClick() {

        if (!isExit) {
            isExit = true;
            showToastMessage(R.string.back_again_to_exit);
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000);

        } else {
            finish();

        }

    }
}
