/*
 * List screen for other-expense entries, passing bill type 1 to the shared list base.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;

/**   其他支出流水
 * ClassName: OtherExListActivity
 *
 */
public class OtherExListActivity extends OriBaseListActivity<OtherEx> {
    @Override
    protected int getBillType() {
        return 1;
    }

}
