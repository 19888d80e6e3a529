/*
 * Saves and restores one last-chosen location id for each use: type "PRODUCT" has its own
 * preference key, and any other type, null included, shares a second key.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import android.content.SharedPreferences;

import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.inventory.Location;

public class LastLocationPrefs {

	/**
	 * A null location is ignored and the stored id stays as it was; commit writes synchronously.
	 */
	public static void saveLastLocation(Location location, String type) {
		if (location != null) {
			SharedPreferences sp = PreferencesUtil
					.getServiceSharedPreferences();
			SharedPreferences.Editor editor = sp.edit();
			if ("PRODUCT".equals(type)) {
				editor.putLong("last_location_product", location.getId());
			} else {
				editor.putLong("last_location_selected", location.getId());
			}
			editor.commit();
		}
	}

	/**
	 * Returns -1 when nothing was saved under that key, so the result is never null.
	 */
	public static Long loadLastLocation(String type) {
		Long lastLocationId;
		SharedPreferences sp = PreferencesUtil.getServiceSharedPreferences();
		if ("PRODUCT".equals(type)) {
			lastLocationId = sp.getLong("last_location_product", -1L);
		} else {
			lastLocationId = sp.getLong("last_location_selected", -1L);
		}

		return Long.valueOf(lastLocationId);
	}
}
