/*
 * Detail screen for other-income entries, giving bill type 0 to the shared detail base class.
 */
package com.dornemex.youshang.android.scm.ui.ori;

import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

public class OtherInDetailActivity extends OriBaseDetailActivity<OtherIn> {
    private static final String TAG = OtherInDetailActivity.class.getSimpleName();

    @Override
    protected int getBillType() {
        return 0;
    }

}
