/*
 * Encrypts and decrypts with DES under a key string held per instance, with Base64 wrappers around
 * the raw byte methods. encryptDes and decryptDes rebuild the secret key and cipher on every call
 * and rethrow any failure unchecked. The wrappers catch those failures, and each one returns its
 * own fallback result.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressWarnings("unused")
public class DesCipher {
	private static String CHARSET = "UTF-8";

	/**
	 * Casting to the type parameter lets a checked exception escape from methods that declare
	 * none. The return type exists only so call sites can write "throw sneakyRethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException sneakyRethrow(
			Throwable t) throws T {
		throw (T) t;
	}

	private String key = "";

	public DesCipher(String key) {
		this.key = key;
	}

	/**
	 * 给出String类型的参数，返回base64编码后的字符流，失败时返回null
	 * 
	 * @param src
	 * @return
	 */
	public String encryptToBase64(String src) {
		byte[] b = null;
		String s = src;
		if (src != null && src.length() > 0) {
			try {
				// Null or empty input is returned unchanged, and any failure yields null. Output
				// from Base64.DEFAULT includes line breaks.
				b = encryptDes(src.getBytes(CHARSET));
				if (b != null) {
					s = Base64.encodeToString(b, Base64.DEFAULT);
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = null;
			}
		}
		return s;

	}

	/**
	 * 给出一个加密基于Base64的字符串，返回其加密前的内容，失败时返回原字符串
	 * 
	 * @param src
	 * @return
	 */
	public String decryptFromBase64(String src) {
		byte[] b = null;
		String s = src;
		if (src != null && src.length() > 0) {
			try {
				// On bad Base64 or a failed decryption the exception is printed and the original
				// text is returned.
				b = decryptDes(Base64.decode(src, Base64.DEFAULT));
				if (b != null) {
					s = new String(b, CHARSET);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * 给出一个byte数组，返回加密并经Base64编码后的byte数组
	 * 
	 * @param src
	 * @return
	 */
	public byte[] encryptBytesToBase64(byte[] src) {
		byte[] b = null;
		if (src != null && src.length > 0) {
			try {
				// Returns null for null or empty input and on any failure.
				b = Base64.encode(encryptDes(src), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * 给出一个byte数组，根据秘钥，返回加密后的byte数组
	 * 
	 * @param src
	 * @return
	 */
	public byte[] encryptDes(byte[] src) {

		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			// getBytes() uses the platform default charset. DESKeySpec needs at least 8 key bytes
			// and uses only the first 8, so a shorter key throws.
			byte[] pwdByte = key.getBytes();
			SecretKey secretKey = factory.generateSecret(new DESKeySpec(
					pwdByte));

			// "DES" without mode or padding leaves both to the provider's defaults, and decryptDes
			// uses the same transformation so the two methods match.
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return cipher.doFinal(src);
		} catch (Exception ex) {
			throw sneakyRethrow(ex);
		}
	}

	/**
	 * 返回一个解密后的结果
	 * 
	 * @param src
	 * @return
	 */
	public byte[] decryptDes(byte[] src) {

		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			byte[] pwdByte = key.getBytes();
			SecretKey secretKey = factory.generateSecret(new DESKeySpec(
					pwdByte));

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] d = cipher.doFinal(src);
			return d;
		} catch (Exception ex) {
			throw sneakyRethrow(ex);
		}
	}

}
