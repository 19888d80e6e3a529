/*
 * Works out prices, taxes and amounts for inventory bill lines and builds the price choices shown
 * in a picker. Unit prices are looked up per unit in an inventory's price list, with a SKU or the
 * inventory's own fields used otherwise. calculateSaleAmount drives a sale line: it picks a base
 * price, adjusts it for the chosen unit, then calls setTaxPrices, getLinePrice and setAmounts in
 * that order, because each step reads fields the one before it wrote. Tax behaviour throughout
 * depends on the shared BusinessConfig tax-inclusive flag, its tax rate and its price precision.
 */
package com.dornemex.youshang.android.scm.ui.inventory.price;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitUtils;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.invsa.adapter.PriceAdapter;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.sdk.common.util.DecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PriceCalculator {


    /**
     * Returns six prices in the fixed order sale, retall, vip, disPrice1, disPrice2, pur. The
     * source is the price-list entry for the unit when a unit is given and the inventory's real
     * unit has a non-zero unit type; otherwise the SKU; otherwise the inventory itself. The
     * inventory must be non-null, since hasRealUnit reads it directly.
     */
    public static BigDecimal[] getPrices(Inventory inventory, Unit unit, InvSku sku) {
        BigDecimal salePrice;
        BigDecimal retallPrice;
        BigDecimal vipPrice;
        BigDecimal disPrice1;
        BigDecimal disPrice2;
        BigDecimal purPrice;

        if (unit != null && hasRealUnit(inventory)) {
            // When no entry matches the unit id, the values come from a newly constructed
            // InventoryPrice.
            InventoryPrice price = findPriceByUnit(unit.getId(), inventory.getPriceList());
            salePrice       = price.getSalePrice();
            retallPrice     = price.getRetallPrice();
            vipPrice        = price.getVipPrice();
            disPrice1       = price.getDisPrice1();
            disPrice2       = price.getDisPrice2();
            purPrice        = price.getPurPrice();
        } else if (sku != null) {
            salePrice   = sku.getSkuSalePrice();
            retallPrice = sku.getSkuRetailPrice();
            vipPrice    = sku.getSkuVipPrice();
            disPrice1   = sku.getSkuRatePrice1();
            disPrice2   = sku.getSkuRatePrice2();
            purPrice    = sku.getSkuPurPrice();
        } else {
            // In this fallback, the inventory's retail price fills the sale slot and its trade
            // price fills the retall slot.
            salePrice   = inventory.getRetailPrice();
            retallPrice = inventory.getTradePrice();
            vipPrice    = inventory.getVipPrice();
            disPrice1   = inventory.getDisRate1();
            disPrice2   = inventory.getDisRate2();
            purPrice    = inventory.getPurPrice();
        }

        return new BigDecimal[]{
                salePrice, retallPrice, vipPrice, disPrice1, disPrice2, purPrice
        };
    }

    /**
     * Retail and trade entries are always added. The vip, rate1 and rate2 entries are added only
     * when non-zero, judged by isNonZero, so null and 0.00 both count as zero.
     */
    public static void addPriceItems(List<PriceAdapter.PriceItem> items, BigDecimal minPrice,
                                     BigDecimal lastDiscount,
                                     BigDecimal retailPrice, BigDecimal tradePrice,
                                     BigDecimal vipPrice, BigDecimal rate1, BigDecimal rate2) {
        items.add(new PriceAdapter.PriceItem("零售价", retailPrice, null));
        items.add(new PriceAdapter.PriceItem("批发价", tradePrice, null));

        if (isNonZero(vipPrice)) {
            items.add(new PriceAdapter.PriceItem("会员价", vipPrice, null));
        }
        if (isNonZero(rate1)) {
            items.add(new PriceAdapter.PriceItem("折扣一", rate1, null));
        }
        if (isNonZero(rate2)) {
            items.add(new PriceAdapter.PriceItem("折扣二", rate2, null));
        }

        // A non-zero minPrice is shown with lastDiscount when that discount is non-zero. Otherwise
        // it is shown only if it matches none of the displayed prices. Example: minPrice 8,
        // lastDiscount 0, retail 10, trade 9, vip null adds a recent-price entry of 8; with vip 8
        // nothing is added.
        if (minPrice != null && DecimalUtils.signum(minPrice) != 0) {
            if (DecimalUtils.signum(lastDiscount) != 0) {
                items.add(new PriceAdapter.PriceItem("折扣其他", minPrice, lastDiscount));

            } else if (minPrice.compareTo(retailPrice) != 0 && minPrice.compareTo(tradePrice) != 0){
                if (vipPrice != null) {
                    // 当存在会员价格时, 才去比较前面的最近价
                    if (minPrice.compareTo(vipPrice) != 0) {
                        items.add(new PriceAdapter.PriceItem("最近价", minPrice, null));
                    }
                } else {
                    items.add(new PriceAdapter.PriceItem("最近价", minPrice, null));
                }
            }
        }
    }

    /**
     * The purchase price is always listed. minPrice follows it only when non-null and different,
     * and then purchasePrice must be non-null for compareTo.
     */
    public static void addPurchasePriceItems(List<PriceAdapter.PriceItem> items,
                                             BigDecimal minPrice, BigDecimal purchasePrice) {
        items.add(new PriceAdapter.PriceItem("进货价", purchasePrice, null));
        if (minPrice != null && minPrice.compareTo(purchasePrice) != 0) {
            items.add(new PriceAdapter.PriceItem("最近价", minPrice, null));
        }
    }

    /**
     * The literal is the receiver of equals, so a null billType simply returns false.
     */
    public static boolean isSaleType(String billType) {
        return "SALE".equals(billType)
                || "SALE_ORDER".equals(billType)
                || "SALE_RETURN".equals(billType)
                || "SALE_ORDER_RETURN".equals(billType);
    }

    public static boolean isPurchaseType(String billType) {
        return "PURCHASE".equals(billType)
                || "PURCHASE_ORDER".equals(billType)
                || "PURCHASE_RETURN".equals(billType)
                || "PURCHASE_ORDER_RETURN".equals(billType);
    }

    /**
     * Returns the first entry whose unit id equals unitId, or a new empty InventoryPrice when
     * unitId or the list is null or nothing matches. Every entry scanned must have a unit with a
     * non-null id.
     */
    public static InventoryPrice findPriceByUnit(Long unitId, List<InventoryPrice> priceList) {
        InventoryPrice defaultPrice = new InventoryPrice();
        if (unitId != null && priceList != null) {
            for (InventoryPrice price : priceList) {
                if (price.getUnit().getId().equals(unitId)) {
                    return price;
                }
            }
        }
        return defaultPrice;
    }

    /**
     * Returns the first entry whose unit is flagged default. The fallback object has only its
     * purchase, retall and sale prices set to zero.
     */
    public static InventoryPrice getDefaultPrice(List<InventoryPrice> priceList) {
        InventoryPrice defaultPrice = new InventoryPrice();
        defaultPrice.setPurPrice(BigDecimal.ZERO);
        defaultPrice.setRetallPrice(BigDecimal.ZERO);
        defaultPrice.setSalePrice(BigDecimal.ZERO);
        if (priceList != null) {
            for (InventoryPrice price : priceList) {
                if (price.getUnit().getIsDefault()) {
                    return price;
                }
            }
        }
        return defaultPrice;
    }

    /**
     * Uses compareTo rather than equals so that scale is ignored: 0.00 counts as zero.
     */
    public static boolean isNonZero(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.ZERO) != 0;
    }

    /**
     * Accepts rates from zero to AppConstants.HUNDRED, both ends inclusive; null is rejected.
     */
    public static boolean isValidRate(BigDecimal rate) {
        return rate != null
                && rate.compareTo(BigDecimal.ZERO) >= 0
                && rate.compareTo(AppConstants.HUNDRED) <= 0;
    }

    /**
     * Same rate check as isValidRate, plus non-null inputs and finalPrice not above price.
     */
    public static boolean isPriceInRange(BigDecimal price, BigDecimal rate, BigDecimal finalPrice) {
        return price != null
                && rate != null
                && rate.compareTo(BigDecimal.ZERO) >= 0
                && rate.compareTo(AppConstants.HUNDRED) <= 0
                && finalPrice != null
                && finalPrice.compareTo(price) <= 0;
    }

    /**
     * Same as isPriceInRange without comparing finalPrice to basePrice.
     */
    public static boolean isValidRateWithBase(BigDecimal basePrice, BigDecimal rate,
                                              BigDecimal finalPrice) {
        return basePrice != null
                && rate != null
                && rate.compareTo(BigDecimal.ZERO) >= 0
                && rate.compareTo(AppConstants.HUNDRED) <= 0
                && finalPrice != null;
    }

    /**
     * The first price-list entry with a kilogram unit wins: its vip price for a selected member,
     * else its sale price, with no chooseDiscount step. Without such an entry, the base price is
     * used as is for a kilogram real unit and multiplied by UNIT_CONVERSION_RATE otherwise.
     */
    public static BigDecimal getSalePrice(Inventory inventory) {
        if (inventory == null) {
            return BigDecimal.ZERO;
        }

        List<InventoryPrice> priceList = inventory.getPriceList();

        if (priceList != null && !priceList.isEmpty()) {
            for (InventoryPrice price : priceList) {
                if (UnitUtils.isKilogramUnit(price.getUnit())) {
                    return MemberUtil.isMemberSelected() ? price.getVipPrice() : price.getSalePrice();
                }
            }
        }

        Unit unit = inventory.getRealUnit();

        return UnitUtils.isKilogramUnit(unit)
                ? getBasePrice(inventory)
                : DecimalUtils.multiply2(getBasePrice(inventory), AppConstants.UNIT_CONVERSION_RATE);
    }

    /**
     * A temporary SKU takes precedence over the inventory's own prices. Null prices become zero
     * before use, so the result is never null from these fields. For members,
     * MemberUtil.chooseDiscount decides between the vip and regular price.
     */
    public static BigDecimal getBasePrice(Inventory inventory) {
        if (inventory == null) {
            return BigDecimal.ZERO;
        }

        boolean isMemberSelected = MemberUtil.isMemberSelected();

        if (inventory.getTempSku() != null) {
            InvSku sku = inventory.getTempSku();

            return !isMemberSelected
                    ? sku.getSkuSalePrice() == null ? BigDecimal.ZERO : sku.getSkuSalePrice()
                    : MemberUtil.chooseDiscount(
                    sku.getSkuVipPrice() == null ? BigDecimal.ZERO : sku.getSkuVipPrice(),
                    sku.getSkuSalePrice() == null ? BigDecimal.ZERO : sku.getSkuSalePrice()
            );
        } else {
            return !isMemberSelected
                    ? inventory.getRetailPrice() == null ? BigDecimal.ZERO : inventory.getRetailPrice()
                    : MemberUtil.chooseDiscount(
                    inventory.getVipPrice() == null ? BigDecimal.ZERO : inventory.getVipPrice(),
                    inventory.getRetailPrice() == null ? BigDecimal.ZERO : inventory.getRetailPrice()
            );
        }
    }

    /**
     * Sets the line's unit and returns the price for it. A missing or non-positive unitId, or a
     * serial-numbered product, keeps the product's real unit and defaultPrice. With null entity or
     * product, zero is returned and no unit is set.
     */
    public static BigDecimal applyUnitPrice(InventrySa entity,
                                            Inventory product,
                                            BigDecimal defaultPrice,
                                            Long unitId) {
        if (entity == null || product == null) {
            return BigDecimal.ZERO;
        }

        if (unitId == null || unitId <= 0 || product.getIsSerNum() == 1) {
            entity.setUnit(product.getRealUnit());
            return defaultPrice;
        }

        // The unit is resolved by cloud id through the shared unit DAO; an unknown id falls
        // through to the real-unit branch below.
        UnitDataManager mgr = (UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT);
        Unit selectUnit = mgr.findByCloudId(unitId);

        if (selectUnit != null) {
            BigDecimal resultPrice = defaultPrice;
            boolean hasExtraUnit = false;

            if (product.getPriceList() != null && !product.getPriceList().isEmpty()) {
                // The loop does not break, so if several entries share the cloud unit id, the last
                // one decides the price.
                for (InventoryPrice price : product.getPriceList()) {
                    if (price.getUnit() != null
                            && price.getUnit().getCloudUnitId() != null
                            && price.getUnit().getCloudUnitId().equals(
                            selectUnit.getCloudUnitId())) {

                        resultPrice = MemberUtil.isMemberSelected()
                                ? MemberUtil.chooseDiscount(price.getVipPrice(), price.getSalePrice())
                                : price.getSalePrice();

                        hasExtraUnit = true;
                    }
                }
            }

            // Without a dedicated price entry, the default price is scaled by the unit's rate.
            // Example: default 5 with rate 12 gives 60.
            if (!hasExtraUnit) {
                resultPrice = DecimalUtils.multiply2(resultPrice, selectUnit.getRate());
            }

            entity.setUnit(selectUnit);
            return resultPrice;

        } else {
            entity.setUnit(product.getRealUnit());
            return defaultPrice;
        }
    }

    /**
     * Like getBasePrice but ignores member selection: the SKU's sale price or the inventory's
     * retail price, with null read as zero.
     */
    public static BigDecimal getDefaultSalePrice(Inventory inventory) {
        if (inventory == null) {
            return BigDecimal.ZERO;
        }

        return inventory.getTempSku() != null
                ? (inventory.getTempSku().getSkuSalePrice() == null
                ? BigDecimal.ZERO
                : inventory.getTempSku().getSkuSalePrice())
                : (inventory.getRetailPrice() == null
                ? BigDecimal.ZERO
                : inventory.getRetailPrice());
    }

    /**
     * Recomputes a sale line's prices and amounts and returns the chosen tax-inclusive price.
     * Gifts and keepOriginalPrice keep the line's existing tax price. Example without
     * tax-inclusive pricing: price 10, disRate 90, qty 3 give sale price 9, amount 27 and discount
     * amount 3.
     */
    public static BigDecimal calculateSaleAmount(InventrySa entity, boolean keepOriginalPrice) {
        if (entity == null || entity.getProduct() == null) {
            return BigDecimal.ZERO;
        }

        Inventory product = entity.getProduct();

        BigDecimal resultPrice = entity.getTaxPrice();
        // saleUnitId is unboxed in the comparison below, so the product must supply a non-null
        // value.
        Long saleUnitId = product.getSaleUnitId();

        if (!keepOriginalPrice && entity.getIsgift() != 1) {

            BigDecimal basePrice = getBasePrice(product);

            // A non-positive sale unit id is replaced by the real unit's cloud id so
            // applyUnitPrice can look it up.
            if (saleUnitId <= 0 && product.getRealUnit() != null) {
                saleUnitId = product.getRealUnit().getCloudUnitId();
            }

            resultPrice = applyUnitPrice(entity, product, basePrice, saleUnitId);
            MemberUtil.applyVipDiscount(entity);
        }

        // Must run before getLinePrice, which reads the price field that setTaxPrices writes.
        setTaxPrices(entity, resultPrice);

        entity.setSalePrice(getLinePrice(entity));
        setAmounts(entity, DecimalUtils.multiply2(entity.getSalePrice(), entity.getQty()));

        // The discount amount is the per-unit gap between list price and sale price, times
        // quantity.
        entity.setDisAmount(
                DecimalUtils.multiply2(
                        DecimalUtils.subtract2(entity.getPrice(), entity.getSalePrice()),
                        entity.getQty()
                )
        );

        return resultPrice;
    }

    /**
     * A line in a promotion keeps its existing sale price. Otherwise the price is scaled by
     * disRate as a percentage, so 90 keeps 90 percent.
     */
    private static BigDecimal getLinePrice(InventrySa entity) {
        if (entity == null) {
            return BigDecimal.ZERO;
        }

        if (entity.hasJoinPromotion() && entity.getSalePrice() != null) {
            return entity.getSalePrice();
        }

        return DecimalUtils.multiply2(entity.getPrice(), entity.getDisRate())
                .divide(AppConstants.HUNDRED);
    }

    /**
     * In tax-inclusive mode, tax is amount times the configured rate over a hundred at scale 2:
     * 113 at rate 13 gives 14.69. The tax amount is rebuilt from tax price, quantity and disRate.
     * Otherwise tax is zero and the tax amount equals the amount. Null inputs leave the line
     * unchanged.
     */
    public static void setAmounts(InventrySa entity, BigDecimal amount) {
        if (entity == null || amount == null) {
            return;
        }

        entity.setAmount(amount);

        if (BusinessConfig.getInstance().isProductPriceContainTax()) {
            entity.setTax(
                    DecimalUtils.divideWithScale(
                            DecimalUtils.multiply2(amount,
                                    BusinessConfig.getInstance().getTaxRequiredInput()),
                            AppConstants.HUNDRED,
                            2
                    )
            );

            entity.setTaxAmount(
                    DecimalUtils.multiply2(
                            DecimalUtils.multiply2(entity.getTaxPrice(), entity.getQty()),
                            entity.getDisRate()
                    ).divide(AppConstants.HUNDRED)
            );

        } else {
            entity.setTax(BigDecimal.ZERO);
            entity.setTaxAmount(amount);
        }
    }

    /**
     * In tax-inclusive mode, the given price is stored as the tax price and the net price is
     * derived at the configured precision: 113 at rate 13 gives 100. The entity must be non-null.
     */
    public static void setTaxPrices(InventrySa entity, BigDecimal price) {

        if (BusinessConfig.getInstance().isProductPriceContainTax()) {

            BigDecimal divisor =
                    DecimalUtils.add2(BusinessConfig.getInstance().getTaxRequiredInput(),
                            AppConstants.HUNDRED);

            // The zero check covers a configured rate whose sum with HUNDRED is zero; the price is
            // then stored unchanged.
            entity.setPrice(
                    divisor.compareTo(BigDecimal.ZERO) != 0
                            ? DecimalUtils.divideWithScale(
                            DecimalUtils.multiply2(price, AppConstants.HUNDRED),
                            divisor,
                            BusinessConfig.getInstance().getPricePrecision()
                    )
                            : price
            );

            entity.setTaxPrice(price);
            entity.setTaxRate(BusinessConfig.getInstance().getTaxRequiredInput());

        } else {
            entity.setPrice(price);
            entity.setTaxPrice(price);
            entity.setTaxRate(BigDecimal.ZERO);
        }
    }

    /**
     * True only for a non-null inventory with a positive SKU class id.
     */
    public static boolean hasSkuClass(Inventory inventory) {
        return inventory != null
                && inventory.getSkuClassId() != null
                && inventory.getSkuClassId() > 0;
    }

    /**
     * Requires a non-null inventory.
     */
    public static boolean hasRealUnit(Inventory inventory) {
        return hasUnitType(inventory.getRealUnit());
    }

    public static boolean hasUnitType(Unit unit) {
        return unit != null
                && unit.getUnitTypeId() != null
                && unit.getUnitTypeId() != 0;
    }

    /**
     * Does nothing unless prices include tax. The four line types share one formula, a null
     * quantity counts as zero, and any other type is left untouched.
     */
    public static <T extends BaseModel> void calculateTaxAmount(T entity) {
        if (entity == null || !BusinessConfig.getInstance().isProductPriceContainTax()) {
            return;
        }

        if (entity instanceof InventrySa) {
            InventrySa inventrySa = (InventrySa) entity;
            BigDecimal qty = DecimalUtils.nullToZero(inventrySa.getQty());
            BigDecimal taxAmount = calculateTax(inventrySa.getTaxPrice(), qty, inventrySa.getDisRate());
            inventrySa.setTaxAmount(taxAmount);
        } else if (entity instanceof InvEntrySo) {
            InvEntrySo invEntrySo = (InvEntrySo) entity;
            BigDecimal qty = DecimalUtils.nullToZero(invEntrySo.getQty());
            BigDecimal taxAmount = calculateTax(invEntrySo.getTaxPrice(), qty, invEntrySo.getDisRate());
            invEntrySo.setTaxAmount(taxAmount);
        } else if (entity instanceof InvPuEntry2) {
            InvPuEntry2 invPuEntry2 = (InvPuEntry2) entity;
            BigDecimal qty = DecimalUtils.nullToZero(invPuEntry2.getQty());
            // Purchase line tax prices pass through DecimalUtils.toBigDecimal before use.
            BigDecimal taxPrice = DecimalUtils.toBigDecimal(invPuEntry2.getTaxPrice());
            BigDecimal taxAmount = calculateTax(taxPrice, qty, invPuEntry2.getDisRate());
            invPuEntry2.setTaxAmount(taxAmount);
        } else if (entity instanceof InvPoEntry2) {
            InvPoEntry2 poEntry2 = (InvPoEntry2) entity;
            BigDecimal qty = DecimalUtils.nullToZero(poEntry2.getQty());
            BigDecimal taxPrice = DecimalUtils.toBigDecimal(poEntry2.getTaxPrice());
            BigDecimal taxAmount = calculateTax(taxPrice, qty, poEntry2.getDisRate());
            poEntry2.setTaxAmount(taxAmount);
        }

    }

    /**
     * Computes price × qty × (100 − disRate) / 100, so here disRate is the percentage taken off.
     * Example: price 10, qty 2, disRate 10 give 18. qty must be non-null.
     */
    public static BigDecimal calculateTax(final BigDecimal price, final BigDecimal qty, final BigDecimal disRate) {

        BigDecimal oneHundred = new BigDecimal(100);
        // 折后含税价格
        BigDecimal amount = DecimalUtils.multiply2(price, qty.multiply(DecimalUtils.subtract2(oneHundred, disRate)));

        BigDecimal taxAmount = DecimalUtils.divide(amount, oneHundred);

        return taxAmount;
    }

    /**
     * Splits a tax-inclusive total into net and tax and returns the tax. Example: 113 at rate 13
     * has net 100 and tax 13. taxAmount must be non-null.
     */
    public static BigDecimal extractTax(final BigDecimal taxAmount, final BigDecimal taxRate) {

        final BigDecimal oneHundred = new BigDecimal(100);

        // 从含税金额中拆出税额
        BigDecimal amount = DecimalUtils.divide(taxAmount.multiply(oneHundred), oneHundred.add(taxRate));
        BigDecimal tax = DecimalUtils.divide(amount.multiply(taxRate), oneHundred);

        return tax;
    }

    /**
     * Returns dividend minus divisor rounded to cents; no division takes place.
     */
    public static BigDecimal divideRounded(BigDecimal dividend, BigDecimal divisor) {
        return DecimalUtils.roundToCents(DecimalUtils.subtract2(dividend, divisor));
    }

    /**
     * Returns the net unit price, priceIncludeTax × 100 / (100 + taxRate), rounded half up to the
     * configured price precision. Example: 113 at 13 gives 100.
     */
    public static BigDecimal toPriceExcludingRate(BigDecimal priceIncludeTax, BigDecimal taxRate) {

        BigDecimal oneHundred = new BigDecimal(100);
        BigDecimal multiple = priceIncludeTax.multiply(oneHundred);
        BigDecimal divisor = DecimalUtils.add2(oneHundred, taxRate);
        BigDecimal selectPrice = multiple.divide(divisor, BusinessConfig.getInstance().getPricePrecision(), RoundingMode.HALF_UP);
        return selectPrice;
    }

    /**
     * Uses the same formula as calculateTax.
     */
    public static BigDecimal calculateTaxOnRate(final BigDecimal price, final BigDecimal qty, final BigDecimal disRate) {

        BigDecimal oneHundred = new BigDecimal(100);
        // 折后含税价格
        BigDecimal amount = DecimalUtils.multiply2(price, qty.multiply(DecimalUtils.subtract2(oneHundred, disRate)));

        BigDecimal taxAmount = DecimalUtils.divide(amount, oneHundred);

        return taxAmount;
    }

    /**
     * Fills the picker selection from a tax-inclusive unit price. The configured rate is used even
     * when prices are not marked tax-inclusive, with null read as zero. Example: price 113, qty 2,
     * disRate 0, rate 13 give tax 26, amount 200 and select price 100.
     */
    public static void fillSelectInfo(ProductSelected.SelectInfo selectInfo,
                                      final BigDecimal priceIncludeTax, final BigDecimal qty) {
        BigDecimal taxRate = DecimalUtils.nullToZero(BusinessConfig.getInstance().getTaxRequiredInput());
        BigDecimal selectPrice = toPriceExcludingRate(priceIncludeTax, taxRate);
        BigDecimal totalPrice = calculateTax(priceIncludeTax, qty, selectInfo.getDisRate());
        // The net price is formatted, parsed back and formatted again below, so the stored select
        // price is the formatted form.
        BigDecimal roundedPrice = DecimalUtils.toBigDecimal(BigDecimalUtils.formatPrice(selectPrice));

        selectInfo.setTaxRate(taxRate);
        BigDecimal tax = extractTax(totalPrice, taxRate);
        selectInfo.setTax(tax);
        selectInfo.setTaxPrice(DecimalUtils.toBigDecimal(BigDecimalUtils.formatPrice(priceIncludeTax)));
        selectInfo.setSelectPrice(BigDecimalUtils.formatPrice(roundedPrice));
        // The amount is the discounted total minus its extracted tax, rounded to cents and then
        // formatted.
        selectInfo.setSelectAmount(DecimalUtils.formatDecimal(divideRounded(totalPrice, tax)));
    }
}
