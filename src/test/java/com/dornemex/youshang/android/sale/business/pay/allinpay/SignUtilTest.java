/*
 * The expected sign is computed apart from SignUtil. The empty remark and the old sign are dropped
 * and key=k3y is added. The pairs are joined with & in key order and hashed with MD5. The test
 * also checks that neither key nor sign is left in the map afterwards.
 */
package com.dornemex.youshang.android.sale.business.pay.allinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

import org.junit.Test;

/** The Allinpay request sign: MD5 over the non-empty fields in key order with the app key added. */
public class SignUtilTest {

	@Test
	public void signsSortedNonEmptyFieldsWithTheKeyAndLeavesTheMapWithoutIt() throws Exception {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("trxamt", "350");
		params.put("appid", "00001234");
		params.put("remark", "");
		params.put("sign", "stale");

		String sign = SignUtil.sign(params, "k3y");

		byte[] md5 = MessageDigest.getInstance("MD5").digest("appid=00001234&key=k3y&trxamt=350".getBytes(StandardCharsets.UTF_8));
		// %032x pads with leading zeros, so a digest whose high bits are zero still gives 32
		// lowercase hex digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
		assertFalse(params.containsKey("key"));
		assertFalse(params.containsKey("sign"));
	}
}
