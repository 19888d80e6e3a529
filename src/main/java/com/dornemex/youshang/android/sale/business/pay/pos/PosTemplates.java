/*
 * Holds the shared static byte frames that PosResponseParser copies and then patches. Callers must
 * copy these arrays rather than write into them.
 */
package com.dornemex.youshang.android.sale.business.pay.pos;

public class PosTemplates {
	public static final byte[] headerFrame;
	public static final byte[] resetFrame;
	public static final byte[] amountFrame; // 消费
	public static final byte[] refundFrame; // 退货
	public static final byte[] queryFrame; // 查询
	static {
		headerFrame = new byte[] {};
		resetFrame = new byte[] {};
		amountFrame = new byte[] {};
		refundFrame = new byte[] {};
		queryFrame = new byte[] {};
	}
	
}
