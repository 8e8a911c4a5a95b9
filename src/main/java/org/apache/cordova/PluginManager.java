/*
 * Turns page calls into plugin calls. getPlugin finds the entry by service name, creates its class
 * by reflection on first use and caches it. exec resolves the action, parses the JSON arguments
 * and answers any failure itself through the CallbackContext. Only created plugins are in the
 * cache, so the pause, resume and destroy methods reach those and no others, and
 * clearPluginObjects empties the cache so the next lookup creates fresh ones.
 */
package org.apache.cordova;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;

/**
 * 按服务名创建插件并执行页面的调用（UI 线程）
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private final CordovaWebView app;
    private final CordovaInterface ctx;
    private final List<PluginEntry> entries;
    private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView app, CordovaInterface ctx, List<PluginEntry> entries) {
        this.app = app;
        this.ctx = ctx;
        this.entries = entries;
    }

    /** 创建标为 onload 的插件 */
    public void startupPlugins() {
        for (PluginEntry entry : entries) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            // An unknown service, or a class that cannot be created, is answered before the action
            // is looked at.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            // The action must equal an ACTION constant's name exactly; an unknown name and a false
            // return from execute both get INVALID_ACTION.
            ACTION act = null;
            for (ACTION a : ACTION.values()) {
                if (a.name().equals(action)) {
                    act = a;
                }
            }
            if (act == null || !plugin.execute(act, new JSONArray(rawArgs), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            // Malformed rawArgs, or any other JSONException raised in the try, is answered with
            // JSON_EXCEPTION and the exception's message.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    /** 取得服务的插件，没有时创建；找不到类时返回 null */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            for (PluginEntry entry : entries) {
                if (entry.service.equals(service)) {
                    try {
                        // Needs a public no-argument constructor. Any failure is logged and null
                        // is returned with nothing cached, so the next call tries again.
                        plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
                    } catch (Exception e) {
                        Log.e(TAG, "Can't create plugin " + entry.pluginClass, e);
                        return null;
                    }
                    // The context is set before caching, so every cached plugin already has it.
                    plugin.cordova = ctx;
                    plugins.put(service, plugin);
                }
            }
        }
        return plugin;
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }

    public void clearPluginObjects() {
        plugins.clear();
    }
}
