/*
 * Holds a user's print preferences for sale documents as public, mutable fields that are read and
 * written directly, with almost every option on by default. Field initializers run before the
 * constructor body, so the constructor's version check can override the default for
 * notPrintRightNow. The header and footer are read from the application's string resources, so
 * YSApplication's context must be available whenever an instance is created.
 */
package com.dornemex.youshang.android.scm.model.print;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

public class PrintSetting extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isPrintAttribute = true;

    public boolean notPrintRightNow = true;

    public int printMethod = 1;

    public int printTimes = 1;

    public int printPaperSize = 16;

    public boolean isPrintSpec = true;

    public boolean isPrintUnit = true;

    public boolean isPrintDiscountAmount = true;

    public boolean isPrintTotalTax = true;

    public boolean isPrintOtherExpenses = true;

    public boolean isPrintClearingAccount = true;

    public boolean isPrintRemark = true;

    public boolean isPrintTime = true;

    public boolean isPrintBarcode = true;

    public boolean isPrintLineDiscount = true;

    public boolean isPrintPoints = true;

    public boolean isPrintTotalPoints = true;

    public boolean isPrintTotalDebt = true;

    /**
     * Resolved once per construction from the current app context; on deserialization the value
     * stored in the stream is kept instead.
     */
    public String footer = YSApplication.getAppContext().getString(R.string.print_welcome_and_finish);

    public String header = YSApplication.getAppContext().getString(R.string.print_sale_title);

    /**
     * In the sale version this sets notPrintRightNow to false, so printing is not deferred there;
     * other builds keep the default of true.
     */
    public PrintSetting() {
        if (YSApplication.isSaleVersion()) {
            notPrintRightNow = false;
        }
    }
}
