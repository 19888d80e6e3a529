/*
 * Turns a raw scale response into a ScaleReading, or returns null when the response is null or its
 * decoded text is not exactly ten characters.
 */
package com.dornemex.youshang.android.sale.common.scale;

import com.dornemex.sdk.common.log.Logger;

/**
 * 解析电子称回传数据
 * 
 * 
 */
public class ScaleResponseParser {

	public static ScaleReading parse(byte[] response){
		ScaleReading sr = null;
		if(response != null){
			String str = new String(response);
			Logger.log("ResponseHandlingInputStream", str);
			//回传数据长度为10：1位状态、7位重量、2位单位
			if (str.length() == 10) {
				// With a ten-character reply such as "S001.250kg", this yields status "S", weight
				// "001.250" and unit "kg".
				String status = str.substring(0, 1);
				String weightStr = str.substring(1, 8);
				String unitStr = str.substring(8, 10).trim();

				//数据转正式的bean
				sr = new ScaleReading(weightStr, unitStr, status);
			}
		}
		return sr;
		}
}
