/*
 * Detail screen for other-expense entries, giving bill type 1 to the shared detail base class.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;

public class OtherExDetailActivity extends OriBaseDetailActivity<OtherEx> {
    private static final String TAG = OtherExDetailActivity.class.getSimpleName();

    @Override
    protected int getBillType() {
        return 1;
    }

}
