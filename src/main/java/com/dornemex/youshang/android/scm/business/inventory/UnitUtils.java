/*
 * Builds UnitType and Unit objects from a cloud message and converts quantities and scale weights
 * for sales entries. Quantity conversion uses a unit's rate only when its integer part exceeds 1.
 * Kilogram and gram units are recognised by name, first through the product's sale unit, looked up
 * by cloud id, then through its real unit, and a scale reading is added to a sales entry in
 * whichever of the two that unit uses.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteMessage;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitUtils {

    public static List<UnitType> parseUnitTypes(RemoteMessage msg) {
        // A missing "data2" array gives null; an empty one gives an empty list.
        JSONArray jsonUnitTypes = msg.getArrayByKey("data2");
        if (jsonUnitTypes == null) {
            return null;
        }
        int size = jsonUnitTypes.length();
        List<UnitType> list = new ArrayList<UnitType>();
        for (int i = 0; i < size; i++) {
            JSONObject jsonUnitType = jsonUnitTypes.optJSONObject(i);
            UnitType unitType = new UnitType();
            // Every parsed type and unit takes the current fdbId and is marked state 0, dataType
            // 1.
            long fdbId = YSApplication.getCurrentFdbId();
            unitType.setFdbId(fdbId);
            unitType.setName(jsonUnitType.optString("unitTypeName"));
            // The org.json opt getters return 0, "" or false for absent keys, so a type without
            // unitTypeId gets cloud id 0, which saveFromCloud treats as units only.
            unitType.setCloudUnitTypeId(jsonUnitType.optLong("unitTypeId"));
            unitType.setState(0);
            unitType.setDataType(1);
            JSONArray jsonUnits = jsonUnitType.optJSONArray("units");
            // A missing or empty units array leaves the type's units unset rather than an empty
            // list.
            if (jsonUnits != null && jsonUnits.length() > 0) {
                int count = jsonUnits.length();
                List<Unit> units = new ArrayList<Unit>();
                for (int j = 0; j < count; j++) {
                    JSONObject jsonUnit = jsonUnits.optJSONObject(j);
                    Unit unit = new Unit();
                    unit.setCloudUnitId(jsonUnit.optLong("unitid"));
                    unit.setName(jsonUnit.optString("unitname"));
                    unit.setRate(DecimalUtils.parseOptional(jsonUnit.optString("rate")));
                    unit.setIsDefault(jsonUnit.optBoolean("isDefault"));
                    unit.setIsDelete(jsonUnit.optBoolean("isDelete"));
                    unit.setFdbId(fdbId);
                    unit.setState(0);
                    unit.setDataType(1);
                    units.add(unit);
                }
                unitType.setUnits(units);
            }
            list.add(unitType);
        }
        return list;
    }

    public static BigDecimal toBaseQty(BigDecimal displayQty, Unit displayUnit) {
        BigDecimal baseQty = null;
        if (displayQty == null) {
            baseQty = BigDecimal.ZERO;
        } else {
            // The rate applies only when its intValue is above 1: quantity 3 at rate 12 becomes
            // multiply2(3, 12), while rate 1.5 truncates to 1 and 3 is returned as is. A null
            // quantity becomes zero; a null unit or rate means no conversion.
            if (displayUnit != null && displayUnit.getRate() != null && displayUnit.getRate().intValue() > 1) {
                baseQty = DecimalUtils.multiply2(displayQty, displayUnit.getRate());
            } else {
                baseQty = displayQty;
            }
        }
        return baseQty;
    }

    public static BigDecimal toDisplayQty(BigDecimal baseQty, Unit displayUnit) {
        BigDecimal displayQty = null;
        if (baseQty == null) {
            displayQty = BigDecimal.ZERO;
        } else {
            // Inverse of toBaseQty under the same intValue test: 36 at rate 12 goes through
            // divide(36, 12).
            if (displayUnit != null && displayUnit.getRate() != null && displayUnit.getRate().intValue() > 1) {
                displayQty = DecimalUtils.divide(baseQty, displayUnit.getRate());
            } else {
                displayQty = baseQty;
            }
        }
        return displayQty;
    }

    public static boolean isWeighedInventory(Inventory inventory) {
        if (inventory == null) {
            return false;
        } else {
            // If the sale unit is missing or not kg or g, the real unit decides.
            Unit saleUnit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT))
                    .findByCloudId(inventory.getSaleUnitId());
            if (saleUnit != null && (isKilogramUnit(saleUnit) || isGramUnit(saleUnit))) {
                return true;
            }
            Unit realUnit = inventory.getRealUnit();
            if (realUnit != null) {
                return isKilogramUnit(realUnit) || isGramUnit(realUnit);
            }
        }
        return false;
    }

    public static boolean applyWeightQty(InventrySa entry, BigDecimal weight, String weightUnit) {
        // Returns false and leaves the entry unchanged for null entry, product or weight, an
        // unknown weightUnit, or when neither unit is a weight unit.
        if (entry == null || entry.getProduct() == null || weight == null) {
            return false;
        }
        Inventory product = entry.getProduct();
        Unit saleUnit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).findByCloudId(product.getSaleUnitId());
        // A kg or g sale unit decides alone, so an unmatched weightUnit returns false without
        // trying the real unit; weightUnit matches only the exact lower-case "kg" and "g".
        if (saleUnit != null) {
            if (isKilogramUnit(saleUnit)) {
                if ("kg".equals(weightUnit)) {
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weight));
                    return true;
                }
                if ("g".equals(weightUnit)) {
                    // Grams become kilograms by dividing by AppConstants.THOUSAND at the
                    // configured quantity precision; the gram branch multiplies instead, and each
                    // result is added to the entry's existing qty rather than replacing it.
                    BigDecimal weightInKg = DecimalUtils.divideWithScale(weight, AppConstants.THOUSAND,
                            BusinessConfig.getInstance().getQtyPrecision());
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weightInKg));
                    return true;
                }
                return false;
            } else if (isGramUnit(saleUnit)) {
                if ("kg".equals(weightUnit)) {
                    BigDecimal weightInG = DecimalUtils.multiply2(weight, AppConstants.THOUSAND);
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weightInG));
                    return true;
                }
                if ("g".equals(weightUnit)) {
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weight));
                    return true;
                }
                return false;
            }
        }
        // Reached when the sale unit is missing or neither kg nor g; the real unit applies the
        // same conversions.
        Unit realUnit = product.getRealUnit();
        if (realUnit != null) {
            if (isKilogramUnit(realUnit)) {
                if ("kg".equals(weightUnit)) {
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weight));
                    return true;
                }
                if ("g".equals(weightUnit)) {
                    BigDecimal weightInKg = DecimalUtils.divideWithScale(weight, AppConstants.THOUSAND,
                            BusinessConfig.getInstance().getQtyPrecision());
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weightInKg));
                    return true;
                }
                return false;
            } else if (isGramUnit(realUnit)) {
                if ("kg".equals(weightUnit)) {
                    BigDecimal weightInG = DecimalUtils.multiply2(weight, AppConstants.THOUSAND);
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weightInG));
                    return true;
                } else if ("g".equals(weightUnit)) {
                    entry.setQty(DecimalUtils.add2(entry.getQty(), weight));
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public static boolean isKilogramUnit(Unit unit) {
        if (unit == null) {
            return false;
        }
        String unitName = unit.getName();
        String weightUnitKgRes = YSApplication.getAppContext().getString(R.string.steelyard_unit_kg);
        // Matches four fixed spellings plus the localized steelyard_unit_kg string; a null name
        // matches none and gives false.
        if ("kg".equals(unitName) || "KG".equals(unitName) || weightUnitKgRes.equals(unitName) || "Kg".equals(unitName) || "kG".equals(unitName)) {
            return true;
        }
        return false;
    }

    private static boolean isGramUnit(Unit unit) {
        if (unit == null) {
            return false;
        }
        String unitName = unit.getName();
        String weightUnitGRes = YSApplication.getAppContext().getString(R.string.steelyard_unit_g);
        // Same rule for grams, using steelyard_unit_g and two fixed spellings.
        if ("g".equals(unitName) || "G".equals(unitName) || weightUnitGRes.equals(unitName)) {
            return true;
        }
        return false;
    }
}
