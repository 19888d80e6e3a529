/*
 * Turns a scanned code into an action on the bill being edited, and reports back to the screen
 * through Android Handler messages and toasts. processBarcodeForBill maps the bill-type string to
 * a numeric mode. For some modes it looks the code up as a serial number first, then falls back to
 * a product barcode lookup, and posts the hit with message code 10103 (serial number) or 10102
 * (product). showSerialNumDialog checks a serial number and loads its product, then opens a
 * ProductSelectDialog whose buttons call addSerialNumToSelection to merge it into the shared
 * selection map, price the lines and post 3601. Both dialogs can relaunch CaptureActivity with
 * request code 10100 for the next scan, and showDecodeStateMessage turns status codes into toasts.
 */
package com.dornemex.youshang.android.scm.business.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.ui.inventory.ProductSelectDialog;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected.SelectInfo;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no state besides LOG_TAG: every collaborator (DAOs, handlers, selection map) arrives as a
 * parameter, so one instance can serve any screen.
 */
public class BarcodeScanHelper {
    private static final String LOG_TAG = BarcodeScanHelper.class
            .getSimpleName();

    /**
     * Handles one scanned string for a bill. mBillType must not be null, since a switch on a null
     * String throws NullPointerException and only YSException is caught. Each outcome is either
     * one message on handler plus a silent 50001, or one toast. Unknown bill types end in the "not
     * found" toast.
     */
    public void processBarcodeForBill(Context context, Handler handler,
                                      String mBillType, SerialNumDao serialNumDao, InventoryBusiness inventoryBusiness, String procStr) {
        Logger.debug(LOG_TAG, "proc barcode is ----> " + procStr);
        Logger.debug(LOG_TAG, "decodeProductByCode billType is ----> " + mBillType);
        // Stays -1 when the bill type matches no case, which sends control to the default branch
        // below.
        int decodeState = -1;
        try {
            Inventory inv;
            // map the bill type to a decode mode
            switch (mBillType) {
                case "SALE_ORDER_RETURN":
                    decodeState = 6;
                    break;
                case "SALE":
                    decodeState = 1;
                    break;
                case "PURCHASE":
                    decodeState = 3;
                    break;
                case "SALE_RETURN":
                    decodeState = 4;
                    break;
                case "PURCHASE_RETURN":
                    decodeState = 2;
                    break;
                case "SALE_ORDER":
                    decodeState = 5;
                    break;
                case "PURCHASE_ORDER":
                    decodeState = 7;
                    break;
                case "PURCHASE_ORDER_RETURN":
                    decodeState = 8;
                    break;
                case "INVOI_IN":
                    decodeState = 9;
                    break;
                case "INVOI_OUT":
                    decodeState = 10;
                    break;
                case "TRANSFER":
                    decodeState = 11;
                    break;
                default:
                    break;
            }
            // Modes 1 and 2 (SALE, PURCHASE_RETURN) and 3 and 4 (PURCHASE, SALE_RETURN) try the
            // code as a serial number before trying it as a product barcode. Every other known
            // mode only tries the product barcode.
            switch (decodeState) {
                case 1:
                case 2:
                    // Looks the scanned text up in the "sernum" field. A hit takes priority over
                    // any product with the same barcode.
                    SerialNum serialNum2 = serialNumDao.findSerialNum("sernum",
                            procStr);
                    if (serialNum2 != null) {
                        // For modes 1 and 2 only, the serial number's location name is filled in
                        // from its location id before it is posted. If the location cannot be
                        // found, the serial number is still posted, just without a name.
                        Location location = ((LocationDao) BizFactory
                                .getCommonDao(BizType.LOCATION)).findById(serialNum2
                                .getLocationId());
                        if (location != null) {
                            serialNum2.setLocationName(location
                                    .getLocationname());
                        } else {
                            Logger.error(LOG_TAG, "");
                        }
                        // Message 10103 carries the SerialNum object. Code 50001 shows no toast,
                        // so success is silent.
                        Message msg = new Message();
                        msg.what = 10103;
                        msg.obj = serialNum2;
                        handler.sendMessage(msg);
                        showDecodeStateMessage(context,
                                50001);
                    } else {
                        // The code is not a known serial number, so it is retried as a product
                        // barcode.
                        inv = inventoryBusiness.findByBarCode(procStr);
                        if (inv != null) {
                            // A product tracked by serial number (isSerNum == 1) cannot be added
                            // by its product barcode. The user gets the "is serial" toast and
                            // nothing is posted.
                            if (1 == inv.getIsSerNum()) {
                                showDecodeStateMessage(context,
                                        50002);
                            } else {
                                Message msg = new Message();
                                msg.what = 10102;
                                msg.obj = inv;
                                handler.sendMessage(msg);
                                showDecodeStateMessage(context,
                                        50001);
                            }
                        } else {
                            showDecodeStateMessage(context,
                                    50003);
                        }
                    }
                    break;
                case 3:
                case 4:
                    // Same as modes 1 and 2, except that the serial number is posted without
                    // looking up its location name.
                    SerialNum serialNum = serialNumDao.findSerialNum("sernum",
                            procStr);
                    if (serialNum != null) {
                        Message msg = new Message();
                        msg.what = 10103;
                        msg.obj = serialNum;
                        handler.sendMessage(msg);
                        showDecodeStateMessage(context,
                                50001);
                    } else {
                        inv = inventoryBusiness.findByBarCode(procStr);
                        if (inv != null) {
                            if (1 == inv.getIsSerNum()) {
                                showDecodeStateMessage(context,
                                        50002);
                            } else {
                                Message msg = new Message();
                                msg.what = 10102;
                                msg.obj = inv;
                                handler.sendMessage(msg);
                                showDecodeStateMessage(context,
                                        50001);
                            }
                        } else {
                            showDecodeStateMessage(context,
                                    50003);
                        }
                    }
                    break;
                case 9:
                case 10:
                case 7:
                case 5:
                case 8:
                case 6:
                case 11:
                    // These modes skip the serial lookup. A scanned serial number is found here
                    // only if it is also some product's barcode.
                    inv = inventoryBusiness.findByBarCode(procStr);
                    if (inv != null) {
                        if (1 == inv.getIsSerNum()) {
                            showDecodeStateMessage(context,
                                    50002);
                        } else {
                            Message msg = new Message();
                            msg.what = 10102;
                            msg.obj = inv;
                            handler.sendMessage(msg);
                            showDecodeStateMessage(context,
                                    50001);
                        }
                    } else {
                        showDecodeStateMessage(context,
                                50003);
                    }
                    break;
                // Reached only for an unrecognised bill type, where decodeState is still -1.
                default:
                    showDecodeStateMessage(context,
                            50003);
            }
        } catch (YSException e) {
            e.printStackTrace();
            showDecodeStateMessage(context,
                    50004);
        }
    }

    /**
     * Opens the product dialog for a product the caller already holds (mInStorage). selectMap must
     * not be null, because its size is read at once.
     */
    public void showBarcodeDialog(final Activity context,
                                  OrderHashMap<Long, ProductSelected> selectMap, String mBillType,
                                  Handler mHandler, Handler handler, Contack mContack,
                                  Inventory mInStorage, Location mLocation, boolean mIsSkuOpen, boolean mIsLocationOpen) {
        final ProductSelectDialog dialog = new ProductSelectDialog(context);
        Logger.debug(LOG_TAG, "showBarCodeDialog selectMap size is ----> " + selectMap.size());
        Logger.debug(LOG_TAG, "selectMap is null ----> " + (selectMap == null));
        // The handlers go in as mHandler, handler here, while showSerialNumDialog passes them as
        // handler, mHandler. The bill-type string fills the slot that showSerialNumDialog fills
        // with its title, and no serial number is given.
        dialog.setupProductDialog(mHandler, handler, mBillType, selectMap,
                mLocation, mInStorage, null, null, mContack, true, mIsSkuOpen,
                false, false, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface di, int which) {
                        // The first button runs validation and closes the dialog whatever the
                        // result.
                        dialog.validateInput(new ProductSelectDialog.ValidateCallback() {

                            @Override
                            public void onResult(boolean resultOk) {
                                di.cancel();
                            }
                        });

                    }
                }, "", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface di, int which) {
                        dialog.validateInput(new ProductSelectDialog.ValidateCallback() {

                            @Override
                            public void onResult(boolean resultOk) {
                                // The second button closes the dialog and starts the scanner only
                                // when validation passes; otherwise the dialog stays open. The
                                // scan result returns to this activity's onActivityResult with
                                // request code 10100.
                                if (resultOk) {
                                    di.cancel();
                                    Intent openCameraIntent = new Intent(
                                            context, CaptureActivity.class);
                                    context.startActivityForResult(openCameraIntent, 10100);
                                }
                            }
                        });

                    }
                }, mIsLocationOpen);
        // Raises the soft keyboard as soon as the dialog appears, so input can begin without a
        // tap.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        -1);
            }
        });
        dialog.show();
    }


    /**
     * Handles a serial number chosen for a bill, with checks in a fixed order. Null gives 51002,
     * not available gives 51005, already in the selection gives 51003, and a product that cannot
     * be loaded gives 51004. Otherwise the dialog opens and 51001 is reported. mBillType here is
     * an int, where 0 and 1 take purchase pricing and 2 and 3 sale pricing in
     * addSerialNumToSelection. mSelectMap must not be null.
     */
    public void showSerialNumDialog(final Activity context,
                                    final OrderHashMap<Long, ProductSelected> mSelectMap, final Handler handler,
                                    Handler mHandler, final Contack mContack, final int mBillType,
                                    SerialNumDao serialNumDao, InventoryBusiness inventoryBusiness, final SerialNum serialNum) {
        if (serialNum == null) {
            showDecodeStateMessage(context,
                    51002);
            return;
        }
        Logger.debug(LOG_TAG, "showSerNumDialog mSelectMap size is ----> "
                + mSelectMap.size());
        Logger.debug(LOG_TAG, "showSerNumDialog serialNum getSernum is ----> "
                + serialNum.getSernum());
        // If the availability check throws YSException, the error is only printed and the flow
        // goes on as though the serial number were available.
        try {
            boolean isCanAdd = serialNumDao.isSerialNumAvailable(serialNum
                    .getSernum());
            if (!isCanAdd) {
                showDecodeStateMessage(context,
                        51005);
                return;
            }
        } catch (YSException e1) {
            e1.printStackTrace();
        }
        // Must run before the dialog opens, so the same serial number cannot be added twice to one
        // bill.
        boolean isRepeat = hasMatchingSerialNum(mSelectMap, serialNum, serialNumDao);
        if (isRepeat) {
            showDecodeStateMessage(context,
                    51003);
            return;
        }
        Inventory foundInventory;
        try {
            // Loads the serial number's product with an empty field name. A failure counts as not
            // found and leads to 51004 below.
            foundInventory = inventoryBusiness.findFullByField(
                    "", serialNum.getInvId());
        } catch (YSException e1) {
            e1.printStackTrace();
            foundInventory = null;
        }
        // Copied into a final local so the anonymous button listeners can capture it.
        final Inventory _inventory = foundInventory;
        if (_inventory != null) {
            String selectTitle = null;
            // Codes outside 0–3 leave selectTitle null. It goes into the dialog where
            // showBarcodeDialog passes the bill type.
            switch (mBillType) {
                case 0:
                    selectTitle = "";
                    break;
                case 1:
                    selectTitle = "";
                    break;
                case 2:
                    selectTitle = "";
                    break;
                case 3:
                    selectTitle = "";
                    break;
            }

            final ProductSelectDialog dialog = new ProductSelectDialog(context);
            // Unlike showBarcodeDialog, these buttons run no validation. Both add the serial
            // number to the selection; the second also reopens the scanner for the next one before
            // closing.
            dialog.setupProductDialog(handler, mHandler, selectTitle,
                    mSelectMap, null, _inventory, serialNum, null, mContack,
                    true, false, false, false, "",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface di, int which) {
                            addSerialNumToSelection(mSelectMap, handler, mContack,
                                    mBillType, _inventory, serialNum);
                            di.cancel();
                        }
                    }, "", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface di, int which) {
                            addSerialNumToSelection(mSelectMap, handler, mContack,
                                    mBillType, _inventory, serialNum);
                            Intent openCameraIntent = new Intent(
                                    context, CaptureActivity.class);
                            context.startActivityForResult(openCameraIntent, 10100);
                            di.cancel();
                        }
                    }, false);
            dialog.show();
            // 51001 shows no toast; it only completes the status reporting.
            showDecodeStateMessage(context,
                    51001);
        } else {
            showDecodeStateMessage(context,
                    51004);
        }
    }


    /**
     * Codes 5000x belong to the barcode lookup and 5100x to the serial-number flow. 50001 and
     * 51001 are the silent success codes, and any code not listed shows the "unknown state" toast.
     */
    private void showDecodeStateMessage(Context context,
                                        final int decodeState) {
        switch (decodeState) {
            case 50002:
                ToastUtil.showToast(context, context
                        .getString(R.string.decode_code_state_is_ser));
                break;
            case 50003:
                ToastUtil.showToast(context, context
                        .getString(R.string.decode_code_state_no_found));
                break;
            case 50004:
                ToastUtil.showToast(context, context
                        .getString(R.string.decode_code_state_decode_error));
                break;
            case 50001:
                // product found, nothing to show
                break;
            case 51002:
                ToastUtil.showToast(context, context
                        .getString(R.string.event_code_sernum_null));
                break;
            case 51003:
                ToastUtil.showToast(context, context
                        .getString(R.string.event_code_sernum_mult));
                break;
            case 51004:
                ToastUtil.showToast(context, context
                        .getString(R.string.event_code_sernum_no_product));
                break;
            case 51005:
                ToastUtil.showToast(context, context.getString(R.string.event_code_sernum_cannot_use));
                break;
            case 51001:
                // serial number found, nothing to show
                break;
            default:
                ToastUtil.showToast(context, context
                        .getString(R.string.decode_code_state_unknown));
                break;
        }
    }

    /**
     * Looks at every selected product whose id equals the serial number's product id and compares
     * its serial strings with the new one. It keeps scanning after a match, so the cost grows with
     * all selected serials. Each selected product and its id, and each listed serial string, must
     * be non-null, because equals is called on them.
     */
    private boolean hasMatchingSerialNum(OrderHashMap<Long, ProductSelected> mSelectMap, SerialNum serialNum, SerialNumDao serialNumDao) {
        boolean isRepeat = false;
        Iterator<Long> keyIt = mSelectMap.keyList().iterator();
        while (keyIt.hasNext()) {
            Long key = keyIt.next();
            ProductSelected ps = mSelectMap.get(key);
            if (ps.getProduct().getId().equals(serialNum.getInvId())) {
                Inventory _inventory = ps.getProduct();
                Logger.debug(LOG_TAG, "_inventory getSerNumList is null ? ----> "
                        + (_inventory.getSerNumList() == null));
                // Products with no serial list yet cannot hold a repeat.
                if (_inventory.getSerNumList() != null) {
                    for (SerialNum serialNumF : _inventory.getSerNumList()) {
                        if (serialNumF.getSernum().equals(serialNum.getSernum())) {
                            isRepeat = true;
                        }
                    }
                }
            }
        }
        return isRepeat;
    }

    /**
     * Merges one serial number into the selection, then reprices all of the product's lines and
     * posts 3601. There are three paths. A product new to the map gets a ProductSelected with one
     * line. An existing SKU product adds the serial to the line with the same SKU id, or starts a
     * new line. An existing non-SKU product adds it to its first line. A line's count is always
     * the size of its serial list, written as a string.
     */
    private void addSerialNumToSelection(OrderHashMap<Long, ProductSelected> selectMap,
                                         Handler handler, Contack mContack, int mBillType, Inventory inventory, SerialNum serialNum) {
        if (selectMap == null) {
            selectMap = new OrderHashMap<>();
        }
        ProductSelected productSelected;
        if (selectMap.containsKey(inventory.getId()))
        {
            productSelected = selectMap.get(inventory.getId());
            Iterator<SelectInfo> mapit = productSelected.getInfoList()
                    .iterator();
            // SKU products keep one SelectInfo per SKU id, so serial numbers of different SKUs
            // stay on separate lines.
            if (InventrySaHelper.hasSkuClass(inventory)) {
                boolean isHaveSku = false;
                while (mapit.hasNext()) {
                    SelectInfo selectInfo = mapit.next();
                    // The loop does not stop at the first match: every line with an equal SKU id
                    // gets the serial number and a fresh count.
                    if (selectInfo.getSkuId() == serialNum.getSkuId()) {
                        isHaveSku = true;
                        selectInfo.getSerialNumList().add(serialNum);
                        selectInfo.setSelectCounts(String.valueOf(selectInfo
                                .getSerialNumList().size()));
                        // Points the product's serial list at this line's list, which
                        // hasMatchingSerialNum reads to detect repeats.
                        inventory.setSerNumList(selectInfo.getSerialNumList());
                    }
                }
                // No line for this SKU yet, so a new one-serial line with count "1" is created
                // from the serial number's location and SKU fields.
                if (!isHaveSku)
                {
                    SelectInfo selectInfo = new SelectInfo(serialNum.getLocationId(), null, null);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    List<SerialNum> serialNums = new ArrayList<>();
                    serialNums.add(serialNum);
                    selectInfo.setSerialNumList(serialNums);
                    selectInfo.setSelectCounts(String.valueOf(serialNums.size()));
                    inventory.setSerNumList(serialNums);
                    productSelected.getInfoList().add(selectInfo);
                }
            } else {
                // Non-SKU products collect all serial numbers on their first line. That line's
                // location and SKU fields take the latest serial number's values each time.
                if (productSelected.getInfoList().size() > 0) {
                    SelectInfo selectInfo = productSelected.getInfoList().get(0);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    selectInfo.getSerialNumList().add(serialNum);
                    selectInfo.setSelectCounts(String.valueOf(selectInfo
                            .getSerialNumList().size()));
                    inventory.setSerNumList(selectInfo.getSerialNumList());
                } else {
                    SelectInfo selectInfo = new SelectInfo(serialNum.getLocationId(), null, null);
                    selectInfo.setLocationId(serialNum.getLocationId());
                    selectInfo.setLocationName(serialNum.getLocationName());
                    selectInfo.setSkuName(serialNum.getSkuName());
                    selectInfo.setSkuId(serialNum.getSkuId());
                    List<SerialNum> serialNums = new ArrayList<>();
                    serialNums.add(serialNum);
                    selectInfo.setSerialNumList(serialNums);
                    selectInfo.setSelectCounts(String.valueOf(serialNums.size()));
                    inventory.setSerNumList(serialNums);
                    productSelected.getInfoList().add(selectInfo);
                }
            }
        } else {
            // First serial number for this product: builds the entry with one line and stores it
            // under the product id.
            productSelected = new ProductSelected();

            SelectInfo selectInfo = new SelectInfo(serialNum.getLocationId(), null, null);
            selectInfo.setLocationId(serialNum.getLocationId());
            selectInfo.setLocationName(serialNum.getLocationName());
            selectInfo.setSkuName(serialNum.getSkuName());
            selectInfo.setSkuId(serialNum.getSkuId());
            List<SerialNum> serialNums = new ArrayList<>();
            serialNums.add(serialNum);
            selectInfo.setSerialNumList(serialNums);
            selectInfo.setSelectCounts(String.valueOf(serialNums.size()));
            productSelected.getInfoList().add(selectInfo);

            productSelected.setProduct(inventory);
            inventory.setSerNumList(serialNums);
            selectMap.put(inventory.getId(), productSelected);
        }
        // Picks the unit price. With a contact, types 0 and 1 use the last purchase price for
        // contact, product and SKU, falling back to purPrice. Types 2 and 3 use the last sale
        // price for contact and product (no SKU), falling back by contact level. Without a
        // contact, 0 and 1 take purPrice and 2 and 3 retailPrice. Any other type keeps zero.
        BigDecimal _price = BigDecimal.ZERO;
        if (mContack != null) {
            // bill types 0 and 1 use purchase prices, 2 and 3 sale prices
            if (mBillType == 0
                    || mBillType == 1) {
                _price = ((InvPu2Dao) BizFactory
                        .getCommonDao(BizType.INVPU2)).findLastPrice(
                        mContack.getId(), inventory.getId(),
                        serialNum.getSkuId());
                if (_price == null) {
                    _price = inventory.getPurPrice();
                }
            }
            if (mBillType == 2
                    || mBillType == 3) {
                _price = ((InvSaManager) BizFactory
                        .getDao(BizType.INVSA)).getLastPrice(
                        mContack.getId(), inventory.getId());
                if (_price == null) {
                    // Levels 1 and 2 use the trade or VIP price when it is non-zero, else retail.
                    // A level outside 0–4 leaves _price null, and the price string below then
                    // becomes zero through nullToZero.
                    switch (mContack.getLevel()) {
                        case 0:
                            _price = inventory.getRetailPrice();
                            break;
                        case 1:
                            _price = PriceCalculator.isNonZero(inventory
                                    .getTradePrice()) ? inventory
                                    .getTradePrice() : inventory
                                    .getRetailPrice();
                            break;
                        case 2:
                            _price = PriceCalculator.isNonZero(inventory
                                    .getVipPrice()) ? inventory.getVipPrice()
                                    : inventory.getRetailPrice();
                            break;
                        case 3:
                            // Levels 3 and 4 discount retail by a percentage rate. For example,
                            // retail 200 with disRate1 15 gives (100 − 15) × 200 / 100 = 170,
                            // rounded HALF_UP to the configured price precision.
                            _price = PriceCalculator.isNonZero(inventory
                                    .getDisRate1()) ? new BigDecimal(100).subtract(inventory
                                    .getDisRate1()).multiply(inventory.getRetailPrice()).divide(new BigDecimal("100"),
                                    BusinessConfig.getInstance().getPricePrecision(),
                                    RoundingMode.HALF_UP) : inventory.getRetailPrice();
                            break;
                        case 4:
                            _price = PriceCalculator.isNonZero(inventory
                                    .getDisRate2()) ? new BigDecimal(100).subtract(inventory
                                    .getDisRate2()).multiply(inventory.getRetailPrice()).divide(new BigDecimal("100"),
                                    BusinessConfig.getInstance().getPricePrecision(),
                                    RoundingMode.HALF_UP) : inventory.getRetailPrice();
                            break;
                    }
                }
            }
        } else {
            if (mBillType == 0
                    || mBillType == 1) {
                _price = inventory.getPurPrice();
            }
            if (mBillType == 2
                    || mBillType == 3) {
                _price = inventory.getRetailPrice();
            }
        }
        // Every line of the product is repriced, not only the one just changed. Each line's amount
        // becomes price × count, its discount is reset to zero and its unit is set from the
        // product.
        for (SelectInfo selectInfo : productSelected.getInfoList()) {
            selectInfo.setSelectPrice(DecimalUtils.nullToZero(_price)
                    .toPlainString());
            selectInfo.setSelectAmount(DecimalUtils.multiply2(_price,
                    new BigDecimal(selectInfo.getSelectCounts()))
                    .toPlainString());
            selectInfo.setUnit(getUnit(inventory));
            selectInfo.setDisAmount(BigDecimal.ZERO);
            // When tax is required and a rate is set, the tax is price × count × rate / 100 at 10
            // decimals, and the tax-inclusive price is price × (1 + rate / 100). For price 170,
            // count 2 and rate 13, that gives tax 44.2 and tax price 192.1. The price is read back
            // from the string just stored.
            if (BusinessConfig.getInstance().isTaxRequiredCheck()) {
                BigDecimal taxRate = BusinessConfig.getInstance().getTaxRequiredInput();
                if (taxRate != null) {
                    selectInfo.setTaxRate(taxRate);

                    BigDecimal selectCounts = DecimalUtils
                            .parseDecimal(selectInfo.getSelectCounts());
                    BigDecimal selectPrice = DecimalUtils
                            .parseDecimal(selectInfo.getSelectPrice());
                    BigDecimal tax = selectPrice.multiply(selectCounts)
                            .multiply(taxRate)
                            .divide(new BigDecimal(100),
                                    10, RoundingMode.HALF_UP);
                    selectInfo.setTax(tax);

                    BigDecimal taxPrice = selectPrice
                            .add(selectPrice.multiply(taxRate.divide(
                                            new BigDecimal(100), 10,
                                            RoundingMode.HALF_UP)
                            ));
                    selectInfo.setTaxPrice(taxPrice);
                }
            }
        }
        // Posted on every path once the map and prices are updated.
        handler.sendEmptyMessage(3601);

    }

    /**
     * The one place that decides which of the product's units a line uses.
     */
    private Unit getUnit(Inventory inventory) {
        return inventory.getRealUnit();
    }
}
