/*
 * Turns a warning-list JSON response into InventoryWarning objects, one per element of its "items"
 * array, in array order. A null response, or a missing or empty array, yields an empty list, never
 * null.
 */
package com.dornemex.youshang.android.scm.business.inventory.warning;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.model.inventory.InventoryWarning;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryWarningParser {

	public static List<InventoryWarning> parseInventoryWarnings(JSONObject responseJson) {
		List<InventoryWarning> invWarns = new ArrayList<InventoryWarning>();
		if (responseJson != null) {
			JSONArray jsonArry = responseJson.optJSONArray("items");
			if (jsonArry != null && jsonArry.length() != 0) {
				int count = jsonArry.length();
				for (int i = 0; i < count; i++) {
					JSONObject tempObj = jsonArry.optJSONObject(i);
					InventoryWarning invWarning = new InventoryWarning();
					// optString without a fallback gives an empty string for absent keys, and the
					// quantity strings go through DecimalUtils.parseOptional.
					invWarning.setName(tempObj.optString("name"));
					invWarning.setNumber(tempObj.optString("number"));
					invWarning.setSpec(tempObj.optString("spec"));
					invWarning.setUnitName(tempObj.optString("unitName"));
					invWarning.setSpec(tempObj.optString("spec"));
					invWarning.setQty(DecimalUtils.parseOptional(tempObj.optString("qty")));
					invWarning.setHighQty(DecimalUtils.parseOptional(tempObj.optString("highQty")));
					invWarning.setLowQty(DecimalUtils.parseOptional(tempObj.optString("lowQty")));
					invWarning.setWarning(DecimalUtils.parseOptional(tempObj.optString("warning")));
					// Location name, sku name and image URL default to empty strings when absent,
					// and locationId defaults to 0.
					invWarning.setLocationName(tempObj.optString("locationName", ""));
					invWarning.setLocationId(tempObj.optLong("locationId", 0L));
					invWarning.setSkuName(tempObj.optString("skuName", ""));
					invWarning.setImageUrl(tempObj.optString("imageUrl", ""));
					invWarns.add(invWarning);
				}
			}
		}
		return invWarns;
	}

}
