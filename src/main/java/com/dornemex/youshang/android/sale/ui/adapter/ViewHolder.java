/*
 * Wraps one row view and caches its child views by id in a SparseArray, so each id goes through
 * findViewById once per holder. The set methods return the holder so calls can be chained.
 */
package com.dornemex.youshang.android.sale.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<View>();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findViewCached(int id) {
        View view = views.get(id);
        // An id with no matching child stores null, so that lookup is repeated on every later
        // call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return (T) view;
    }

    public View getView(int id) {
        return findViewCached(id);
    }

    public TextView getTextView(int id) {
        return (TextView) getView(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) getView(id);
    }

    public CheckBox getCheckBox(int id) {
        return (CheckBox) getView(id);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    public ViewHolder setText(int id, String text) {
        ((TextView) findViewCached(id)).setText(text);
        return this;
    }

    public ViewHolder setTextColor(int id, int color) {
        ((TextView) findViewCached(id)).setTextColor(color);
        return this;
    }

    public ViewHolder setBackgroundRes(int id, int res) {
        findViewCached(id).setBackgroundResource(res);
        return this;
    }

    public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
        findViewCached(id).setOnClickListener(listener);
        return this;
    }
}
