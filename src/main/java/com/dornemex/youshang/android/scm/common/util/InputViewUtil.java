/*
 * Static helpers for the soft keyboard, text focus and cursor, a rapid-click throttle, and a
 * full-window image viewer. Each keyboard helper goes through the InputMethodManager system
 * service, and the delayed variant posts the plain show call to a caller-supplied Handler.
 * isRapidClick keeps one static timestamp shared by every caller in the process. showImageDialog
 * builds a cancellable dialog that holds a zoomable image view, starts an asynchronous load of the
 * URL into that view, stretches the dialog window to the whole screen, and shows it.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageViewTarget;
import com.dornemex.youshang.android.scm.ui.widget.TouchImageView;

public class InputViewUtil {

    /**
     * View弹出软键盘
     * @param ctx
     * @param v 要弹出软键盘的view
     */
    public static void showSoftInput(Context ctx, View v) {
        // Passing 0 as flags sets neither SHOW_IMPLICIT nor SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.showSoftInput(v, 0);
    }

    /**
     * 延时弹出键盘
     * @param handler
     * @param ctx
     * @param tv
     * @param delay
     */
    public static void showSoftInputDelayed(Handler handler, final Context ctx, final  TextView tv, long delay) {
        // The task runs on the handler's thread after delay milliseconds, and a null tv makes it
        // do nothing instead of failing there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (InputViewUtil.isNotNull(tv)) {
                    showSoftInput(ctx, tv);
                }
            }
        }, delay);
    }

    public static void hideSoftInput(Activity ctx) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        // HIDE_NOT_ALWAYS leaves a keyboard that was opened with SHOW_FORCED on screen.
        if (ctx.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 不空
     * @param tv
     * @return
     */
    public static boolean isNotNull(TextView tv) {
        return tv != null;
    }
    
    public static boolean hasInputFocus(TextView tv) {
        // True only when the view both receives input method events and holds focus. tv must not
        // be null.
        return tv.isInputMethodTarget() && tv.isFocused(); 
    }
    
    /**
     * 光标定位在最后面
     * @param et
     */
    public static void moveCursorToEnd(EditText et) {
        // Focus is requested in every case. When the text is not a Spannable, that focus change is
        // the only effect.
        et.requestFocus();
        CharSequence text = et.getText();
        if (text != null && text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            // A collapsed selection at the text length puts the cursor after the last character,
            // so "abc" gets the cursor at index 3.
            Selection.setSelection(spanText, text.length());
        }
    }
    

    /**
     * This starts at 0, so the first call always returns false because the current time is far
     * more than 500 ms past it.
     */
    private static long lastClickTime;

    /**
     * 距上次记录的点击不足500毫秒视为快速点击，快速点击不更新记录时间
     */
    public synchronized static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        boolean ret;
        if (time - lastClickTime < 500) {
            ret = true;
        } else {
            lastClickTime = time;
            ret = false;
        }
        return ret;
    }

    /**
     * 显示图片
     * @param context
     * @param imageUrl
     */
    public static void showImageDialog(Context context, String imageUrl) {
        // A null or empty URL shows nothing.
        if (!TextUtils.isEmpty(imageUrl)) {
            final Dialog dialog = new Dialog(context, R.style.Dialog_Full_Without_Fullscreen);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            // The view is given the screen's pixel width and height and the dialog it sits in.
            final TouchImageView photoImage = new TouchImageView(context,
                    context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels, dialog);
            photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoImage.setFocusable(true);

            LinearLayout layout = new LinearLayout(context);
            layout.setVerticalGravity(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.addView(photoImage, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Once the image arrives, the scale type switches from FIT_CENTER to MATRIX, so the
            // view draws with its image matrix instead of fitting the image.
            ImageViewTarget itarget = new ImageViewTarget(photoImage) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    photoImage.setFocusable(true);
                    photoImage.setScaleType(ImageView.ScaleType.MATRIX);
                }
            };
            // The load asks for CENTER scaling and keeps the transformed result in the disk cache.
            ImageLoaderFactory.getInstance().loadIntoTarget(context, itarget, imageUrl,
                    ImageView.ScaleType.CENTER, ImageLoader.DiskCacheType.RESULT);

            Window dialogWindow = dialog.getWindow();

            // Clearing the decor padding and setting MATCH_PARENT on the window attributes before
            // show() makes the dialog cover the full screen.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;

            dialogWindow.setAttributes(lp);
            dialog.show();
        }
    }
    
}
