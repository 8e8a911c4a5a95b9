/*
 * Passes objects between screens in one process by storing them in a static map and putting only a
 * generated key string in the Intent. Reads do not remove entries, so reading the same Intent
 * twice returns the same object.
 */
package com.bratania.dinnertable.util;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 通过 Intent 在界面之间传递对象（同一进程内）
 * 对象留在池中，Intent 只带它的键；字符串作为普通 extra 传递
 */
public class IntentObjectPool {
    private static final Map<String, Object> pool = new ConcurrentHashMap<String, Object>();
    private static final AtomicLong nextKey = new AtomicLong();

    public static void putStringExtra(Intent intent, String name, String value) {
        intent.putExtra(name, value);
    }

    public static String getStringExtra(Intent intent, String name) {
        return intent.getStringExtra(name);
    }

    public static void putObjectExtra(Intent intent, String name, Object value) {
        // Keys count up from 1: the first call stores under "IntentObjectPool:1".
        String key = "IntentObjectPool:" + nextKey.incrementAndGet();
        // ConcurrentHashMap rejects null values, so a null object still gets a key, and later
        // reads resolve that key to the default.
        if (value != null) {
            pool.put(key, value);
        }
        intent.putExtra(name, key);
    }

    public static Object getObjectExtra(Intent intent, String name, Object defaultValue) {
        String key = intent == null ? null : intent.getStringExtra(name);
        Object value = key == null ? null : pool.get(key);
        return value == null ? defaultValue : value;
    }
}
