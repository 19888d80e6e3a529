/*
 * Shows a dialog listing how much stock one inventory item has at a warehouse location, and lets
 * main accounts switch the location from a popup anchored on the title. The constructor builds
 * state, then views, then listeners. showInventory sets the item, shows the dialog and starts
 * loadLocationQty. The same load runs again on swipe-to-refresh and after a new location is
 * picked. Each load parses the server reply into the item and the local store in onAsyncResponse,
 * then onSuccess fills the list and total while the dialog is still showing.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.invsa.adapter.LocationInventoryAdapter;
import com.dornemex.youshang.android.sale.ui.picker.LocationPopupWindow;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.DensityUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.ui.invsa.util.InventrySaHelper;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class InventoryLocationDialog extends BaseDialog {
    private Context context;
    
    private CustomActionBar actionBar;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout labelLayout;
    private TextView invNameView;
    private TextView totalQtyView;
    private TextView totalLabelView;
    private LocationInventoryAdapter adapter;
    
    /**
     * Item currently shown; set by showInventory and read by refresh and location switches, which
     * do nothing until it is set because loadLocationQty returns early on null.
     */
    private Inventory inventory;
    /**
     * Location whose stock is queried; starts as the session's location and is replaced when the
     * user picks another one in the popup.
     */
    private Location location;
    
    public InventoryLocationDialog(Context context) {
        this(context, 0);
    }
    
    public InventoryLocationDialog(Context context, int theme) {
        super(context, theme, false);
        this.context = context;
        
        // Order matters: initView binds the adapter made in initData, and initListener reads
        // location and the views set up by the two calls before it.
        initData();
        initView();
        initListener();
    }
    
    private void initData() {
        // May be null; showInventory then refuses to open and the title stays unset.
        location = SaleSession.getInstance().getLocation();
        
        adapter = new LocationInventoryAdapter(context);
    }
    
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sale_dialog_query_location, null);
        // Width comes from a dimension resource and height is two thirds of the screen, computed
        // in integer math with the multiply first: a 1920-pixel screen gives 1280.
        getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.sale_dialog_pay_width), DensityUtil.getScreenHeight(context) * 2 / 3);
        
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe);
        invNameView = (TextView) view.findViewById(R.id.text_inv_name);
        labelLayout = (LinearLayout) view.findViewById(R.id.sale_llayout_lable);
        totalQtyView = (TextView) view.findViewById(R.id.text_total_qty);
        totalLabelView = (TextView) view.findViewById(R.id.sale_text_total_lable);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        
        setContentView(view);
    }
    
    private void initListener() {
        actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onRightClick() {
                // do nothing
            }
        });
        
        // Pull-to-refresh reloads the current item at the current location.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLocationQty(inventory, location.getLocationid());
            }
        });
        
        // The title shows the location name; tapping it opens the location picker set up below.
        if (location != null) {
            actionBar.setTxtTitle(location.getLocationname());
        }
        
        actionBar.getTxtTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the main account may switch location; other accounts get a toast and the
                // popup is never built.
                if (!YSApplication.isMainAccount()) {
                    showToast("子账号不能切换仓库");
                    return;
                }
                
                // The popup is three sevenths of the dialog width and three sevenths of the screen
                // height; a 700-pixel dialog width and a 1920 screen give 300 by 822.
                LocationPopupWindow popupWindow = new LocationPopupWindow(
                        context, context.getResources().getDimensionPixelSize(R.dimen.sale_dialog_pay_width) * 3 / 7, DensityUtil.getScreenHeight(context) * 3 / 7);
                popupWindow.setOnLocationSelectListener(new LocationPopupWindow.OnLocationSelectListener() {
                    @Override
                    public void onLocationSelected(Location location) {
                        // A null choice is ignored; otherwise the field, the title and the stock
                        // list all move to the new location together.
                        if (location != null) {
                            InventoryLocationDialog.this.location = location;
                            actionBar.setTxtTitle(InventoryLocationDialog.this.location.getLocationname());
                            loadLocationQty(inventory, InventoryLocationDialog.this.location.getLocationid());
                        }
                    }
                });
                popupWindow.showAtAnchor(actionBar.getTxtTitle());
            }
        });
    }
    
    /**
     * Fetches per-location stock for the item's fid at the given location and refreshes the list;
     * the null third argument is passed as-is. With no item it returns at once and leaves any
     * refresh spinner running.
     */
    private void loadLocationQty(final Inventory inventory, Long locationId) {
        if (inventory == null) {
            return;
        }
        
        InventoryApi inventoryApi = (InventoryApi) BizFactory.getRemote(BizFactory.BizType.INVENTORY);
        inventoryApi.fetchInventoryQtyDetail(inventory.getFid().longValue(), locationId, null, new AbstractResponseCallback() {
            @Override
            public void onFailure(Request request, Exception ex) {
                // Posted to the layout so the spinner and toast change on the view's thread;
                // skipped if the dialog was closed in the meantime.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            refreshLayout.setRefreshing(false);
                            showToast("加载库存失败");
                        }
                    }
                });
            }

            @Override
            public boolean onAsyncResponse(RemoteResponse response) {
                // Parses the reply into the item passed in, and writes the result back to the
                // local inventory store when the parsed state is set and not 2. Parse and database
                // errors are reported or printed, and the response is still handed on to the
                // superclass afterwards.
                try {
                    Inventory inv = InventoryConverter.parseLocationInventories(inventory, response.getRequiredDataObject());
                    if (inv != null) {
                        if (inv.getState() == null || inv.getState() == 2) {
                        } else {
                            InventoryBusiness inventoryBiz = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);
                            // The branch follows the state of the item passed in, not the parsed
                            // one: a nonzero state updates only the quantity and remote image
                            // fields by fid, while zero stores the item through
                            // updateWithStockCost.
                            if (inventory.getState() != 0) {
                                inventoryBiz.updateQtyByFid(String.valueOf(inv.getFid()), inv.getQty().toPlainString());
                                inventoryBiz.updateRemoteImage(inv.getFid(), inv.getImgRemoteTime(), inv.getImgRemoteUrl());
                            } else {
                                inventoryBiz.updateWithStockCost(inv);
                            }
                        }
                    }
                } catch (SQLException e) {
                    ErrorReporter.reportError(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (YSException e) {
                    e.printStackTrace();
                }
                return super.onAsyncResponse(response);
            }

            @Override
            public void onSuccess(RemoteResponse response) {
                // Views are touched only while the dialog is showing, because the reply can arrive
                // after it was dismissed.
                if (isShowing()) {
                    // With no location data the dialog shows a zero total and an empty list.
                    if (inventory == null || inventory.getLocationArray() == null) {
                        totalQtyView.setText("0");
                        adapter.setItems(new ArrayList(0));
                    } else {
                        // Per-location rows are listed only for items with a SKU class; other
                        // items show just the total, and showInventory has already hidden their
                        // list area.
                        if (InventrySaHelper.hasSkuClass(inventory)) {
                            adapter.setItems(Arrays.asList(inventory.getLocationArray()));
                        }
                        // The total is the sum of every row's remaining quantity; rows of 3 and
                        // 4.5 give 7.5.
                        BigDecimal totalQty = BigDecimal.ZERO;
                        for (LocationInventory inv : inventory.getLocationArray()) {
                            totalQty = totalQty.add(inv.getRemainQty());
                        }
                        totalQtyView.setText(totalQty.toString());
                    }
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
    
    /**
     * Opens the dialog for an item and starts its first load. A null item is ignored, and without
     * a location a tip toast is shown instead.
     */
    public void showInventory(final Inventory inventory) {
        if (inventory == null) {
            return;
        }
        
        if (location == null) {
            showToast(R.string.sale_bond_location_staff_tip);
            return;
        }
        
        // An open dialog is dismissed first, so show() below presents it again for the new item.
        if (isShowing()) {
            dismiss();
        }
        // Items without a SKU class hide the list and the column labels and label the total as
        // inventory; other items show both, with the purchase total label.
        if (!InventrySaHelper.hasSkuClass(inventory)) {
            refreshLayout.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
            totalLabelView.setText(R.string.inventory);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            labelLayout.setVisibility(View.VISIBLE);
            totalLabelView.setText(R.string.purchase_total_2);
        }
        show();
        
        this.inventory = inventory;
        invNameView.setText(inventory.getName());
        
        // The spinner is queued on the view instead of being set at once, so it applies after the
        // dialog shown above has been laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        
        loadLocationQty(this.inventory, location.getLocationid());
    }
}
