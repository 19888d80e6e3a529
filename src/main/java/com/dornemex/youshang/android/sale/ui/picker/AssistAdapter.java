/*
 * Renders assist names as selectable chips. The item at the stored selected position gets the blue
 * selected background and white text, and every other item gets the white normal background and
 * light grey text. Selection is a single index that the caller sets; the adapter never changes it
 * itself.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.assist.Assist;

public class AssistAdapter extends BaseRecyclerAdapter<Assist> {
    /**
     * -1 means nothing is selected, and any index outside the list likewise matches no row, so
     * every chip is drawn unselected.
     */
    private int selectedPosition2 = -1;

    public AssistAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_dialog_product_assist_select;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        holder.setText(R.id.text_assist, items.get(position).getName());
        if (getSelectedPosition2() == position) {
            holder.setBackgroundRes(R.id.text_assist, R.drawable.shape_sale_rectangle_corners_blue_stroke_selected);
            holder.setTextColor(R.id.text_assist, context.getResources().getColor(R.color.white));
        } else {
            holder.setBackgroundRes(R.id.text_assist, R.drawable.shape_sale_rectangle_corners_white_stroke_normal);
            holder.setTextColor(R.id.text_assist, context.getResources().getColor(R.color.sale_text_grey_light));
        }
    }

    public int getSelectedPosition2() {
        return selectedPosition2;
    }

    /**
     * Only stores the index and triggers no redraw here; AssistSelectDialog calls setItems again
     * afterwards so the styles are rebound.
     */
    public void setSelectedPosition2(int selectedPosition2) {
        this.selectedPosition2 = selectedPosition2;
    }
}
