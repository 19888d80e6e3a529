/*
 * Binds Inventory records to two-text rows showing the name and formatted modify time, using the
 * shared ViewHolder from SyncBaseAdapter. Rows are white at even positions and gray at odd ones.
 * updateItems replaces the list only when it is given a non-null one, then asks the view to
 * redraw.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;

import java.util.List;

public class InventoryAdapter extends SyncBaseAdapter<Inventory> {

    private List<Inventory> items;
    private Context context;

    public InventoryAdapter(Context context, List<Inventory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever records are added or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row with no tag is treated like no row at all, so the ViewHolder cast never
        // meets a missing tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_cloud_synchronize_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call since reused rows keep their old background: position 0 is white, 1
        // gray, 2 white.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.bg_gray);
        }
        holder.majorText.setText(items.get(position).getName());
        holder.deputyText.setText(DateUtils.formatTime(items.get(position).getModifyTime()));

        return convertView;
    }

    @Override
    public void updateItems(List<Inventory> items) {
        // A null list keeps the current contents and skips the redraw.
        if (items != null) {
            this.items = items;
            super.notifyDataSetChanged();
        }
    }
}
