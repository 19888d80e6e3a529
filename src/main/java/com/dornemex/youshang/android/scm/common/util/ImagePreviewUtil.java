/*
 * Shows an image full screen: a dialog with the black fullscreen system theme holds one ImageView,
 * Glide loads the image into it, and a tap closes the dialog.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 大图预览：全屏对话框显示图片，点击关闭
 */
public class ImagePreviewUtil {

    /**
     * @param imgPath 本地文件路径或图片地址
     */
    public static void preview(Context context, String imgPath) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        // The view fills the whole dialog, so a tap anywhere closes the preview.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        // getWindow may return null, so the black window background is set only when a window
        // exists.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // Glide loads asynchronously, so the dialog can show its black background until the image
        // arrives.
        Glide.with(context).load(imgPath).into(imageView);
        dialog.show();
    }
}
