/*
 * Shows a searchable, paged list of sale orders in a dialog, lets the user pick return items from
 * one order, and hands the listener a return order built from those items. Typing and scrolling
 * queue page loads on the worker handler, and the results come back to the main handler, which
 * updates the list the adapter shows. On confirm, each selected quantity is first recomputed by
 * subtracting what entries citing this order as their source already hold. The worker then
 * resolves the order's member, and the main handler dismisses the dialog and calls the listener.
 * inventryMap carries the recomputed selection from that check to the final step.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dornemex.sdk.common.util.CollectionUtils;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.InvSaChooseAdapter;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.serialnum.SerialNumDao;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.business.warranty.WarrantyService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.SearchFilter;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseSourceOrderDialog extends BaseDialog {

    private CustomActionBar actionBar;
    private EditText searchEdit;
    private ExpandableListView orderListView;

    private InvSaChooseAdapter orderAdapter;

    /**
     * Rows asked for per query; a page shorter than this marks the end of the data.
     */
    private final int PAGE_SIZE = 10;
    private final int MODE_REFRESH = 1;
    private final int MODE_LOAD_MORE = 2;

    /**
     * loading stops the scroll listener from queuing another load-more until the current one
     * completes; noMoreData stops paging until the next refresh.
     */
    private boolean loading = false;
    private boolean noMoreData = false;
    // Pages loaded so far; read and written only on the worker thread.
    private int loadedPages = 0;
    /**
     * The adapter wraps this list, and only the main handler changes it; the worker builds its own
     * list and passes it along in a message.
     */
    private List<InvSa> invSaList = new ArrayList<InvSa>();

    private InvSaManager invSaBiz;
    private WarrantyService warrantyBiz;
    private ContackService memberBiz;
    private MemberRemoteApi retailMemberBiz;
    
    private SearchFilter searchFilter = new SearchFilter();
    private String keyword;

    private OnOrderSelectedListener listener;

    public interface OnOrderSelectedListener {
        void onOrderSelected(InvSa order);
    }

    private Context mContext;
    
    /**
     * Selected entries, looked up by entry id; rebuilt by buildRefundMessage on each confirm click
     * and read again when the confirmed order is filled.
     */
    private OrderHashMap<Long, InventrySa> inventryMap;

    // Selected quantity of each item before and after the last deduction, so a repeated check
    // starts again from the quantity the user chose.
    private final Map<InventrySa, BigDecimal> qtyBeforeRefund = new IdentityHashMap<InventrySa, BigDecimal>();
    private final Map<InventrySa, BigDecimal> qtyAfterRefund = new IdentityHashMap<InventrySa, BigDecimal>();
    
    private InventrySaManager inventrySaBiz;
    private InventoryBusiness inventoryBiz;
    private SerialNumDao serialNumBiz;
    
    /**
     * Must run before initView, which attaches orderAdapter to the list view; initListeners comes
     * last because it uses the views that initView finds.
     */
    private void initBiz(){
        orderAdapter = new InvSaChooseAdapter(mContext, invSaList);
        invSaBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
        inventrySaBiz = (InventrySaManager) BizFactory.getDao(BizFactory.BizType.INVENTRYSA);
        inventoryBiz = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
        serialNumBiz = (SerialNumDao) BizFactory.getDao(BizFactory.BizType.SERNUM);
        warrantyBiz = (WarrantyService) BizFactory.getDao(BizFactory.BizType.WARRANTY);
        retailMemberBiz = (MemberRemoteApi) BizFactory.getRemote(BizFactory.BizType.SALEMEMBER_RETAIL);
        memberBiz = (ContackService) BizFactory.getDao(BizFactory.BizType.SALEMEMBER);
    }

    public ChooseSourceOrderDialog(Context context) {
        super(context);
        mContext = context;
        initBiz();
        initView();
        initListeners();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.sale_dialog_choose_source_order, null);
        // Fixed width from a dimension resource, with the height fitted to the content.
        getWindow().setLayout(mContext.getResources().getDimensionPixelSize(R.dimen.sale_recharge_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT);

        actionBar = (CustomActionBar) findView(dialogView, R.id.custom_actionbar);
        searchEdit = (EditText) findView(dialogView, R.id.et_search);
        orderListView = (ExpandableListView) findView(dialogView, R.id.expand_list_view);
        orderListView.setAdapter(orderAdapter);
        orderListView.setGroupIndicator(null);

        searchEdit.setHint(mContext.getString(R.string.input_msg_to_search_source_order));

        setContentView(dialogView);
    }

    private void initListeners() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
            	
            	InvSa order = orderAdapter.getSelectedGroup();
            	
                if (!orderAdapter.hasSelection() || order == null) {
                    showToast("还未选中任何退货商品！");
                } else {
                    
                    // Entries are matched to this order through its billid, so an order without
                    // one cannot be checked, and the user is told to sync it first.
                    if(order.getBillid() == null){
                        showToast("请同步单据后再进行源单退货操作！");
                        return;
                    }
                    
                    //组装商品数量的映射
                    String msg = buildRefundMessage(order);
                    // An empty message means every selected item kept a positive quantity after
                    // deduction; the member check then runs on the worker.
                    if(TextUtils.isEmpty(msg)){
                        getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(CONFIRM_SOURCE_ORDER, order));
                    }else{
                        showToast(msg);
                    }
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke queues a refresh from the first page with the current search
                // text; the loading flag is not set on this path.
                getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(LOAD_SOURCE_ORDER, MODE_REFRESH, 0));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int scrollState = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleItemPosition = firstVisibleItem + visibleItemCount;
                // Fires when the last visible row is five short of the end or at the end, and only
                // while the user is scrolling (state 0 is idle). Example: 20 rows, first visible
                // 13, 2 visible gives 15 + 5 = 20, so the next page is queued.
                if ((lastVisibleItemPosition + 5 == totalItemCount || lastVisibleItemPosition == totalItemCount) && scrollState != 0 && !loading) {
                    loading = true;
                    getWorkerHandler().sendMessage(getWorkerHandler().obtainMessage(LOAD_SOURCE_ORDER, MODE_LOAD_MORE));
                }
            }
        });
        orderListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it;
                // expandAll opens every group after each load.
                return true;
            }
        });
    }
    
    /**
     * Identifies an item by product id, SKU id, batch and production date in milliseconds, with
     * empty text for any missing part, so entries for the same stock line share a key. Example:
     * invid 12, no SKU, batch B1 and no production date give "12__B1_".
     */
    private String buildItemKey(InventrySa inv){
        
        String prodId = inv.getInvid() == null?"": inv.getInvid().toString();
        String skuId = inv.getSkuId() == null?"": inv.getSkuId().toString();
        String batch = inv.getWarranty() == null?"": (inv.getWarranty().getBatch() == null?"":inv.getWarranty().getBatch());
        String prodDateMillis = "";
        if(inv.getWarranty() != null && inv.getWarranty().getProdDate() != null){
            prodDateMillis = String.valueOf(inv.getWarranty().getProdDate().getTime());
        }
       
        StringBuffer sb = new StringBuffer();
        sb.append(prodId).append("_");
        sb.append(skuId).append("_");
        sb.append(batch).append("_");
        sb.append(prodDateMillis);
        return sb.toString();
    }
    
    /**
     * 校验所选退货商品的可退数量，返回提示信息，为空表示校验通过
     */
    private String buildRefundMessage(InvSa sourceOrder){
        StringBuilder msgSB = new StringBuilder();
        // The selection is put into inventryMap by entry id so that each entry of the source order
        // can find its selected counterpart below.
        List<InventrySa> warehouseProdList = orderAdapter.getSelectedItems().entryList();
        inventryMap = CollectionUtils.toOrderHashMap(warehouseProdList);
        
        //按源单查询分录数量
        List<InventrySa> pureImInvs =  inventrySaBiz.listBySrcBillId(sourceOrder.getBillid());
        // When no entries cite this order, nothing is deducted and the empty message lets
        // confirmation go ahead.
        if(pureImInvs != null && pureImInvs.size() > 0){
            StringBuilder inventrySaIds = new StringBuilder();
            Map<String, BigDecimal> itemMap = new HashMap<String, BigDecimal>();
            // Sums the quantities of the citing entries per item key and collects their ids.
            // Example: two entries with key K and quantities 2 and 1 give K -> 3, and ids 5 and 7
            // give ",5,7".
            for(InventrySa inv : pureImInvs){
                
                String itemKey = buildItemKey(inv);
                BigDecimal qty = BigDecimal.ZERO;
                if(itemMap.containsKey(itemKey)){
                    qty = itemMap.get(itemKey);
                }
                inventrySaIds.append(",");
                inventrySaIds.append(inv.getId());
                itemMap.put(itemKey, DecimalUtils.add2(qty, inv.getQty()));
            }
            
            if(inventryMap != null){
                //校验
                List<InventrySa> inventrys = sourceOrder.getInvs();
                if(inventrys != null && inventrys.size() > 0){
                    for(InventrySa inv : inventrys){
                        String itemKey = buildItemKey(inv);
                        // Only source entries that are both cited and selected are adjusted; every
                        // other selected entry keeps the quantity the user chose.
                        if(itemMap.containsKey(itemKey) && inventryMap.containsKey(inv.getId())){
                            
                            BigDecimal pureImQty = itemMap.get(itemKey);
                            InventrySa selImInv = inventryMap.get(inv.getId());
                            if(selImInv != null){
                                //重新设置退货数量
                                BigDecimal selQty = selImInv.getQty();
                                // If the quantity still equals the result of the last deduction,
                                // the stored original is used instead, so a second confirm click
                                // does not subtract twice. A changed quantity becomes the new
                                // original. Example: choosing 5 with 2 cited gives 3, a second
                                // click starts again from 5 and gives 3, and editing the quantity
                                // to 4 gives 2.
                                if (selQty != null && selQty.equals(qtyAfterRefund.get(selImInv))) {
                                    selQty = qtyBeforeRefund.get(selImInv);
                                } else {
                                    qtyBeforeRefund.put(selImInv, selQty);
                                }
                                selImInv.setQty(DecimalUtils.subtract2(selQty, pureImQty).stripTrailingZeros());
                                qtyAfterRefund.put(selImInv, selImInv.getQty());
                                
                                //序列号跟新处理
                                if(selImInv.getProduct().getIsSerNum() == 1){
                                    // For serial-numbered products, the product's serial list is
                                    // replaced with the returnable ones, queried with the cited
                                    // entry ids minus the leading comma.
                                    List<SerialNum> serNumList = 
                                        serialNumBiz.querySerialNumsToReturn(selImInv.getInvid(), selImInv.getId(), inventrySaIds.substring(1));
                                    selImInv.getProduct().setSerNumList(serNumList);
                                }
                                
                                //重新计算各种金额
                                selImInv.setAmount(DecimalUtils.multiply2(selImInv.getQty(), selImInv.getSalePrice()));
                                // Amounts follow the new quantity. Amount is quantity times sale
                                // price, discount amount is (price minus sale price) times
                                // quantity, and tax amount is tax price times quantity times the
                                // source entry's rate over 100. Example: tax price 10, quantity 3
                                // and rate 90 give 27.
                                selImInv.setDisAmount(DecimalUtils.multiply2(
                                        DecimalUtils.subtract2(selImInv.getPrice(), selImInv.getSalePrice()), selImInv.getQty()));
                                selImInv.setTaxAmount(DecimalUtils.multiply2(
                                        DecimalUtils.multiply2(selImInv.getTaxPrice(), selImInv.getQty()), 
                                        inv.getDisRate()).divide(AppConstants.HUNDRED));
                                
                                // A positive remainder keeps the item in the map. Zero or less
                                // adds a line naming the product, SKU, batch and date as having
                                // nothing left to return. In both cases the adjusted quantity
                                // stays on the entry.
                                if(selImInv.getQty().compareTo(BigDecimal.ZERO) > 0){
                                    inventryMap.put(inv.getId(), selImInv); 
                                    continue;
                                }
                                
                                msgSB.append("\n");
                                msgSB.append(selImInv.getProduct().getName());
                                if (!TextUtils.isEmpty(selImInv.getSkuName())) {
                                    msgSB.append(" | ").append(selImInv.getSkuName());
                                }

                                if (selImInv.getWarranty() != null) {
                                    Warranty war = inv.getWarranty();
                                    msgSB.append(" | ");
                                    msgSB.append(war.getBatch());
                                    if (war.getProdDate() != null) {
                                        msgSB.append(" | ");
                                        msgSB.append(DateUtils.formatDate(war.getProdDate()));
                                    }
                                }
                                msgSB.append("可退数量为0");
                            }
                        }
                    }
                }
            }
            // Drops the newline placed before the first line of the message.
            if(!TextUtils.isEmpty(msgSB)){
                msgSB.delete(0, 1);
            }
        }   
        return msgSB.toString();
    }

    /**
     * Codes in the 100s are handled by the worker, and codes in the 200s by the main handler.
     */
    private static final int LOAD_SOURCE_ORDER = 100;
    private static final int LOAD_SOURCE_ORDER_COMPLETE = 200;
    private static final int CONFIRM_SOURCE_ORDER = 101;
    private static final int SOURCE_ORDER_CONFIRMED = 201;

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case LOAD_SOURCE_ORDER:
                int mode = msg.arg1;
                int start;
                // A refresh clears noMoreData and starts from page 0; any other arg1 continues
                // from loadedPages.
                if (mode == MODE_REFRESH) {
                    noMoreData = false;
                    start = 0;
                } else {
                    // Start counts pages already loaded, not rows. Example: 20 rows with PAGE_SIZE
                    // 10 gives 2.
                    start = loadedPages;
                }
                // While noMoreData holds, no query runs and only the loading flag is cleared, so a
                // later scroll can try again.
                if (!noMoreData) {
                    keyword = searchEdit.getText().toString().trim();
                    searchFilter.setKeyword(keyword);
                    // This local list shadows the field and travels to the main handler in the
                    // message, so the adapter's list changes only there.
                    List<InvSa> invSaList = invSaBiz.queryBills(searchFilter, start, PAGE_SIZE, true, true, true);
                    // A null result leaves the page count as it was, so the same page is asked for
                    // next time; a short page, including an empty one, ends paging.
                    loadedPages = invSaList == null ? start : start + 1;
                    if (invSaList != null && invSaList.size() < PAGE_SIZE) {
                        noMoreData = true;
                    }
                    // arg1 is passed through so the main handler knows whether to clear the list
                    // before appending.
                    getMainHandler().sendMessage(getMainHandler().obtainMessage(LOAD_SOURCE_ORDER_COMPLETE, msg.arg1, msg.arg2, invSaList));
                } else {
                    loading = false;
                }
                break;
            case CONFIRM_SOURCE_ORDER:
                InvSa order = (InvSa) msg.obj;
                confirmSourceOrder(order);
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message message) {
        switch (message.what) {
            case LOAD_SOURCE_ORDER_COMPLETE:
                // A refresh replaces the shown orders, and a load-more appends to them.
                if (message.arg1 == MODE_REFRESH) {
                    invSaList.clear();
                }
                if (message.obj != null) {
                    invSaList.addAll((List<InvSa>) message.obj);
                }
                InventrySaHelper.markShowDate(invSaList);
                orderAdapter.expandAll(orderListView);
                loading = false;
                break;
            case SOURCE_ORDER_CONFIRMED:
                dismiss();
                if (listener != null) {
                    //填充退货项
                    InvSa order = (InvSa) message.obj;
                    // Uses the inventryMap set by buildRefundMessage during the confirm click that
                    // queued this order.
                    InvSa returnOrder = orderAdapter.fillSelectedInvs(order, inventryMap);
                    listener.onOrderSelected(returnOrder);
                }
                break;
        }
        return super.handleMainMessage(message);
    }

    /**
     * Runs on the worker. Release builds look the member up in local data and stop with a toast
     * when it is missing. Trial builds ask the remote member service and show a loader until it
     * replies. An order without a member is confirmed at once. If neither build check matches,
     * nothing is sent and the dialog stays open.
     */
    private void confirmSourceOrder(final InvSa order) {
        if (order == null) {
            showToastOnUiThread("还未选中任何退货商品！");
        } else {
            if (YSApplication.isReleaseBuild()) {
                Long memberId = order.getMemberId();
                //没有关联会员，直接return
                if (memberId == null) {
                    getMainHandler().sendMessage(getMainHandler().obtainMessage(SOURCE_ORDER_CONFIRMED, order));
                    return;
                }

                //会员不存在，则需要提示
                Contack member = memberBiz.getById(memberId);
                if (member == null) {
                    showToastOnUiThread(mContext.getString(R.string.sale_member_not_found));
                    return;
                }

                order.setMember(member);
                getMainHandler().sendMessage(getMainHandler().obtainMessage(SOURCE_ORDER_CONFIRMED, order));
                return;
            }

            if (YSApplication.isTrialBuild()) {
                String memberId = ParseUtils.safeToString(order.getMemberId());
                //判断是否绑定了会员，没有绑定，直接退货
                if (TextUtils.isEmpty(memberId) || "0".equals(memberId)) {
                    getMainHandler().sendMessage(getMainHandler().obtainMessage(SOURCE_ORDER_CONFIRMED, order));
                    return;
                }

                //查询会员信息，不存在则提示
                retailMemberBiz.findPosMember(memberId, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(Object resultObj) {
                        JSONObject jsonObject = (JSONObject) resultObj;
                        handleResponse(jsonObject);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }

                    @Override
                    public void onFailure(Request request, Exception ex) {
                        hideLoading();
                        showToast(mContext.getString(R.string.error_network));
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        hideLoading();
                        RetailResponse response = MemberHelper.parseMemberResponse(jsonObject);
                        // Only a successful reply that holds a member confirms the order;
                        // otherwise the service's message or a not-found toast is shown and the
                        // dialog stays open.
                        if (response.isSuccess()) {
                            Member member = (Member) response.getData();
                            if (member != null) {
                                order.setMember(member);
                                getMainHandler().sendMessage(getMainHandler().obtainMessage(SOURCE_ORDER_CONFIRMED, order));
                            } else {
                                showToast(mContext.getString(R.string.sale_member_not_found));
                            }
                        } else {
                            showToast(response.getMsg());
                        }
                    }
                });

            }
        }
    }

    public void setOnOrderSelectedListener(OnOrderSelectedListener listener) {
        this.listener = listener;
    }
}
