/*
 * Tests that parse reads exactly one 10-byte record: 1 status character, 7 of weight, 2 of unit.
 * The weight is rounded to BusinessConfig's quantity precision. That setting is shared state, so
 * each case sets it before parsing.
 */
package com.dornemex.youshang.android.sale.common.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dornemex.youshang.android.scm.business.global.BusinessConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** The scale's 10-character record: status, 7 characters of weight, 2 of unit. */
@RunWith(RobolectricTestRunner.class)
public class ScaleResponseParserTest {

	@Test
	public void parsesRecordsAndRoundsToTheQuantityPrecision() {
		BusinessConfig.getInstance().setQtyPrecision(2);
		// Status S, weight 001.257, unit kg. At precision 2 the weight becomes 1.26.
		ScaleReading stable = ScaleResponseParser.parse("S001.257kg".getBytes());
		assertEquals(new BigDecimal("1.26"), stable.getWeight());
		assertEquals("S", stable.getStatus());

		ScaleReading grams = ScaleResponseParser.parse("U0000750 g".getBytes());
		// The weight is not converted from grams. It is only given two decimals, and assertEquals
		// on BigDecimal checks that scale too.
		assertEquals(new BigDecimal("750.00"), grams.getWeight());
		assertEquals("U", grams.getStatus());

		BusinessConfig.getInstance().setQtyPrecision(3);
		assertEquals(new BigDecimal("1.257"), ScaleResponseParser.parse("S001.257kg".getBytes()).getWeight());
	}

	@Test
	public void rejectsWhatIsNotOneRecord() {
		assertNull(ScaleResponseParser.parse(null));
		// Eight bytes are too short, and the twelve bytes with a trailing CR LF are too long; both
		// are rejected.
		assertNull(ScaleResponseParser.parse("S01.25kg".getBytes()));
		assertNull(ScaleResponseParser.parse("S001.250kg\r\n".getBytes()));
	}
}
