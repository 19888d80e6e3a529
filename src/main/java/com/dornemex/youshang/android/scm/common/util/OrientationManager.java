/*
 * A lazily created singleton that decides from the physical screen diagonal whether the device
 * counts as a tablet, then locks an activity's orientation to match. It uses landscape for a
 * tablet when the application reports the sale version, and portrait otherwise. The tablet flag is
 * shared state that only detectTablet changes. updateOrientation measures and then applies the
 * result, while setOrientation applies the last measured value, which is true before any
 * measurement.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class OrientationManager {

    /**
     * Created on the first getInstance call. The second null check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    private static OrientationManager instance = null;

    public static OrientationManager getInstance() {
        if (instance == null) {
            synchronized (OrientationManager.class) {
                if (instance == null) {
                    instance = new OrientationManager();
                }
            }
        }
        return instance;
    }

    private boolean tablet = true;

    private OrientationManager() {

    }

    /**
     * 根据屏幕对角线尺寸（英寸）判断是否为平板，不小于7英寸视为平板
     */
    private void detectTablet(Context ctx) {
        if (ctx == null) {
            return;
        }

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives the physical size in inches along each axis.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;

        Logger.info("-----------", "density = " + dm.density);
        Logger.info("-----------", "densityDpi = " + dm.densityDpi);
        Logger.info("-----------", "xdpi = " + dm.xdpi);
        Logger.info("-----------", "ydpi = " + dm.ydpi);
        Logger.info("-----------", "scaledDensity = " + dm.scaledDensity);
        Logger.info("-----------", "widthPixels = " + dm.widthPixels);
        Logger.info("-----------", "heightPixels = " + dm.heightPixels);

        Logger.info("-----------", "    ");

        // For example, 1080 by 1920 px at 400 dpi on both axes gives 2.7 by 4.8 inches and a
        // diagonal of about 5.5, so the device is not a tablet.
        double c = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        Logger.info("-----------", "diagonal = " + c);

        if (c >= 7.0) {
            tablet = true;
        } else {
            tablet = false;
        }
    }

    public void updateOrientation(BaseFragmentActivity baseFragmentActivity) {
        if (baseFragmentActivity != null) {
            // The measurement runs before setOrientation so the lock uses the fresh tablet flag.
            getInstance().detectTablet(baseFragmentActivity);
            setOrientation(baseFragmentActivity);
        }
    }

    public void setOrientation(BaseFragmentActivity baseFragmentActivity) {
        if (baseFragmentActivity != null) {
            if (isTablet() && YSApplication.isSaleVersion()) {
                baseFragmentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                baseFragmentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public boolean isTablet() {
        return tablet;
    }

}
