/*
 * Holds six per-user on/off switches for data rights, stored in the service shared preferences
 * under a prefix plus the user name, with true as the default. applySwitches sets them from server
 * type codes, which are the same codes as the item classes in DataRightDao. Each setter updates
 * its field and commits it to preferences at once. Every getter reports false in the sale version,
 * whatever is stored. fetchDataRights calls the remote, and parsing its response both returns the
 * rights and updates these switches.
 */
package com.dornemex.youshang.android.scm.business.dataright;

import android.content.SharedPreferences;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.preference.PreferencesUtil;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataRightSettings {

    /**
     * These are read once, when the class first loads, under the user name current at that moment.
     * The setters write under the user name current when they are called.
     */
    private static boolean customerEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_customer_" + YSApplication.getUserName(), true);
    private static boolean supplierEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_supplier_" + YSApplication.getUserName(), true);
    private static boolean userNameEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_user_name_" + YSApplication.getUserName(), true);
    private static boolean locationEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_location_" + YSApplication.getUserName(), true);
    private static boolean userProductEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_user_product_" + YSApplication.getUserName(), true);
    private static boolean userAccountEnabled = PreferencesUtil.getServiceSharedPreferences()
            .getBoolean("pref_data_right_user_account_" + YSApplication.getUserName(), true);

    /**
     * Throws YSException when the request returns null, when the response is not a success, or
     * when it has no data object. Otherwise it returns the parser's list.
     */
    public static List<DataRight> fetchDataRights() throws YSException {
        DataRightRemote remote = (DataRightRemote) BizFactory
                .getRemote(BizFactory.BizType.DATA_RIGHT);
        RemoteResponse response = remote.requestDataRights();
        if (response != null && response.isSuccess()) {
            JSONObject dataObject = response.getRequiredDataObject();
            if (dataObject == null) {
                throw new YSException();
            }
            return DataRightParser.parseDataRights(dataObject);
        }
        throw new YSException();
    }

    /**
     * The codes map to switches: "2" customer, "4" supplier, "8" user name, "1" location, "16"
     * user product and "32" user account, and other codes are ignored. optBoolean gives false when
     * "state" is missing, so such an entry turns its switch off. A later entry with the same type
     * overrides an earlier one. A JSONException is printed and ends the loop, keeping the switches
     * already set, and null input changes nothing.
     */
    public static void applySwitches(JSONArray rightSates) {
        if (rightSates != null) {
            try {
                for (int i = 0; i < rightSates.length(); i++) {
                    JSONObject rightSate = (JSONObject) rightSates.get(i);
                    String type = rightSate.optString("type");
                    boolean state = rightSate.optBoolean("state");
                    if ("2".equals(type)) {
                        setCustomerEnabled(state);
                    }
                    if ("4".equals(type)) {
                        setSupplierEnabled(state);
                    }
                    if ("8".equals(type)) {
                        setUserNameEnabled(state);
                    }
                    if ("1".equals(type)) {
                        setLocationEnabled(state);
                    }
                    if ("16".equals(type)) {
                        setUserProductEnabled(state);
                    }
                    if ("32".equals(type)) {
                        setUserAccountEnabled(state);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getCustomerEnabled() {
        // In the sale version the stored value is ignored, not changed, so it applies again
        // whenever isSaleVersion is false.
        return YSApplication.isSaleVersion() ? false : customerEnabled;
    }

    public static void setCustomerEnabled(boolean customerEnabled) {
        DataRightSettings.customerEnabled = customerEnabled;
        // The field changes first, so getters see the new value at once. commit writes
        // synchronously, and its result is ignored.
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_customer_" + YSApplication.getUserName(), customerEnabled);
        editor.commit();
    }

    public static boolean getSupplierEnabled() {
        return YSApplication.isSaleVersion() ? false : supplierEnabled;
    }

    public static void setSupplierEnabled(boolean supplierEnabled) {
        DataRightSettings.supplierEnabled = supplierEnabled;
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_supplier_" + YSApplication.getUserName(), supplierEnabled);
        editor.commit();
    }

    public static boolean getUserNameEnabled() {
        return YSApplication.isSaleVersion() ? false : userNameEnabled;
    }

    public static void setUserNameEnabled(boolean userNameEnabled) {
        DataRightSettings.userNameEnabled = userNameEnabled;
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_user_name_" + YSApplication.getUserName(), userNameEnabled);
        editor.commit();
    }

    public static boolean getLocationEnabled() {
        return YSApplication.isSaleVersion() ? false : locationEnabled;
    }

    public static void setLocationEnabled(boolean locationEnabled) {
        DataRightSettings.locationEnabled = locationEnabled;
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_location_" + YSApplication.getUserName(), locationEnabled);
        editor.commit();
    }

    public static boolean getUserProductEnabled() {
        return YSApplication.isSaleVersion() ? false : userProductEnabled;
    }

    public static void setUserProductEnabled(boolean userProductEnabled) {
        DataRightSettings.userProductEnabled = userProductEnabled;
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_user_product_" + YSApplication.getUserName(), userProductEnabled);
        editor.commit();
    }

    public static boolean getUserAccountEnabled() {
        return YSApplication.isSaleVersion() ? false : userAccountEnabled;
    }

    /**
     * The key prefix here must match the one used for this field's initial load, or the saved
     * value is not read back the next time the class loads.
     */
    public static void setUserAccountEnabled(boolean userAccountEnabled) {
        DataRightSettings.userAccountEnabled = userAccountEnabled;
        SharedPreferences.Editor editor = PreferencesUtil.getServiceSharedPreferences().edit();
        editor.putBoolean("pref_data_right_user_account_" + YSApplication.getUserName(), userAccountEnabled);
        editor.commit();
    }

}
