/*
 * Holds terminal settings in a flat string map, loaded from key=value text or from a copied map,
 * and read through getters that fall back to a default. The Name_ constants are keys, and Name_EX
 * is a prefix for extra settings, so getExConfig("X") reads "EX_X".
 */
package com.jalrarix.pay.UnionPay;

import java.util.HashMap;

public class PosConfig {
	public static String Name_TPDU = "TPDU";
	public static String Name_TerminalNo = "TerminalNo";
	public static String Name_MerchantNo = "MerchantNo";
	public static String Name_BatchNo = "BatchNo";
	public static String Name_UserID = "UserID";
	public static String Name_Server = "Server";
	public static String Name_Server_Backup = "Server_Backup";
	public static String Name_Number = "Number";
	public static String Name_MainKey = "MainKey";
	public static String Name_PosEN = "EN";
	public static String Name_PosSN = "SN";
	public static String Name_MerchantName = "MerchantName";
	public static String Name_MName = "mname";
	public static String Name_MCode = "mcode";
	public static String Name_Timeout = "Timeout";
	public static String Name_EX = "EX_";
	
	private HashMap<String,String> map = new HashMap<String, String>();
	/**
	 * CRLF, CR and LF all split lines. Only the first '=' splits a line, so values may contain
	 * '='. Lines without '=' or starting with it are skipped, and a repeated key keeps its last
	 * value.
	 */
	public PosConfig(String s) {
		s = s.replace("\r\n", "\n").replace('\r', '\n');
		for(String line : s.split("\n")) {
			int i = line.indexOf('=');
			if(i>0) {
				String name = line.substring(0, i).trim();
				String value = line.substring(i+1).trim();
				map.put(name, value);
			}
		}
	}
	/**
	 * A shallow copy, so later changes to source do not affect this config.
	 */
	public PosConfig(HashMap<String, String> source) {
		map = (HashMap<String, String>)source.clone();
	}
	
	public String getConfig(String name) {
		return map.get(name);
	}
	
	public String getExConfig(String name) {
		return map.get(Name_EX+name);
	}
	public String getExConfig(String name, String def) {
		String s=map.get(Name_EX+name);
		if(s!=null) def = s;
		return def;
	}
	public String getConfig(String name,String def) {
		String s=map.get(name);
		if(s!=null) def = s;
		return def;
	}
	/**
	 * A missing or non-numeric value returns def, because the parse error is swallowed.
	 */
	public int getConfig(String name,int def) {
		String s=map.get(name);
		try {
			if(s!=null) def = Integer.parseInt(s);
		} catch(Exception e) {
		}
		return def;
	}
	
	/**
	 * Returns the live map, so a caller's changes alter this config.
	 */
	public HashMap<String, String> getMap() {
		return map;
	}
	
	/**
	 * A null value deletes its key, so one call can set some settings and remove others.
	 */
	public void putConfig(HashMap<String, String> config) {
		for(String key:config.keySet()) {
			String v = config.get(key);
			if(v==null) {
				this.map.remove(key);
			} else {
				this.map.put(key, v);
			}
		}
	}
	/**
	 * Writes key=value lines in HashMap order, which the string constructor reads back.
	 */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		for(String key:map.keySet())
			out.append(key).append('=').append(map.get(key)).append('\n');
		return out.toString();
	}
}
