/*
 * Parses res/xml/config.xml with a pull parser into static plugin entries, two origin whitelists
 * and a preference map. Each init starts over with new collections, and the getters return those
 * live collections. A reference taken before a later init therefore keeps the older contents. A
 * read error is logged and leaves whatever was parsed up to that point.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.bratania.dinnertable.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 读取 res/xml/config.xml：插件（feature）、白名单（access）和设置（preference）
 */
public class Config {
    private static ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();
    private static ArrayList<String> whitelist = new ArrayList<String>();
    private static ArrayList<String> externalWhitelist = new ArrayList<String>();
    private static HashMap<String, String> preferences = new HashMap<String, String>();

    public static void init(Activity action) {
        pluginEntries = new ArrayList<PluginEntry>();
        whitelist = new ArrayList<String>();
        externalWhitelist = new ArrayList<String>();
        preferences = new HashMap<String, String>();
        XmlResourceParser xml = action.getResources().getXml(R.xml.config);
        String service = null;
        String pluginClass = null;
        boolean onload = false;
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // getName is null for text and document events, hence the constant-first equals
                // checks.
                String tag = xml.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("feature".equals(tag)) {
                        service = xml.getAttributeValue(null, "name");
                        // A new feature forgets the previous feature's class and onload, so a
                        // feature with no android-package param yields a null class name.
                        pluginClass = null;
                        onload = false;
                    } else if ("param".equals(tag)) {
                        String name = xml.getAttributeValue(null, "name");
                        if ("android-package".equals(name)) {
                            pluginClass = xml.getAttributeValue(null, "value");
                        } else if ("onload".equals(name)) {
                            // Only the exact value "true" turns onload on.
                            onload = "true".equals(xml.getAttributeValue(null, "value"));
                        }
                    } else if ("access".equals(tag)) {
                        String origin = xml.getAttributeValue(null, "origin");
                        // Only launch-external="yes" puts the origin on the external list;
                        // anything else goes to the whitelist.
                        if ("yes".equals(xml.getAttributeValue(null, "launch-external"))) {
                            externalWhitelist.add(origin);
                        } else {
                            whitelist.add(origin);
                        }
                    } else if ("preference".equals(tag)) {
                        // A repeated preference name keeps the last value read.
                        preferences.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(tag)) {
                    // The entry is added at the closing tag, after its params. A feature named
                    // "UI" with android-package x.UIPlugin and onload true gives PluginEntry("UI",
                    // "x.UIPlugin", true).
                    pluginEntries.add(new PluginEntry(service, pluginClass, onload));
                }
            }
        } catch (Exception e) {
            Log.e("Config", "Can't read config.xml", e);
        }
    }

    public static ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public static ArrayList<PluginEntry> getEmptyPluginEntries() {
        // Returns a new empty list on every call, unrelated to the parsed entries.
        return new ArrayList<PluginEntry>();
    }

    public static ArrayList<String> getWhitelist() {
        return whitelist;
    }

    public static ArrayList<String> getExternalWhitelist() {
        return externalWhitelist;
    }

    public static HashMap<String, String> getPreferences() {
        return preferences;
    }
}
