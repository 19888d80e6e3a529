/*
 * Shows five fixed customer levels in a list and hands the tapped level's number back to the
 * calling screen as its result. onCreate runs initBiz, initView, bindEvents and setDefaultValues
 * in that order, and mList, filled in setDefaultValues, is shared by the adapter and the click
 * listener. The activity registers itself with YSApplication when created and removes itself when
 * destroyed.
 */
package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.model.contack.ContackLevel;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人客户等级
 */
public class SaleCustomerLevelActivity extends BaseFragmentOrmLiteActivity {

    private ListView lv_contack_level_list;
    private LevelAdapter mAdapter;
    private List<ContackLevel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_contack_level);
        initBiz();
        initView();
        bindEvents();
        // setDefaultValues must come after initView, because it sets the adapter on the list view
        // looked up there.
        setDefaultValues();
    }

    private void initBiz() {
    }

    @Override
    protected void initView() {
        super.initView();
        setActionBarTitle("客户等级");

        lv_contack_level_list = (ListView) findViewById(R.id.lv_contack_level_list);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        lv_contack_level_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The extra carries the level number rather than the row; here they match, so
                // tapping the third row returns 2.
                intent.putExtra("contack_level", mList.get(position).getLevelNum());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // The order of these adds sets the row order shown in the list.
        mList = new ArrayList<ContackLevel>();
        mList.add(new ContackLevel("零售客户", 0));
        mList.add(new ContackLevel("批发客户", 1));
        mList.add(new ContackLevel("VIP客户", 2));
        mList.add(new ContackLevel("折扣等级一", 3));
        mList.add(new ContackLevel("折扣等级二", 4));

        mAdapter = new LevelAdapter();
        lv_contack_level_list.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        // Removal from YSApplication happens before the base class tears the activity down.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

    private class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already holds its ViewHolder as a tag, so the text view is looked up
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_contack_level, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_contack_level);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(mList.get(position).getLevelName());
            return convertView;
        }
    }

    /**
     * Caches one row's text view so getView can skip findViewById.
     */
    private class ViewHolder {
        private TextView textView;

    }
}
