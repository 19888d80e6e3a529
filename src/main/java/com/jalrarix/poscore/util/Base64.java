package com.jalrarix.poscore.util;

public final class Base64 {
	private Base64(){}
	private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
	private static final byte[] codes = new byte[256];
	static {
		for (int i = 0; i < 256; i++) codes[i] = -1;
		for (int i = 'A'; i <= 'Z'; i++) codes[i] = (byte)(i - 'A');
		for (int i = 'a'; i <= 'z'; i++) codes[i] = (byte)(26 + i - 'a');
		for (int i = '0'; i <= '9'; i++) codes[i] = (byte)(52 + i - '0');
		codes['+'] = 62;
		codes['/'] = 63;
	}

	  /**
	   * Encodes binary data using a BASE64 alphabet
	   *
	   * @param data data to be encoded
	   * @return corresponding Base64 encoded string
	   */
	  public static String encodeToString(byte[] data) {
	    return new String(encode(data));
	  }


	  /**
	   * Decodes a BASE64 character array to byte array
	   *
	   * @param Bytes the character array of BASE64 data
	   * @return a byte array of binary data
	   */
	  public static byte[] decode(String Bytes){
	    return decode(Bytes.toCharArray());
	  }


	  /**
	   * Decodes a BASE64 character array to byte array
	   *
	   * @param Bytes the character array of BASE64 data
	   * @return a byte array of binary data
	   */
	  public static byte[] decode(char[] Bytes){
	    int i=0, j=0, n;
	    byte[] outArray;
	    int end = Bytes.length;
	    byte[] code = codes;

	    for (n = Bytes.length; i < Bytes.length; i++){
	      if (Bytes[i] == '\\'){
	        i++;
	        n -= 2;
	      }
	      else if ((Bytes[i] > 255) || (code[Bytes[i]] < 0))
	       n--;
	    }
	    int v = (n >> 2) * 3;
	    if ((n & 0x3) == 3)
	      v += 2;
	    else if ((n & 0x3) == 2)
	      v++;

	    outArray = new byte[v];

	    int shift = 0;
	    int accum = 0;

	    for (i = 0, j = 0; i < end ; i++){
	      if (Bytes[i] == '\\') {
	        i++;
	        continue;
	      }
	      if (Bytes[i] > 255) continue;
	      int value = (code[Bytes[i]]);
	      if (value >= 0){
	        accum <<= 6;
	        shift += 6;
	        accum |= value;
	        if (shift >= 8){
	          shift -= 8;
	          outArray[j++] = (byte)((accum >> shift) & 0xff);
	        }
	      }
	    }

	    if (j != outArray.length) {
	      throw new Error("Miscalculated data length (wrote " + j + " instead of " + outArray.length + ")");
	    }

	    return outArray;
	  }


	  /**
	   * Encodes a byte array into BASE64
	   *
	   * @param Bytes an array containing the data bits to be encoded
	   * @return A character array with the BASE64 encoded data
	   */
	  public static char[] encode(byte[] Bytes){
	    int len = Bytes != null ? Bytes.length : 0;
	    if (len == 0) return new char[0];

	    char[] out = alphabet;

	    len -= len % 3;

	    int dataLen = (Bytes.length - 1) / 3 + 1 << 2;

	    char[] outArray = new char[dataLen];

	    int i, d=0, r=0;
	    for (i = 0; i < len; i += 3){
	      int value = (Bytes[i] & 0xFF) << 16
	                | (Bytes[i+1] & 0xFF) << 8
	                | (Bytes[i+2] & 0xFF);
	      outArray[d++] = out[value >>> 18 & 0x3f];
	      outArray[d++] = out[value >>> 12 & 0x3f];
	      outArray[d++] = out[value >>>  6 & 0x3f];
	      outArray[d++] = out[value        & 0x3f];
	    }

	    len = Bytes.length - len;
	    if (len > 0){

	      i = (Bytes[i] & 0xFF) << 10;
	      if (len == 2) i |= (Bytes[Bytes.length-1] & 0xFF) << 2;
	      outArray[dataLen - 4] = out[i >> 12];
	      outArray[dataLen - 3] = out[i >>> 6 & 0x3f];
	      outArray[dataLen - 2] = (len == 2) ? out[i & 0x3f] : '=';
	      outArray[dataLen - 1] = '=';
	    }
	    return outArray;
	  }
}
