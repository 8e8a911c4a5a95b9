/*
 * A plugin that does nothing: execute reports every action unsupported and the lifecycle hooks are
 * empty; UIPlugin overrides execute and uses the cordova field.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 插件基类，由 PluginManager 在 UI 线程创建和调用
 */
public class CordovaPlugin {
    public CordovaInterface cordova;

    /**
     * @return false 表示不支持该动作
     */
    public boolean execute(ACTION action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onDestroy() {
    }
}
