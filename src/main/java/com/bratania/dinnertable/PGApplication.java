/*
 * Holds process-wide UI state in the single Application instance: a night-mask flag, two one-shot
 * home-exit flags, the last exit time and shared address and timezone strings. onCreate runs
 * Config.init before ImageLoaderFactory.init.
 */
package com.bratania.dinnertable;

import android.app.Application;
import android.view.View;

import com.bratania.dinnertable.util.ImageLoaderFactory;

public class PGApplication extends Application {
    public static final int STARTUP_AD_DEFAULT_WIDTH = 640;
    public static final int STARTUP_AD_DEFAULT_HEIGHT = 876;

    boolean nightMask = false;
    private boolean isHomeExit = false;
    private boolean isHomeExitForNewsRefresh = false;
    // 记录最后一次退出时间
    private long lastExitTime;

    /**
     * Shows the given overlay view while the night mask is on and sets it GONE otherwise, so after
     * toggleNightMask each screen must call this again to apply the change.
     */
    public void setActivityNightMode(View v) {
        if (nightMask)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

    public boolean isNightMode() {
        return nightMask;
    }

    public void toggleNightMask() {
        nightMask = !nightMask;
    }

    /**
     * Read-and-clear: returns the flag and resets it to false, so after setExitByHomeKey(true)
     * only the first caller sees true; isHomeExit reads it without clearing.
     */
    public boolean isExitByPressHomeKey() {
        boolean flag = isHomeExit;
        isHomeExit = false;
        return flag;
    }

    /**
     * Same read-and-clear rule as isExitByPressHomeKey, applied to the separate news-refresh flag.
     */
    public boolean shouldRefreshNews() {
        boolean flag = isHomeExitForNewsRefresh;
        isHomeExitForNewsRefresh = false;
        return flag;
    }

    public boolean isHomeExit() {
        return isHomeExit;
    }

    public void setExitByHomeKey(boolean isHomeExit) {
        this.isHomeExit = isHomeExit;
    }

    public void setHomeExitForNewsRefresh(boolean isHomeExitForNewsRefresh) {
        this.isHomeExitForNewsRefresh = isHomeExitForNewsRefresh;
    }

    public long getLastExitTime() {
        return lastExitTime;
    }

    public void setLastExitTime(long lastExitTime) {
        this.lastExitTime = lastExitTime;
    }

    public String orderAddress;
    public String myPublishedAddress;
    public String serverTimezone;

    @Override
    public void onCreate() {
        super.onCreate();

        Config.init(this);
        ImageLoaderFactory.init(this);
    }
}
