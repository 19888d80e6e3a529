/*
 * Shows a fixed list of industries, taken from StringArrayConstants.ELEVEN_STRINGS, and in select
 * mode returns the tapped one to the caller. setDefaultValues reads the mode and the current
 * industry from the intent, then posts two messages to the proc handler: a count request, whose
 * answer becomes the search box hint, and a retrieve request that crudRetrieve answers.
 * crudRetrieve rebuilds mIndustrys, finds the row matching the current industry and sends its
 * index to the UI handler, which creates or refreshes the adapter and marks that row.
 * IndustryAdapter draws each name with a checkbox view that is pressed only at the selected
 * position.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.StringArrayConstants;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Callers configure it through two intent extras: "select_mode" (boolean) and "industry_info" (the
 * current industry name), and in select mode read the choice back from "industry_info" in the
 * result.
 */
public class IndustryListActivity extends BaseFragmentOrmLiteActivity {

    private static final String TAG = "IndustryListActivity";
    // Process
    private static final int MSG_GET_INDUSTRY_TOTAL = 100;
    /**
     * Replies sent to the UI handler: the query-complete message carries the row to mark in arg1,
     * the total message carries the entry count in obj.
     */
    private static final int MSG_UI_QUERY_COMPLETE = 200;
    private static final int MSG_UI_GET_INDUSTRY_TOTAL = 201;
    // Result code
    private static final int RC_INDUSTRY_ADD = 0x1000;
    private IndustryAdapter mIndustryListAdapter;
    private EditText etSearchBox;
    private ListView lvIndustry;
    //当选择模式时，就会显示选择标志
    private boolean mSelectMode = false;
    /**
     * Industry passed in by the caller, compared ignoring case against each entry to pick the
     * marked row; it stays null in view mode.
     */
    private String mSelectIndustry = null;
    /**
     * Filled by crudRetrieve before it sends the completion message, so the UI handler finds it
     * filled when it builds the adapter.
     */
    private List<String> mIndustrys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_list);

        initView();
        setDefaultValues();
        bindEvents();

        // 添加到activity列表
        YSApplication.addActivity(this);
    }

    @Override
    protected void initView() {
        setActionBarTitle(R.string.industry_select);
        etSearchBox = (EditText) findViewById(R.id.et_search_box);
        lvIndustry = (ListView) findViewById(R.id.lv_industry);
    }

    @Override
    protected void bindEvents() {
        etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a query; returning false leaves the event unconsumed
                // so the keyboard still does its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString());
                }
                return false;
            }
        });
        lvIndustry.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    protected void setDefaultValues() {
        // A missing extra means view mode; there mSelectIndustry stays null, no entry matches and
        // crudRetrieve reports row 0 as the one to mark.
        mSelectMode = getIntent().getBooleanExtra("select_mode", false);
        if (mSelectMode) {
            Logger.debug(TAG, "Entry select mode.");
            setActionBarTitle(R.string.industry_select);

            mSelectIndustry = getIntent().getStringExtra("industry_info");
        } else {
            Logger.debug(TAG, "Entry view mode.");
            setActionBarTitle(R.string.industry);
        }
        getProcHandler().sendEmptyMessage(MSG_GET_INDUSTRY_TOTAL);
        //一进入页面，立刻查询所有的行业
        this.doSearch(null);
    }

    /**
     * Wraps the query text in the base class's retrieve message for the proc handler; the first
     * load sends a null query.
     */
    private void doSearch(String query) {
        Message msg = new Message();
        // 查询行业列表
        msg.what = MSG_CRUD_RETRIEVE;
        msg.obj = query;
        getProcHandler().sendMessage(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_UI_QUERY_COMPLETE:
                // arg1 is the index found by crudRetrieve; the adapter is built only once, and
                // later results just move the check mark and redraw.
                int current = msg.arg1;
                if (mIndustryListAdapter == null) {
                    mIndustryListAdapter = new IndustryAdapter(this, mIndustrys);
                    //得到当前应该打钩的位置
                    mIndustryListAdapter.setSelectedPosition(current);
                    lvIndustry.setAdapter(mIndustryListAdapter);
                } else {
                    mIndustryListAdapter.setSelectedPosition(current);
                    mIndustryListAdapter.notifyDataSetChanged();
                }

                return true;
            case MSG_UI_GET_INDUSTRY_TOTAL:
                // obj holds the array length boxed as an Integer; its text is parsed to a Long and
                // turned back into text, so a length of 8 gives the hint "8".
                String value = msg.obj.toString();
                Long totalSize = Long.valueOf(value);
                String hint = "" + totalSize;
                etSearchBox.setHint(hint);
                // After break the message also goes to the base callback, whereas the
                // query-complete case returns true and stops there.
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what) {
            case MSG_GET_INDUSTRY_TOTAL:
                Message uiMsg = Message.obtain(getUiHandler(),
                        MSG_UI_GET_INDUSTRY_TOTAL);
                // The count is the array length itself, independent of any search text.
                uiMsg.obj = StringArrayConstants.ELEVEN_STRINGS.length;
                getUiHandler().sendMessage(uiMsg);
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected int crudRetrieve(Message msg) {

        // A fresh list is built from the constant array on every retrieve.
        mIndustrys = new ArrayList<>();
        mIndustrys.addAll(Arrays.asList(StringArrayConstants.ELEVEN_STRINGS));

        int size = mIndustrys.size();
        // Linear scan for the first case-insensitive match; with a null or unmatched industry
        // current stays 0. Example: if the caller passed the third entry in different letter case,
        // current becomes 2 and row 2 is drawn pressed.
        int current = 0;
        for (int index = 0; index < size; index++) {
            if (mSelectIndustry != null && mSelectIndustry.equalsIgnoreCase(mIndustrys.get(index))) {
                current = index;
                break;
            }
        }
        // 查询完成发送消息给UI 进行界面显示
        Message m = Message.obtain(getUiHandler(), MSG_UI_QUERY_COMPLETE);
        m.obj = mSelectIndustry;
        //发送的消息是真在界面上做出应该的显示，选中第几个的时候就应该让那个多选框变成选中的状态
        m.arg1 = current;
        getUiHandler().sendMessage(m);

        return super.crudRetrieve(msg);
    }

    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * In view mode taps do nothing; in select mode the tapped name is returned with RESULT_OK
     * under "industry_info", the same key the caller uses to pass the current value in, and the
     * screen closes.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            String selectedItem = (String) parent.getItemAtPosition(position);
            if (mSelectMode) {
                Intent intent = new Intent();
                intent.putExtra("industry_info", selectedItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Lists industry names with a checkbox view, marking only the row equal to selectedPosition.
     */
    public class IndustryAdapter extends BaseAdapter {


        private int selectedPosition;
        private Context context;
        private List<String> industries;

        public IndustryAdapter(Context context,
                               List<String> industries) {
            this.context = context;
            // A null list is replaced by an empty one so getCount returns 0 instead of failing.
            if (industries == null) {
                this.industries = new ArrayList<String>();
            } else {
                this.industries = industries;
            }
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a new row is inflated and its two views cached in a ViewHolder
            // tag only when no old view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_product_add_category, null);
                holder.nameTxv = (TextView) convertView
                        .findViewById(R.id.item_product_add_category_name_txv);
                holder.checkboxTxv = (TextView) convertView
                        .findViewById(R.id.item_product_add_category_checkbox_txv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameTxv.setText(getItem(position).toString());

            //设置第几个多选框应该出现打钩的动画
            if (selectedPosition == position) {
                //打上√
                holder.checkboxTxv.setPressed(true);
            } else {
                // Recycled rows must be reset explicitly, otherwise a reused view would keep the
                // pressed state of the row it showed before.
                holder.checkboxTxv.setPressed(false);
            }

            return convertView;
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since entries have no id of their own.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return industries.get(position);
        }

        @Override
        public int getCount() {
            return industries.size();
        }

        private class ViewHolder {
            private TextView nameTxv;
            private TextView checkboxTxv;
        }
    }
}
