package com.jalrarix.poscore.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 *   des加解密帮助类
 */
public final class DES{
	private DES(){}
	/**
	  * des加密	
	  * @param key      加密密钥，必须是8字节，否则会抛出"key length err"异常
	  * @param bdata    原始明文
	  * @return 密文
	  * @throws InvalidKeyException   密钥错误
	  * @throws NoSuchAlgorithmException  算法错误
	  * @throws BadPaddingException  填充错误
	  * @throws IllegalBlockSizeException 
	  * @throws NoSuchPaddingException
	  * @throws ShortBufferException
	  */
	public static byte[] encrypt(byte[] key,byte[] bdata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		if(key.length!=8){
			throw new RuntimeException("key length err:"+key.length);
		}
		final int blockSize=1<<3;
		
		int padSize=(bdata.length+blockSize-1)&~(blockSize-1);
		
		byte[] padata=bdata;
		 
	    if(padSize!=bdata.length){
	      padata = Arrays.copyOf(bdata, padSize);
	    }
	    byte[] buf=new byte[padata.length];
	    SecretKeySpec key1 = new SecretKeySpec(key, "DES");
	    Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");

	    cipher.init(Cipher.ENCRYPT_MODE, key1);
	    cipher.doFinal(padata, 0, padata.length, buf, 0);
	    return buf;
	}
	/**
	  * des解密
	  * @param key      解密密钥，必须是8字节，否则会抛出"key length err"异常
	  * @param edata    原始密文
	  * @return   明文
	  * @throws InvalidKeyException  密钥错误
	  * @throws NoSuchAlgorithmException   算法错误
	  * @throws BadPaddingException   填充错误
	  * @throws IllegalBlockSizeException
	  * @throws NoSuchPaddingException
	  * @throws ShortBufferException
	  */
	public static byte[] decrypt(byte[] key,byte[] edata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		if(key.length!=8){
			throw new RuntimeException("key length err:"+key.length);
		}
		final int blockSize=1<<3;
		int padSize=(edata.length+blockSize-1)&~(blockSize-1);
	    byte[] padata=edata;
	    if(padSize!=edata.length){
	      padata = Arrays.copyOf(edata, padSize);
	    }
	    byte[] buf=new byte[padata.length];
	    SecretKeySpec key1 = new SecretKeySpec(key, "DES");
	    Cipher cipher = Cipher.getInstance("DES/ECB/NOPADDING");
	    cipher.init(Cipher.DECRYPT_MODE, key1);
	    cipher.doFinal(padata, 0, padata.length, buf, 0);
	    return buf;
	}
	
	/**
	 *   反转密钥每个字节的bit位顺序（第0位与第7位互换，依此类推）
	 * @param bkey 待转换的密钥
	 * @return 转换后的密钥
	 */
	public static byte[] changeKey(byte[] bkey) {
		byte[] buf=new byte[bkey.length];
		for (int i=0; i<bkey.length; ++i) {
			int byte0=bkey[i]&0xFF;
			int byte1=0;
			for (int j=0; j<8; ++j) {
				byte1 |= ((byte0>>j)&1)<<(7-j);
			}
			buf[i]=(byte)byte1;
		}
		return buf;
	}
	/**
	 * 3des加密
	 * @param bkey 密钥，必须是 16字节或24字节，否则会抛出 key length err 异常
	 * @param bdata 明文
	 * @return   密文
	 * @throws InvalidKeyException  密钥错误
	 * @throws NoSuchAlgorithmException  算法错误
	 * @throws BadPaddingException 填充错误
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 */
	public static byte[] des3encrypt(byte[] bkey,byte[] bdata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		byte[] buffer=bkey;
		if(bkey.length==16){
			buffer=Arrays.copyOf(bkey, 24);
			System.arraycopy(buffer, 0, buffer, 16, 8);
		}
		if(buffer.length!=24){
			throw new RuntimeException("key length err:"+buffer.length);
		}
		final int blockSize=1<<3;
		int padSize=(bdata.length+blockSize-1)&~(blockSize-1);
		byte[] padata=bdata;
		if(padSize!=bdata.length){
			padata=Arrays.copyOf(bdata, padSize);
		}
	    byte[] buf=new byte[padata.length];
	    SecretKeySpec key1 = new SecretKeySpec(buffer, "DESede");
	    Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
	    cipher.init(Cipher.ENCRYPT_MODE, key1);
	    cipher.doFinal(padata, 0, padata.length, buf, 0);
	    return buf;
	}
	/**
	 * 3des解密
	 * @param bkey 密钥，必须是 16字节或24字节，否则会抛出 key length err 异常
	 * @param bdata 密文
	 * @return   明文
	 * @throws InvalidKeyException  密钥错误
	 * @throws NoSuchAlgorithmException  算法错误
	 * @throws BadPaddingException 填充错误
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 */
	public static byte[] des3decrypt(byte[] bkey,byte[] bdata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		byte[] buffer=bkey;
		if(bkey.length==16){
			buffer=Arrays.copyOf(bkey, 24);
			System.arraycopy(buffer, 0, buffer, 16, 8);
		}
		if(buffer.length!=24){
			throw new RuntimeException("key length err:"+buffer.length);
		}
		final int blockSize=1<<3;
		int padSize=(bdata.length+blockSize-1)&~(blockSize-1);
		byte[] padata=bdata;
		if(padSize!=bdata.length){
			padata=Arrays.copyOf(bdata, padSize);
		}
	    byte[] buf=new byte[padata.length];
	    SecretKeySpec key1 = new SecretKeySpec(buffer, "DESede");
	    Cipher cipher = Cipher.getInstance("DESede/ECB/NOPADDING");
	    cipher.init(Cipher.DECRYPT_MODE, key1);
	    cipher.doFinal(padata, 0, padata.length, buf, 0);
	    return buf;
	}
	/**
	 * 3des 或 des 解密
	 * @param bkey 密钥，如果密钥 >=16字节，则用3des解密，否则用des解密
	 * @param bdata 密文
	 * @return  明文
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 */
	public static byte[] autoDecrypt(byte[] bkey,byte[] bdata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		if(bkey.length>=16){
			return des3decrypt(bkey, bdata);
		} else {
			return decrypt(bkey,bdata);
		}
	}
	/**
	 * 3des 或 des 加密
	 * @param bkey 密钥，如果密钥 >=16字节，则用3des加密，否则用des加密；为null时原样返回明文
	 * @param bdata 明文
	 * @return 密文
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws ShortBufferException
	 */
	public static byte[] autoEncrypt(byte[] bkey,byte[] bdata) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException{
		if(bkey!=null){
			if(bkey.length>=16){
				bdata=des3encrypt(bkey, bdata);
			} else {
				bdata=encrypt(bkey, bdata);
			}
		}
		return bdata;
	}
}
