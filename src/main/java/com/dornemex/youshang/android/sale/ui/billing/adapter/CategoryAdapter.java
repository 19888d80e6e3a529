/*
 * Shows category tree nodes as rows in a recycler list. Each row displays the node's name and gets
 * a selected background when the node reports itself selected, or a selector background otherwise.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;

public class CategoryAdapter extends BaseRecyclerAdapter<Node> {
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sale_product_category;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // Both branches set a background because rows are recycled; if only one branch did, a
        // reused row could keep the selected look from an earlier node.
        if (items.get(position).getIsSelect()) {
            holder.itemView.setBackgroundResource(R.drawable.shape_sale_rectangle_corners_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.selector_sale_category_bg);
        }

        holder.setText(R.id.textName, items.get(position).getName());
    }

}
