/*
 * Shows InvSku names as plain text rows for a selection list, from a non-null list given at
 * construction. A list holding a single nameless item renders as an empty view instead of a text
 * row.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.util.List;

/**
 * 方便展示选择的Adapter
 */
public class SimpleSkuAdapter extends BaseAdapter {
    private List<InvSku> invSkus;

    public SimpleSkuAdapter(List<InvSku> invSkus) {
        this.invSkus = invSkus;
    }

    @Override
    public int getCount() {
        return invSkus.size();
    }

    public InvSku getInvSku(int position) {
        return invSkus.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getInvSku(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the one-item case gets the empty view; a nameless item in a longer list is inflated
        // as a normal row.
        if ((getCount() == 1) && getInvSku(position).getName() == null && (position == 0)) {
            return new View(parent.getContext());
        }

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_textview, parent, false);
        // The inflated root is cast directly, so item_textview's root must be a TextView.
        TextView textView = (TextView) v;
        textView.setText(invSkus.get(position).getName());
        return v;
    }
}
