/*
 * Screen for creating or editing a unit group made of one base unit and a list of further units,
 * each with a name and a rate. onCreate reads the edit flag, then addInit or editInit fills
 * mUnitType, mUnitDefault and mUnitOthers and attaches an adapter that draws mUnitOthers as
 * swipeable rows. Typed text stays in the row views until assign or assignAndValidate copies it
 * back into mUnitOthers by row index, so one of them runs before each list refresh. The menu's
 * done item validates, puts the base unit and the others into mUnitType and submits it through
 * UnitRequest, whose callbacks and event bus messages close the screen on success.
 */
package com.dornemex.youshang.android.scm.ui.inventory.unit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dornemex.component.swipelistview.SwipeListView;
import com.dornemex.component.swipelistview.SwipeListViewListener;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.inventory.UnitRequest;
import com.dornemex.youshang.android.scm.business.inventory.UnitTypeBiz;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.squareup.okhttp.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UnitTypeAddEditActivity extends BaseFragmentActivity {
    /**
     * Codes that uiHandlerCallback reacts to; MSG_REFRESH_UNIT_TYPE is sent after each row delete
     * attempt.
     */
    private static final int MSG_REFRESH_UNIT_TYPE = 1;
    /**
     * Expects a Boolean in msg.obj; false closes the dialog and shows a failure toast.
     */
    private static final int MSG_OPERATE_FINISHED = 2;

    private EditText etUnitTypeName;
    private EditText etUnitTypeDefaultUnitName;
    private Button btnAdd;
    private SwipeListView mSlv;

    /**
     * Read once from the is_edit extra; it chooses the init path, which state values units get,
     * and whether the duplicate-name check runs.
     */
    private boolean mIsEdit;
    /**
     * Base unit: built with rate 1 in add mode, taken in edit mode from the unit whose isDefault
     * flag is set, and never drawn in the list.
     */
    private Unit mUnitDefault;
    /**
     * Non-base units, read directly by UnitItemAdapter; item i must stay the unit drawn in list
     * row i because assign and assignAndValidate match rows to units by index.
     */
    private List<Unit> mUnitOthers;
    private UnitItemAdapter mAdapter;
    /**
     * Group-level checks: whether a name is taken and whether a unit is used by any document.
     */
    private UnitTypeBiz mUnitTypeBiz;
    /**
     * Works on unit rows in the database, and is also handed to commitUnit on save.
     */
    private UnitDataManager mUnitBiz;

    private UnitType mUnitType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_type_add_edit);

        mIsEdit = getIntent().getBooleanExtra("is_edit", false);

        if (mIsEdit) {
            setActionBarTitle("编辑单位组");
        } else {
            setActionBarTitle("新增单位组");
        }

        mUnitTypeBiz = new UnitTypeBiz(DatabaseHelper.getDatabaseHelper(getApplication()));
        mUnitBiz = new UnitDataManager(DatabaseHelper.getDatabaseHelper(getApplication()));

        etUnitTypeName = (EditText) findViewById(R.id.et_unit_type_add_edit_name);
        etUnitTypeDefaultUnitName = (EditText) findViewById(R.id.et_unit_type_add_edit_default_unit_name);

        btnAdd = (Button) findViewById(R.id.btn_unit_type_add_edit);

        mSlv = (SwipeListView) findViewById(R.id.slv_unit_type_add_edit);
        mSlv.setSwipeMode(3);
        mSlv.setSwipeActionLeft(0);
        // The swiped row opens with an offset of five sixths of the screen width, e.g. 900 px on a
        // 1080 px wide screen.
        mSlv.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 5 / 6);
        mSlv.setAnimationTime(0L); // Animation time
        mSlv.setSwipeOpenOnLongPress(false); // disable open on long press

        // Both init paths create mUnitOthers and mAdapter, which the add button below depends on.
        if (mIsEdit) {
            editInit();
        } else {
            addInit();
        }

        mSlv.setSwipeListViewListener(new SwipeListener());

        btnAdd = (Button) findViewById(R.id.btn_unit_type_add_edit);
        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validating first also copies the typed names and rates into mUnitOthers; without
                // that, the redraw after adding would reset every row to its stored values and
                // lose the input. Passing true skips the duplicate-name lookup.
                if (assignAndValidate(true)) {
                    Unit unit = new Unit();
                    // Clock-based id in milliseconds; onClickBackView checks mUnitBiz for this id
                    // to choose between updating a stored unit and just dropping the row.
                    unit.setId(System.currentTimeMillis());
                    if (mIsEdit) {
                        // Only an existing group has an id to link to here; in add mode the new
                        // unit carries no group id yet.
                        unit.setUnitTypeId(mUnitType.getId());
                    }
                    unit.setName("");
                    // A null rate makes the adapter show an empty rate field.
                    unit.setRate(null);
                    unit.setIsDefault(false);// 默认非基本单位
                    unit.setDataType(0);
                    unit.setState(0);
                    unit.setFdbId(YSApplication.getServiceId()); // 设置成当前的fdbId

                    mUnitOthers.add(unit);

                    mAdapter.notifyDataSetChanged();
                    // The list's height is set by hand from its row count, so it must be
                    // recomputed after every row change.
                    setListViewHeightBasedOnChildren(mSlv);
                    btnAdd.requestFocus();
                }
            }
        });
    }

    @Override
    protected boolean enableEventBus() {
        return true;
    }

    /**
     * Event bus messages from the upload. One code closes the progress dialog with a success toast
     * and finishes with RESULT_OK; the other closes it with an error toast and keeps the screen.
     * Both post their work to the UI handler. The toasts appear only if the dialog is still
     * showing, but the success path finishes either way.
     */
    @EventBusSubscribe
    public void onEventBusReceive(Message message) {
        switch (message.what) {
        case 1009003:
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getSingleDialog().isShowing()) {
                        closeSingleDialog();
                        showToastOnUiThread(R.string.base_sync_success);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
            break;
        case 1010003:
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (getSingleDialog().isShowing()) {
                        closeSingleDialog();
                        showToastOnUiThread(R.string.base_sync_unit_error);
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Starts a new group with a base unit and one empty conversion row, so the form opens with one
     * row to fill in. Each object gets the current service id as fdbId and a clock-based id.
     */
    private void addInit() {
        mUnitType = new UnitType();
        mUnitType.setFdbId(YSApplication.getServiceId());// 设置成当前的fdbId
        mUnitType.setId(System.currentTimeMillis());
        mUnitType.setDataType(0);
        mUnitType.setState(0);

        mUnitDefault = new Unit();
        mUnitDefault.setId(System.currentTimeMillis());
        mUnitDefault.setName("");
        // The base unit's rate is fixed at 1 and is never read from the form.
        mUnitDefault.setRate(new BigDecimal(1));
        mUnitDefault.setIsDefault(true); // 默认基本单位
        mUnitDefault.setDataType(0);
        mUnitDefault.setState(0);
        mUnitDefault.setFdbId(YSApplication.getServiceId());// 设置成当前的fdbId

        Unit unit = new Unit();
        unit.setId(System.currentTimeMillis());
        unit.setName("");
        unit.setRate(null);
        unit.setIsDefault(false); // 默认非基本单位
        unit.setDataType(0);
        unit.setState(0);
        unit.setFdbId(YSApplication.getServiceId());// 设置成当前的fdbId

        mUnitOthers = new ArrayList<Unit>();
        mUnitOthers.add(unit);

        mAdapter = new UnitItemAdapter(UnitTypeAddEditActivity.this, mSlv);
        mSlv.setAdapter(mAdapter);
        setListViewHeightBasedOnChildren(mSlv);
    }

    /**
     * Loads the group from the unit_type extra and splits its units. The unit flagged default
     * fills the base-unit field and becomes mUnitDefault, and the rest become rows. If there are
     * no units, the list starts empty and mUnitDefault is not set here.
     */
    private void editInit() {
        mUnitType = (UnitType) getIntent().getSerializableExtra("unit_type");
        etUnitTypeName.setText(mUnitType.getName());

        List<Unit> units = mUnitType.getUnits();
        if (units == null || units.size() == 0) {
            mUnitOthers = new ArrayList<Unit>();
        } else {
            mUnitOthers = new ArrayList<Unit>();
            for (Unit u : units) {
                if (!u.getIsDefault()) {
                    mUnitOthers.add(u);
                } else {
                    etUnitTypeDefaultUnitName.setText(u.getName());
                    mUnitDefault = u;
                }
            }
        }

        mAdapter = new UnitItemAdapter(UnitTypeAddEditActivity.this, mSlv);
        mSlv.setAdapter(mAdapter);
        setListViewHeightBasedOnChildren(mSlv);
    }

    /**
     * Gives the list an explicit height: the row count times the fixed item height, plus the
     * dividers between rows. For example, 3 rows of 48 px with 1 px dividers give 3*48 + 2*1 = 146
     * px. Every row is assumed to be unit_type_add_edit_item_height tall rather than measured.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            totalHeight += getResources().getDimensionPixelSize(R.dimen.unit_type_add_edit_item_height);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int dividers = listView.getDividerHeight();
        // There is one divider fewer than rows because none follows the last row.
        params.height = totalHeight + (listAdapter.getCount() - 1) * dividers;
        listView.setLayoutParams(params);
    }

    /**
     * Copies the form into the model without validating; it runs before a delete so the refresh
     * keeps typed text. It assumes child view i is the row for mUnitOthers item i, which holds
     * while the list shows every row from position 0, as the fitted height aims for.
     */
    public void assign() {
        // 解析界面上的单位组名称、基本单位及换算单位
        String unitTypeName = etUnitTypeName.getText().toString().trim();
        mUnitType.setName(unitTypeName);

        String unitDefaultName = etUnitTypeDefaultUnitName.getText().toString().trim();
        // In edit mode the state becomes 1 only when the base unit's name changed; an unchanged
        // name keeps the stored state.
        if (mIsEdit) {
            if (!unitDefaultName.equals(mUnitDefault.getName())) {
                mUnitDefault.setState(1);
            }

        } else {
            mUnitDefault.setState(0);
        }
        mUnitDefault.setName(unitDefaultName);

        for (int i = 0; i < mSlv.getChildCount(); i++) {
            View view = mSlv.getChildAt(i);

            EditText et_unit_othername = (EditText) view.findViewById(R.id.et_unit_type_add_edit_list_item_name);
            EditText et_unit_othername_rate = (EditText) view.findViewById(R.id.et_unit_type_add_edit_list_item_rate);

            String otherName = et_unit_othername.getText().toString().trim();
            String rate = et_unit_othername_rate.getText().toString().trim();

            Unit unit = mUnitOthers.get(i);

            unit.setName(otherName);
            // An empty rate field is stored as 1.
            if (TextUtils.isEmpty(rate)) {
                unit.setRate(new BigDecimal(1));
            } else {
                // Non-numeric text leaves the rate as it was; the save checks the rate again.
                try {
                    unit.setRate(new BigDecimal(rate));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the group name, then the base unit name, then each row's name and rate, in that
     * order; the first failure focuses its field, shows a toast and returns false. Values that
     * passed before a failure have already been written into the model.
     */
    public boolean assignAndValidate(boolean isFromAdd) {
        // 1、判断单位组名称是否为空
        String unitTypeName = etUnitTypeName.getText().toString().trim();
        if (TextUtils.isEmpty(unitTypeName)) {
            etUnitTypeName.requestFocus();
            showToast("请输入单位组名称");
            return false;
        } else {
            mUnitType.setName(unitTypeName);

            // The name-exists lookup runs only for the final save of a new group, so edit mode
            // never checks for a name clash.
            if (!isFromAdd && !mIsEdit && mUnitTypeBiz.existsByName(unitTypeName)) {
                showToast("单位组名已经存在");
                return false;
            }
        }
        // 2、判断基本单位名称
        String unitDefaultName = etUnitTypeDefaultUnitName.getText().toString().trim();
        if (TextUtils.isEmpty(unitDefaultName)) {
            etUnitTypeDefaultUnitName.requestFocus();
            showToast("请输入基本单位");
            return false;
        } else {
            if (mIsEdit) {
                if (!unitDefaultName.equals(mUnitDefault.getName())) {
                    mUnitDefault.setState(1);
                }
            } else {
                mUnitDefault.setState(0);
            }
            mUnitDefault.setName(unitDefaultName);
        }
        // 3、判断其他单位及换算率
        for (int i = 0; i < mSlv.getChildCount(); i++) {
            // Rows are matched to mUnitOthers by index, as in assign.
            View view = mSlv.getChildAt(i);

            EditText et_unit_othername = (EditText) view.findViewById(R.id.et_unit_type_add_edit_list_item_name);
            EditText et_unit_othername_rate = (EditText) view.findViewById(R.id.et_unit_type_add_edit_list_item_rate);

            String otherName = et_unit_othername.getText().toString().trim();
            String rate = et_unit_othername_rate.getText().toString().trim();

            if (TextUtils.isEmpty(otherName)) {
                et_unit_othername.requestFocus();
                showToast("请输入换算单位");
                return false;
            }
            if (TextUtils.isEmpty(rate)) {
                et_unit_othername_rate.requestFocus();
                showToast("请输入换算率");
                return false;
            }

            Unit unit = mUnitOthers.get(i);

            unit.setName(otherName);
            // Non-numeric rate text focuses the rate and fails like an empty one.
            try {
                // Unlike assign, this method rejects an empty rate instead of turning it into 1.
                unit.setRate(new BigDecimal(rate));
            } catch (NumberFormatException e) {
                et_unit_othername_rate.requestFocus();
                showToast("请输入换算率");
                return false;
            }

            if (!mIsEdit) {
                unit.setState(0);
            } else {
                // In edit mode a unit with a nonzero cloud id gets state 1 and one with cloud id 0
                // gets state 0; getCloudUnitId must not return null here.
                if (unit.getCloudUnitId().compareTo(Long.valueOf(0L)) != 0) {
                    unit.setState(1);
                } else {
                    unit.setState(0);
                }
            }
        }
        return true;
    }

    /**
     * Draws mUnitOthers as swipeable rows with an editable name and rate; each item id is the
     * unit's own id.
     */
    class UnitItemAdapter extends BaseAdapter {
        private Context context;
        private SwipeListView listView;

        public UnitItemAdapter(Context context, SwipeListView listView) {
            super();
            this.context = context;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return mUnitOthers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUnitOthers.get(position);
        }

        @Override
        public long getItemId(int position) {
            Unit unit = mUnitOthers.get(position);
            return unit.getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitItemViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.unit_type_add_edit_list_item, parent,
                        false);

                holder = new UnitItemViewHolder();
                holder.frontLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_unit_type_add_edit_list_item_front);
                holder.nameEdit = (EditText) convertView.findViewById(R.id.et_unit_type_add_edit_list_item_name);
                holder.rateEdit = (EditText) convertView.findViewById(R.id.et_unit_type_add_edit_list_item_rate);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.btn_unit_type_add_edit_list_item_delete);
                holder.divider = convertView.findViewById(R.id.view_unit_type_add_edit_list_item_divider);

                convertView.setTag(holder);
            } else {
                holder = (UnitItemViewHolder) convertView.getTag();
            }

            // The last row hides its divider and drops the 1 px bottom margin that the other rows
            // keep, so no gap is left below the list.
            if (position == (mUnitOthers.size() - 1)) {
                holder.divider.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                holder.frontLayout.setLayoutParams(layoutParams);

            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider.setBackgroundColor(Color.parseColor("#f5f5f5"));
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.frontLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 1);
                holder.frontLayout.setLayoutParams(layoutParams);
            }

            Unit unit = mUnitOthers.get(position);
            // Text is reset from the model on every bind, so a recycled or refreshed row shows
            // what the model holds, not text that was typed but not yet assigned.
            holder.nameEdit.setText(unit.getName());
            if (unit.getRate() == null) {
                holder.rateEdit.setText("");
            } else {
                holder.rateEdit.setText(unit.getRate().toString());
            }

            final UnitItemViewHolder clickedHolder = holder;
            // The listener is set again on each bind so the captured position matches the row's
            // current data. A click goes to the list's back-view handling for that position, then
            // the pressed and selected look is cleared and the swiped row is closed.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.performBackViewClick(position);
                    clickedHolder.frontLayout.setPressed(false);
                    clickedHolder.frontLayout.setSelected(false);
                    listView.closeItem(position);
                }
            });

            return convertView;
        }
    }

    public class UnitItemViewHolder {
        public LinearLayout frontLayout;
        public EditText nameEdit;
        public EditText rateEdit;
        public Button deleteBtn;
        public View divider;
    }

    public class SwipeListener extends SwipeListViewListener {

        @Override
        public void onClosed(int position) {

        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);

        }

        @Override
        public void onClickBackView(final int position) {
            // Saves typed text first so the refresh after a delete keeps it.
            assign();

            final Unit delUnit = mUnitOthers.get(position);

            try {
                // A unit used by any document stays; the refresh only redraws the rows.
                if (mUnitTypeBiz.isUnitInUse(delUnit)) {
                    showToast("有单据使用此单位，不能删除");
                    getUiHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
                } else {
                    // A unit with a stored row is updated through mUnitBiz and removed from the
                    // list only when at least one row changed; a unit never stored is removed
                    // directly.
                    if (mUnitBiz.exists("id", delUnit.getId())) {
                        if (mUnitBiz.updateUnit(delUnit) > 0) {
                            mUnitOthers.remove(position);
                            getUiHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
                        } else {
                            getUiHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
                        }
                    } else {
                        mUnitOthers.remove(position);
                        getUiHandler().sendEmptyMessage(MSG_REFRESH_UNIT_TYPE);
                    }
                    // Clears the pressed and selected look left on the rows by the swipe.
                    solveAnnoyingSituation(mSlv);
                }
            } catch (YSException e) {
                // On a database error the row stays in place and nothing is redrawn.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 101 is the one onOptionsItemSelected answers to.
        MenuItem menuItem = menu.add(100, 101, 0, "完成");
        MenuItemCompat.setShowAsAction(menuItem, 2);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 101: {
            // Runs full validation, including the name-exists check for new groups; only after it
            // passes is the unit list rebuilt, with the base unit first and the others after it.
            if (assignAndValidate(false)) {
                List<Unit> unitList = new ArrayList<Unit>();
                unitList.add(mUnitDefault);
                unitList.addAll(mUnitOthers);

                mUnitType.setUnits(unitList);
                if (mIsEdit) {
                    // Edited groups are marked with state 1 before they are sent.
                    mUnitType.setState(1);
                }

                UnitRequest unitRequest = (UnitRequest) BizFactory.getRemote(BizFactory.BizType.UNIT);
                // If no remote UNIT service is returned, nothing is sent and the screen stays
                // open.
                if (null != unitRequest) {
                    unitRequest.commitUnit(null, mUnitType, mUnitBiz, new RequestCallback() {
                        @Override
                        public void onSuccess(Object message) {

                        }

                        @Override
                        public void onStart() {
                            showNotCancelableDialog(getString(R.string.uploading_now));
                        }

                        @Override
                        public void onComplete() {
                            closeSingleDialog();
                        }

                        @Override
                        public void onError(Request request, Exception e) {
                            showToast("同步单位组失败");
                        }

                        // Data from the server counts as success: toast, RESULT_OK and finish.
                        // Both error callbacks only show a toast and leave the form for another
                        // try, while onComplete closes the upload dialog.
                        @Override
                        public void onData(Object data) {
                            showToast(R.string.base_sync_success);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onRequestError(Request request, Exception e) {
                            showToast("提交单位组失败");
                        }
                    });
                }
            }
            break;
        }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
        case MSG_REFRESH_UNIT_TYPE:
            // mAdapter is null until one of the init paths has run.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(mSlv);
            }
            break;
        case MSG_OPERATE_FINISHED:
            // msg.obj must be a Boolean; a true value needs no action here.
            boolean isSuccess = (Boolean) msg.obj;
            if (!isSuccess) {
                if (getSingleDialog().isShowing()) {
                    closeSingleDialog();
                }
                showToast("操作失败");
                return super.uiHandlerCallback(msg);
            }
            break;
        default:
            break;
        }
        return super.uiHandlerCallback(msg);
    }

    /**
     * Resets the pressed, selected and focus state on each visible row's front layout and on the
     * list itself, so a row touched during a swipe delete is not left highlighted.
     */
    public void solveAnnoyingSituation(SwipeListView listView) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View view = listView.getChildAt(i);
            View linearLayout = view.findViewById(R.id.ll_unit_type_add_edit_list_item_front);
            if (linearLayout.isPressed() || linearLayout.isSelected()) {
                linearLayout.setPressed(false);
                linearLayout.setSelected(false);
                linearLayout.clearFocus();
            }
        }
        listView.clearFocus();
        listView.setSelected(false);
    }
}
