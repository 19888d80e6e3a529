/*
 * Shows the current service's warehouse locations in a list and lets the caller either pick one
 * location or build a map of chosen locations, each with an opening quantity, unit cost and
 * amount, which comes back as the activity result. Loading takes two hops. setUp sends message
 * 4097 to the processing handler. procHandlerCallback queries LocationDao and turns each Location
 * into a LocationInventory, then posts the list back under the same code to uiHandlerCallback,
 * which swaps mLocationInventoryList and refreshes LocationAdapter. The adapter and the dialogs
 * share mSelectedMap, keyed by location number, which holds confirmed entries and drives each
 * row's checkbox look; the add item opens a dialog whose result is uploaded through
 * LocationRemoteRequest on a worker.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.LocationRemoteRequest;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class LocationSelectActivity extends BaseFragmentOrmLiteActivity {
    /**
     * Read from the TAG_IS_LOCATION_IN extra and passed as the flag to queryFiltered, so it
     * decides which locations the list loads; it stays false when the intent is missing or lacks
     * the extra.
     */
    boolean mIsLocationIn = false;
    public static final String TAG_IS_LOCATION_IN = "TAG_IS_LOCATION_IN";

    private ListView mListView;
    private LocationAdapter mAdapter;
    private List<LocationInventory> mLocationInventoryList;
    /**
     * Set from the mode_select_only extra. When true, a row tap returns that single row at once,
     * and each row's checkbox and stock columns are hidden.
     */
    private boolean mSelectOnlyMode = false;
    /**
     * Key for the map the caller passes in and the save item hands back; HAS_MENU_ITEM_ADD and
     * HAS_MENU_ITEM_SAVE are boolean extras that hide the matching action item when false.
     */
    public static final String TAG_SELECT_MAP = "selectLocationMap";
    public static final String TAG_SELECT_ONE = "selectOneLocation";
    public static final String HAS_MENU_ITEM_ADD = "ADD";
    public static final String HAS_MENU_ITEM_SAVE = "SAVE";
    /**
     * Confirmed selections keyed by location number. It is seeded from the caller's extra in setUp
     * and is non-null after that; the quantity dialog and the row checkbox change it, and save
     * returns it whole.
     */
    private HashMap<String, LocationInventory> mSelectedMap = null;
    private LocationDao mLocationBiz;
    private LocationInventoryDao mLocationInvBiz;
    /**
     * Product id from the productId extra, -1 when absent; it is stamped as the inventory id on
     * every entry confirmed in the quantity dialog.
     */
    private long productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before setUp so that mIsLocationIn is already set when setUp posts the
        // load message whose query reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        // The activity is registered with the application here and removed again in onDestroy.
        YSApplication.addActivity(this);
        initData();
        setUp();
    }

    private void initData() {
        if (getIntent() != null) {
            mIsLocationIn = getIntent().getBooleanExtra(TAG_IS_LOCATION_IN, false);
        }
    }

    protected void setUp() {
        mSelectOnlyMode = getIntent().getBooleanExtra("mode_select_only", false);
        setActionBarTitle("选择仓库");
        // The extras bundle is read directly, so the map is whatever HashMap the caller
        // serialized; a missing key yields null, which is replaced by an empty map below.
        mSelectedMap = (HashMap<String, LocationInventory>) getIntent().getExtras().getSerializable(TAG_SELECT_MAP);
        productId = getIntent().getLongExtra("productId", -1);//商品编号
        if (mSelectedMap == null) {
            mSelectedMap = new HashMap<String, LocationInventory>();
        }
        mListView = (ListView) findViewById(R.id.listView);
        // Created empty before the adapter is attached, because getCount calls size() on it and
        // the list can lay out before the load message comes back.
        mLocationInventoryList = new ArrayList<LocationInventory>();
        mAdapter = new LocationAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select-only mode the tapped row object is returned under TAG_SELECT_ONE and
                // the activity closes; otherwise the quantity dialog opens.
                if (mSelectOnlyMode) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(TAG_SELECT_ONE, (Serializable) parent.getItemAtPosition(position));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    onItemClickSelecteMode(parent, view, position, id);
                }
            }
        });
        // Both DAOs are built before the load message is sent, since the processing handler's 4097
        // case calls mLocationBiz.
        mLocationBiz = new LocationDao(getHelper());
        mLocationInvBiz = new LocationInventoryDao(getHelper());
        //加载数据
        getProcHandler().sendEmptyMessage(4097);

    }

    /**
     * Opens the quantity and cost dialog for the tapped row. Fields are prefilled from the map
     * entry stored under that row's location number: quantity falls back to "0", cost stays blank
     * when null, and amount is quantity × cost or "0". On confirm the tapped list item itself is
     * updated, checked and put into the map, so the list item and the map entry are the same
     * object until the next reload.
     */
    private void onItemClickSelecteMode(AdapterView<?> parent, View view, int position, long id) {
        final LocationInventory location = (LocationInventory) parent.getItemAtPosition(position);
        //弹出编辑数量的框

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.dialog_content_location_confirm, null);
        final EditText qtyEdit = (EditText) content.findViewById(R.id.et_init_qty);
        final EditText costEdit = (EditText) content.findViewById(R.id.et_init_cost);
        final TextView amountView = (TextView) content.findViewById(R.id.et_init_amount);
        if (mSelectedMap.containsKey(location.getLocationNumber())) {
            LocationInventory inventory = mSelectedMap.get(location.getLocationNumber());
            qtyEdit.setText((inventory.getInitQty() == null) ? "0" : inventory.getInitQty().toPlainString());
            if (inventory.getInitCost() != null) {
                costEdit.setText(inventory.getInitCost().toPlainString());
            }
            if (inventory.getInitCost() != null && inventory.getInitQty() != null) {
                amountView.setText(inventory.getInitQty().multiply(inventory.getInitCost()).toPlainString());
            } else {
                amountView.setText("0");
            }

        }
        // Both watchers recompute amount = quantity × cost whenever either field changes; for
        // example, quantity 3 and cost 2.50 give 7.50, because BigDecimal multiply adds the
        // scales. A watcher skips the update while the amount view has focus or either field is
        // empty, which leaves the last amount shown. This one is built with the configured price
        // precision.
        costEdit.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getPricePrecision()) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(amountView)) {
                    return;
                }
                if (TextUtils.isEmpty(qtyEdit.getText().toString()) || TextUtils.isEmpty(costEdit.getText().toString())) {
                    return;
                }
                amountView.setText(new BigDecimal(qtyEdit.getText().toString()).multiply(
                        new BigDecimal(costEdit.getText().toString())).toPlainString());
            }
        });
        // Mirrors the cost watcher but is built with the configured quantity precision, so a
        // change on either side keeps the amount current.
        qtyEdit.addTextChangedListener(new DecimalTextWatcher(9, BusinessConfig.getInstance().getQtyPrecision()) {

            @Override
            public void onValueChecked() {
                super.onValueChecked();
                if (InputViewUtil.hasInputFocus(amountView)) {
                    return;
                }
                if (TextUtils.isEmpty(qtyEdit.getText().toString()) || TextUtils.isEmpty(costEdit.getText().toString())) {
                    return;
                }
                amountView.setText(new BigDecimal(qtyEdit.getText().toString()).multiply(
                        new BigDecimal(costEdit.getText().toString())).toPlainString());
            }
        });

        CustomDialog.Builder builder = new CustomDialog.Builder(getContext())
                .setTitle(location.getLocationName());
        builder.setCustomView(content);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // Checks run in order: empty quantity, empty cost, quantity ≤ 0, cost ≤ 0. The
                // first failing check shows a toast, and dismiss is called only in the final
                // branch.
                if (StringUtil.isViewEmpty(qtyEdit)) {
                    showToast(getString(R.string.tip_notnull, "期初数量"));
                } else if (StringUtil.isViewEmpty(costEdit)) {
                    showToast(getString(R.string.tip_notnull, "单位成本"));
                } else if (new BigDecimal(qtyEdit.getText().toString()).signum() <= 0) {
                    showToast("请填写正确的期初数量");
                } else if (new BigDecimal(costEdit.getText().toString()).signum() <= 0) {
                    showToast("请填写正确的单位成本");
                } else {

                    ((LocationInventory) parent.getItemAtPosition(position)).setInitQty(new BigDecimal(qtyEdit.getText().toString()));
                    ((LocationInventory) parent.getItemAtPosition(position)).setInitCost(new BigDecimal(costEdit.getText().toString()));
                    ((LocationInventory) parent.getItemAtPosition(position)).setInitAmount(new BigDecimal(amountView.getText().toString()));
                    ((LocationInventory) parent.getItemAtPosition(position)).setChecked(true);
                    // The amount stored above is parsed from whatever the watchers last wrote into
                    // amountView, not recomputed here.
                    LocationInventory locationInventory = ((LocationInventory) parent.getItemAtPosition(position));
                    // keep the OnlineId of an already selected entry

                    if (mSelectedMap.containsKey(((LocationInventory) parent.getItemAtPosition(position)).getLocationNumber())) {
                        locationInventory.setOnlineId(mSelectedMap.get(((LocationInventory) parent.getItemAtPosition(position)).getLocationNumber()).getOnlineId());
                    } else {
                        locationInventory.setOnlineId(0L);
                    }
                    locationInventory.setInventoryId(productId);
                    // The fdb id is set to the current service id, and the put below replaces any
                    // earlier entry for the same location number.
                    locationInventory.setFdbId(YSApplication.getServiceId());
                    mSelectedMap.put(((LocationInventory) parent.getItemAtPosition(position)).getLocationNumber(), locationInventory);
                    // Redraws the rows so the row now shows as selected with the new figures,
                    // which getView reads back from the map.
                    mAdapter.notifyDataSetChanged();

                    dialog.dismiss();
                }
            }
        });
        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        final Dialog dialog = builder.create();
        // The keyboard is toggled on when the dialog shows and toggled off when it is dismissed by
        // either button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, -1);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(-1, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        dialog.show();

    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        // For 4097 a null payload keeps the current list, and updateUI still refreshes the
        // adapter; any other code goes to the base class.
        boolean res = true;
        switch (msg.what) {
            case 4097:
                if (msg.obj != null) {
                    mLocationInventoryList = (List<LocationInventory>) msg.obj;
                }
                updateUI();
                break;
            default:
                res = super.uiHandlerCallback(msg);
                break;
        }
        return res;
    }

    private void updateUI() {
        // Guards getCount against a null list, so the adapter always has something to size.
        if (mLocationInventoryList == null) {
            mLocationInventoryList = new ArrayList<LocationInventory>();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        boolean res = true;
        switch (msg.what) {
            // Runs the filtered query for the current service id and mIsLocationIn off the UI
            // thread.
            case 4097:
                // This runs on the processing handler. The new list is built here and handed to the
                // UI handler with the same 4097 code, so the list is replaced and the adapter
                // refreshes on the UI thread.
                List<LocationInventory> newList = transferManyToMany(mLocationBiz.queryFiltered(YSApplication.getServiceId(), mIsLocationIn));
                getUiHandler().obtainMessage(4097, newList).sendToTarget();
                break;
            default:
                res = super.procHandlerCallback(msg);
                break;
        }
        return res;
    }

    /**
     * Converts each Location in order. Null or empty input gives an empty list, never null, so the
     * UI side always receives a list it can size.
     */
    private List<LocationInventory> transferManyToMany(List<Location> list) {
        List<LocationInventory> ret = null;
        if (list != null && !list.isEmpty()) {
            ret = new ArrayList<LocationInventory>();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                LocationInventory w = transferOneToOne(list.get(i));
                ret.add(w);
            }
        } else {
            ret = new ArrayList<LocationInventory>();
        }
        return ret;
    }

    /**
     * Builds a row model with the location's fdb id, number and name. It is marked checked only
     * when the map already holds an entry for that number with a non-null initQty, so an entry
     * whose quantity is null stays unchecked. Quantity and cost are not copied, because getView
     * reads them from the map.
     */
    private LocationInventory transferOneToOne(Location l) {
        LocationInventory inv = new LocationInventory();
        inv.setFdbId(l.getFdbId());
        inv.setLocation(l);
        inv.setLocationName(l.getLocationname());
        inv.setLocationNumber(l.getNumber());
        if (mSelectedMap.containsKey(l.getNumber())) {
            if (mSelectedMap.get(l.getNumber()).getInitQty() != null) {
                inv.setChecked(true);
            }
        }
        return inv;
    }


    /**
     * Empty interface; addLocation passes an anonymous instance of it down to saveOrUpdate.
     */
    public interface AddCallback {
    }

    /**
     * Reads the outer mLocationInventoryList directly, so swapping that list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    public class LocationAdapter extends BaseAdapter {

        private Context context;

        public LocationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mLocationInventoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return getInventory(position);
        }

        public LocationInventory getInventory(int position) {
            return mLocationInventoryList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row id is just the position, since rows carry no stable key here.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; otherwise its holder is
            // fetched from the tag to skip the findViewById calls.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_set_location_item, null);
                holder.lineContainer = (LinearLayout) convertView.findViewById(R.id.line_container);
                holder.number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.select = (TextView) convertView.findViewById(R.id.tv_select);
                holder.inventoryInfo = (LinearLayout) convertView.findViewById(R.id.line_inventory_info);
                holder.initQty = (TextView) convertView.findViewById(R.id.tv_init_qty);
                holder.initCost = (TextView) convertView.findViewById(R.id.tv_init_cost);
                holder.initAmount = (TextView) convertView.findViewById(R.id.tv_init_amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows alternate background, with even positions gray and odd positions white, so rows
            // 0 and 2 are gray and row 1 is white.
            if (position % 2 == 0) {
                holder.lineContainer.setBackgroundColor(getResources().getColor(R.color.bg_gray));
            } else {
                holder.lineContainer.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The click listener is set again on every bind and captures this position, which
            // replaces the listener a recycled view still carried.
            if (mSelectOnlyMode == false) {
                holder.select.setVisibility(View.VISIBLE);
                holder.inventoryInfo.setVisibility(View.VISIBLE);
                holder.select.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Unchecking clears the flag and removes the map entry. Checking only sets
                        // the flag and leaves the map alone, and because the row look below is
                        // decided by the map first, a location with no entry still draws as
                        // unselected until the dialog confirms it.
                        if (getInventory(position).isChecked()) {
                            getInventory(position).setChecked(false);
                            if (mSelectedMap.containsKey(getInventory(position).getLocationNumber())) {
                                mSelectedMap.remove(getInventory(position).getLocationNumber());
                            }
                        } else {
                            getInventory(position).setChecked(true);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.select.setVisibility(View.GONE);
                holder.inventoryInfo.setVisibility(View.GONE);
            }

            LocationInventory fixedLocation = getInventory(position);
            holder.number.setText(fixedLocation.getLocationNumber());
            holder.name.setText(fixedLocation.getLocationName());

            //选择的位置
            if (mSelectedMap.containsKey(fixedLocation.getLocationNumber())) {
                // A mapped row draws as unselected only when it is unchecked and its quantity is
                // null or numerically zero. compareTo is used so that 0.00 also counts as zero.
                // Otherwise it shows as selected, with quantity, cost and a freshly computed
                // quantity × cost taken from the map entry.
                if ( !fixedLocation.isChecked() &&( fixedLocation.getInitQty()==null || fixedLocation.getInitQty().compareTo(BigDecimal.ZERO)==0 )) {
                    holder.select.setBackgroundResource(R.drawable.checkbox_listitem_4img_unselected);
                    holder.inventoryInfo.setVisibility(View.GONE);
                } else {
                    holder.select.setBackgroundResource(R.drawable.checkbox_listitem_4img_selected);
                    holder.inventoryInfo.setVisibility(View.VISIBLE);
                    LocationInventory inventory = mSelectedMap.get(fixedLocation.getLocationNumber());
                    holder.initQty.setText(getString(R.string.init_qty_1,
                            inventory.getInitQty() == null ? "0" : inventory.getInitQty().toPlainString()));
                    holder.initCost.setText(getString(R.string.init_cost_1,
                            inventory.getInitCost() == null ? "0" : inventory.getInitCost().toPlainString()));
                    holder.initAmount.setText(getString(R.string.init_amount_1,
                            (inventory.getInitCost() != null && inventory.getInitQty() != null)
                                    ? inventory.getInitQty().multiply(inventory.getInitCost()).toPlainString() : "0"));
                }
            } else {
                // A location with no map entry always draws as unselected with its stock columns
                // hidden, whatever its checked flag says.
                holder.select.setBackgroundResource(R.drawable.checkbox_listitem_4img_unselected);
                holder.inventoryInfo.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Caches the row's child views; a static class, so it holds no reference to the activity.
     */
    public static class ViewHolder {

        LinearLayout lineContainer;
        TextView number;
        TextView name;
        TextView select;
        LinearLayout inventoryInfo;
        TextView initQty;
        TextView initCost;
        TextView initAmount;

    }

    @Override
    protected void onDestroy() {
        // The activity is unregistered before the base teardown runs.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Both items show by default, both when the intent carries no flags and when there is no
        // intent at all.
        boolean hasAdd = true;
        boolean hasSave = true;
        Intent intent = getIntent();
        if (intent != null) {
            hasAdd = intent.getBooleanExtra(HAS_MENU_ITEM_ADD, true);
            hasSave = intent.getBooleanExtra(HAS_MENU_ITEM_SAVE, true);
        }

        if (hasAdd) {
            // Item id 102 is add and 101 is save; onOptionsItemSelected dispatches on these ids.
            final MenuItem refreshItem = menu.add(100, 102, 0, R.string.add)
                    .setIcon(R.drawable.selector_actionbar_add_btn);
            MenuItemCompat.setShowAsAction(refreshItem, 2);
        }

        if (hasSave) {
            final MenuItem refreshItem = menu.add(100, 101, 0, R.string.save)
                    .setIcon(R.drawable.selector_actionbar_save_btn);
            MenuItemCompat.setShowAsAction(refreshItem, 2);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding needs the "INVLOCTION" add right. Without it the user gets a toast and no dialog.
        if (item.getItemId() == 102) {
            if (!UserRightManager.getInstance().canAdd("INVLOCTION")) {
                showToast(getString(R.string.no_permisssion_add2, "仓库"));
                return super.onOptionsItemSelected(item);
            }

            // For a type-one service the expiry check runs on the processing handler. If the
            // service has expired, only a toast is shown. Otherwise a tip dialog is posted to the
            // UI handler, and addLocation runs after its OK button. Other services go straight to
            // addLocation.
            if (ServiceHelper.isTypeOneService()) {
                getProcHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        boolean isServiceExpired = ServiceHelper.isServiceExpired();
                        if (isServiceExpired) {
                            showToastOnUiThread("多仓库仅提供一个月试用，请付费购买哦~");
                        } else {
                            getUiHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
                                    builder.setTitle(R.string.zhihui_tip);
                                    builder.setMessage(R.string.tip_location_multi);
                                    builder.setPositiveButton(R.string.ok_iknow,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                    dialog.dismiss();
                                                    addLocation();
                                                }
                                            });

                                    builder.create().show();

                                }
                            });
                        }


                    }
                });
            } else {
                addLocation();
            }

        } else if (item.getItemId() == 101) {
            // Save returns the whole selection map, including entries passed in and untouched, and
            // closes the activity.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(TAG_SELECT_MAP, mSelectedMap);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }

        // Every path, including the permission refusal above, ends in the base class handler.
        return super.onOptionsItemSelected(item);
    }

    private void addLocation() {
        addNew(new AddCallback() {
        });
    }

    private void addNew(AddCallback addCallback) {
        saveOrUpdate(null, addCallback);
    }

    private void saveOrUpdate(final Location one, final AddCallback callback) {
        // A null location means create mode with an empty form. A non-null one prefills code and
        // name and switches to edit mode with a different title.
        View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_content_set_location_add, null);
        final EditText codeEdit = (EditText) view.findViewById(R.id.tv_code);
        final EditText nameEdit = (EditText) view.findViewById(R.id.tv_name);

        final boolean createMode = (one == null) ? true : false;
        String title = "新增仓库";
        if (!createMode) {
            title = "修改仓库";
            codeEdit.setText(one.getNumber());
            nameEdit.setText(one.getLocationname());
        }

        final Dialog dialog = new CustomDialog.Builder(this).setTitle(title).setCustomView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeEdit.getText().toString();
                        String name = nameEdit.getText().toString();
                        // Both code and name are required; if either is empty a toast appears and
                        // nothing is saved.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                            final Location location = new Location();

                            if (createMode) {
                                // In create mode, a duplicate number and then a duplicate name
                                // within the current service each stop the save before any upload.
                                if (mLocationBiz.existsByNumber(YSApplication.getServiceId(), code)) {
                                    showToastOnUiThread("该仓库编号已经存在了 ");
                                    return;
                                }
                                if (mLocationBiz.existsByLocationName(YSApplication.getServiceId(), name)) {
                                    showToastOnUiThread("该仓库名称已经存在了 ");
                                    return;
                                }

                                // New records start with data type 0 and state 0; edited records
                                // get state 1 and keep their id, data type, fdb id, location id
                                // and temp id.
                                location.setDataType(0);
                                location.setState(0);
                            } else {
                                // In edit mode a match counts as a duplicate only when it differs
                                // from the record's own original value: keeping code A01 on record
                                // A01 passes, while changing it to another existing code fails.
                                if (mLocationBiz.existsByNumber(YSApplication.getServiceId(), code) && !one.getNumber().equals(code)) {
                                    showToastOnUiThread("该仓库编号已经存在了 ");
                                    return;
                                }
                                if (mLocationBiz.existsByLocationName(YSApplication.getServiceId(), name) && !one.getLocationname().equals(name)) {
                                    showToastOnUiThread("该仓库名称已经存在了 ");
                                    return;
                                }

                                location.setId(one.getId());
                                location.setState(1);
                                location.setDataType(one.getDataType());
                                location.setFdbId(one.getFdbId());
                                location.setLocationid(one.getLocationid());
                                location.setTempid(one.getTempid());
                            }
                            location.setNumber(code);
                            location.setLocationname(name);
                            // 2 = add, 0 = modify
                            TaskExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    // The upload runs on TaskExecutor, off the UI thread, with
                                    // type 2 for a new record and 0 for an edit.
                                    if (createMode) {
                                        upLoadToCloud(location, 2);
                                    } else {
                                        upLoadToCloud(location, 0);
                                    }
                                }
                            });
                            // The dialog closes as soon as the upload is scheduled, without
                            // waiting for its result.
                            dialog.dismiss();
                        } else {
                            showToastOnUiThread("请填写仓库编号和名称");
                        }
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Opens the soft keyboard on the code field once the dialog is visible.
                KeyboardUtils.showSoftInput2(LocationSelectActivity.this.getContext(), codeEdit);

            }
        });

        dialog.show();
    }

    /**
     * Does nothing for a null location or when BizFactory returns no remote. The temp id is set to
     * "0" before commit, which overwrites the value copied from an edited record.
     */
    private void upLoadToCloud(Location location, final int type) {
        if (location != null) {
            location.setTempid("0");
            LocationRemoteRequest locationRemote = (LocationRemoteRequest) BizFactory.getRemote(BizFactory.BizType.LOCATION);
            if (locationRemote != null) {
                locationRemote.commitLocation(location, mLocationBiz, new RequestCallback() {

                    @Override
                    public void onStart() {
                        // A non-cancelable progress dialog stays up from start until onComplete
                        // closes it.
                        showNotCancelableDialog(getString(R.string.uploading_now));
                    }

                    @Override
                    public void onComplete() {
                        closeSingleDialog();
                    }

                    @Override
                    public void onRequestError(Request request, Exception e) {

                        // A transport error shows an add or edit failure toast chosen by type; any
                        // other type shows nothing.
                        switch (type) {
                            case 2:
                                showToastOnUiThread("新增仓库失败");
                                break;
                            case 0:
                                showToastOnUiThread("修改仓库失败");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onData(Object result) {
                        // onData sends 4097 to the processing handler, which reloads locations
                        // from the DAO and refreshes the list.
                        handleFailure((RemoteResponse) result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleSuccess((RemoteResponse) result);
                    }

                    public void handleFailure(RemoteResponse response) {

                        getProcHandler().sendEmptyMessage(4097);
                    }

                    public void handleSuccess(RemoteResponse response) {
                        String errorMsg = null;
                        boolean isSuccess = true;
                        // Even on success, a non-empty data fail list makes the result count as a
                        // failure. The toast text depends on type and is an empty string for any
                        // other type.
                        JSONArray fails = response.getDataFailList();
                        if (fails != null && fails.length() > 0) {
                            isSuccess = false;
                        }

                        switch (type) {
                            case 2:
                                errorMsg = isSuccess ? "新增仓库成功" : "新增仓库失败";
                                break;
                            case 0:
                                errorMsg = isSuccess ? "修改仓库成功" : "修改仓库失败";
                                break;
                            default:
                                errorMsg = "";
                                break;
                        }

                        showToastOnUiThread(errorMsg);
                    }

                });
            }
        }
    }

}
