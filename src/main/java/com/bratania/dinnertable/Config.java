package com.bratania.dinnertable;

import android.content.Context;

import java.io.File;

public class Config {
    public static final String URL_PREFIX = "http://shop.example";
    public static final String HOME_URL = URL_PREFIX + "/fzshop/app.html#/home/index";
    public static final String UPLOAD_HEAD_PIC_URL = URL_PREFIX + "/fzshop/user!uploadHeadPortrait.action?eumId=";
    public static final String ABOUT_URL = URL_PREFIX + "/fzshop/app.html#/ucenter/about1";// 关于

    public static String CUR_APP_VERSION;
    public static String PATH_CACHE_IMAGES;

    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    public static void init(Context ctx) {
        // getExternalCacheDir() returns null when external storage is unavailable; the app's own
        // cache folder is used then. The path is built before any directory exists.
        File cacheDir = ctx.getExternalCacheDir();
        PATH_CACHE_IMAGES = (cacheDir != null ? cacheDir : ctx.getCacheDir()) + "/images/";

        File pathCacheImages = new File(PATH_CACHE_IMAGES);
        // Only creates the folder when missing, so repeated init calls leave existing cached
        // images in place.
        if (!pathCacheImages.exists())
            pathCacheImages.mkdirs();
    }
}
