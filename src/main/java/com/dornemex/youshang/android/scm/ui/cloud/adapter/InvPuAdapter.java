/*
 * Shows InvPu2 records as rows holding the bill number and a sync-state label, chosen by whether
 * the record still exists only locally. The item list is never null: the constructor and
 * updateItems both replace null with an empty list, so getCount returns 0 instead of failing.
 * getItem and getView both read through getItemAt, and updateItems redraws after each swap.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;

import java.util.ArrayList;
import java.util.List;

public class InvPuAdapter extends SyncBaseAdapter<InvPu2> {

    private Context context;
    private List<InvPu2> items;

    public InvPuAdapter(Context context, List<InvPu2> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<InvPu2>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleViewHolder vh = null;
        // Only a null convertView is inflated; a non-null one is assumed to carry the
        // SimpleViewHolder tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_synchronize_simple_list,
                    null);
            vh = new SimpleViewHolder();
            vh.nameView = null;
            vh.stateView = null;
            convertView.setTag(vh);
        }else {
            vh = (SimpleViewHolder)convertView.getTag();
        }
        // The text views are looked up again on every call, so the holder carries the views but
        // saves no lookups.
        vh.nameView = (TextView)convertView.findViewById(R.id.tvName);
        vh.stateView = (TextView)convertView.findViewById(R.id.tvState);

        InvPu2 item = getItemAt(position);
        vh.nameView.setText(item.getBillNo());

        // Records still at local get the unsynced label; all others get the synced label.
        if (item.isAtLocal()) {
            vh.stateView.setText("未同步");
        }else {
            vh.stateView.setText("已同步");
        }

        return convertView;
    }

    @Override
    public void updateItems(List<InvPu2> items) {
        this.items = items == null ? new ArrayList<InvPu2>() : items;
        super.notifyDataSetChanged();
    }

    /**
     * Like List.get, this throws IndexOutOfBoundsException for an index outside 0 to getCount() -
     * 1.
     */
    public InvPu2 getItemAt(int index) {
        return items.get(index);
    }

    public class SimpleViewHolder {
        TextView nameView;
        TextView stateView;
    }
}
