/*
 * Holds a card reading as a numeric type and its raw source: type 1 with a magnetic stripe String,
 * types 2 and 3 with an NFC Tag. The static factories fill both fields, and toMap and setMap
 * convert to and from a map keyed "type" and "src".
 */
package com.jalrarix.prepaid;

import android.nfc.Tag;

import java.util.HashMap;

/** 描述卡片来源的类 
 */
public class CardSource {

	/**类型
	 * 	1 磁条卡
	 * 	2 ic卡
	 * 	3 非接卡
	 * */
	public int type;
	/**卡片来源数据,磁条卡为String,ic卡与非接卡为Tag*/
	public Object src;
	
	public HashMap<String, Object> toMap(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("src", src);
		return map;
	}
	
	public CardSource(){}
	
	public CardSource(HashMap<String,Object> params)
	{
		setMap(params);
		
	}
	
	public void setMap(HashMap<String,Object> params)
	{
		// Unboxing throws NullPointerException when "type" is missing and ClassCastException when
		// it is not an Integer.
		type = (Integer) params.get("type");
		src = (Object) params.get("src");
	}
	
	public static CardSource newIns_ICC(Tag tag)
	{
		CardSource s = new CardSource();
		s.type = 2;
		s.src = tag;
		return s;
		
	}
	public static CardSource newIns_PICC(Tag tag)
	{
		CardSource s = new CardSource();
		s.type = 3;
		s.src = tag;
		return s;
		
	}
	
	/**
	 * A UID of 10 or more bytes gives type 2; a null UID or a shorter one, such as 4 or 7 bytes,
	 * gives type 3.
	 */
	public static CardSource newIns_NFC(Tag tag)
	{
		final byte[] uid = tag.getId();
		if(uid != null && uid.length >= 10){//id长度不小于10时按ic卡处理
			return newIns_ICC(tag);
		}else{
			return newIns_PICC(tag);
		}
		
	}
	
	public static CardSource newIns_MAG(String mag)
	{
		CardSource s = new CardSource();
		s.type = 1;
		s.src = mag;
		return s;
		
	}

}
