/*
 * Dialog that lets the user pick one serial number for a product, either by tapping a filtered
 * list or by entering an exact value and pressing the editor action. setInventory resets the
 * search state and fetches the product's serial numbers at the session location from the remote
 * inventory API. It also gathers the numbers already taken by this product's line and by every
 * line of the session's outbound orders. Filtering runs on the worker handler and UI work on the
 * main handler, through message codes 100 (filter), 101 (refresh list), 102 (deliver selection)
 * and 103 (hide progress). Both filtering and selection are debounced by 200 ms.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.remote.ResultResponseHandler;
import com.dornemex.youshang.android.scm.business.inventory.InventoryApi;
import com.dornemex.youshang.android.scm.business.inventory.InventoryConverter;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SerialNumSelectDialog extends BaseDialog implements CustomActionBar.OnActionBarClickListener {
    private static final String logTag = SerialNumSelectDialog.class.getSimpleName();
    private OnSerialNumSelectListener listener;
    /**
     * Full remote result for the current product; each successful response replaces this list with
     * a new one.
     */
    private List<SerialNum> serialNums;
    private List<SerialNum> productSerialNums; // 商品中已经选择的串号
    private List<SerialNum> usedSerialNums; // 单据其它单品所使用了的串号
    /**
     * Keyword matches left after taken numbers are removed; this same instance is handed to the
     * adapter, so it is cleared and refilled rather than replaced.
     */
    private List<SerialNum> filteredSerialNums;
    private CustomActionBar actionBar;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private SerialNumAdapter adapter;
    private ProgressBar progressBar;
    private Inventory inventory;
    private Context context;
    /**
     * Last text from the search box; an empty keyword matches nothing in filterSerialNums, so the
     * list stays empty until the user types.
     */
    private String searchKeyword;

    public SerialNumSelectDialog(Context context, OnSerialNumSelectListener listener) {
        super(context);
        // With a null context nothing is initialised, and setInventory also bails out on a null
        // context before touching any views.
        if (context == null) {
            return;
        }
        this.context = context;
        this.listener = listener;
        // Order matters: initView attaches the adapter created by initData, and bindListeners
        // needs the views that initView finds.
        initData();
        initView();
        bindListeners();
    }

    /**
     * Call once per product; inventrys are the current document's lines, used to find serial
     * numbers this product already holds.
     */
    public void setInventory(Inventory inventory, List<InventrySa> inventrys) {
        if (inventory == null || context == null) {
            return;
        }
        this.inventory = inventory;
        searchKeyword = "";
        if (serialNums != null) {
            serialNums.clear();
        }
        // Clearing the old results first keeps the previous product's numbers from showing while
        // the new request is loading.
        filteredSerialNums.clear();
        searchEdit.setText(searchKeyword);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        adapter.setItems(filteredSerialNums);
        // Without a session location id or a product id the query cannot be built, so only a tip
        // is shown and the progress indicator stays visible.
        if (SaleSession.getInstance().getLocation() == null ||
                SaleSession.getInstance().getLocation().getLocationid() == null ||
                this.inventory.getFid() == null) {
            showToast(R.string.sale_bond_location_staff_tip);
            return;
        }

        // 查询串号列表
        loadSerialNumsRemote(
                this.inventory.getFid(),
                SaleSession.getInstance().getLocation().getLocationid(),
                0);
        // 获取已经选择的串号
        loadProductSerialNums(inventrys);
    }

    // 查询商品已经使用的串号
    private void loadProductSerialNums(List<InventrySa> inventrys) {
        // Used numbers are rebuilt on every call, before the early return below, so they stay
        // current even when inventrys is empty.
        loadUsedSerialNums();
        if (inventory == null || inventory.getFid() == null || inventrys == null || inventrys.isEmpty()) {
            productSerialNums = null;
            return;
        }
        // Only the first line whose product id equals the current inventory's id is used; if none
        // matches, productSerialNums stays null and no product-level exclusion applies.
        productSerialNums = null;
        for (InventrySa inventrySa : inventrys) {
            if (inventrySa.getProduct() == null || inventrySa.getProduct().getFid() == null ||
                    !inventrySa.getProduct().getFid().equals(inventory.getFid())) {
                continue;
            }
            productSerialNums = inventrySa.getProduct().getSerNumList();
            break;
        }
    }

    // 引用出库单的串号列表
    private void loadUsedSerialNums() {
        // Cleared rather than replaced; the list is created lazily below, so it stays null until
        // some line actually carries serial numbers.
        if (usedSerialNums != null) {
            usedSerialNums.clear();
        }
        List<InvSa> invSaList = SaleSession.getInstance().getInvSaList();
        if (invSaList == null || invSaList.isEmpty()) {
            return;
        }

        //遍历出库单
        for (InvSa invSa : invSaList) {
            if (invSa.getInvs() == null || invSa.getInvs().isEmpty()) {
                continue;
            }
            //遍历单据体
            for (InventrySa inventrySa : invSa.getInvs()) {
                // Only lines flagged serial-tracked (isSerNum equal to 1) with a non-empty list
                // contribute, and their numbers are appended without removing duplicates.
                if ((inventrySa.getProduct() == null) || (inventrySa.getProduct().getIsSerNum() != 1) ||
                        (inventrySa.getProduct().getSerNumList() == null || inventrySa.getProduct().getSerNumList().isEmpty())) {
                    continue;
                }
                if (usedSerialNums == null) {
                    usedSerialNums = new ArrayList<SerialNum>();
                }
                usedSerialNums.addAll(inventrySa.getProduct().getSerNumList());
            }
        }
    }

    private void initData() {
        serialNums = new ArrayList<SerialNum>();
        filteredSerialNums = new ArrayList<SerialNum>();
        adapter = new SerialNumAdapter(context);
    }

    private void initView() {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sale_dialog_product_serial_num_select, null);
        actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_serial_num);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_serial_num);
        LinearLayoutManager llm = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        actionBar.setOnCustomActionBarClickListener(this);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        searchEdit.setHint(context.getString(R.string.sale_please_scan_input_serial_num));
        setContentView(view);
        hideKeyboard();
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null) {
                    return;
                }
                // Every change replaces the keyword and restarts the 200 ms filter delay.
                searchKeyword = s.toString();
                scheduleFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String serialNum;
                // With nothing loaded the action is consumed and nothing is selected.
                if (serialNums == null || serialNums.isEmpty()) {
                    return true;
                }
                serialNum = v.getText().toString();
                Logger.log(logTag, "serialNum = " + serialNum);

                // Scans the full unfiltered list for a serial equal to the current keyword and
                // schedules the first match; returning true consumes the editor action either way.
                for (SerialNum sn : serialNums) {
                    if (TextUtils.isEmpty(sn.getSernum()) || !sn.getSernum().equals(searchKeyword)) {
                        continue;
                    }
                    scheduleSelect(sn);
                    break;
                }
                return true;
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewHolder itemViewHolder) {
                // The adapter position indexes filteredSerialNums, the list the adapter is
                // showing.
                int position = recyclerView.getChildAdapterPosition(itemViewHolder.itemView);
                SerialNum serialNum = filteredSerialNums.get(position);
                scheduleSelect(serialNum);
            }
        });
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected boolean handleWorkerMessage(Message msg) {
        switch (msg.what) {
            // Worker thread: rebuild the filtered list, which then posts 101 back to the main
            // thread.
            case 100:
                filterSerialNums();
                break;
            default:
                break;
        }
        return super.handleWorkerMessage(msg);
    }

    @Override
    protected boolean handleMainMessage(Message msg) {
        // Main thread: list refresh, delayed selection and hiding the progress bar.
        switch (msg.what) {
            case 101:
                refreshList();
                break;
            case 102:
                selectSerialNum((SerialNum) msg.obj);
                break;
            case 103:
                hideProgress();
                break;
            default:
                break;
        }
        return super.handleMainMessage(msg);
    }

    private void notifyLoadFinished() {
        getMainHandler().sendEmptyMessage(103);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Removing any pending 100 first means only the last request in a burst runs; for example,
     * three keystrokes 50 ms apart trigger one filter, 200 ms after the third.
     */
    private void scheduleFilter() {
        getWorkerHandler().removeMessages(100);
        getWorkerHandler().sendEmptyMessageDelayed(100, 200L);
    }

    /**
     * The same debounce for selection: a second pick within 200 ms replaces the first, and only
     * the last serial number reaches selectSerialNum.
     */
    private void scheduleSelect(SerialNum serialNum) {
        getMainHandler().removeMessages(102);
        getMainHandler().sendMessageDelayed(getMainHandler().obtainMessage(102, serialNum), 200L);
    }

    /**
     * Runs on the main thread; the listener gets the inventory from setInventory together with the
     * chosen number, and then the dialog closes.
     */
    private void selectSerialNum(SerialNum serialNum) {
        if (listener != null) {
            listener.onSerialNumSelected(inventory, serialNum);
        }
        dismiss();
    }

    /**
     * Runs on the worker handler; even when there is no data it posts 101, so refreshList can hide
     * the empty list.
     */
    private void filterSerialNums() {
        filteredSerialNums.clear();
        if (serialNums == null || serialNums.isEmpty()) {
            notifyListUpdated();
            return;
        }
        for (SerialNum s : serialNums) {
            // Keeps a number only when the keyword is non-empty and is a substring of its serial;
            // for example, keyword 12 matches A123 but not A213. Numbers found in either taken
            // list are skipped.
            if (TextUtils.isEmpty(searchKeyword) || TextUtils.isEmpty(s.getSernum()) || !s.getSernum().contains(searchKeyword)) {
                continue;
            }
            // 不包含已经选择的串号
            if (productSerialNums != null) {
                if (isContains(productSerialNums, s)) {
                    continue;
                }
            }
            // 不包含已经选择的串号
            if (usedSerialNums != null) {
                if (isContains(usedSerialNums, s)) {
                    continue;
                }
            }
            if (s.getSernum().contains(searchKeyword)) {
                filteredSerialNums.add(s);
            }
        }
        notifyListUpdated();
    }

    private void notifyListUpdated() {
        getMainHandler().sendEmptyMessage(101);
    }

    /**
     * Matches by serial string, not object identity, and scans the whole list without stopping at
     * the first hit; an empty or null list gives false.
     */
    private boolean isContains(List<SerialNum> filterSerialNums, SerialNum serialNum) {
        boolean isContains = false;
        if (filterSerialNums == null || filterSerialNums.isEmpty()) {
            return isContains;
        }
        for (SerialNum sn : filterSerialNums) {
            isContains = serialNum.getSernum().equals(sn.getSernum()) ? true : isContains;
        }
        return isContains;
    }

    private void refreshList() {
        // An empty result only hides the list; the adapter already holds the same
        // filteredSerialNums instance.
        if (filteredSerialNums.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(filteredSerialNums);
        }
    }

    /**
     * Called here only with lastId 0, so one page is requested per product.
     */
    private void loadSerialNumsRemote(long productId, long locationId, long lastId) {
        InventoryApi api = (InventoryApi) BizFactory.getRemote(BizFactory.BizType.INVENTORY);
        api.querySerialNumbers(productId, locationId, lastId, new ResultResponseHandler() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((RemoteResponse) obj);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Request request, Exception exception) {
                // A failed request only hides the progress bar, and the list stays empty.
                notifyLoadFinished();
            }

            public void handleResponse(RemoteResponse result) {
                try {
                    // Unsuccessful responses, and responses that arrive after the dialog has
                    // closed, are ignored here.
                    if (result.isSuccess() && isShowing()) {
                        if (serialNums != null) {
                            serialNums.clear();
                        }
                        // The parsed list replaces serialNums and may be null, which the null
                        // checks in filtering and in the editor-action handler cover.
                        serialNums = InventoryConverter.parseSerialNums(result.getDataAsObject());

                        if (serialNums == null || serialNums.isEmpty()) {
                            showToast(R.string.serial_num_empty);
                        } else {
                            for (SerialNum sn : serialNums) {
                                Logger.log(logTag, sn.getSernum());
                            }
                        }

                        // Filtering with the current keyword picks up any text typed while the
                        // request was in flight.
                        scheduleFilter();
                        notifyLoadFinished();
                    }

                } catch (JSONException | YSException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void hideKeyboard() {
        // Stops the soft keyboard from opening automatically when the dialog window appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Receives the product and the chosen serial number just before the dialog dismisses itself.
     */
    public interface OnSerialNumSelectListener {
        public void onSerialNumSelected(Inventory inventory, SerialNum serialNum);
    }
}
