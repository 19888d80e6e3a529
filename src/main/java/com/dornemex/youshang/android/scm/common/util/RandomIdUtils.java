/*
 * Builds a 16-character id from a random UUID.
 */
package com.dornemex.youshang.android.scm.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

public class RandomIdUtils {
	
	public static String generateId() throws UnsupportedEncodingException {
		String uuid = UUID.randomUUID().toString();
		// URL-encoding leaves the UUID's hex digits and hyphens unchanged, so the result is its
		// first 16 characters, including two hyphens.
		String rc_id =URLEncoder.encode(uuid, "utf-8").substring(0, 16);
		
		return rc_id;
	}
	
}
