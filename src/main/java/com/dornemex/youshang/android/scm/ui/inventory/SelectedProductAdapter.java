/*
 * Shows the products picked for a sales, purchase, order or return bill as swipeable rows, and
 * lets the user delete or edit single lines. getView builds or reuses a row view and hooks two
 * callbacks into it: a swipe delete that removes one SelectInfo line from selectedProducts, and a
 * tap that calls openDetailForEntry. That method converts the whole selectedMap into the bill
 * type's entry list, keeps it in the entries field, finds the tapped line by a composite key and
 * opens ProductSelectedDetailActivity. The host passes that result to onActivityResult, which
 * edits entries and rebuilds selectedMap, so a detail must have been opened here first.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.invpo.convert.InvPoConverter;
import com.dornemex.youshang.android.scm.ui.invpu.util.InvPuSelectionUtils;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.dornemex.youshang.android.scm.ui.invso.convert.InvSoEntryUtils;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.OnLineDeleteListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;

import java.math.BigDecimal;
import java.util.List;

/**
 * 已选商品适配器
 */
public class SelectedProductAdapter extends BaseAdapter {

    /**
     * Rows shown by the list, one per selected product. getCount, getItem and the swipe-delete
     * handler all read this list, and the swipe-delete handler changes it in place.
     */
    private List<ProductSelected> selectedProducts;

    /**
     * Selected products keyed by product id, since openDetailForEntry tests
     * containsKey(product.getId()). Its keyList order is used to count the lines that come before
     * a row. onActivityResult replaces this reference with a map rebuilt from entries.
     */
    private OrderHashMap<Long, ProductSelected> selectedMap;

    /**
     * Used for toasts and as the caller of ProductSelectedDetailActivity.startActivityForResult,
     * so the detail result is delivered to this activity and not to the adapter.
     */
    private Activity activity;

    /**
     * Location data access object. It falls back to the shared factory instance when the
     * constructor receives null.
     */
    private LocationDao inventoryBiz;

    /**
     * Contact handed unchanged to the detail screen on each open. setContact changes it only for
     * opens that happen afterwards.
     */
    private Contack contact;

    /**
     * Given to each row view that getView constructs. The adapter does not read it otherwise.
     */
    private String billNo;

    /**
     * Chooses the branch in openDetailForEntry and onActivityResult by exact string match, such as
     * SALE or PURCHASE_ORDER_RETURN. Any other value opens no detail, and serial-number products
     * then only get a toast.
     */
    private String billType;

    /**
     * Passed to each newly built row view together with resultHandler. The adapter posts nothing
     * to either handler itself.
     */
    private Handler updateHandler;

    /**
     * Second handler given to row views at construction.
     */
    private Handler resultHandler;

    /**
     * Receives onLineDeleted after a swipe delete and onDataChanged after a detail result changes
     * entries. It may be null, and each call site checks for that.
     */
    private SelectedProductListener listener;

    /**
     * Raw list of bill entries built by the latest openDetailForEntry call. Its elements are
     * InventrySa, InvPuEntry2, InvEntrySo or InvPoEntry2, depending on billType. It stays null
     * until the first detail is opened. onActivityResult indexes into it with the position the
     * result carries, so it must still hold the same conversion when the result comes back.
     */
    private List entries = null;

    public SelectedProductAdapter(Activity activity,
                                  Handler updateHandler,
                                  Handler resultHandler,
                                  LocationDao inventoryBiz,
                                  Contack contact,
                                  String billNo,
                                  String billType,
                                  OrderHashMap<Long, ProductSelected> selectedMap,
                                  List<ProductSelected> selectedProducts) {
        // The adapter holds the passed map and list references as they are, so later in-place
        // changes to them are shared with the caller.
        this.activity = activity;
        this.updateHandler = updateHandler;
        this.resultHandler = resultHandler;
        this.inventoryBiz = inventoryBiz;
        this.billNo = billNo;
        this.billType = billType;
        this.contact = contact;
        this.selectedProducts = selectedProducts;
        this.selectedMap = selectedMap;

        // Only a null inventoryBiz triggers the LOCATION lookup through BizFactory.getCommonDao. A
        // supplied instance is kept.
        if (this.inventoryBiz == null) {
            this.inventoryBiz = (LocationDao) BizFactory
                    .getCommonDao(BizFactory.BizType.LOCATION);
        }
    }

    /**
     * 刷新数据
     */
    public void updateData(OrderHashMap<Long, ProductSelected> selectedMap,
                           List<ProductSelected> selectedProducts) {
        // Replaces both references and redraws the rows. This is the call that brings
        // selectedProducts back in step after onActivityResult has replaced only selectedMap.
        this.selectedMap = selectedMap;
        this.selectedProducts = selectedProducts;
        notifyDataSetChanged();
    }

    /**
     * May return a different object after onActivityResult, because that method assigns a freshly
     * built map. Read it again instead of keeping an older reference.
     */
    public OrderHashMap<Long, ProductSelected> getSelectedMap() {
        return selectedMap;
    }

    /**
     * Returns the same list that the swipe delete edits in place.
     */
    public List<ProductSelected> getSelectedProducts() {
        return selectedProducts;
    }

    /**
     * Affects only details opened after this call. A detail screen that is already open keeps the
     * contact it was started with.
     */
    public void setContact(Contack contact) {
        this.contact = contact;
    }

    /**
     * Row views receive the listener only when getView constructs them. A view built before this
     * call keeps the listener it was created with.
     */
    public void setListener(SelectedProductListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The row count follows selectedProducts, not selectedMap. A swipe delete that empties a
        // row lowers the count at once, while selectedMap keeps that product.
        return selectedProducts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ProductSelected for the row. The caller must cast it.
        return getSelectedProduct(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside selectedProducts.
     */
    public ProductSelected getSelectedProduct(int position) {
        return selectedProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when a row is removed and are not stable across
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InventorySelectedView view;
        // A recycled view is reused only when it carries a tag. An untagged recycled view is
        // thrown away and a new one is built.
        if (convertView == null || convertView.getTag() == null) {
            // New rows capture the handlers, bill number, bill type and listener as they are at
            // this moment.
            view = new InventorySelectedView(parent.getContext(), updateHandler, resultHandler, billNo, billType, listener);
            // AbsListView.LayoutParams let the row fill the list width and size its height to its
            // content.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            // A reused view keeps the listener and handlers from its construction. Only the click
            // and delete callbacks below are replaced.
            view = (InventorySelectedView) convertView;
        }

        // Both callbacks are set again on every bind. A recycled view therefore reports the
        // position it shows now, not the position it was first built for.
        view.setOnProductClickListener(new SwipeItemLayout.OnProductClickListener<ProductSelected.SelectInfo>() {
            @Override
            public void onProductClick(int index, ProductSelected.SelectInfo data) {
                // position selects the row. index is the line's place inside that row's infoList,
                // and openDetailForEntry uses it to build its lookup key.
                openDetailForEntry(position, getSelectedProduct(position), index, data);
            }
        });

        view.setOnLineDeleteListener(new OnLineDeleteListener<ProductSelected.SelectInfo>() {
            @Override
            public void onLineDelete(ProductSelected.SelectInfo data) {
                // Reads the row again at delete time. A row with no info list ignores the delete,
                // and no listener call or redraw happens.
                List<ProductSelected.SelectInfo> infoList = getSelectedProduct(position).getInfoList();
                if (null == infoList) {
                    return;
                }

                // Lines are matched by location name followed by SKU name. Java concatenation
                // renders a null name as the text null, so a line with both names null gets the
                // key nullnull and still matches another line like it.
                String currentKey = data.getLocationName() + data.getSkuName();
                if (null == currentKey) {
                    currentKey = "";
                }
                // Only the first matching line is removed. Two lines with the same location and
                // SKU names need two deletes.
                for (ProductSelected.SelectInfo info : infoList) {
                    String itemKey = info.getLocationName() + info.getSkuName();

                    // 存在一个是空而另外一个不是空的情况，如果两个都空还是认为是相等的
                    if (!TextUtils.isEmpty(currentKey) || !TextUtils.isEmpty(itemKey)) {
                        if (!currentKey.equals(itemKey)) {
                            continue;
                        }
                    }

                    // The removal inside the for-each is followed at once by break. The iterator
                    // never advances over the changed list, so no ConcurrentModificationException
                    // is thrown.
                    infoList.remove(info);
                    // When the last line is gone, the whole row is dropped from selectedProducts.
                    // selectedMap and entries are not touched by this handler.
                    if (infoList.size() < 1) {
                        selectedProducts.remove(position);
                    }
                    // Stops after the first match, whether or not the row itself was removed.
                    break;
                }

                // Fired once the info list exists, even if no line matched the key.
                if (listener != null) {
                    listener.onLineDeleted();
                }

                // Invalidates and then redraws, so every row is rebound and the positions captured
                // in the callbacks follow the removal.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        });

        // Binds the row's product and its lines. The same ProductSelected is fetched once for each
        // argument.
        view.setSelected(getSelectedProduct(position), getSelectedProduct(position).getInfoList());

        return view;
    }

    /**
     * 按商品、SKU、单位、仓库及行序号拼接的键查找对应分录，并打开详情编辑
     */
    private void openDetailForEntry(int position, ProductSelected selected, int index, ProductSelected.SelectInfo info) {
        // This is the row's own product object. The SKU set on it below stays on it after the
        // detail opens.
        Inventory product = selected.getProduct();
        // Only lines with a SKU id look up an InvSku. A lookup that returns null leaves the
        // product's temporary SKU as it was.
        if (info.getSkuId() != null) {
            try {
                // The SKU service comes from BizFactory on each tap. It is not cached in a field.
                InvSkuService invSkuService = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
                InvSku invSku = invSkuService.findByInvAndSku(product.getId(), info.getSkuId());
                if (invSku != null) {
                    product.setTempSku(invSku);
                }
            } catch (YSException e) {
                // A YSException from the SKU lookup is printed, and the detail still opens.
                e.printStackTrace();
            }
        }


        // Serial-number products (isSerNum 1) open with request code 10106, and are refused with a
        // toast for other-in, other-out, transfer and unknown bill types. All other products open
        // with 10107 and ignore those bill types without a message.
        if (product.getIsSerNum() == 1) {
            // Each bill case repeats the same four steps with its own converter and entry class:
            // convert selectedMap, count the lines before this row, build the key, then search the
            // converted list.
            switch (billType) {
                case "SALE":
                    // A product missing from selectedMap opens nothing and shows no message.
                    if (this.selectedMap.containsKey(product.getId())) {
                        // Converts every selected product into sale entries, not only this row.
                        // SALE passes false here, and SALE_RETURN passes true. The result is kept
                        // in entries for onActivityResult.
                        entries = InventrySaHelper.toInventrySaList(selectedMap, false);

                        // size counts the lines of all rows before this one, in selectedMap key
                        // order. The offset is right only if selectedMap keys follow the same
                        // order as the rows of selectedProducts and the converter emits each
                        // product's lines together in that order.
                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        // The key is product id, SKU id, cloud unit id and location id as text,
                        // with nulls left out, followed by the line's overall offset. For example,
                        // product 12, SKU 3, unit 5, location 7 at position 1, with 2 lines in the
                        // first row and index 0, gives size 2 and key 123572.
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        // Both the entry and its index are needed. The entry goes to the detail
                        // screen, and the index is what onActivityResult later uses.
                        InventrySa inventry = null;
                        int localPosition = -1;
                        // Each converted entry gets the same kind of key with its own list index
                        // appended. The example key 123572 matches only an entry at index 2 that
                        // holds invid 12, SKU 3, unit 5 and storeid 7.
                        for (int i = 0; i < entries.size(); i++) {
                            InventrySa localInventry = (InventrySa) entries.get(i);
                            String localKey = (localInventry.getInvid() == null ? "" : String.valueOf(localInventry.getInvid()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreid() == null ? "" : String.valueOf(localInventry.getStoreid())) + i;
                            // The first equal key wins, and the search stops there.
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        // No match means the conversion did not line up with the row. The user
                        // sees a retry toast and no detail opens, while entries still holds the
                        // new conversion.
                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        // onActivityResult reads KEY_POSITION from the result and uses it as an
                        // index into entries, so it has to equal this localPosition for the same
                        // line to be edited. Code 10106 sends the result to the serial-number
                        // branch.
                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;
                // Sale returns follow the SALE steps but convert with the return flag true.
                case "SALE_RETURN":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // The return flag changes only the converter call. The key and search are
                        // the same as for SALE.
                        entries = InventrySaHelper.toInventrySaList(selectedMap, true);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InventrySa inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InventrySa localInventry = (InventrySa) entries.get(i);
                            String localKey = (localInventry.getInvid() == null ? "" : String.valueOf(localInventry.getInvid()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreid() == null ? "" : String.valueOf(localInventry.getStoreid())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;
                // Purchase bills convert through InvPuSelectionUtils into InvPuEntry2. The entry
                // side of the key reads product id and location from getInvId and getLocationId.
                case "PURCHASE":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // Purchase conversion with the flag false. PURCHASE_RETURN passes true.
                        entries = InvPuSelectionUtils.toEntries(selectedMap, false);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        // Typed as InvPuEntry2 because every element of this conversion is cast to
                        // that class in the loop.
                        InvPuEntry2 inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPuEntry2 localInventry = (InvPuEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;
                // Purchase returns follow the purchase steps with the return flag true.
                case "PURCHASE_RETURN":
                    if (this.selectedMap.containsKey(product.getId())) {
                        entries = InvPuSelectionUtils.toEntries(selectedMap, true);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InvPuEntry2 inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPuEntry2 localInventry = (InvPuEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;

                // Sales orders convert through InvSoEntryUtils into InvEntrySo. The entry key is
                // built from getInvtryId and getStoreId.
                case "SALE_ORDER":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // Sales order conversion with the flag false. SALE_ORDER_RETURN passes
                        // true.
                        entries = InvSoEntryUtils.toInvEntrySoList(selectedMap, false);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InvEntrySo inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvEntrySo localInventry = (InvEntrySo) entries.get(i);
                            String localKey = (localInventry.getInvtryId() == null ? "" : String.valueOf(localInventry.getInvtryId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreId() == null ? "" : String.valueOf(localInventry.getStoreId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;

                // Sales order returns follow the sales order steps with the return flag true.
                case "SALE_ORDER_RETURN":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // Rebuilds entries from the full map, so any earlier conversion held in
                        // entries is discarded.
                        entries = InvSoEntryUtils.toInvEntrySoList(selectedMap, true);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InvEntrySo inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvEntrySo localInventry = (InvEntrySo) entries.get(i);
                            String localKey = (localInventry.getInvtryId() == null ? "" : String.valueOf(localInventry.getInvtryId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreId() == null ? "" : String.valueOf(localInventry.getStoreId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;

                // Purchase orders convert through InvPoConverter into InvPoEntry2. The entry key
                // is built from getInvId and getLocationId.
                case "PURCHASE_ORDER":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // Purchase order conversion with the flag false. PURCHASE_ORDER_RETURN
                        // passes true.
                        entries = InvPoConverter.toInvPoEntries(selectedMap, false);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InvPoEntry2 inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPoEntry2 localInventry = (InvPoEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;

                // Purchase order returns follow the purchase order steps with the return flag
                // true.
                case "PURCHASE_ORDER_RETURN":
                    if (this.selectedMap.containsKey(product.getId())) {
                        // As in each case, entries is overwritten before the search. A failed
                        // match still leaves this new list in place.
                        entries = InvPoConverter.toInvPoEntries(selectedMap, true);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InvPoEntry2 inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPoEntry2 localInventry = (InvPoEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10106);
                    }
                    break;

                // Other-in, other-out and transfer bills have no serial-number detail here. Each
                // shows its own toast and leaves entries unchanged.
                case "INVOI_IN":
                    ToastUtil.showToast(activity, "其他入库单暂不支持序列号商品");
                    break;
                case "INVOI_OUT":
                    ToastUtil.showToast(activity, "其他出库单暂不支持序列号商品");
                    break;
                case "TRANSFER":
                    ToastUtil.showToast(activity, "调拨单暂不支持序列号商品");
                    break;
                // Any other bill type string gets a general toast that serial-number products are
                // not supported.
                default:
                    ToastUtil.showToast(activity, "暂不支持序列号商品");
                    break;
            }
        } else {
            // For non-serial products, the product check sits outside the switch. A product
            // missing from selectedMap ends the method before any bill type is looked at.
            if (this.selectedMap.containsKey(product.getId())) {
                switch (billType) {
                    // Same steps as the serial-number SALE case. The only difference is request
                    // code 10107, which sends the result to the second branch of onActivityResult.
                    case "SALE":
                        // The sale conversion with the flag false, as in the serial-number branch.
                        entries = InventrySaHelper.toInventrySaList(selectedMap, false);

                        int size = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size += selectedMap.get(key).getInfoList().size();
                        }
                        String builder = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size + index);

                        InventrySa inventry = null;
                        int localPosition = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InventrySa localInventry = (InventrySa) entries.get(i);
                            String localKey = (localInventry.getInvid() == null ? "" : String.valueOf(localInventry.getInvid()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreid() == null ? "" : String.valueOf(localInventry.getStoreid())) + i;
                            if (builder.equals(localKey)) {
                                localPosition = i;
                                inventry = localInventry;
                                break;
                            }
                        }

                        if (localPosition == -1 || inventry == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        // Code 10107 marks a line from the non-serial path. onActivityResult
                        // checks that position against the size of entries before using it.
                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry, billType, contact, "VALUE_MODE_EDIT", localPosition, 10107);
                        break;
                    // Numbered locals such as size2 and builder2 exist because these cases share
                    // one switch scope. Otherwise each case mirrors its serial-number counterpart.
                    case "SALE_RETURN":
                        // Sale return conversion with the flag true.
                        entries = InventrySaHelper.toInventrySaList(selectedMap, true);

                        int size2 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size2 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder2 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size2 + index);

                        InventrySa inventry2 = null;
                        int localPosition2 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InventrySa localInventry = (InventrySa) entries.get(i);
                            String localKey = (localInventry.getInvid() == null ? "" : String.valueOf(localInventry.getInvid()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreid() == null ? "" : String.valueOf(localInventry.getStoreid())) + i;
                            if (builder2.equals(localKey)) {
                                localPosition2 = i;
                                inventry2 = localInventry;
                                break;
                            }
                        }

                        if (localPosition2 == -1 || inventry2 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry2, billType, contact, "VALUE_MODE_EDIT", localPosition2, 10107);
                        break;
                    // Purchase, non-serial: InvPuSelectionUtils with the return flag false.
                    case "PURCHASE":
                        // Elements are cast to InvPuEntry2 in the loop, so the converter must
                        // return that class.
                        entries = InvPuSelectionUtils.toEntries(selectedMap, false);

                        int size3 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size3 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder3 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size3 + index);

                        InvPuEntry2 inventry3 = null;
                        int localPosition3 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPuEntry2 localInventry = (InvPuEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder3.equals(localKey)) {
                                localPosition3 = i;
                                inventry3 = localInventry;
                                break;
                            }
                        }

                        if (localPosition3 == -1 || inventry3 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry3, billType, contact, "VALUE_MODE_EDIT", localPosition3, 10107);
                        break;
                    // Purchase return, non-serial: same as PURCHASE with the flag true.
                    case "PURCHASE_RETURN":
                        entries = InvPuSelectionUtils.toEntries(selectedMap, true);

                        int size4 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size4 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder4 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size4 + index);

                        InvPuEntry2 inventry4 = null;
                        int localPosition4 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPuEntry2 localInventry = (InvPuEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder4.equals(localKey)) {
                                localPosition4 = i;
                                inventry4 = localInventry;
                                break;
                            }
                        }

                        if (localPosition4 == -1 || inventry4 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry4, billType, contact, "VALUE_MODE_EDIT", localPosition4, 10107);
                        break;

                    // Sales order, non-serial: InvSoEntryUtils with the flag false, with the key
                    // built from getInvtryId and getStoreId.
                    case "SALE_ORDER":

                        entries = InvSoEntryUtils.toInvEntrySoList(selectedMap, false);

                        int size5 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size5 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder5 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size5 + index);

                        InvEntrySo inventry5 = null;
                        int localPosition5 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvEntrySo localInventry = (InvEntrySo) entries.get(i);
                            String localKey = (localInventry.getInvtryId() == null ? "" : String.valueOf(localInventry.getInvtryId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreId() == null ? "" : String.valueOf(localInventry.getStoreId())) + i;
                            if (builder5.equals(localKey)) {
                                localPosition5 = i;
                                inventry5 = localInventry;
                                break;
                            }
                        }

                        if (localPosition5 == -1 || inventry5 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry5, billType, contact, "VALUE_MODE_EDIT", localPosition5, 10107);
                        break;

                    // Sales order return, non-serial: same as SALE_ORDER with the flag true.
                    case "SALE_ORDER_RETURN":
                        entries = InvSoEntryUtils.toInvEntrySoList(selectedMap, true);

                        int size6 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size6 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder6 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size6 + index);

                        InvEntrySo inventry6 = null;
                        int localPosition6 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvEntrySo localInventry = (InvEntrySo) entries.get(i);
                            String localKey = (localInventry.getInvtryId() == null ? "" : String.valueOf(localInventry.getInvtryId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getStoreId() == null ? "" : String.valueOf(localInventry.getStoreId())) + i;
                            if (builder6.equals(localKey)) {
                                localPosition6 = i;
                                inventry6 = localInventry;
                                break;
                            }
                        }

                        if (localPosition6 == -1 || inventry6 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry6, billType, contact, "VALUE_MODE_EDIT", localPosition6, 10107);
                        break;

                    // Purchase order, non-serial: InvPoConverter with the flag false, with the key
                    // built from getInvId and getLocationId.
                    case "PURCHASE_ORDER":
                        entries = InvPoConverter.toInvPoEntries(selectedMap, false);

                        int size7 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size7 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder7 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size7 + index);

                        InvPoEntry2 inventry7 = null;
                        int localPosition7 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPoEntry2 localInventry = (InvPoEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder7.equals(localKey)) {
                                localPosition7 = i;
                                inventry7 = localInventry;
                                break;
                            }
                        }

                        if (localPosition7 == -1 || inventry7 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry7, billType, contact, "VALUE_MODE_EDIT", localPosition7, 10107);
                        break;


                    // Purchase order return, non-serial: same as PURCHASE_ORDER with the flag
                    // true.
                    case "PURCHASE_ORDER_RETURN":
                        entries = InvPoConverter.toInvPoEntries(selectedMap, true);

                        int size8 = 0;
                        for (int i = 0; i < position; i++) {
                            Long key = selectedMap.keyList().get(i);
                            size8 += selectedMap.get(key).getInfoList().size();
                        }
                        String builder8 = (product.getId() == null ? "" : String.valueOf(product.getId()))
                                + (info.getSkuId() == null ? "" : String.valueOf(info.getSkuId()))
                                + (info.getUnit() == null ? "" : String.valueOf(info.getUnit().getCloudUnitId()))
                                + (info.getLocationId() == null ? "" : String.valueOf(info.getLocationId()))
                                + String.valueOf(size8 + index);

                        InvPoEntry2 inventry8 = null;
                        int localPosition8 = -1;
                        for (int i = 0; i < entries.size(); i++) {
                            InvPoEntry2 localInventry = (InvPoEntry2) entries.get(i);
                            String localKey = (localInventry.getInvId() == null ? "" : String.valueOf(localInventry.getInvId()))
                                    + (localInventry.getSkuId() == null ? "" : String.valueOf(localInventry.getSkuId()))
                                    + (localInventry.getUnit() == null ? "" : String.valueOf(localInventry.getUnit().getCloudUnitId()))
                                    + (localInventry.getLocationId() == null ? "" : String.valueOf(localInventry.getLocationId())) + i;
                            if (builder8.equals(localKey)) {
                                localPosition8 = i;
                                inventry8 = localInventry;
                                break;
                            }
                        }

                        if (localPosition8 == -1 || inventry8 == null) {
                            ToastUtil.showToast(activity, "商品转化有误，请重试");
                            return;
                        }

                        ProductSelectedDetailActivity.startActivityForResult(activity, inventry8, billType, contact, "VALUE_MODE_EDIT", localPosition8, 10107);
                        break;

                    // Other-in, other-out, transfer and any other bill type do nothing for
                    // non-serial products: no conversion, no toast and no detail.
                    case "INVOI_IN":
                        break;
                    case "INVOI_OUT":
                        break;
                    case "TRANSFER":
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 处理详情页返回的编辑或删除结果
     */
    public void onActivityResult(int requestCode, Intent data) {
        // 10106 results come from serial-number lines and 10107 from the rest. Any other request
        // code is ignored. Extras are read from data without a null check, so the Intent must be
        // present.
        if (requestCode == 10106) {
            // A missing KEY_POSITION reads as -1, which skips all handling.
            int position = data.getIntExtra("KEY_POSITION", -1);
            // Only the lower bound is checked in this branch. The position must also be below
            // entries.size(), or the remove and set calls below throw IndexOutOfBoundsException.
            if (position >= 0) {
                // Without an earlier openDetailForEntry, entries is null and the result is
                // dropped.
                if (entries == null || entries.size() == 0) {
                    return;
                }
                // KEY_IS_DELETE true removes the line. Otherwise the returned KEY_BILL_ENTRY
                // replaces it.
                if (data.getBooleanExtra("KEY_IS_DELETE", false)) {
                    // The entry is removed before the bill type is checked. For an unlisted
                    // billType the line leaves entries, selectedMap is not rebuilt, and
                    // onDataChanged is still called.
                    entries.remove(position);
                    // Maps billType to a number used only by the next switch. This numbering
                    // (PURCHASE 5, SALE_ORDER 3) differs from the edit path (PURCHASE 3,
                    // SALE_ORDER 5), but each pair of switches agrees internally, so change a pair
                    // together.
                    int insteadLline = -1;
                    switch (billType) {
                        case "SALE":
                            insteadLline = 1;
                            break;
                        case "SALE_RETURN":
                            insteadLline = 2;
                            break;
                        case "PURCHASE":
                            insteadLline = 5;
                            break;
                        case "PURCHASE_RETURN":
                            insteadLline = 6;
                            break;

                        case "SALE_ORDER":
                            insteadLline = 3;
                            break;
                        case "SALE_ORDER_RETURN":
                            insteadLline = 4;
                            break;
                        case "PURCHASE_ORDER":
                            insteadLline = 7;
                            break;
                        case "PURCHASE_ORDER_RETURN":
                            insteadLline = 8;
                            break;
                    }
                    // Rebuilds selectedMap from the shortened entries, using the converter that
                    // matches the entry class. The value -1 matches no case and leaves the map as
                    // it was.
                    switch (insteadLline) {
                        case 1:
                        case 2:

                            // Sale and sale return entries are InventrySa and go back through
                            // InventrySaHelper.
                            selectedMap = InventrySaHelper.toSelectedMap(entries);

                            break;
                        case 7:
                        case 8:

                            // Purchase orders and their returns go back through
                            // InvPoConverter.buildSelectedMap.
                            selectedMap = InvPoConverter.buildSelectedMap(entries);

                            break;
                        case 3:
                        case 4:

                            // Sales orders and their returns go back through InvSoEntryUtils.
                            selectedMap = InvSoEntryUtils.toSelectedMap(entries);

                            break;
                        case 5:
                        case 6:

                            // Purchases and purchase returns go back through InvPuSelectionUtils.
                            selectedMap = InvPuSelectionUtils.toSelectedMap(entries);

                            break;
                    }
                    // The listener is told after the rebuild, so a handler that calls
                    // getSelectedMap sees the new map.
                    if (listener != null) {
                        listener.onDataChanged();
                    }
                } else {
                    // Only one of these locals is used per call, chosen by billType.
                    InventrySa inventry;
                    InvPuEntry2 puentry;
                    InvEntrySo soentry;
                    InvPoEntry2 poentry;
                    Inventory inv;
                    // An unlisted billType leaves -1. The switch below then ignores the returned
                    // entry and does not call the listener.
                    int insteadLline = -1;
                    switch (billType) {
                        case "SALE":
                            insteadLline = 1;
                            break;
                        case "SALE_RETURN":
                            insteadLline = 2;
                            break;
                        case "PURCHASE":
                            insteadLline = 3;
                            break;
                        case "PURCHASE_RETURN":
                            insteadLline = 4;
                            break;
                        case "SALE_ORDER":
                            insteadLline = 5;
                            break;
                        case "SALE_ORDER_RETURN":
                            insteadLline = 6;
                            break;
                        case "PURCHASE_ORDER":
                            insteadLline = 7;
                            break;
                        case "PURCHASE_ORDER_RETURN":
                            insteadLline = 8;
                            break;
                    }
                    switch (insteadLline) {
                        case 1:
                        case 2:
                            // The returned entry is read as Serializable and cast to the class
                            // this bill type was converted to. A null extra leaves entries, the
                            // map and the listener untouched.
                            inventry = (InventrySa) data.getSerializableExtra("KEY_BILL_ENTRY");
                            if (inventry != null) {
                                inv = inventry.getProduct();
                                if (inv != null) {
                                    // For serial-number products, the quantity is recomputed as
                                    // the count of serial numbers and replaces the quantity the
                                    // detail returned. For example, 3 numbers give qty 3, and a
                                    // null list gives 0.
                                    if (inv.getIsSerNum() == 1) {
                                        inventry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                    }
                                }
                                // Replaces the line at the same index it was opened from.
                                // selectedMap is then rebuilt from the whole list, not patched.
                                entries.set(position, inventry);

                                selectedMap = InventrySaHelper.toSelectedMap(entries);

                                if (listener != null) {
                                    listener.onDataChanged();
                                }
                            }
                            break;
                        case 7:
                        case 8:
                            // In this path, purchase order entries are stored as returned, with no
                            // quantity recomputation.
                            poentry = (InvPoEntry2) data.getSerializableExtra("KEY_BILL_ENTRY");
                            if (poentry != null) {
                                entries.set(position, poentry);

                                selectedMap = InvPoConverter.buildSelectedMap(entries);

                                if (listener != null) {
                                    listener.onDataChanged();
                                }
                            }
                            break;
                        case 5:
                        case 6:
                            // Sales order entries are also stored as returned before the map is
                            // rebuilt with InvSoEntryUtils.
                            soentry = (InvEntrySo) data.getSerializableExtra("KEY_BILL_ENTRY");
                            if (soentry != null) {
                                entries.set(position, soentry);

                                selectedMap = InvSoEntryUtils.toSelectedMap(entries);

                                if (listener != null) {
                                    listener.onDataChanged();
                                }
                            }
                            break;
                        case 3:
                        case 4:
                            // Purchase entries take their product from getInventory rather than
                            // getProduct, then follow the same serial-number quantity rule.
                            puentry = (InvPuEntry2) data.getSerializableExtra("KEY_BILL_ENTRY");
                            if (puentry != null) {
                                inv = puentry.getInventory();
                                if (inv != null) {
                                    if (inv.getIsSerNum() == 1) {
                                        puentry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                    }
                                }
                                // Stored at the original index, then the map is rebuilt through
                                // InvPuSelectionUtils.
                                entries.set(position, puentry);

                                selectedMap = InvPuSelectionUtils.toSelectedMap(entries);

                                if (listener != null) {
                                    listener.onDataChanged();
                                }
                            }
                            break;
                    }
                }
            }
        } else if (requestCode == 10107) {
            // This branch checks for null entries and checks both bounds up front, so an
            // out-of-range position returns without any change.
            int position = data.getIntExtra("KEY_POSITION", -1);
            if (position < 0 || entries == null || position >= entries.size()) {
                return;
            }
            // A delete here runs inside a try block. If the rebuild throws, the exception is
            // printed, entries is already shortened, and the listener is not called.
            if (data.getBooleanExtra("KEY_IS_DELETE", false)) {
                try {
                    entries.remove(position);

                    selectedMap = InventrySaHelper.toSelectedMap(entries);

                    if (listener != null) {
                        listener.onDataChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                InventrySa inventry;
                InvPuEntry2 puentry;
                InvEntrySo soentry;
                InvPoEntry2 poentry;
                Inventory inv;
                // Same bill type numbering as the 10106 edit path. An unlisted billType leaves -1,
                // and nothing is stored.
                int insteadLline = -1;
                switch (billType) {
                    case "SALE":
                        insteadLline = 1;
                        break;
                    case "SALE_RETURN":
                        insteadLline = 2;
                        break;
                    case "PURCHASE":
                        insteadLline = 3;
                        break;
                    case "PURCHASE_RETURN":
                        insteadLline = 4;
                        break;
                    case "SALE_ORDER":
                        insteadLline = 5;
                        break;
                    case "SALE_ORDER_RETURN":
                        insteadLline = 6;
                        break;
                    case "PURCHASE_ORDER":
                        insteadLline = 7;
                        break;
                    case "PURCHASE_ORDER_RETURN":
                        insteadLline = 8;
                        break;
                }
                switch (insteadLline) {
                    case 1:
                    case 2:
                        // For sale lines, the serial count replaces qty when the product has
                        // serial numbers. The entry is then stored and the map rebuilt through
                        // InventrySaHelper.
                        inventry = (InventrySa) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (inventry != null) {
                            inv = inventry.getProduct();
                            if (inv != null) {
                                if (inv.getIsSerNum() == 1) {
                                    inventry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                }
                            }
                            // Stored at the index the result carried, which was bounds-checked at
                            // the top of this branch.
                            entries.set(position, inventry);

                            selectedMap = InventrySaHelper.toSelectedMap(entries);

                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        // Unlike the 10106 path, purchase order lines here also get the
                        // serial-number quantity rule, reading the product from getInventory.
                        poentry = (InvPoEntry2) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (poentry != null) {
                            inv = poentry.getInventory();
                            if (inv != null) {
                                if (inv.getIsSerNum() == 1) {
                                    poentry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                }
                            }
                            entries.set(position, poentry);

                            selectedMap = InvPoConverter.buildSelectedMap(entries);

                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                        break;
                    case 5:
                    case 6:
                        // Sales order lines read the product through getProduct and apply the same
                        // quantity rule before being stored.
                        soentry = (InvEntrySo) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (soentry != null) {
                            inv = soentry.getProduct();
                            if (inv != null) {
                                if (inv.getIsSerNum() == 1) {
                                    soentry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                }
                            }
                            entries.set(position, soentry);

                            selectedMap = InvSoEntryUtils.toSelectedMap(entries);

                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                        break;
                    case 3:
                    case 4:
                        // Purchase lines read the product through getInventory, apply the quantity
                        // rule and rebuild through InvPuSelectionUtils.
                        puentry = (InvPuEntry2) data.getSerializableExtra("KEY_BILL_ENTRY");
                        if (puentry != null) {
                            inv = puentry.getInventory();
                            if (inv != null) {
                                if (inv.getIsSerNum() == 1) {
                                    puentry.setQty(inv.getSerNumList() != null ? new BigDecimal(inv.getSerNumList().size()) : BigDecimal.ZERO);
                                }
                            }
                            entries.set(position, puentry);

                            selectedMap = InvPuSelectionUtils.toSelectedMap(entries);

                            if (listener != null) {
                                listener.onDataChanged();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the host screen to react to changes made inside the adapter.
     */
    public interface SelectedProductListener {
        /**
         * Called after a swipe delete once the row's info list exists, before the list is redrawn.
         */
        void onLineDeleted();

        /**
         * Called after onActivityResult changed entries. In the paths with a known billType
         * selectedMap has been replaced, and the new map is available from getSelectedMap.
         */
        void onDataChanged();

        void onRefresh();
    }
}
