/*
 * Shows Location records as rows of location name plus a sync-state label, chosen by whether the
 * record is still only local. Null lists from the constructor or updateItems become an empty list,
 * so getCount returns 0 rather than failing. Unlike the position-based ids of the other adapters,
 * getItemId returns each record's own id. getItem and getView both read through getItemAt.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends SyncBaseAdapter<Location> {

    private Context context;
    private List<Location> items;

    public LocationAdapter(Context context, List<Location> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<Location>() : items;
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
        // Returning the record's own id lets a row keep its id when records before it are removed
        // or inserted.
        return items.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleViewHolder vh = null;
        // Only a null convertView is inflated here; a reused view is assumed to be tagged with a
        // SimpleViewHolder.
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
        // The text views are found again on every bind, so the holder fields are refreshed each
        // time rather than reused.
        vh.nameView = (TextView)convertView.findViewById(R.id.tvName);
        vh.stateView = (TextView)convertView.findViewById(R.id.tvState);

        Location item = getItemAt(position);
        vh.nameView.setText(item.getLocationname());

        // Local-only records get the unsynced label, and the rest get the synced one.
        if (item.isAtLocal()) {
            vh.stateView.setText("未同步");
        }else {
            vh.stateView.setText("已同步");
        }

        return convertView;
    }

    @Override
    public void updateItems(List<Location> items) {
        // Null is replaced with an empty list, then the view redraws so the rows match the new
        // list.
        this.items = items == null ? new ArrayList<Location>() : items;
        super.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
     */
    public Location getItemAt(int index) {
        return items.get(index);
    }

    public class SimpleViewHolder {
        TextView nameView;
        TextView stateView;
    }
}
