/*
 * Edit screen for other-expense entries, passing bill type 1 to the shared edit base.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;

/**
 * 其他支出编辑
 * ClassName: OtherExEditActivity
 *
 */
public class OtherExEditActivity extends OriBaseEditActivity<OtherEx> {
    @Override
    protected int getBillType() {
        return 1;
    }

}
