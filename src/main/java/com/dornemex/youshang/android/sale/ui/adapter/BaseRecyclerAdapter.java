/*
 * Base RecyclerView adapter. A subclass supplies the row layout id and bindItem, and this class
 * inflates rows, wraps them in the shared ViewHolder and wires click and long-click listeners.
 * Creation goes onCreateViewHolder, then createHolder, which picks header, item or footer by view
 * type. Binding goes onBindViewHolder, then bindViewHolder, then bindItem. Listeners are captured
 * when a holder is built, so they must be set before rows first appear.
 */
package com.dornemex.youshang.android.sale.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;
    protected Context context;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;
    /**
     * Index of the highlighted row, -1 for none. The setter only stores it and does not redraw, so
     * callers refresh the rows themselves.
     */
    private int selectedPosition = -1;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show at the next redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected abstract int getItemLayoutId();

    @Override
    public int getItemCount() {
        // A list never set, or set to null, shows as empty rather than failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only builds ViewHolder or its subclasses.
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // 0 builds a header and 2 a footer. Any other type, including the 1 that getItemViewType
        // returns, builds a normal row.
        switch (viewType) {
            case 0: // header
                holder = createHeaderViewHolder(parent);
                break;

            case 2: // footer
                holder = createFooterViewHolder(parent);
                break;
            default:
                holder = createItemViewHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so only item rows are built unless a subclass overrides
        // this to return 0 or 2.
        return 1;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    protected abstract void bindItem(final ViewHolder holder, int position);

    private ViewHolder createItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                getItemLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(parent.getContext(), view);
        // The listener is read here, at creation, so one set after rows exist is not attached to
        // those rows.
        if (onItemClickListener != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder);
                }
            });
        }
        if(onItemLongClickListener!=null){
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(holder);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        return holder;
    }

    protected ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // Inflated with no parent, so the root's layout size attributes are not applied.
        return new DefaultViewHolder(parent.getContext(), LayoutInflater.from(
                parent.getContext()).inflate(getHeaderLayoutId(), null, false));
    }

    protected ViewHolder createFooterViewHolder(ViewGroup parent) {
        return new SecondaryViewHolder(parent.getContext(), LayoutInflater
                .from(parent.getContext()).inflate(getFooterLayoutId(), null,
                        false));
    }

    /**
     * A subclass that returns view type 0 or 2 must override this or getFooterLayoutId, since 0
     * names no layout.
     */
    protected int getHeaderLayoutId() {
        return 0;
    }

    protected int getFooterLayoutId() {
        return 0;
    }

    public static class DefaultViewHolder extends ViewHolder {

        public DefaultViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }

    protected static class SecondaryViewHolder extends ViewHolder {

        public SecondaryViewHolder(Context context, View itemView) {
            super(context, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(ViewHolder holder);
    }
}
