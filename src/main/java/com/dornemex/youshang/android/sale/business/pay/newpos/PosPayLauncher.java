package com.dornemex.youshang.android.sale.business.pay.newpos;

import com.dornemex.youshang.android.sale.business.pay.ttg.TtgPayLauncher;

/**
 * Starts the POS pay app for a print or trade request. It is the same launch as TtgPayLauncher
 * (the request type tells the app what to do), so it only gives it this second name.
 */
public class PosPayLauncher extends TtgPayLauncher {
}
