package com.dornemex.youshang.android.sale.common.display;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import com.dornemex.youshang.android.sale.model.display.ProductData;
import com.dornemex.youshang.android.sale.model.display.SettAcctData;
import com.dornemex.youshang.android.sale.ui.presentation.SalePresentation;
import com.dornemex.youshang.android.scm.YSApplication;

/**
 * The customer display: where the device has a second screen, the bill being keyed and the
 * amount to pay are shown there by a SalePresentation. Message 1300 looks the second screen up;
 * the billing screen then shows the presentation over itself and feeds it. Without a second
 * screen every call does nothing.
 */
public class DisplayManager {

    /** 查找副屏 */
    public static final int EVENT_FIND_DISPLAY = 1300;

    private static DisplayManager instance;

    private final Handler handler;

    private Display display;

    private SalePresentation presentation;

    private DisplayManager() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVENT_FIND_DISPLAY) {
                    findDisplay();
                }
            }
        };
    }

    public static synchronized DisplayManager getInstance() {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    /**
     * Handles the message on the main thread.
     */
    public void post(Message msg) {
        handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
    }

    private void findDisplay() {
        android.hardware.display.DisplayManager displayManager = (android.hardware.display.DisplayManager)
                YSApplication.getAppContext().getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(
                android.hardware.display.DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        display = displays.length > 0 ? displays[0] : null;
    }

    /**
     * Shows the presentation on the second screen, owned by the given activity. It stays until
     * clearDisplay or reset, or until the activity goes away.
     */
    public void show(Activity activity) {
        if (display == null) {
            findDisplay();
        }
        if (display == null || (presentation != null && presentation.isShowing())) {
            return;
        }
        presentation = new SalePresentation(activity, display);
        presentation.show();
    }

    public void showProductData(ProductData data) {
        if (presentation != null && presentation.isShowing()) {
            presentation.showProductData(data);
        }
    }

    public void showSettleData(SettAcctData data) {
        if (presentation != null && presentation.isShowing()) {
            presentation.showSettleData(data);
        }
    }

    /**
     * Takes the presentation off the second screen.
     */
    public void clearDisplay() {
        if (presentation != null) {
            if (presentation.isShowing()) {
                presentation.dismiss();
            }
            presentation = null;
        }
    }

    /**
     * Takes the presentation off and forgets the second screen, which is looked up again when
     * needed.
     */
    public void reset() {
        clearDisplay();
        display = null;
    }
}
