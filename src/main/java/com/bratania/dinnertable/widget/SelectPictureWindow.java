/*
 * A full-width popup with take-photo, pick-from-album and cancel buttons; each button closes the
 * popup first. Taking a photo starts the camera with photoPath as output and cameraCode as the
 * request code. Picking starts PhotoListActivity with photoCode. Both results come back to the
 * owning Activity.
 */
package com.bratania.dinnertable.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bratania.dinnertable.R;
import com.bratania.dinnertable.widget.selectphoto.PhotoListActivity;

import java.io.File;

/**
 * 屏幕底部的选图弹窗：拍照、从相册选择、取消
 * 结果由 Activity 的 onActivityResult 接收；不选择就关闭时不回传任何结果
 */
public class SelectPictureWindow extends PopupWindow {

    private final Activity activity;

    public SelectPictureWindow(Context context, final int cameraCode, final int photoCode, final String photoPath) {
        super(context);
        // The context must be an Activity, since the result calls need one; any other Context
        // throws ClassCastException here.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.popw_alert_select_picture, null);

        view.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to photoPath, so the caller
                // reads the file there rather than the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                activity.startActivityForResult(intent, cameraCode);
            }
        });
        view.findViewById(R.id.selectPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivityForResult(new Intent(activity, PhotoListActivity.class), photoCode);
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点外面或按返回键关闭
        setFocusable(true);
        // A non-null background is what lets a focusable PopupWindow close on outside touches on
        // older Android versions; color 0 keeps it fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** 显示在屏幕底部 */
    public void showPopupWindowByLocation() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
