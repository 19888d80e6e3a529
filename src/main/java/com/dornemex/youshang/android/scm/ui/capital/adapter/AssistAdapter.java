/*
 * Shows a list of Assist items as single-text rows that display each item's name. setAssists swaps
 * in a new list and tells the bound list view to rebuild its rows.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.assist.Assist;

import java.util.List;

public class AssistAdapter extends BaseAdapter {

    private List<Assist> assists;

    public AssistAdapter(List<Assist> assists) {
        this.assists = assists;
    }

    @Override
    public int getCount() {
        return assists.size();
    }

    @Override
    public Object getItem(int position) {
        return getAssist(position);
    }

    public Assist getAssist(int position) {
        return assists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AssistViewHolder viewHolder;
        // A recycled view without a holder tag is replaced by a freshly inflated row.
        if (convertView == null || convertView.getTag() == null) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_arrow, null);
            viewHolder = new AssistViewHolder(rootView);
            rootView.setTag(viewHolder);
            convertView = rootView;
        } else {
            viewHolder = (AssistViewHolder) convertView.getTag();
        }

        Assist assist = getAssist(position);
        viewHolder.textView.setText(assist.getName());

        return convertView;
    }

    /**
     * Replaces the list reference rather than its contents, then notifies observers so visible
     * rows are redrawn from the new list.
     */
    public void setAssists(List<Assist> assists) {
        this.assists = assists;

        notifyDataSetChanged();
    }

    /**
     * Caches the row's text view so rebinding skips findViewById.
     */
    private class AssistViewHolder {

        private TextView textView;

        public AssistViewHolder(View rootView) {
            textView = (TextView) rootView.findViewById(R.id.item_text_arrow_text_txv);
        }
    }
}
