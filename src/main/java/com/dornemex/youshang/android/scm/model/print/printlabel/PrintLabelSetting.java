/*
 * Holds label-printing preferences as public, mutable fields that callers read and write directly.
 * Label printing itself starts switched off, while each individual field is on by default. The
 * method text is read from the application's string resources, so YSApplication's context must
 * exist when an instance is built.
 */
package com.dornemex.youshang.android.scm.model.print.printlabel;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

public class PrintLabelSetting extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The only flag that defaults to false, so labels stay off until this is enabled.
     */
    public boolean isPrintOpen = false;

    public boolean isPrintName = true;

    public boolean isPrintCount = true;

    public boolean isPrintPrice = true;

    public boolean isPrintTime = true;

    public boolean isPrintNo = true;

    public boolean isPrintAddress = true;

    public boolean isPrintContack = true;

    public boolean isPrintMethod = true;

    public String time = "a";

    public String method = YSApplication.getAppContext().getResources().getString(R.string.print_sale_print_method);

}
