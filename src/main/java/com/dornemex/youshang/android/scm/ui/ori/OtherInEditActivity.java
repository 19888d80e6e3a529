/*
 * Edit screen for other-income entries, passing bill type 0 to the shared edit base.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

/**
 * 其他收入编辑
 * ClassName: OtherInEditActivity
 *
 */
public class OtherInEditActivity extends OriBaseEditActivity<OtherIn> {
    @Override
    protected int getBillType() {
        return 0;
    }

}
