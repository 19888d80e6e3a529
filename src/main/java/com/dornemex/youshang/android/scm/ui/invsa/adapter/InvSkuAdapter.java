/*
 * Shows the names of a list of InvSku items in single text rows, reusing row views through a tag
 * holder. The list is set by setInvSkus and may stay null; in that case the adapter reports no
 * rows and getInvSku returns null.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.util.List;

public class InvSkuAdapter extends BaseAdapter {

    private Context context;
    private List<InvSku> invSkus;

    public InvSkuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only; callers notify the adapter themselves.
     */
    public void setInvSkus(List<InvSku> invSkus) {
        this.invSkus = invSkus;
    }

    @Override
    public int getCount() {
        return invSkus == null ? 0 : invSkus.size();
    }

    public InvSku getInvSku(int position) {
        return invSkus == null ? null : invSkus.get(position);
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
    public View getView(int position, View view, ViewGroup parent) {

        NameHolder holder;
        if (view == null) {
            holder = new NameHolder();
            // Inflated against the parent but not attached, so the row root gets layout parameters
            // suited to that parent.
            view = LayoutInflater.from(context).inflate(R.layout.item_textview_padding_bigger, parent, false);
            holder.nameTxv = (TextView) view.findViewById(R.id.textName);
            view.setTag(holder);
        } else {
            holder = (NameHolder) view.getTag();
        }
        // Reached only once a list is set, since getCount is 0 while it is null.
        holder.nameTxv.setText(invSkus.get(position).getName());
        return view;
    }

    class NameHolder {
        TextView nameTxv;
    }

}
