package com.bratania.dinnertable.widget;

import android.content.Context;

/** SKELETON - to be written (issue 6) */
public class SelectPictureWindow {
    public SelectPictureWindow(Context context, int cameraCode, int photoCode, String photoPath) {
    }

    public void showPopWdByLocation() {
    }
}
