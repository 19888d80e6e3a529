/*
 * Converts sale bills between the server's JSON form and local InvSa objects, and turns local
 * bills into upload payloads. Parsing loads every referenced product, settlement account, payment
 * way, customer and staff record by server fid in bulk. It then rewrites each bill and entry to
 * use local ids, fills null amounts with zero, and attaches serial numbers and warranty data read
 * straight from the raw JSON. Uploading runs the reverse, turning local ids back into fids through
 * getFidById and undoing the retail discount-rate complement. An upload reply can carry a bill
 * detail, which goes back through the same parser, and many steps branch on YSApplication's retail
 * POS and member-mode flags.
 */
package com.dornemex.youshang.android.scm.business.invsa;

import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.JacksonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.UploadSerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.invsa.UploadInvSa;
import com.dornemex.youshang.android.scm.model.invsa.UploadSaleInventory;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.settacct.UploadSettleBillEntry;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.warranty.UploadWarranty;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售单转换器
 */

public class SaleInvSaConverter {

    private static final String TAG = SaleInvSaConverter.class.getSimpleName();

    /**
     * The JSON array and the Jackson-built list must line up index by index, because the second
     * pass rereads json.getJSONObject(i) for serial and warranty data. A null or empty array
     * yields a reference to a new empty list. A YSException is thrown when a bill's customer, or
     * an entry's product or warehouse, has no local match. The list comes back behind a
     * SoftReference, so callers should take get() once, keep that strong reference and handle a
     * null result.
     */
    public static SoftReference<List<InvSa>> parseInvSaList(JSONArray json)
            throws YSException {
        if (json == null || json.length() == 0) {
            return new SoftReference<List<InvSa>>(new ArrayList<InvSa>());
        }

        List<InvSa> invSas = JacksonUtils.toList(json, InvSa.class);

        // When Jackson produces null or an empty list, that value is wrapped as it is, so get()
        // can return null even though the array had elements.
        if (invSas == null || invSas.isEmpty()) {
            return new SoftReference<List<InvSa>>(invSas);
        }

        // The SKU, unit and warehouse tables are loaded whole into maps keyed by server-side ids.
        // Later lookups check these maps for null: a missing unit or SKU map leaves the unit and
        // SKU name null, while a missing warehouse map aborts the parse.
        HashMap<Long, InvSku> invSkuHashMap = ((InvSkuService) BizFactory
                .getDao(BizFactory.BizType.INVSKU)).mapBySkuId();
        HashMap<Long, Unit> unitHashMap = ((UnitDataManager) BizFactory
                .getCommonDao(BizFactory.BizType.UNIT)).mapByCloudId();
        HashMap<Long, Location> locationHashMap = ((LocationDao) BizFactory
                .getCommonDao(BizFactory.BizType.LOCATION)).mapByLocationId();

        // 查询并获取商品相关
        Map<Long, Inventory> inventoryMap = new HashMap<Long, Inventory>();

        // Each id set gathers server fids from every bill before any query, so each kind of record
        // is fetched with one listByFids call instead of one query per bill or entry; the sets
        // also collapse ids shared by several bills.
        Set<Long> inventoryIds = new HashSet<Long>();

        // 查询和获取结算账户相关
        Map<Long, SettAcct> settAcctMap = new HashMap<Long, SettAcct>();
        Set<Long> setAcctids = new HashSet<Long>();

        // 查询并获取(收款/付款)方式
        Map<Long, Assist> assistMap = new HashMap<Long, Assist>();
        Set<Long> assistIds = new HashSet<Long>();

        // 查询并获得销售客户信息
        Map<Long, Contack> contackMap = new HashMap<Long, Contack>();
        Set<Long> contackIds = new HashSet<Long>();

        // 查询职员信息
        Map<Long, Staff> staffMap = new HashMap<Long, Staff>();
        Set<Long> staffIds = new HashSet<Long>();

        for (InvSa invSa : invSas) {
            // 获取 商品，结算账户 信息
            if (invSa.getInvs() != null && !invSa.getInvs().isEmpty())
                for (InventrySa inventrySa : invSa.getInvs()) {
                    if (inventrySa != null
                            && inventrySa.getInvid() != null) {
                        inventoryIds.add(inventrySa.getInvid());
                    }
                }
            if (invSa.getAccounts() != null && !invSa.getAccounts().isEmpty())
                for (SettleEntry settleBillEntry : invSa.getAccounts()) {
                    // The account id and the way id are each collected when present.
                    if (settleBillEntry != null && settleBillEntry.getAccId() != null) {
                        setAcctids.add(settleBillEntry.getAccId());
                    }
                    if (settleBillEntry != null && settleBillEntry.getWayId() != null) {
                        assistIds.add(settleBillEntry.getWayId());
                    }
                }

            // 获得客户信息
            if (!TextUtils.isEmpty(invSa.getContackid())) {
                // A contackid that does not parse as a long is only printed here and left out of
                // the customer lookup set.
                try {
                    contackIds.add(Long.valueOf(invSa.getContackid()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // Member ids refer to customer records, so in local-member mode they join the customer
            // lookup and are resolved from the same contackMap in the second pass.
            if (YSApplication.isLocalMember()) {
                if (invSa.getMemberId() != null) {
                    contackIds.add(invSa.getMemberId());
                }
            }

            // 营业员信息
            if (invSa.getEmpId() != null) {
                // The salesperson and the cashier are both staff records, so their fids share one
                // lookup set and one map.
                staffIds.add(invSa.getEmpId());
            }

            if (invSa.getCashierId() != null) {
                staffIds.add(invSa.getCashierId());
            }
        }

        List<Inventory> inventories = ((InventoryBusiness) BizFactory
                .getDao(BizFactory.BizType.INVENTORY))
                .listByFids(inventoryIds);

        // Null records are skipped, and when the DAO returns two records with the same fid the
        // first one is kept because of the containsKey check; the four loops below follow the same
        // rule.
        if (inventories != null && !inventories.isEmpty())
            for (Inventory inventory : inventories) {
                if (inventory != null && !inventoryMap.containsKey(inventory.getFid()))
                    inventoryMap.put(inventory.getFid(), inventory);
            }

        List<SettAcct> settAccts = ((SettAcctManager) BizFactory
                .getCommonDao(BizFactory.BizType.SETTACCT)).listByFids(setAcctids);

        if (settAccts != null && !settAccts.isEmpty())
            for (SettAcct settAcct : settAccts) {
                if (settAcct != null && !settAcctMap.containsKey(settAcct.getFid()))
                    settAcctMap.put(settAcct.getFid(), settAcct);
            }

        List<Assist> assists = ((AssistManager) BizFactory
                .getDao(BizFactory.BizType.ASSIST)).listByFids(assistIds);

        if (assists != null && !assists.isEmpty())
            for (Assist assist : assists) {
                if (assist != null && !assistMap.containsKey(assist.getFid()))
                    assistMap.put(assist.getFid(), assist);
            }

        // contackMap ends up holding both ordinary customers and local members, since member ids
        // were added to contackIds in the first pass.
        List<Contack> contacks = ((ContackBiz) BizFactory
                .getDao(BizFactory.BizType.CONTACK)).listByFids(contackIds);

        if (contacks != null && !contacks.isEmpty())
            for (Contack contack : contacks) {
                if (contack != null && !contackMap.containsKey(contack.getFid()))
                    contackMap.put(contack.getFid(), contack);
            }

        List<Staff> staffs = ((StaffService) BizFactory.getDao(BizFactory.BizType.STAFF))
                .listByFids(staffIds);

        if (staffs != null && !staffs.isEmpty())
            for (Staff staff : staffs) {
                if (staff != null && !staffMap.containsKey(staff.getFid()))
                    staffMap.put(staff.getFid(), staff);
            }

        // 客户信息在各单据之间沿用，单据无客户标识时保留上一单的客户
        Contack contack = null;
        // The second pass mutates each bill in place; the list handed back is the same one Jackson
        // built.
        for (int i = 0; i < invSas.size(); i++) {
            InvSa invSa = invSas.get(i);
            JSONArray invArr = null;
            // The raw "invs" array is read again because serial numbers and warranty fields come
            // from the JSON, not from the Jackson-mapped entries. On a JSONException, invArr stays
            // null and only those extras are skipped for this bill.
            try {
                // 记录序列号和质保期
                invArr = json.getJSONObject(i).getJSONArray("invs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            invSa.setFdbId(YSApplication.getFdbId());
            // The local id is set to the server billid, and entries below take this value as their
            // invSaId.
            invSa.setId(invSa.getBillid());
            // Server state 1 becomes local 0, and every other value, including null, becomes 2.
            // For example, a bill received with state 1 is stored as 0 and, if its isCheck is 1,
            // is later uploaded with state 3 by toUploadInvSaList.
            if (invSa.getState() != null) {
                invSa.setState(invSa.getState() == 1 ? 0 : 2);
            } else {
                invSa.setState(2);
            }
            invSa.setModifyLocalTime(Calendar.getInstance().getTime());
            // dataType 1 makes toUploadInvSaList derive the upload state from state and isCheck
            // instead of sending a fixed 0.
            invSa.setDataType(1);// 网络数据

            // 获取客户信息
            if (!TextUtils.isEmpty(invSa.getContackid())) {
                contack = contackMap.get(Long.valueOf(invSa.getContackid()));
            }

            // When a bill's contackid is present but unknown, contack becomes null and the whole
            // parse aborts, with the bill number in the message. A bill with no contackid keeps
            // the previous bill's customer, so a missing id fails only on the first bill.
            if (contack == null) {
                throw new YSException(invSa.getNumber()
                        + YSApplication.getContext().getString(R.string.tip_notexist_id,
                        YSApplication.getContext().getString(R.string.customer),
                        invSa.getContackid()));
            }

            invSa.setContack(contack);

            // Ids from the server are fids; when the staff record is known, the field is
            // overwritten with the local id, otherwise the fid stays in place.
            if (staffMap.get(invSa.getEmpId()) != null) {
                invSa.setEmpId(staffMap.get(invSa.getEmpId()).getId());
            }

            // In retail POS mode the cashier is resolved the same way, and one member mode must be
            // active; with neither cloud nor local member mode a YSException stops the parse. In
            // cloud member mode memberId is kept exactly as received.
            if (YSApplication.isRetailPos()) {// 收银员
                Staff staff = staffMap.get(invSa.getCashierId());
                if (staff != null) {
                    invSa.setCashierId(staff.getId());
                }

                if (YSApplication.isCloudMember()) {
                    // 会员信息

                } else if (YSApplication.isLocalMember()) {
                    // 零售会员

                    Contack memberContack = null;

                    if (invSa.getMemberId() != null) {
                        memberContack = contackMap.get(invSa.getMemberId());
                    }

                    if (memberContack != null) {
                        invSa.setMemberId(memberContack.getId());
                    }

                } else {
                    throw new YSException(
                            YSApplication.getContext().getString(R.string.error_work));
                }
            }

            // Null money fields become zero so that the upload path, which calls toPlainString and
            // abs on them, never meets a null.
            if (invSa.getAmount() == null) {// 实际金额
                invSa.setAmount(BigDecimal.ZERO);
            }
            if (invSa.getTotalAmount() == null) {// 商品总金额
                invSa.setTotalAmount(BigDecimal.ZERO);
            }
            if (invSa.getChargeContack() == null) {// 客户承担费用
                invSa.setChargeContack(BigDecimal.ZERO);
            }
            if (invSa.getRpAmount() == null) {// 实收金额
                invSa.setRpAmount(BigDecimal.ZERO);
            }
            if (invSa.getDisAmount() == null) {// 优惠金额
                invSa.setDisAmount(BigDecimal.ZERO);
            }
            // In retail POS mode the stored bill discount rate is HUNDRED minus the received rate,
            // and a missing rate becomes HUNDRED. With HUNDRED at 100, a received 15 is stored as
            // 85; toUploadInvSaList applies the complement again to entry rates before sending.
            if (YSApplication.isRetailPos()) {
                if (invSa.getDisRate() == null) {// 折扣率
                    invSa.setDisRate(AppConstants.HUNDRED);
                } else {
                    invSa.setDisRate(DecimalUtils.subtract2(AppConstants.HUNDRED,
                            invSa.getDisRate()));
                }
                // payState is forced to 1 on every retail bill, whatever the server sent.
                invSa.setPayState(1);
            } else {
                if (invSa.getDisRate() == null) {// 折扣率
                    invSa.setDisRate(BigDecimal.ZERO);
                }
            }

            // 结算账户相关信息
            if (invSa.getAccounts() != null && !invSa.getAccounts().isEmpty())
                for (SettleEntry settleBillEntry : invSa.getAccounts()) {
                    // Account and way fids are replaced by local ids when a record is known,
                    // otherwise the fid stays. Each settlement line's date is copied from the
                    // bill's createDate.
                    if (settAcctMap.get(settleBillEntry.getAccId()) != null) {
                        settleBillEntry.setAccId(settAcctMap.get(settleBillEntry.getAccId())
                                .getId());// 账户标识
                    }
                    if (assistMap.get(settleBillEntry.getWayId()) != null) {
                        settleBillEntry.setWayId(assistMap.get(settleBillEntry
                                .getWayId()).getId());// (收款/付款)方式标识
                    }
                    settleBillEntry.setSettDate(invSa.getCreateDate());// 结算日期
                    if (settleBillEntry.getPayment() == null) {
                        settleBillEntry.setPayment(BigDecimal.ZERO);// 实付金额
                    }
                    if (YSApplication.isRetailPos()) {
                        // 账户名称直接取服务器返回的值
                        settleBillEntry.setAccount(settleBillEntry.getAccountname());
                    }
                }

            // A new formatter is built for each bill; it reads warranty date strings such as
            // validDate and prodDate as calendar days at midnight GMT+8.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            TimeZone china = TimeZone.getTimeZone("GMT+8");
            dateFormat.setTimeZone(china);
            if (invSa.getInvs() != null && !invSa.getInvs().isEmpty())
                for (int j = 0; j < invSa.getInvs().size(); j++) {
                    InventrySa inventrySa = invSa.getInvs().get(j);

                    inventrySa.setFdbId(YSApplication.getFdbId());
                    // Entries point back to the bill by its local id, which at this point equals
                    // the server billid.
                    inventrySa.setInvSaId(invSa.getId());

                    Inventory inventory = inventoryMap.get(inventrySa
                            .getInvid());
                    // A product fid missing from inventoryMap aborts the parse with the bill
                    // number and that fid in the message. After this step the entry's invid holds
                    // the local product id.
                    if (inventory == null) {
                        throw new YSException(
                                invSa.getNumber()
                                        + YSApplication
                                        .getContext()
                                        .getString(
                                                R.string.tip_notexist_id,
                                                YSApplication
                                                        .getContext()
                                                        .getString(
                                                                R.string.home_tab_product),
                                                inventrySa.getInvid()
                                                        .toString()));
                    }
                    inventrySa.setInvid(inventory.getId());

                    if (inventrySa.getQty() == null) {// 商品数量
                        inventrySa.setQty(BigDecimal.ZERO);
                    }
                    if (inventrySa.getPrice() == null) {// 商品单价
                        inventrySa.setPrice(BigDecimal.ZERO);
                    }

                    // Unlike unit and SKU, the warehouse is mandatory: a missing location throws,
                    // while a missing unit or SKU just leaves unit or skuName null.
                    Location location = null;
                    if (locationHashMap != null)
                        location = locationHashMap.get(inventrySa
                                .getStoreid());
                    if (location == null) {
                        throw new YSException(
                                invSa.getNumber()
                                        + YSApplication
                                        .getContext()
                                        .getString(
                                                R.string.tip_notexist_id,
                                                YSApplication
                                                        .getContext()
                                                        .getString(R.string.sale_history_dialog_text_cangku),
                                                inventrySa.getStoreid()
                                                        .toString()));
                    }

                    inventrySa.setStoreid(location.getId());// 仓库信息
                    // Entries inherit the bill's transType, which later decides the sign of the
                    // warranty quantity.
                    inventrySa.setTransType(invSa.getTransType());

                    if (inventrySa.getDisAmount() == null) {
                        inventrySa.setDisAmount(BigDecimal.ZERO);// 优惠金额
                    }

                    Unit unit = null;
                    if (unitHashMap != null)
                        unit = unitHashMap.get(inventrySa.getUnitId());
                    inventrySa.setUnit(unit);

                    InvSku invSku = null;
                    if (invSkuHashMap != null)
                        invSku = invSkuHashMap.get(inventrySa.getSkuId());

                    inventrySa.setSkuName(invSku == null ? null : invSku
                            .getName());// 规格名称

                    // The Inventory from inventoryMap is shared by every entry that sells the same
                    // product; entries with serial numbers swap it for a clone below.
                    inventrySa.setProduct(inventory);// 商品信息

                    // Each entry's rate gets the same HUNDRED complement as the bill-level rate,
                    // but only in retail POS mode.
                    if (YSApplication.isRetailPos()) {
                        if (inventrySa.getDisRate() == null) {// 折扣率
                            inventrySa.setDisRate(AppConstants.HUNDRED);
                        } else {
                            inventrySa.setDisRate(DecimalUtils.subtract2(
                                    AppConstants.HUNDRED,
                                    inventrySa.getDisRate()));
                        }
                    }

                    // This step relies on element j of invArr matching entry j of getInvs().
                    if (invArr != null) {
                        try {
                            // optJSONArray gives null when "serNumList" is absent, and the
                            // warranty block below still runs for this entry.
                            JSONObject obj = invArr.getJSONObject(j);
                            // 序列号
                            JSONArray serialNumArr = obj
                                    .optJSONArray("serNumList");
                            // Each serial element must have "sernum", "desc" and "billid", because
                            // getString throws for missing keys; the other fields use opt getters
                            // that fall back to an empty string or 0. Any throw drops the whole
                            // list for this entry and also skips its warranty, because the catch
                            // sits outside both blocks.
                            if (serialNumArr != null && serialNumArr.length() > 0) {
                                List<SerialNum> serialNums = new ArrayList<SerialNum>(
                                        serialNumArr.length());
                                for (int k = 0; k < serialNumArr.length(); k++) {
                                    JSONObject temp = serialNumArr
                                            .getJSONObject(k);
                                    SerialNum serialNum = new SerialNum(
                                            temp.getString("sernum"),
                                            StringUtil.emptyIfNull(temp
                                                    .getString("desc")));
                                    serialNum.setFbillId(temp
                                            .getString("billid"));
                                    serialNum.setSkuName(temp
                                            .optString("skuName"));
                                    serialNum.setSkuId(temp.optLong("skuId"));
                                    serialNum.setLocationId(temp
                                            .optLong("locationId"));
                                    serialNum.setLocationName(temp
                                            .optString("locationName"));
                                    serialNums.add(serialNum);
                                }
                                // The product is cloned before its serial list is set, because
                                // inventoryMap hands the same Inventory object to every entry of
                                // every bill with that product. Setting the list on the shared
                                // object would carry one entry's serial numbers into all the
                                // others.
                                Inventory inventoryClone = (Inventory) inventory
                                        .clone();
                                inventoryClone.setSerNumList(serialNums);
                                inventrySa.setProduct(inventoryClone);
                            }
                            // 质保期
                            if (inventory.getIsWarranty() == 1) {
                                // Warranty fields come from the raw entry JSON. optString returns
                                // an empty string for absent keys, and the date checks turn that
                                // into null. A date that is present but malformed throws
                                // ParseException and leaves this entry without a warranty.
                                String batch = obj.optString("batch");
                                String validDateMon = obj
                                        .optString("validDate");
                                String safeDays = obj.optString("safeDays");
                                String prodDate = obj.optString("prodDate");
                                String registrationNo = obj
                                        .optString("registrationNo");
                                Warranty warranty = new Warranty();
                                warranty.setDate(invSa.getCreateDate());
                                warranty.setBatch(batch);
                                warranty.setType("1");
                                warranty.setValidDate(TextUtils
                                        .isEmpty(validDateMon) ? null
                                        : dateFormat.parse(validDateMon));
                                warranty.setSafeDays(ParseUtils
                                        .parseLong(safeDays));
                                warranty.setProdDate(TextUtils.isEmpty(prodDate) ? null : dateFormat
                                        .parse(prodDate));
                                warranty.setRegistrationNo(registrationNo);
                                // A null locationid on the warehouse record becomes 0, as do a
                                // missing SKU id and a missing product fid further down.
                                warranty.setLocationId(location
                                        .getLocationid() == null ? 0 : location
                                        .getLocationid());
                                warranty.setSkuName(invSku == null ? null
                                        : invSku.getName());
                                // The quantity keeps its sign only for transType 150602; any other
                                // type negates it, so an entry with qty 5 records a warranty
                                // quantity of -5.
                                if (inventrySa.getTransType() == 150602) {
                                    warranty.setQty(inventrySa.getQty());
                                } else {
                                    warranty.setQty(DecimalUtils.subtract2(
                                            BigDecimal.ZERO,
                                            inventrySa.getQty()));
                                }
                                warranty.setLocationName(location
                                        .getLocationname());
                                warranty.setSkuId(invSku == null
                                        || invSku.getSkuId() == null ? 0
                                        : invSku.getSkuId());
                                warranty.setProducer(null);
                                warranty.setInvId(inventory.getFid() == null ? 0
                                        : inventory.getFid());
                                warranty.setProLicense(null);
                                inventrySa.setWarranty(warranty);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
        }

        // The reference wraps the mutated list; in the retail case, parseSuccessResults attaches
        // it to a SuccessResult.
        return new SoftReference<>(invSas);
    }

    /**
     * Entries are not read from the bills but from invsByBillId, keyed by each bill's local id as
     * a string; a bill with no key gets no invs set. Each bill needs a non-null contack, and each
     * settlement line a non-null accId and payment, since these are dereferenced directly. A null
     * bill list gives an empty result.
     */
    public static List<UploadInvSa> toUploadInvSaList(List<InvSa> invSas,
                                                      Map<String, List<InventrySa>> invsByBillId) throws YSException {
        if (invSas == null) {
            return new ArrayList<>();
        }

        List<UploadInvSa> uploadInvSaList = new ArrayList<>();
        SimpleDateFormat dateFormat;
        // Retail uploads send createDate with time to the millisecond; other modes send only the
        // day. Both are formatted in GMT+8.
        if (YSApplication.isRetailPos()) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        InventoryBusiness inventoryBusiness = (InventoryBusiness) BizFactory
                .getDao(BizFactory.BizType.INVENTORY);
        for (InvSa invSa : invSas) {
            UploadInvSa uploadInvSa = new UploadInvSa();
            // tempId carries the local id, and onlineId carries the server billid, or 0 when the
            // bill has none.
            uploadInvSa.setTempId(invSa.getId());
            uploadInvSa.setOnlineId(invSa.getBillid() == null ? 0
                    : invSa.getBillid());
            if (YSApplication.isRetailPos()) {
                uploadInvSa.setBillType("LS");
                if (!TextUtils.isEmpty(invSa.getThirdPartyNo())) {
                    uploadInvSa.setThirdPartyNo(invSa.getThirdPartyNo());
                } else {
                    uploadInvSa.setThirdPartyNo("");
                }
            }
            uploadInvSa.setCustomerName(invSa.getContack().getName());
            uploadInvSa.setCustomerId(invSa.getContack().getFid());

            uploadInvSa.setRemark(invSa.getRemark());
            // The upload's totalAmount is filled from the bill's amount field, rendered with
            // toPlainString.
            uploadInvSa.setTotalAmount(invSa.getAmount().toPlainString());
            // isReturn is true only for transType 150602. For those bills rpAmount goes out as an
            // absolute value, so -58.00 is sent as 58.00; other bills go through toPlainString2.
            boolean isReturn = (invSa.getTransType() == 150602);
            uploadInvSa
                    .setRpAmount(isReturn ? DecimalUtils.toAbsPlainString(invSa
                            .getRpAmount()) : DecimalUtils
                            .toPlainString2(invSa.getRpAmount()));
            uploadInvSa.setTransType(invSa.getTransType());
            uploadInvSa.setChargeContack(invSa.getChargeContack() == null ? "0"
                    : invSa.getChargeContack().toPlainString());
            // A bill with dataType 0 always sends state 0. Otherwise, local state 0 sends 3 when
            // isCheck is 1 and 4 for any other isCheck, and any nonzero state is sent unchanged. A
            // bill parsed from server state 1 with isCheck 1 therefore goes out as 3.
            int state = 0; // DataType=0，state固定传0
            if (invSa.getDataType() != 0) {
                if (invSa.getState() == 0) {
                    state = invSa.getIsCheck() == 1 ? 3 : 4; // 1-已审核；0-未审核；
                } else {
                    state = invSa.getState();
                }
            }
            uploadInvSa.setState(state);
            uploadInvSa.setCreateDate(invSa.getCreateDate() == null ? null
                    : dateFormat.format(invSa.getCreateDate()));
            if (YSApplication.isRetailPos()) {
                uploadInvSa.setIsCheck(invSa.getIsCheck());
            }

            // The local staff id is translated back to the server fid; -1 is sent when the bill
            // has no salesperson or the id has no fid. The cashier and local-member ids below
            // follow the same pattern.
            Long empId = -1l;
            if (invSa.getEmpId() != null) {
                Long fid = BizFactory.getDao(BizFactory.BizType.STAFF)
                        .getFidById(invSa.getEmpId());
                if (fid != null) {
                    empId = fid;
                }
            }
            uploadInvSa.setEmpId(empId);

            // shopId comes from the current SaleSession store id, not from the bill.
            if (YSApplication.isRetailPos()) {
                uploadInvSa.setShopId(ParseUtils.parseLong(SaleSession
                        .getInstance().getStoreId()));
                uploadInvSa.setCashierName(invSa.getCashierName());

                Long cashierId = -1l;
                if (invSa.getCashierId() != null) {
                    Long fid = BizFactory.getDao(BizFactory.BizType.STAFF)
                            .getFidById(invSa.getCashierId());
                    if (fid != null) {
                        cashierId = fid;
                    }
                }
                uploadInvSa.setCashierId(cashierId);
                uploadInvSa.setMemberPhone(invSa.getMemberPhone());
                uploadInvSa.setMemberName(invSa.getMemberName());

                // Cloud member ids are sent as stored, matching parseInvSaList, which leaves them
                // untranslated in that mode. Local member ids are converted back to customer fids,
                // and memberSrc "1" or "0" marks which of the two was sent.
                if (YSApplication.isCloudMember()) {
                    uploadInvSa.setMemberSrc("1");
                    uploadInvSa.setMemberId(invSa.getMemberId());

                } else if (YSApplication.isLocalMember()) {
                    uploadInvSa.setMemberSrc("0");
                    Long mid = -1l;
                    if (invSa.getMemberId() != null) {
                        Long fid = BizFactory
                                .getDao(BizFactory.BizType.CONTACK)
                                .getFidById(invSa.getMemberId());
                        if (fid != null) {
                            mid = fid;
                        }
                    }
                    uploadInvSa.setMemberId(mid);
                } else {
                    throw new YSException(
                            YSApplication.getContext().getString(R.string.error_work));
                }
            }

            // Each settlement line is rebuilt with server ids: accId through the
            // settlement-account DAO, and wayId through the assist DAO with 0 as the fallback.
            // Payment is sent as an absolute value.
            List<SettleEntry> settleEntriesSrc = invSa.getAccounts();
            List<UploadSettleBillEntry> settleEntries = new ArrayList<>();
            if (settleEntriesSrc != null) {
                UploadSettleBillEntry settleEntry;
                for (SettleEntry bill : settleEntriesSrc) {
                    settleEntry = new UploadSettleBillEntry();
                    Long accId = ((SettAcctManager) BizFactory
                            .getCommonDao(BizFactory.BizType.SETTACCT))
                            .getFidById(bill.getAccId().longValue());
                    settleEntry.setAccId(accId);
                    settleEntry.setAccount(bill.getAccount());
                    settleEntry.setSettlement(bill.getSettlement());
                    settleEntry.setWay(bill.getWay());
                    Long wayId = 0l;
                    if (bill.getWayId() != null) {
                        Long fid = BizFactory.getDao(BizFactory.BizType.ASSIST)
                                .getFidById(bill.getWayId());
                        if (fid != null) {
                            wayId = fid;
                        }
                    }
                    settleEntry.setWayId(wayId);
                    settleEntry.setPayment(bill.getPayment().abs());
                    settleEntry.setPayUniqueno(bill.getOnlineBillNo()); // 订单号
                    settleEntry.setPayResultno(bill.getOnlineTradeNo()); // 线上交易号
                    settleEntry.setPayDeviceNo(bill.getPayDeviceNo()); // 终端设备号
                    settleEntry.setPayStoreNo(bill.getPayStoreNo()); // 门店号
                    settleEntry.setPayTerminalNo(bill.getPayTerminalNo()); // 终端号
                    settleEntry.setPayRefNo(bill.getPayRefNo()); // 商户参考号
                    settleEntry.setPayTrxid(bill.getPayTrxid()); // 支付平台交易号
                    settleEntry.setTradeType(bill.getTradeType()); // 交易类型
                    settleEntries.add(settleEntry);
                }
            }
            uploadInvSa.setAccounts(settleEntries);
            // The lookup key must match how the caller built the map: String.valueOf of the bill's
            // local id.
            List<InventrySa> inventrySas = invsByBillId.get(String.valueOf(invSa.getId()));
            if (inventrySas != null) {
                UploadSaleInventory uploadSaleInventory;
                InventrySa invSaEntry;
                List<UploadSaleInventory> saleInvs = new ArrayList<>();
                // Each entry's local product id is converted back by a database lookup. When the
                // product is not found, inventoryId stays unset and the serial and warranty blocks
                // are skipped.
                for (int j = 0; j < inventrySas.size(); j++) {
                    invSaEntry = inventrySas.get(j);
                    uploadSaleInventory = new UploadSaleInventory();
                    uploadSaleInventory.setEntryId(invSaEntry.getEntryId() == null ? 0 : invSaEntry.getEntryId().longValue());
                    Inventory inv = inventoryBusiness.findFullByField("id", invSaEntry.getInvid());
                    if (inv != null) {
                        uploadSaleInventory.setInventoryId(inv.getFid());
                    }
                    Logger.e("test", "saId:" + invSaEntry.getInvSaId());
                    Logger.e("test", "storeId:" + invSaEntry.getStoreid());
                    // storeId is read from the location row with this local id, so that row must
                    // exist.
                    uploadSaleInventory.setStoreId(((LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION)).findFirstBy("id", invSaEntry.getStoreid()).getLocationid());
                    uploadSaleInventory
                            .setSkuId(invSaEntry.getSkuId() == null ? 0 : invSaEntry.getSkuId().longValue());
                    // Quantity, price and discount amount are sent as absolute values, so a
                    // negative return quantity goes up positive. All three must be non-null;
                    // parseInvSaList fills them with zero when absent.
                    uploadSaleInventory.setNum(invSaEntry.getQty().abs().toPlainString());
                    uploadSaleInventory.setPrice(invSaEntry.getPrice().abs().toPlainString());
                    uploadSaleInventory.setDisAmount(invSaEntry.getDisAmount().abs().toPlainString());
                    // Retail mode undoes the parse-time complement, so a stored 85 goes out as
                    // "15". A null rate is first written back into the entry as HUNDRED, which
                    // sends 0 and also changes the caller's entry object.
                    if (YSApplication.isRetailPos()) {
                        if (invSaEntry.getDisRate() == null) {
                            invSaEntry.setDisRate(AppConstants.HUNDRED);
                        }
                        uploadSaleInventory.setDisRate(DecimalUtils.toPlainString2(DecimalUtils.subtract2(AppConstants.HUNDRED, invSaEntry.getDisRate())));
                    } else {
                        uploadSaleInventory.setDisRate(invSaEntry.getDisRate() == null ? "0" : invSaEntry.getDisRate().toPlainString());
                    }
                    // The server receives the unit's cloud id, or 0 when the entry has no unit.
                    if (invSaEntry.getUnit() != null) {
                        uploadSaleInventory.setUnitId(invSaEntry.getUnit().getCloudUnitId());
                    } else {
                        uploadSaleInventory.setUnitId(0L);
                    }
                    // Source order and source bill references default to 0 or an empty string, so
                    // the payload never carries nulls in these fields.
                    uploadSaleInventory.setSrcOrderId(invSaEntry.getSrcOrderId() == null ? 0 : invSaEntry.getSrcOrderId().longValue());
                    uploadSaleInventory.setSrcOrderEntryId(invSaEntry.getSrcOrderEntryId() == null ? 0 : invSaEntry.getSrcOrderEntryId().longValue());
                    uploadSaleInventory.setSrcOrderNo(invSaEntry.getSrcOrderNo() == null ? "" : invSaEntry.getSrcOrderNo());
                    uploadSaleInventory.setSrcBillId(invSaEntry.getSrcBillId() == null ? 0 : invSaEntry.getSrcBillId().longValue());
                    uploadSaleInventory.setSrcBillEntryId(invSaEntry.getSrcBillEntryId() == null ? 0 : invSaEntry.getSrcBillEntryId().longValue());
                    uploadSaleInventory.setSrcBillNo(invSaEntry.getSrcBillNo() == null ? "" : invSaEntry.getSrcBillNo());
                    uploadSaleInventory.setSalePrice(invSaEntry.getSalePrice() == null ? "0" : invSaEntry.getSalePrice().toPlainString());
                    uploadSaleInventory.setDesc(StringUtil.nullToEmpty(invSaEntry.getDesc()));
                    uploadSaleInventory.setTaxRate(invSaEntry.getTaxRate() == null ? "0" : invSaEntry.getTaxRate().toPlainString());
                    uploadSaleInventory.setTax(invSaEntry.getTax() == null ? "0" : invSaEntry.getTax().toPlainString());
                    uploadSaleInventory.setTaxPrice(invSaEntry.getTaxPrice() == null ? "0" : invSaEntry.getTaxPrice().toPlainString());
                    uploadSaleInventory.setTaxAmount(invSaEntry.getTaxAmount() == null ? "0" : invSaEntry.getTaxAmount().toPlainString());

                    if (inv != null) {
                        // 序列号
                        if (inv.getIsSerNum() == 1) {
                            // Serial numbers come from the entry's attached product when there is
                            // one, which covers entries whose JSON had a serNumList. Only without
                            // a product are they loaded from the database, with type 3 for returns
                            // and 2 otherwise. An attached product with a null list sends no
                            // serial list.
                            List<SerialNum> serialNums = null;
                            if (invSaEntry.getProduct() != null) {
                                serialNums = invSaEntry.getProduct()
                                        .getSerNumList();
                            } else if (inv.getId() != null) {
                                serialNums = inventoryBusiness
                                        .findSerialNums(
                                                invSaEntry.getId(),
                                                invSaEntry.getInvid(),
                                                isReturn ? 3 : 2);
                            }
                            if (serialNums != null) {
                                List<UploadSerialNum> uploadSerialNums = new ArrayList<>(
                                        serialNums.size());
                                for (SerialNum serialNum : serialNums) {
                                    UploadSerialNum uploadSerialNum = new UploadSerialNum(
                                            serialNum.getSernum(),
                                            serialNum.getDesc());
                                    uploadSerialNums.add(uploadSerialNum);
                                }
                                uploadSaleInventory.setSerNumList(uploadSerialNums);
                            }
                        }
                        // Only batch, production date, producer, licence and registration number
                        // are carried into the upload; quantity, dates of validity and location
                        // stay local.
                        if (inv.getIsWarranty() == 1
                                && invSaEntry.getWarranty() != null) {
                            Warranty warranty = invSaEntry.getWarranty();
                            UploadWarranty uploadWarranty = new UploadWarranty();
                            uploadWarranty.setBatch(warranty.getBatch());
                            uploadWarranty.setProdDate(warranty.getProdDate());
                            uploadWarranty.setProducer(warranty.getProducer());
                            uploadWarranty.setProLicense(warranty
                                    .getProLicense());
                            uploadWarranty.setRegistrationNo(warranty
                                    .getRegistrationNo());
                            uploadSaleInventory.setWarranty(uploadWarranty);
                        }
                    }
                    saleInvs.add(uploadSaleInventory);
                }
                uploadInvSa.setInvs(saleInvs);
            }
            uploadInvSaList.add(uploadInvSa);
        }
        return uploadInvSaList;
    }

    /**
     * Builds one SuccessResult per successList element of an upload reply. A null object gives
     * null, and an absent successList gives an empty list. A missing or non-numeric tempId throws
     * JSONException out of the method. All times are parsed as "yyyy-MM-dd HH:mm:ss.SSS" in GMT+8.
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject jsonObject)
            throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("successList");
        if (jsonArray == null) {
            return new ArrayList<SuccessResult>();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        TimeZone china = TimeZone.getTimeZone("GMT+8");
        dateFormat.setTimeZone(china);
        // The top-level lastModifyTime is the fallback for elements without their own modifyTime.
        // When it is absent or unparsable, dateTime stays null and the fallback is null; the
        // Calendar is then set to now but is never read.
        Date dateTime = null;
        try {
            dateTime = TextUtils.isEmpty(StringUtil
                    .nullToEmpty(jsonObject.optString("lastModifyTime"))) ? null
                    : dateFormat.parse(jsonObject
                    .optString("lastModifyTime"));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar lastModifyTime = Calendar.getInstance();
        lastModifyTime.setTime(dateTime == null ? new Date() : dateTime);

        List<SuccessResult> successResults = new ArrayList<SuccessResult>();

        for (int i = 0; i < jsonArray.length(); i++) {
            SuccessResult result = new SuccessResult();
            JSONObject object = jsonArray.getJSONObject(i);
            result.setTempId(object.getLong("tempId"));
            result.setOnlineId(object.optLong("onlineId"));
            result.setFdbId(YSApplication.getFdbId());
            result.setBillNo(object.optString("billNo"));
            result.setState(object.optInt("state"));
            result.setUserName(object.optString("userName", ""));
            // An empty createTime becomes the epoch via new Date(0); an unparsable one is printed
            // and leaves createTime unset.
            try {
                result.setCreateTime(TextUtils.isEmpty(StringUtil
                        .nullToEmpty(object
                                .optString("createTime"))) ? new Date(0) : dateFormat
                        .parse(object.optString("createTime")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An empty modifyTime takes the top-level fallback, and a parse failure falls back to
            // the same value in the catch.
            try {
                result.setLastModifyTime(TextUtils.isEmpty(StringUtil
                        .nullToEmpty(object
                                .optString("modifyTime"))) ? (dateTime == null ? null : lastModifyTime
                        .getTime()) : dateFormat.parse(object
                        .optString("modifyTime")));
            } catch (ParseException e) {
                e.printStackTrace();
                result.setLastModifyTime(dateTime == null ? null
                        : lastModifyTime.getTime());
            }
            // The detail is wrapped in a one-element array so that parseInvSaList treats it as its
            // only bill, with index 0 also feeding that method's raw invs lookup. A YSException
            // there is printed and the result is kept without an object, and an empty parse is not
            // attached.
            if (YSApplication.isRetailPos() && object.has("billDetail")) {// 附带单据详情时一并解析
                try {
                    JSONArray details = new JSONArray();
                    details.put(object.getJSONObject("billDetail"));
                    SoftReference<List<InvSa>> softReference = SaleInvSaConverter
                            .parseInvSaList(details);
                    if (softReference != null && softReference.get() != null
                            && softReference.get().size() > 0) {
                        result.setObject(softReference);
                    }
                } catch (YSException e) {
                    e.printStackTrace();
                }
            }
            successResults.add(result);
        }
        return successResults;
    }

    /**
     * 从Json中构建销售出库对象
     *
     * @throws YSException
     */
    public static InvSa buildInvSaFromJson(JSONObject json, InvSa invSa)
            throws YSException {
        // A null JSON gives null. The supplied invSa must be non-null, since its accounts are
        // copied over. A missing customer, product or warehouse throws YSException, while any
        // JSONException inside discards the whole bill and returns null.
        if (json == null)
            return null;
        InvSa idInvSa = null;
        try {
            idInvSa = new InvSa();
            Contack contack = null;
            idInvSa.setFdbId(YSApplication.getFdbId());
            // buId is the customer's server fid; an absent key reads as 0 and then fails the
            // lookup.
            contack = ((ContackBiz) BizFactory
                    .getDao(BizFactory.BizType.CONTACK))
                    .findFirstByField("fid",
                            json.optLong("buId"));
            if (contack == null) {
                throw new YSException(YSApplication
                        .getContext()
                        .getString(R.string.tip_notexist_id, "客户",
                                json.optString("buId")));
            }
            idInvSa.setContack(contack);
            // contackid stores the local customer id as a string, the same form parseInvSaList
            // reads with Long.valueOf.
            idInvSa.setContackid(contack.getId().toString());
            idInvSa.setAmount(DecimalUtils.parseOptional(
                    json.optString("amount", "0")));
            idInvSa.setDisRate(DecimalUtils.parseOptional(
                    json.optString("disRate", "0")));

            idInvSa.setDisAmount(DecimalUtils.parseOptional(
                    json.optString("disAmount", "0")));

            idInvSa.setRpAmount(DecimalUtils.parseOptional(
                    json.optString("rpAmount", "0")));

            idInvSa.setTotalAmount(DecimalUtils.parseOptional(
                    json.optString("totalAmount", "0")));

            idInvSa.setRemark(StringUtil.nullToEmpty(json
                    .optString("desc")));
            idInvSa.setAccounts(invSa.getAccounts());

            JSONArray invArr = json.optJSONArray("invs");
            if (invArr != null) {
                int invSize = invArr.length();
                List<InventrySa> invSalist = new ArrayList<InventrySa>();
                JSONObject temp = null;
                InventrySa inv = null;
                InventoryBusiness inventoryBiz = (InventoryBusiness) BizFactory
                        .getDao(BizFactory.BizType.INVENTORY);
                for (int i = 0; i < invSize; i++) {
                    temp = invArr.optJSONObject(i);
                    inv = new InventrySa();
                    // optLong gives 0 for an absent invId, which is then looked up as fid 0 and
                    // normally ends in the not-exist exception.
                    Long invid = temp.optLong("invId");

                    Inventory entryProduct = inventoryBiz.findFullByField("fid", invid);
                    inv.setProduct(entryProduct);
                    if (entryProduct == null) {
                        throw new YSException(
                                YSApplication.getContext().getString(R.string.tip_notexist,
                                        "商品"));
                    }
                    Long localInvid = entryProduct.getId();
                    if (localInvid == null) {
                        throw new YSException(
                                YSApplication.getContext().getString(R.string.tip_notexist_id,
                                        "商品", invid.toString()));
                    }
                    inv.setInvid(localInvid);

                    inv.setQty(DecimalUtils
                            .parseOptional(temp.optString("qty",
                                    "0")));
                    inv.setPrice(DecimalUtils
                            .parseOptional(temp.optString("price",
                                    "0")));

                    inv.setDisRate(DecimalUtils.parseOptional(temp.optString("discountRate", "0")));

                    inv.setDesc(StringUtil.nullToEmpty(temp
                            .optString("desc")));
                    inv.setTaxRate(DecimalUtils.parseDecimal(temp.optString("taxRate")));
                    inv.setTax(DecimalUtils.parseDecimal(temp.optString("tax")));
                    inv.setTaxPrice(DecimalUtils.parseDecimal(temp.optString("taxPrice")));
                    inv.setTaxAmount(DecimalUtils.parseDecimal(temp.optString("taxAmount")));
                    BigDecimal amount = DecimalUtils.parseOptional(temp.optString("amount", "0"));
                    inv.setAmount(amount);

                    // The discount amount is recomputed rather than read: price times qty times
                    // disRate, divided by HUNDRED and rounded HALF_UP to 2 decimals. Price 12.50,
                    // qty 3 and rate 10 give 375.00 / 100 = 3.75.
                    inv.setDisAmount(DecimalUtils.multiply2(
                            DecimalUtils.multiply2(inv.getPrice(),
                                    inv.getQty()), inv.getDisRate()).divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP));

                    // Tax is recomputed from the entry amount and taxRate, replacing the tax
                    // parsed just above; an amount of 200 at taxRate 13 gives 26.00.
                    inv.setTax(DecimalUtils.multiply2(amount, inv.getTaxRate()).divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP));

                    // An absent locationId reads as 0, which normally matches no warehouse and
                    // throws below.
                    long locationId = temp.optLong("locationId");

                    Location location = ((LocationDao) BizFactory
                            .getCommonDao(BizFactory.BizType.LOCATION))
                            .findFirstBy("locationid", locationId);
                    if (location != null) {
                        inv.setStoreid(location.getId());
                        inv.setLocationName(location.getLocationname());
                    } else {
                        throw new YSException(
                                YSApplication.getContext().getString(
                                        R.string.tip_notexist_id, "仓库",
                                        String.valueOf(locationId)));
                    }

                    Unit unit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).findFirstBy(
                            "cloudUnitId",
                            temp.optLong("unitId"));

                    inv.setUnitId(unit == null ? null : unit.getId());
                    inv.setUnit(unit);

                    inv.setSkuId(temp.optLong("skuId"));

                    InvSku invSku = ((InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU)).findBySkuId(inv.getSkuId());


                    inv.setSkuName(invSku == null ? null : invSku.getName());

                    // ----------Other info----------

                    inv.setSrcOrderEntryId(temp.optLong("srcOrderEntryId"));

                    inv.setSrcOrderId(temp.optLong("srcOrderId"));

                    inv.setSrcOrderNo(temp.optString("srcOrderNo"));

                    inv.setSrcBillId(temp.optLong("srcBillId"));

                    inv.setSrcBillEntryId(temp.optLong("srcBillEntryId"));

                    inv.setSrcBillNo(temp.optString("srcBillNo"));

                    // Every entry built here gets transType 150602, the value toUploadInvSaList
                    // treats as a return.
                    inv.setTransType(150602L);
                    // 是否为序列号商品
                    if (temp.optInt("isSerNum", 0) == 1) {
                        // With isSerNum 1, invSerNumList must be present: getJSONArray throws
                        // otherwise, and the outer catch turns that into a null result for the
                        // whole bill. Each serial number takes its SKU and warehouse from the
                        // entry, using the local store id as locationId. The list goes on
                        // entryProduct, which is the entry's product, so toUploadInvSaList picks
                        // it up through getProduct().
                        JSONArray serialNumbers = temp
                                .getJSONArray("invSerNumList");
                        if (serialNumbers != null
                                && serialNumbers.length() > 0) {
                            List<SerialNum> serialNums = new ArrayList<SerialNum>(
                                    serialNumbers.length());
                            for (int m = 0; m < serialNumbers.length(); m++) {
                                JSONObject serNum = serialNumbers
                                        .getJSONObject(m);
                                SerialNum serialNum = new SerialNum(
                                        serNum.getString("serNum"),
                                        StringUtil.emptyIfNull(serNum
                                                .getString("desc")));
                                serialNum.setSkuName(inv.getSkuName());
                                serialNum.setSkuId(inv.getSkuId());
                                serialNum.setLocationId(inv.getStoreid());
                                serialNum.setLocationName(inv
                                        .getLocationName());
                                serialNums.add(serialNum);
                            }
                            entryProduct.setSerNumList(serialNums);
                        }
                    }
                    invSalist.add(inv);
                }
                idInvSa.setInvs(invSalist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            idInvSa = null;
        }
        return idInvSa;
    }

    /**
     * Prefers the member phone unless it is empty or "0", then the customer's non-empty name, then
     * the retail-customer string resource. For example, phone "0" with a customer named Li yields
     * Li. invSa must be non-null.
     */
    public static String getCustomerDisplayName(InvSa invSa) {
        String customerName = null;
        if (TextUtils.isEmpty(invSa.getMemberPhone())
                || invSa.getMemberPhone().equals("0")) {
            if (invSa.getContack() != null && !TextUtils.isEmpty(invSa.getContack().getName())) {
                customerName = invSa.getContack().getName();
            }
        } else {
            customerName = invSa.getMemberPhone();
        }
        if (TextUtils.isEmpty(customerName)) {
            customerName = YSApplication.getContext().getString(R.string.sale_retail_customer);
        }
        return customerName;
    }

}
