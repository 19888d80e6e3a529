/*
 * Base64 codec over the A–Z, a–z, 0–9, '+' and '/' alphabet, built on two lookup tables that a
 * static block fills. encode() turns every 3 bytes into 4 characters, pads the last group with '='
 * and can break the output into lines ending in '\n'. decode() strips spaces, tabs and line breaks
 * in place, then checks and converts 4 characters at a time, returning null for malformed input.
 */
package com.dornemex.youshang.android.scm.common.util;

/**
 * Base64加解密实现类
 *
 */
public class Base642 {

	/**
	 * 解码表开始
	 */
	private static final byte[] DECODE_TABLE = new byte[0xff];

	/**
	 * 编码表
	 */
	private static final char[] ENCODE_TABLE = new char[64];

	static {
		/* 初始化所有值为无效 */
		for (int i = 0x00; i < 0xff; i++)
			DECODE_TABLE[i] = -1;

		/* 设置有效值 */
		for (int i = 'Z'; i >= 'A'; i--)
			DECODE_TABLE[i] = (byte) (i - 'A');

		// Lower-case letters map to 26–51, e.g. 'a' to 26, and digits below to 52–61.
		for (int i = 'z'; i >= 'a'; i--)
			DECODE_TABLE[i] = (byte) (i + 26 - 'a');

		for (int i = '9'; i >= '0'; i--)
			DECODE_TABLE[i] = (byte) (i + 52 - '0');

		// '=' stays at -1, so isValidChar() rejects padding and decode() tests for it separately
		// with isPadding().
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;

		/* 编码表所有编码 */
		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);

		for (int i = 26, j = 0; i <= 51; i++, j++)
			ENCODE_TABLE[i] = (char) ('a' + j);

		for (int i = 52, j = 0; i <= 61; i++, j++)
			ENCODE_TABLE[i] = (char) ('0' + j);

		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	/**
	 * 判断字符是否为空格
	 * 
	 * @param c
	 * @return boolean
	 */
	protected static boolean isWhitespace(char c) {
		// Only these four count; any other character outside the alphabet makes decode() return
		// null.
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	/**
	 * 判断字符是否为=号
	 * 
	 * @param c
	 * @return boolean
	 */
	protected static boolean isPadding(char c) {
		return c == '=';
	}

	/**
	 * 判断是否为有效字符
	 * 
	 * @param c
	 * @return boolean
	 */
	protected static boolean isValidChar(char c) {
		// The table has 255 entries, so a char of 0xff or above is invalid.
		return c < DECODE_TABLE.length && DECODE_TABLE[c] != -1;
	}

	/**
	 * 不换行进行Base64编码
	 * 
	 * @param data
	 * @return String
	 */
	public static String encode(byte[] data) {
		// lineSize 0 gives one unbroken line with no trailing newline.
		return encode(data, 0);
	}

	/**
	 * 用特定规则进行Base64编码
	 * 
	 * @param data
	 * @param lineSize
	 *            一行字符最大长度，为0则不换行，为4无意义
	 * @return String
	 */
	public static String encode(byte[] data, int lineSize) {
		// 如lineSize为非4整除的，则使用默认
		int sizePerline = 19;
		// 0 means no line breaks; a multiple of 4 gives lineSize/4 groups (lineSize characters)
		// per line; anything else, e.g. 10, falls back to 19 groups, i.e. 76 characters per line.
		if (lineSize == 0)
			;
		else if (lineSize % 4 == 0)
			sizePerline = lineSize / 4;

		if (data == null)
			return null;

		// 位数
		int bits = data.length * 8;

		if (bits == 0)
			return "";

		// mod=实际最后一段不足24位
		int mod = bits % 24;
		// 组数
		int groups = bits / 24;
		// 整组数
		int fullGroups = groups;
		// 如mod非0，则多一组,将会再填充
		if (mod != 0)
			groups++;
		// Groups are spread over lines of sizePerline, e.g. 100 bytes make 34 groups, so with 19
		// per line totalLine is 2. Without line breaks this value still drives the loops below but
		// adds no characters.
		int totalLine = (groups - 1) / sizePerline + 1;
		char[] encodedData = null;
		// Each line, the last one included, gets one '\n', so the buffer holds groups*4 characters
		// plus totalLine breaks; e.g. 100 bytes with lineSize 76 give 136 + 2 = 138.
		if (lineSize == 0)
			encodedData = new char[groups * 4];
		else
			encodedData = new char[groups * 4 + totalLine];

		byte b1, b2, b3;
		byte d1, d2, d3, d4;

		int encodedIndex = 0;
		int groupIndex = 0;

		int dataIndex = 0;
		int currentLine = 0;
		//前面整行的组
		for (currentLine = 0; currentLine < totalLine - 1; currentLine++) {
			// Every line but the last gets exactly sizePerline full groups; only the last line can
			// be short or hold the padded group.
			for (int i = 0; i < sizePerline; i++) {
				b1 = data[dataIndex++];
				b2 = data[dataIndex++];
				b3 = data[dataIndex++];

				// 以下算法将三字节输入转为四字节输出
				byte val1 = (byte) (b2 & 0x0f);
				byte val2 = (byte) (b1 & 0x3);

				// Java bytes are signed, so >> carries the sign bit in; the XOR clears those bits
				// to leave the unsigned top bits, e.g. b1 = (byte) 0xFF gives 63 rather than -1.
				d1 = (b1 & 0x80) != 0 ? (byte) ((b1 >> 2) ^ 0xc0) : (byte) (b1 >> 2);
				d2 = (b2 & 0x80) != 0 ? (byte) ((b2 >> 4) ^ 0xf0) : (byte) (b2 >> 4);
				d3 = (b3 & 0x80) != 0 ? (byte) ((b3 >> 6) ^ 0xfc) : (byte) (b3 >> 6);
				d4 = b3;

				// Example: "Man" (77, 97, 110) gives indices 19, 22, 5 and 46, i.e. "TWFu".
				encodedData[encodedIndex++] = ENCODE_TABLE[d1];
				encodedData[encodedIndex++] = ENCODE_TABLE[d2 | (val2 << 4)];
				encodedData[encodedIndex++] = ENCODE_TABLE[d3 | (val1 << 2)];
				encodedData[encodedIndex++] = ENCODE_TABLE[d4 & 0x3f];
				groupIndex++;
			}
			//加入\n 0x0a
			if (lineSize != 0) {
				encodedData[encodedIndex++] = 0x0a;
			}
		}
		//全部整组
		for (; groupIndex < fullGroups; groupIndex++) {
			// Finishes the full groups left for the last line, carrying on from groupIndex.
			b1 = data[dataIndex++];
			b2 = data[dataIndex++];
			b3 = data[dataIndex++];

			// 以下算法将三字节输入转为四字节输出
			byte val1 = (byte) (b2 & 0x0f);
			byte val2 = (byte) (b1 & 0x3);

			d1 = (b1 & 0x80) != 0 ? (byte) ((b1 >> 2) ^ 0xc0) : (byte) (b1 >> 2);
			d2 = (b2 & 0x80) != 0 ? (byte) ((b2 >> 4) ^ 0xf0) : (byte) (b2 >> 4);
			d3 = (b3 & 0x80) != 0 ? (byte) ((b3 >> 6) ^ 0xfc) : (byte) (b3 >> 6);
			d4 = b3;

			encodedData[encodedIndex++] = ENCODE_TABLE[d1];
			encodedData[encodedIndex++] = ENCODE_TABLE[d2 | (val2 << 4)];
			encodedData[encodedIndex++] = ENCODE_TABLE[d3 | (val1 << 2)];
			encodedData[encodedIndex++] = ENCODE_TABLE[d4 & 0x3f];
		}
		//最后不足一组
		byte val2, val1;

		/* mod= 8, 有8个剩余 */
		if (mod == 8) {
			// One leftover byte: its top 6 bits and its low 2 bits shifted up make two characters,
			// then "==", e.g. "M" gives "TQ==".
			b1 = data[dataIndex++];
			val2 = (byte) (b1 & 0x3);
			d1 = (b1 & 0x80) != 0 ? (byte) ((b1 >> 2) ^ 0xc0) : (byte) (b1 >> 2);

			encodedData[encodedIndex++] = ENCODE_TABLE[d1];
			encodedData[encodedIndex++] = ENCODE_TABLE[val2 << 4];
			encodedData[encodedIndex++] = '=';
			encodedData[encodedIndex++] = '=';
		}

		/* mod=16, 有2个剩余. */
		else if (mod == 16) {
			// Two leftover bytes make three characters and one '=', e.g. "Ma" gives "TWE=".
			b1 = data[dataIndex++];
			b2 = data[dataIndex++];
			val1 = (byte) (b2 & 0xf);
			val2 = (byte) (b1 & 0x3);

			d1 = (b1 & 0x80) != 0 ? (byte) ((b1 >> 2) ^ 0xc0) : (byte) (b1 >> 2);
			d2 = (b2 & 0x80) != 0 ? (byte) ((b2 >> 4) ^ 0xf0) : (byte) (b2 >> 4);

			encodedData[encodedIndex++] = ENCODE_TABLE[d1];
			encodedData[encodedIndex++] = ENCODE_TABLE[d2 | (val2 << 4)];
			encodedData[encodedIndex++] = ENCODE_TABLE[val1 << 2];
			encodedData[encodedIndex++] = '=';
		}
		//最后一行加回车
		if (lineSize != 0) {
			// The last line also ends in '\n', matching the totalLine count used to size the
			// buffer.
			encodedData[encodedIndex++] = 0x0a;
		}
		// 返回
		return new String(encodedData);
	}

	/**
	 * Base64解码
	 * 
	 * @param s
	 *            编码的字符串
	 * @return 2进制数据
	 */
	public static byte[] decode(String s) {

		if (s == null)
			return null;
		// toCharArray() returns a new array, so stripping it in place leaves s untouched.
		char[] data = s.toCharArray();
		// 去除空白后的长度
		int len = stripWhitespace(data);

		// 如非4的倍数，则不是合法Base64
		if ((len % 4) != 0)
			return null;

		// 组数
		int groups = len / 4;

		// Empty or all-whitespace input decodes to an empty array.
		if (groups == 0)
			return new byte[0];

		// 解码后的字符串
		byte[] b = new byte[groups * 3];

		int dataIndex = 0;
		int dIndex = 0;

		char a, b1, c, d1;
		byte d2, d3, d4;

		// 非最后一组,无padding才是正确的
		for (int i = 0; i < groups - 1; i++) {
			// Every group before the last must be four alphabet characters; an '=' here gives
			// null.
			a = data[dataIndex++];
			b1 = data[dataIndex++];
			c = data[dataIndex++];
			d1 = data[dataIndex++];

			if (!isValidChar(a) || !isValidChar(b1) || !isValidChar(c) || !isValidChar(d1))
				return null;

			d2 = DECODE_TABLE[b1];
			d3 = DECODE_TABLE[c];
			d4 = DECODE_TABLE[d1];

			// Packs 4×6 bits into 3 bytes; the casts drop any bits shifted above the low byte.
			b[dIndex++] = (byte) ((DECODE_TABLE[a] << 2) | (d2 >> 4));
			b[dIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));
			b[dIndex++] = (byte) ((d3 << 6) | d4);
		}

		// The last group sets the output length: 1 byte for "xx==", 2 for "xxx=", 3 with no
		// padding.
		a = data[dataIndex++];
		b1 = data[dataIndex++];

		if (!isValidChar(a) || !isValidChar(b1))
			return null;
		d2 = DECODE_TABLE[b1];

		// Check for two padding characters
		c = data[dataIndex++];
		d1 = data[dataIndex++];

		// InputStream last two characters must be equal to padding
		if (isPadding(c) && isPadding(d1)) {
			// With "==" the second character's low 4 bits carry no data and must be 0, e.g. "TQ=="
			// (Q = 16) passes while "TR==" (17) gives null.
			if ((d2 & 0xf) != 0)
				return null;

			// Copies the full groups into an array of the real length, since b was sized for
			// groups*3.
			byte b2[] = new byte[(groups - 1) * 3 + 1];
			System.arraycopy(b, 0, b2, 0, (groups - 1) * 3);
			b2[dIndex++] = (byte) ((DECODE_TABLE[a] << 2) | (d2 >> 4));

			return b2;
		}

		// Check for one padding character
		if (!isPadding(c) && isPadding(d1)) {
			// With one '=', the third character must still be valid and its low 2 bits must be 0,
			// e.g. "TWE=" (E = 4) gives "Ma".
			if (!isValidChar(c))
				return null;
			d3 = DECODE_TABLE[c];
			if ((d3 & 0x3) != 0)
				return null;

			byte b2[] = new byte[(groups - 1) * 3 + 2];
			System.arraycopy(b, 0, b2, 0, (groups - 1) * 3);
			b2[dIndex++] = (byte) ((DECODE_TABLE[a] << 2) | (d2 >> 4));
			b2[dIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));

			return b2;
		}

		// 再检查至少二字节为合法字符
		if (!isValidChar(c))
			return null;

		// No padding here: an '=' in third place followed by another character has already failed
		// the check above.
		d3 = DECODE_TABLE[c];

		// No padding
		b[dIndex++] = (byte) ((DECODE_TABLE[a] << 2) | (d2 >> 4));
		b[dIndex++] = (byte) (((d2 & 0xf) << 4) | ((d3 >> 2) & 0xf));

		// 再检查至少三字节为合法字符
		if (!isValidChar(d1))
			return null;

		d4 = DECODE_TABLE[d1];

		// 最后一字节
		b[dIndex++] = (byte) ((d3 << 6) | d4);

		// b needs no trimming, as all groups*3 bytes were written.
		return b;
	}

	/**
	 * 清除字符数组中的空白字符，返回剩余长度
	 * 
	 * @param data
	 * @return int
	 */
	protected static int stripWhitespace(char[] data) {
		// Moves the non-whitespace characters to the front of data and returns their count;
		// characters past that count are left as they were. start and end always move together.
		int start = 0;
		int end = 0;

		if (data != null) {
			for (char c : data) {
				if (!isWhitespace(c)) {
					data[start++] = c;
					end++;
				}
			}
		}

		return end;
	}

}
