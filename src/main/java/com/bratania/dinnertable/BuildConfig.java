package com.bratania.dinnertable;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
