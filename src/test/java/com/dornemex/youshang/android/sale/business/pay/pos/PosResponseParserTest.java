package com.dornemex.youshang.android.sale.business.pay.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The POS frame checks: a frame is 02, a 4-digit length, the fields, 03 and an XOR check byte; amounts
 * travel as 12 ASCII digits of fen in hex.
 */
@RunWith(RobolectricTestRunner.class)
public class PosResponseParserTest {

	@Test
	public void rejectsFramesThatAreNotWellFormed() {
		PosResponseParser parser = new PosResponseParser();
		String sn = "WP170000000000001";
		assertNull(parser.parseResponse(null, sn, BigDecimal.ONE));
		assertNull(parser.parseResponse("0200", sn, BigDecimal.ONE));
		assertNull(parser.parseResponse("0300080000000000000000000003", sn, BigDecimal.ONE));
		// says 80 bytes follow, carries 11
		assertNull(parser.parseResponse("02008000000000000000000003AB", sn, BigDecimal.ONE));

		assertTrue(PosUtils.isWellFormed("020004A1B2C3D40300"));
		assertFalse(PosUtils.isWellFormed("030004A1B2C3D40300"));
		assertFalse(PosUtils.isWellFormed("020004A1B2C3D40400"));
		assertFalse(PosUtils.isWellFormed("020040A1B2C3D40300"));
	}

	@Test
	public void amountsAndChecksum() {
		// "000000001250" in ASCII hex is 12.50
		String hex = "303030303030303031323530";
		assertTrue(PosUtils.matchesAmount(hex, new BigDecimal("12.50")));
		assertTrue(PosUtils.matchesAmount(hex, new BigDecimal("12.5")));
		assertFalse(PosUtils.matchesAmount(hex, new BigDecimal("12.51")));
		assertFalse(PosUtils.matchesAmount("3030", new BigDecimal("12.50")));

		assertEquals(0x12, PosUtils.parseFieldCode("0012", true));
		assertEquals(1234, PosUtils.parseFieldCode("1234", false));
		// the XOR of every byte but the first and the last
		assertEquals((byte) (0x31 ^ 0x32 ^ 0x33), PosUtils.xorChecksum(new byte[]{0x02, 0x31, 0x32, 0x33, 0x00}));

		PosResponseParser parser = new PosResponseParser();
		assertNull(parser.buildSaleRequest(BigDecimal.TEN, "SHORTSN"));
		assertNull(parser.buildSaleRequest(new BigDecimal("10000000000"), "WP170000000000001"));
		assertNull(parser.buildRefundRequest(BigDecimal.TEN, "123"));
	}
}
