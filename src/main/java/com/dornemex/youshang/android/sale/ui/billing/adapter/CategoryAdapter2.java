/*
 * Shows second-level category entries as rows and passes each tap to a registered listener, along
 * with the tapped entry and its position. A tap does not change any selection flag itself; that is
 * left to the listener. clearSelection resets every entry's flag and then redraws. clearItems
 * empties the list and redraws only if the list held something.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.view.View;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.assist.Assist;

/**
 * 商品分类2级
 */
public class CategoryAdapter2 extends BaseRecyclerAdapter<Assist> {

    /**
     * May be null; taps are then ignored.
     */
    private OnAssistSelectedListener listener;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sale_select_category;
    }

    @Override
    protected void bindItem(ViewHolder holder, final int position) {
        if ((items.get(position)).isSelected()) {
            holder.setBackgroundRes(R.id.rl_item_layout,R.drawable.shape_sale_corners_selected);
        } else {
            holder.setBackgroundRes(R.id.rl_item_layout,R.drawable.select_sale_category_bg);
        }

        holder.setText(R.id.textName, items.get(position).getName());
        // The position is fixed when the row is bound, and the entry is read from items at the
        // moment of the tap.
        holder.setOnClickListener(R.id.rl_item_layout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAssistSelected(items.get(position), position);
                }
            }
        });
    }

    public void setListener(OnAssistSelectedListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        if (items != null) {
            for (Assist assist : items) {
                assist.setSelected(false);
            }
            // Rebinds every row so the backgrounds show the cleared flags.
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        // Skips the clear and redraw when the list is null or already empty.
        if (items != null && items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    //选择二级分类接口
    public interface OnAssistSelectedListener {

        void onAssistSelected(Assist assist, int position);
    }
}
