/*
 * List screen for other-income entries, passing bill type 0 to the shared list base.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

/**   其他收入流水
 * ClassName: OtherInListActivity
 *
 */
public class OtherInListActivity extends OriBaseListActivity<OtherIn> {
    @Override
    protected int getBillType() {
        return 0;
    }

}
