/*
 * Static helpers for the payment messages: byte order, packed BCD, zero-padded digit strings, date
 * fields from a small pattern, XOR, a PIN block, a length-prefixed TCP exchange and amount
 * formatting. They keep no state; the date helpers read the system clock and default time zone.
 */
package com.jalrarix.pay;

import com.jalrarix.poscore.util.HEX;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;

public class Util {

	/**
	 * Keeps the low 16 bits: 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] toBEShort(int v)
	{
		return new byte[] {(byte)(v>>8), (byte)(v>>0)};
	}
	
	public static byte[] toLEShort(int v)
	{
		return new byte[] {(byte)(v>>0), (byte)(v>>8)};
	}
	
	/**
	 * Adding 100000000 supplies leading zeros; len is rounded up to even, so 42 with len 3 gives
	 * "0042", bytes {0x00, 0x42}.
	 */
	public static byte[] toBCD(int value, int len)
	{
		String str = Integer.toString(100000000+value);
		str = str.substring(str.length()-(len+(len&1)));
		byte[] data = toBCD(str); 
		return data;
	}
	
	/**
	 * off counts bytes and len counts digits, high nibble first: {0x12, 0x34}, off 0, len 3 gives
	 * 123.
	 */
	public static int getIntFromBCD(byte[] data, int off, int len)
	{
		int out = 0;
		off *= 2;
		for (int i=0; i<len; i++, off++)
		{
			out *= 10;
			if ((off&1)==0)
				out += (data[off/2]>>4)&0x0F;
			else
				out += (data[off/2]>>0)&0x0F;
		}
		return out;
	}
	
	public static byte[] toBCD(CharSequence str)
	{
		return toBCD(str, str.length());
	}

	/**
	 * 'A'-'F' map to nibbles 10-15 via the mask. Characters past len are dropped and spare nibbles
	 * are filled with F, so "123" gives {0x12, 0x3F}.
	 */
	public static byte[] toBCD(CharSequence str, int len)
	{
		byte[] out = new byte[(len+1)/2];
		int c;
		int length = str.length();
		int i;
		for (i=0; i<length; i++)
		{
			c = str.charAt(i);
			if (c>='0' && c<='9')
				c -= '0';
			else
				c = (c-'A'+10)&0x0F;
			if (i<len)
			{
				if ((i&1)==0)
					out[i/2] |= (c<<4);
				else
					out[i/2] |= (c);
			}
		}
		for (; i<out.length*2; i++)
		{
			if ((i&1)==0)
				out[i/2] |= 0xF0;				
			else
				out[i/2] |= 0x0F;
		}
		return out;
	}
	
	public static String to(int val, int len) {
		String out = Integer.toString(val + 100000000);
		return out.substring(out.length() - len);
	}
	
	/**
	 * Keeps the lowest len digits: to(12345L, 3) gives "345".
	 */
	public static String to(long val, int len) {
		char[] out = new char[len];
		while(--len >= 0) {
			out[len] = (char)(val%10 + '0');
			val /= 10;
		}
		return new String(out);
	}
	
	/**
	 * Y, M, D, h, m and s each take one following digit as width, passed to to(int,len), so "Y2"
	 * gives the year's last two digits; other characters are copied.
	 */
	public static String getDateStr(long ttTm, String sPattern) {
		StringBuilder buf = new StringBuilder();
		int len = sPattern.length();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ttTm);
		for(int i=0; i<len; ++i) {
			char ch = sPattern.charAt(i);
			if(ch == 'Y'){
				int v = c.get(Calendar.YEAR);
				buf.append(to(v, sPattern.charAt(++i)-'0'));
			} else if(ch == 'M') {
				int v = c.get(Calendar.MONTH) + 1;
				buf.append(to(v, sPattern.charAt(++i)-'0'));
			} else if(ch == 'D') {
				int v = c.get(Calendar.DAY_OF_MONTH);
				buf.append(to(v, sPattern.charAt(++i)-'0'));
			} else if(ch == 'h') {
				int v = c.get(Calendar.HOUR_OF_DAY);
				buf.append(to(v, sPattern.charAt(++i)-'0'));				
			} else if(ch == 'm') {
				int v = c.get(Calendar.MINUTE);
				buf.append(to(v, sPattern.charAt(++i)-'0'));				
			} else if(ch == 's') {
				int v = c.get(Calendar.SECOND);
				buf.append(to(v, sPattern.charAt(++i)-'0'));				
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}
	
	public static String getTime() {
		return getDateStr(System.currentTimeMillis(), "h2m2s2");
	}
	
	public static String getDate() {
		return getDateStr(System.currentTimeMillis(), "M2D2");
	}
	
	public static String getYYMMDD() {
		return getDateStr(System.currentTimeMillis(), "Y2M2D2");
	}
	
	/**
	 * Returns a new array, while xor2 writes into a; both throw when the lengths differ.
	 */
	public static byte[] xor(byte[] a, byte[] b) {
		if(a.length!=b.length)
			throw new RuntimeException();
		byte[] out = new byte[a.length];
		for(int i=0, sz=a.length; i<sz; ++i) {
			out[i] = (byte)(a[i]^b[i]);
		}
		return out;
	}
	
	public static void xor2(byte[] a, byte[] b) {
		if(a.length!=b.length)
			throw new RuntimeException();
		for(int i=0, sz=a.length; i<sz; ++i) {
			a[i] ^= b[i];
		}
	}
	
	public static String bytes2string(byte[] key)
	{
		char[] ss = new char[key.length];
		for (int i=0;i<key.length;i++)
		{
			ss[i] = (char)(key[i]&0xFF);
		}
		return new String(ss);
	}
	
	public static byte[] string2bytes(String s)
	{
		byte[] key = new byte[s.length()];
		for (int i=0; i<key.length; i++)
		{
			key[i] = (byte)s.charAt(i);
		}
		return key;
	}

	private static void xor(byte[] dst, byte[] src, int off)
	{
		for (int i=0; i<dst.length; i++)
		{
			dst[i] ^= src[off+i];
		}
	}
	
	/**
	 * ISO 9564 format 0 layout: the first argument becomes a two-digit length, its digits and F
	 * padding to 16 nibbles ("123456" gives "06123456FFFFFFFF"). The second is cut at '=' or 'D',
	 * and four zeros plus its 12 digits before the last digit are XORed in.
	 */
	public static byte[] pin2pan(String pan, String mag)
	{
		int p = mag.indexOf('=');
		if (p>0)
			mag = mag.substring(0, p);
		else
		{
			p = mag.indexOf('D');
			if (p>0)
				mag = mag.substring(0, p);
		}
		byte[] magBytes = toBCD("0000"+mag.substring(mag.length()-13, mag.length()-1));
		StringBuffer yt = new StringBuffer();
		if (pan.length()<10) yt.append('0');
		yt.append(pan.length());
		yt.append(pan);
		while (yt.length()<16) {
			yt.append('F');
		}
		byte[] ytBytes = toBCD(yt);
		Util.xor(ytBytes, magBytes, 0);
		return ytBytes;
	}
	/**
	 * Sends data behind a 2-byte big-endian length; serv is "host:port". Connect waits up to 60 s
	 * and each read up to 20 s. A 2-byte length and then exactly that many bytes are read, and the
	 * socket closes even on error.
	 */
	public static byte[] doNet(String serv, byte[] data) throws IOException
	{
		byte[] send = Arrays.copyOf(toBEShort(data.length), data.length+2);
		System.arraycopy(data, 0, send, 2, data.length);
		System.out.println("AllSend:"+HEX.bytesToHex(send));
		byte[] recv;
		System.out.println("SERV: "+serv);
		int p = serv.indexOf(':');
		Socket s = null;
		try {
			s = new Socket();
			s.setSoTimeout(20000);
			s.connect(new InetSocketAddress(serv.substring(0, p), Integer.parseInt(serv.substring(p+1))), 60*1000);
			System.out.println("connect ok:"+serv);
			s.getOutputStream().write(send);
			DataInputStream dis = new DataInputStream(s.getInputStream());
			int len = 0;
			len = dis.readUnsignedShort();
			System.out.println("read data len:"+len);

			recv = new byte[len];
			dis.readFully(recv);
			System.out.println("read data:"+HEX.bytesToHex(recv));
		} finally {
			if (s!=null) s.close();
		}
		
		return recv;
	}

	
	public static byte[] trimEnd0(byte[] config) {
		int c = config.length;
		while(c>0 && config[c-1]==0) --c;
		return Arrays.copyOf(config, c);
	}


	/**
	 * Strips leading zeros, pads to three digits and inserts a point: "000000001234" gives
	 * "12.34".
	 */
	public static String toAmountFromFen(String amount) {
		int i;
		for(i=0;i<amount.length(); ++i) {
			if(amount.charAt(i)!='0') break;
		}
		amount = amount.substring(i);
		while(amount.length()<3) amount = '0'+amount;
		i = amount.length();
		amount = amount.substring(0, i-2) + "." + amount.substring(i-2);
		return amount;
	}
	
	/**
	 * Reads 20-character records and stops at a shorter tail. Characters 0-1 pick an account
	 * label, 4-6 a currency label, character 7 is copied as is, and 8-19 are formatted as an
	 * amount.
	 */
	public static String decodeBalancAmount(String s) {
		StringBuilder out = new StringBuilder();
		for(int i=0; i<s.length(); i += 20) {
			int l = s.length()-i;
			if(l>20) l=20;
			if(l!=20)break;
			String item = s.substring(i, i+l);
			String t = item.substring(0,2);
			String unit = "";
			if("10".equals(t)) out.append("储蓄账户:");
			else if("20".equals(t)) out.append("支票账户:");
			else if("30".equals(t)) out.append("信用卡账户:");
			else if("90".equals(t)) out.append("积分账户:");
			t = item.substring(4, 7);
			if("156".equals(t)) {
				out.append("人民币 ");
				unit="元";
			}
			else if("999".equals(t)) {
				out.append("积分 ");
			}
			out.append(item.charAt(7)).append(" ")
				.append(Util.toAmountFromFen(item.substring(8,20))).append(unit).append("\n");
		}
		return out.toString();
	}
	private final static String PADDING_ZEROS = "000000000000000000000000000000000";

	/**
	 * Rejects more than 12 characters or any non-digit, then left-pads: null gives twelve zeros
	 * and "150" gives "000000000150".
	 */
	public static String checkAmount12(String s) {
		if(s==null) s="";
		if(s.length()>12) throw new RuntimeException("Amount length too long:"+s.length());
		for(int i=0; i<s.length(); ++i) {
			char c = s.charAt(i);
			if(c<'0' || c>'9') throw new RuntimeException("Amount format err");
		}
		if(s.length()!=12) {
			int n = 12-s.length();
			s=PADDING_ZEROS.substring(0, n).concat(s);
		}
		return s;
	}
	
	public static int readBeInt(byte[] buf, int off) {
		int o = (buf[off++]&0xFF)<<24;
		o |= (buf[off++]&0xFF)<<16;
		o |= (buf[off++]&0xFF)<<8;
		o |= (buf[off++]&0xFF)<<0;
		return o;
	}

	/**
	 * Each byte is an ASCII digit: bytes "0123" give 123.
	 */
	public static int readBcdInt(byte[] amount, int i, int j) {
		int out = 0;
		for(int k=0; k<j; ++k) {
			out = out*10 + (amount[k+i]-'0');
		}
		return out;
	}

	/**
	 * Takes characters 8-19 and strips leading zeros; input shorter than 20 characters returns
	 * "0".
	 */
	public static String decodeAmount(String amount) {
		String amt="0";
		if(amount.length()>=20) {
			amount = amount.substring(8, 20);
			int i=0;
			while(i<amount.length() &&
					amount.charAt(i)=='0') {
				++i;
			}
			amt = amount.substring(i);
			if(amt.length()<0) amt = "0";
		}
		return amt;
	}
}
