/*
 * Declares what the payment code needs from the terminal host: parameter and config access, named
 * work keys used for MAC and for encrypting or decrypting by key name, file storage, sending raw
 * message bytes, and the merchant, terminal, batch and number identifiers.
 */
package com.jalrarix.pay.UnionPay;

import java.util.HashMap;

public interface IPos {
	HashMap<String, String> getParams(String[] names);
	void setParam(String name, String value);
	void setParam(HashMap<String, String> param);
	void setParams(HashMap<String, String> param);
	PosConfig getConfig();

	
	void setWorkKey(HashMap<String, byte[]> params);

	byte[] readFile(String name);
	void writeFile(String name, byte[] data);

	public static final String WorkKey_NAME_PIK = "PIK";
	public static final String WorkKey_NAME_MAK = "MAK";
	public static final String WorkKey_NAME_ADK = "ADK";

	byte[] sendData(byte[] data);

	byte[] mac(byte[] data);
	byte[] encrypt(byte[] data, String name);
	byte[] decrypt(byte[] data, String name);

	String getMerchantNo();
	String getTerminalNo();
	String getBatchNo();
	String getNumber();
}
