/*
 * Soft-keyboard and text-field helpers. They show the keyboard at once or after a delay through
 * the InputMethodManager system service, keep it from appearing for an EditText, hide it for an
 * activity window, and read a TextView as empty or as a BigDecimal. The delayed path posts a
 * Runnable on the caller's Handler. When it runs, the Runnable checks the field again and opens
 * the keyboard only if the field is still empty, so text entered during the delay stops it from
 * showing.
 */
package com.dornemex.sdk.common.util.input;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * <p>
 * 软键盘  工具类
 * </p>
 */
public class KeyboardUtils {

    /**
     * <p>
     * 延迟显示软键盘
     * </p>
     */
    public static void showSoftInputDelayed(Handler handler, final Context context, final TextView view) {
        // Waits 100 ms before running the check.
        postShowSoftInput(handler, context, view, 100L);
    }

    public static void postShowSoftInput(Handler handler, final Context context, final TextView view, long delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // isEmptyText throws on a null view, so that failure happens when the Runnable
                // runs on the handler's thread, not at post time.
                if (isEmptyText(view)) {
                    showSoftInput2(context, view);
                }
            }
        }, delayMillis);
    }

    /**
     * The same as showSoftInput2.
     */
    public static void showSoftInput(Context context, View view) {
        showSoftInput2(context, view);
    }

    public static void showSoftInput2(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * <p>
     * 禁用软键盘
     * </p>
     */
    public static void disableSoftInput(Activity mActivity, EditText mEdit) {
        // On API 10 and below, TYPE_NULL stops keyboard input on the field. Newer versions instead
        // keep the window's keyboard hidden and call setShowSoftInputOnFocus(false) through
        // reflection. If that lookup or call fails, the exception is only printed and the window
        // flag alone applies.
        if (Build.VERSION.SDK_INT <= 10) {
            mEdit.setInputType(InputType.TYPE_NULL);
        } else {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                method.setAccessible(true);
                method.invoke(mEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <p>
     * 隐藏软键盘
     * </p>
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The decor view's window token is used, so no focused view is needed; nothing is hidden
        // when isActive reports false.
        if (imm.isActive()) {
            View decor = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }

    /**
     * 判断TextView是否为空字符串
     */
    public static boolean isEmptyText(TextView textView) {
        if (textView == null) {
            throw new NullPointerException("TextView can not be null.");
        }
        // A null getText() returns false here, not true.
        if (textView.getText() != null && TextUtils.isEmpty(textView.getText().toString())) {
            return true;
        }
        return false;
    }

    /**
     * 如果TextView中的是有效数字，则返回BigDecimal 空字符则返回0
     */
    public static BigDecimal getTextAsDecimal(TextView textView) {
        // Surrounding whitespace is ignored, and empty text gives zero.
        String text = textView.getText().toString().trim();
        BigDecimal bigDecimal = null;
        if (TextUtils.isEmpty(text)) {
            bigDecimal = BigDecimal.ZERO;
        } else if (NumberUtils.isNumber(text)) {
            bigDecimal = new BigDecimal(textView.getText().toString().trim());
        } else {
            // Any other text throws, with that text included in the message.
            throw new RuntimeException("文本内容不是数字:" + text);
        }
        return bigDecimal;
    }


}
