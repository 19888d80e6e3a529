/*
 * Lets the user pick one attribute value from each attribute type of an inventory and resolves the
 * combination to an SKU. setInventory clears the rows and posts message 0 to the worker handler.
 * loadAssists gathers the SKUs' assist ids, loads those assists, groups them by type name in the
 * inventory's type order, and posts the map as message 1 to the main handler. There showGroups
 * inflates one labelled three-column grid per type. Each tap updates its grid's selection and
 * calls confirmSelection, which looks up the SKU for the comma-joined ids and, if it is in store,
 * passes it to the listener and closes.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.sale.ui.widget.WrapContentGridLayoutManager;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 属性选择Dialog
 */
public class AssistSelectDialog extends BaseDialog implements CustomActionBar.OnActionBarClickListener {
    private static final String logTag = AssistSelectDialog.class.getSimpleName();

    /**
     * Both services are fetched from BizFactory in initServices; loadAssists uses them on the
     * worker thread, and confirmSelection uses invSkuBiz on the main thread.
     */
    private InvSkuService invSkuBiz;
    private AssistManager assistBiz;

    /**
     * Null until setInventory runs, and while null both loadAssists and confirmSelection return
     * without doing anything.
     */
    private Inventory inventory;
    private OnAssistSelectListener listener;

    private Context context;
    private CustomActionBar actionBar;
    /**
     * Holds one inflated group view per assist type, in map order; collectSelectedAssistIds walks
     * its children, so this order decides the order of the ids sent to the lookup.
     */
    private LinearLayout assistContainer;

    /**
     * With a null context nothing is set up, and setInventory then returns early because the context
     * stays null.
     */
    public AssistSelectDialog(Context context, OnAssistSelectListener listener) {
        super(context);
        if (context != null) {
            this.context = context;
            this.listener = listener;
            initServices();
            initViews();
            initListeners();
        }
    }

    /**
     * Removing the old groups first stops repeated calls from stacking rows; the new rows only
     * appear after the worker message and then the main message have run.
     */
    public void setInventory(Inventory inventory) {
        if (inventory == null || context == null)
            return;
        this.inventory = inventory;
        assistContainer.removeAllViews();
        notifyRefresh();
    }

    private void initServices() {
        invSkuBiz = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);
        assistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
    }

    private void initViews() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sale_dialog_product_assist_select, null);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        // The dialog handles both action bar callbacks itself: back dismisses, right confirms.
        actionBar.setOnCustomActionBarClickListener(this);
        assistContainer = (LinearLayout) view.findViewById(R.id.ll_assist);
        setContentView(view);
        hideKeyboard();
    }

    private void notifyRefresh() {
        // 0: load the assist groups on the worker thread
        getWorkerHandler().sendEmptyMessage(0);
    }

    private void initListeners() {

    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    /**
     * Runs the same confirmation as a tap inside any grid.
     */
    @Override
    public void onRightClick() {
        String assistIds = collectSelectedAssistIds();
        confirmSelection(assistIds);
    }

    /**
     * Joins, in row order, the fid of each row's selected assist with commas, so a row with no
     * selection, an out-of-range index or a null fid adds nothing; selections with fids a and b in
     * two rows give "a,b". Returns null as soon as a row has no adapter, and an empty string when
     * nothing is selected.
     */
    private String collectSelectedAssistIds() {
        StringBuffer assistContentIds = new StringBuffer();
        String ids;
        for (int i = 0; i < assistContainer.getChildCount(); i++) {
            LinearLayout assistView = (LinearLayout) assistContainer.getChildAt(i);
            RecyclerView recyclerView = (RecyclerView) assistView.findViewById(R.id.recycler_assist);
            AssistAdapter adapter = (AssistAdapter) recyclerView.getAdapter();
            if (adapter == null)
                return null;
            List<Assist> assists = adapter.getItems();
            if (assists != null) {
                int selectedPosition = adapter.getSelectedPosition2();
                if (selectedPosition >= 0 && selectedPosition < assists.size()) {
                    if (assists.get(selectedPosition) != null && assists.get(selectedPosition).getFid() != null) {
                        assistContentIds.append(assists.get(selectedPosition).getFid()).append(",");
                    }
                }
            }
        }
        // Drops the single trailing comma left by the loop; an empty buffer stays empty.
        if (assistContentIds.toString().endsWith(",")) {
            assistContentIds.delete(assistContentIds.length() - 1, assistContentIds.length());
        }
        Logger.debug(logTag, assistContentIds.toString());
        ids = assistContentIds.toString();
        return ids;
    }

    /**
     * A null or empty id string returns here with no message.
     */
    private void confirmSelection(String assistIds) {
        if (inventory == null || TextUtils.isEmpty(assistIds))
            return;

        // True only when the id count equals the row count, that is, when every type has a
        // selection. With 2 rows and ids "a", 1 != 2, so a failed lookup stays silent while the
        // user is still choosing.
        boolean execButton = (assistContainer.getChildCount() == assistIds.split(",").length);
        try {
            if (TextUtils.isEmpty(assistIds)) {
                if (execButton) {
                    showToast(context.getResources().getString(R.string.sale_select_assist_please));
                }
            } else {
                // The lookup takes the inventory id plus the ids in row order.
                InvSku invSku = invSkuBiz.findByAssistId(inventory.getId(), assistIds);
                Logger.debug(logTag, "ids = " + assistIds);
                if (invSku != null && invSku.getId() != null) {
                    // This check uses the inventory fid rather than its id, and a found SKU that
                    // is not in store shows the off-shelves toast even while rows are still
                    // unselected.
                    if (invSkuBiz.isSkuInStore(inventory.getFid(), invSku.getSkuId())) {
                        // With no listener the dialog stays open even for a valid SKU.
                        if (listener != null) {
                            listener.onAssistSelected(inventory, invSku);
                            dismiss();
                        }
                    } else {
                        showToast(context.getResources().getString(R.string.sale_select_assist_no_off_shelves));
                    }
                } else {
                    if (execButton) {
                        showToast(context.getResources().getString(R.string.sale_select_assist_no));
                    }
                }
            }
        } catch (YSException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker handler. Message 0 triggers the load, and every message is also passed on
     * to the base class.
     */
    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadAssists();
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    /**
     * The cast expects the grouped map that loadAssists sends as msg.obj with what 1.
     */
    @Override
    protected boolean handleMainMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Map<String, List<Assist>> groups = (Map<String, List<Assist>>) msg.obj;
                showGroups(groups);
                break;
        }
        return super.handleMainMessage(msg);
    }

    /**
     * Runs on the worker thread. Any missing piece ends the load without posting anything, which
     * leaves the dialog empty: no SKUs, an SKU without assist ids, no assists, or missing or
     * mismatched type lists.
     */
    private void loadAssists() {
        if (inventory == null)
            return;

        try {
            List<InvSku> invSkus = invSkuBiz.findByInventory(inventory);
            if (invSkus == null)
                return;

            // A set, so an assist shared by several SKUs is queried only once.
            Set<String> assistIds = new HashSet<>();
            for (InvSku invSku : invSkus) {
                String skuAssistIds = invSku.getSkuAssistId();
                if (!TextUtils.isEmpty(skuAssistIds)) {
                    String ids[] = skuAssistIds.split(",");
                    for (String id : ids) {
                        assistIds.add(id);
                    }
                } else {
                    // One SKU without assist ids aborts the whole load, not just that SKU.
                    return;
                }
            }
            List<Assist> assists = assistBiz.queryByFids(assistIds);
            if (assists == null)
                return;

            String assistTypes = inventory.getSkuClassAssistId();
            String assistTypeNames = inventory.getSkuClassName();
            if (TextUtils.isEmpty(assistTypes) || TextUtils.isEmpty(assistTypeNames))
                return;

            // Type ids are split on commas and names on slashes; they pair up by index, so "c1,c2"
            // with "Color/Size" maps c1 to Color.
            String[] types = assistTypes.split(",");
            String[] typeNames = assistTypeNames.split("/");

            if (types.length <= 0 || types.length != typeNames.length)
                return;

            // Seeding every name first keeps the groups in the inventory's type order and leaves a
            // null list for a type that has no assists.
            Map<String, List<Assist>> assistMap = new LinkedHashMap<>();
            for (String typeName : typeNames) {
                assistMap.put(typeName, null);

            }
            for (Assist assist : assists) {
                // An assist whose type number matches no type lands under a null key, which the
                // LinkedHashMap appends after the named types.
                String typeName = findTypeName(types, typeNames, assist.getTypeNumber());
                List<Assist> assistList = assistMap.get(typeName);
                if (assistList == null) {
                    assistList = new ArrayList<>();
                    assistList.add(assist);
                    assistMap.put(typeName, assistList);
                } else {
                    assistList.add(assist);
                }
            }
            // 1: show the grouped assists on the main thread
            getMainHandler().sendMessage(getMainHandler().obtainMessage(1, assistMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans types linearly and returns the name at the matching index; returns null for null or
     * mismatched arrays, an empty type number, or no match.
     */
    private String findTypeName(String[] types, String[] typeNames, String typeNumber) {
        if (types == null || typeNames == null || types.length != typeNames.length || TextUtils.isEmpty(typeNumber)) {
            return null;
        }

        for (int i = 0; i < types.length; i++) {
            if (typeNumber.equals(types[i])) {
                return typeNames[i];
            }
        }
        return null;
    }

    /**
     * Adds one row per map entry, including an entry whose list is null; a null key shows as the
     * label "null：".
     */
    private void showGroups(Map<String, List<Assist>> groups) {
        if (groups == null)
            return;

        for (Map.Entry<String, List<Assist>> entry : groups.entrySet()) {
            String key = entry.getKey();
            final List<Assist> assists = entry.getValue();

            View view = LayoutInflater.from(context).inflate(R.layout.view_sale_dialog_product_select, null, false);
            TextView textView = (TextView) view.findViewById(R.id.text_assist_type);
            final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_assist);

            textView.setText(key + "：");
            // Each row gets its own adapter, so the selection is kept per type.
            final AssistAdapter adapter = new AssistAdapter(context);
            recyclerView.setLayoutManager(new WrapContentGridLayoutManager(context, 3, OrientationHelper.VERTICAL));
            recyclerView.setAdapter(adapter);
            adapter.setItems(assists);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ViewHolder holder) {
                    if (holder != null) {
                        // Tapping the selected item again clears it, and tapping another item
                        // moves the selection. setItems then rebinds the styles, and the
                        // combination is checked at once, so completing the last row can close the
                        // dialog without pressing the right button.
                        int position = recyclerView.getChildAdapterPosition(holder.itemView);
                        if (position == adapter.getSelectedPosition2()) {
                            adapter.setSelectedPosition2(-1);
                        } else {
                            adapter.setSelectedPosition2(position);
                        }
                        adapter.setItems(assists);
                        confirmSelection(collectSelectedAssistIds());
                    }
                }
            });
            assistContainer.addView(view);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Keeps the soft keyboard hidden whenever the dialog window gains focus.
     */
    @Override
    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Receives the inventory and the in-store SKU matched from the selected assists; it is called
     * before the dialog dismisses.
     */
    public interface OnAssistSelectListener {
        void onAssistSelected(Inventory inventory, InvSku invSku);
    }
}
