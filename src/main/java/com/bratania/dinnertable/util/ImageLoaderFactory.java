/*
 * Configures the global ImageLoader: images show a placeholder while loading and are cached in
 * memory and on disk. The disk cache has no size limit and lives under
 * com.bratania.dinnertable.Config.PATH_CACHE_IMAGES. init must run before any displayImage call,
 * such as PhotoListActivity's.
 */
package com.bratania.dinnertable.util;

import android.content.Context;

import com.bratania.dinnertable.Config;
import com.bratania.dinnertable.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片加载器初始化：本地图片可直接用文件路径显示，缓存在 Config.PATH_CACHE_IMAGES
 */
public class ImageLoaderFactory {

    public static void init(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.imag)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .diskCache(new UnlimitedDiskCache(new File(Config.PATH_CACHE_IMAGES)))
                .imageDownloader(new BaseImageDownloader(context) {
                    // BaseImageDownloader sends URIs whose scheme it does not know here. A bare
                    // path like "/sdcard/a.jpg" from the media store is therefore opened as a
                    // file, and an unreadable path throws IOException.
                    @Override
                    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
                        // 没有 scheme 的是本地文件路径
                        return new FileInputStream(imageUri);
                    }
                })
                .build();
        // The library ignores later init calls on an already configured loader.
        ImageLoader.getInstance().init(config);
    }
}
