/*
 * Base list adapter for the report screens: it owns the item list and the inflater, and splits
 * getView into three hooks. A subclass inflates a row in newItemView, caches its child views in
 * newViewHolder and fills them in bindViewHolder. bindViewHolder runs on every getView, whether
 * the row is new or recycled.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ReportListAdapter<ViewHolder, Data> extends BaseAdapter {

    private Context          context;
    private LayoutInflater   inflater;
    private List<Data> items;

    public ReportListAdapter(Context context, List<Data> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // Row ids are simply positions, so an id follows the slot rather than the item.
        return position;
    }

    public List<Data> getItems() {
        // Returns the held list itself, so changes made through it show up after
        // notifyDataSetChanged.
        return items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Data item = null;
        // Past the end of the list, item stays null and is passed to the hooks as null.
        if (position < items.size()) {
            item = items.get(position);
        }
        if (view == null) {

            view = newItemView(inflater, parent, position);
            ViewHolder holder = newViewHolder(view, item, position);
            // The holder is stored as the view's tag so a recycled view reuses it without another
            // lookup.
            view.setTag(holder);
        }

        @SuppressWarnings("unchecked")
        ViewHolder holder = (ViewHolder) view.getTag();
        bindViewHolder(view, holder, item, position);

        return view;
    }

    public Context getContext() {
        return context;
    }

    public abstract View newItemView(LayoutInflater inflater, ViewGroup parent, int position);

    public abstract ViewHolder newViewHolder(View view, Data item, int position);

    public abstract void bindViewHolder(View view, ViewHolder holder, Data item, int position);

}
