/*
 * Turns each ACTION the page sends into a message to the host through cordova.onMessage, or into a
 * started Activity. Simple actions answer the page at once with success(null). hookRightBtnClick,
 * selectPicture, and openLink with callbackOnClose wrap the CallbackContext in a HookObject and
 * leave the answer to whoever receives it. openLink builds a TitleBarStyle from the JSON and
 * either reloads the current window or opens MainActivity, passing the style through
 * IntentObjectPool.
 */
package com.bratania.dinnertable.plugin;

import android.app.Activity;
import android.content.Intent;

import com.bratania.dinnertable.activity.MainActivity;
import com.bratania.dinnertable.activity.SettingActivity;
import com.bratania.dinnertable.util.IntentObjectPool;

import org.apache.cordova.ACTION;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面对界面的请求：标题、打电话、发邮件、打开链接、右侧按钮、选择图片、设置
 * 参数是第一个 JSON 对象，键名同 MainActivity 和 TitleBarStyle 所用
 */
public class UIPlugin extends CordovaPlugin {

    /** 打开的新窗口关闭时回调页面 */
    public static final int OPEN_LINK_CODE = 19876;

    @Override
    public boolean execute(ACTION action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        switch (action) {
            case setTitleText:
                // getJSONObject(0) and getString throw JSONException when the first argument or
                // its key is missing, so execute fails before any success is sent.
                cordova.onMessage("setTitleText", args.getJSONObject(0).getString("title"));
                break;
            case callPhone:
                cordova.onMessage("callPhone", args.getJSONObject(0).getString("number"));
                break;
            case sendEmail:
                cordova.onMessage("sendEmail", args.getJSONObject(0).getString("email"));
                break;
            case hookRightBtnClick:
                // Returning here skips success(null); the page's callback stays open inside the
                // HookObject.
                cordova.onMessage("hook", new HookObject(callbackContext, action));
                return true;
            case selectPicture:
                // optJSONObject gives null when there is no object argument, and HookObject
                // accepts that.
                cordova.onMessage("selectPicture", new HookObject(callbackContext, action, args.optJSONObject(0)));
                return true;
            case openLink:
                // true means the answer waits for the new window to close; false falls through to
                // the immediate success below.
                if (openLink(activity, args.getJSONObject(0), callbackContext)) {
                    return true;
                }
                break;
            case openSetting:
                activity.startActivity(new Intent(activity, SettingActivity.class));
                break;
            // Reached by wxPay and aliPay; false tells the caller this plugin does not support
            // them.
            default:
                return false;
        }
        callbackContext.success(null);
        return true;
    }

    /**
     * @return 是否等窗口关闭后再回调页面
     */
    private boolean openLink(Activity activity, JSONObject params, CallbackContext callbackContext) throws JSONException {
        String url = params.getString("url");
        TitleBarStyle style = new TitleBarStyle();
        // Absent keys take the opt defaults: backgroundMode 0, hasLeft false, empty texts.
        style.backgroundMode = params.optInt("backgroudMode");
        style.hasLeft = params.optBoolean("hasLeft");
        style.centerText = params.optString("centerText");
        style.rightText = params.optString("rightText");
        // Hex color with an optional #: "#FF0000" becomes 0xFF0000 (16711680), and a missing key
        // gives 0xFFFFFF. A value above 7FFFFFFF throws NumberFormatException.
        style.rightColor = Integer.parseInt(params.optString("rightColor", "FFFFFF").replace("#", ""), 16);
        // Without newWindow, the current window gets the style and the url, and the page is
        // answered at once.
        if (!params.optBoolean("newWindow")) {
            cordova.onMessage("title", style);
            cordova.onMessage("loadUrl", url);
            return false;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        IntentObjectPool.putStringExtra(intent, "url", url);
        // TitleBarStyle implements neither Serializable nor Parcelable, so it travels by pool key
        // while the url is a plain extra.
        IntentObjectPool.putObjectExtra(intent, "title", style);
        if (params.optBoolean("callbackOnClose")) {
            // The hook is sent before the window starts and is tagged ACTION.openLink. This plugin
            // is passed as the one that started the window, for OPEN_LINK_CODE.
            cordova.onMessage("hook", new HookObject(callbackContext, ACTION.openLink));
            cordova.startActivityForResult(this, intent, OPEN_LINK_CODE);
            return true;
        }
        activity.startActivity(intent);
        return false;
    }

    /**
     * 等待以后回调的页面调用
     */
    public static class HookObject {
        private final CallbackContext context;
        private final ACTION action;
        private final JSONObject params;

        public HookObject(CallbackContext context, ACTION action) {
            this(context, action, null);
        }

        public HookObject(CallbackContext context, ACTION action, JSONObject params) {
            this.context = context;
            this.action = action;
            this.params = params;
        }

        public CallbackContext getContext() {
            return context;
        }

        public ACTION getAction() {
            return action;
        }

        public Object getParams() {
            return params;
        }
    }

    /**
     * 标题栏样式：背景 0 红色、1 透明；是否有返回键；标题；右侧文字及其颜色
     */
    public static class TitleBarStyle {
        /**
         * openLink sets these fields directly; rightText and rightColor have no setters.
         */
        private int backgroundMode;
        private boolean hasLeft;
        private String centerText;
        private String rightText;
        private int rightColor;

        public int getBackgroundMode() {
            return backgroundMode;
        }

        public void setBackgroundMode(int backgroundMode) {
            this.backgroundMode = backgroundMode;
        }

        public boolean isHasLeft() {
            return hasLeft;
        }

        public void setHasLeft(boolean hasLeft) {
            this.hasLeft = hasLeft;
        }

        public String getCenterText() {
            return centerText;
        }

        public void setCenterText(String centerText) {
            this.centerText = centerText;
        }

        public String getRightText() {
            return rightText;
        }

        public int getRightColor() {
            return rightColor;
        }
    }
}
