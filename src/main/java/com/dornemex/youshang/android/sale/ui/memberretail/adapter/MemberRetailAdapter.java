/*
 * Binds a list of Member records to rows of the member list layout and marks at most one row as
 * selected. Each row shows the member's name and mobile number, and the mobile number stands in
 * for an empty name. The selected row is set through setSelectedPosition3, and the caller must
 * refresh the adapter afterwards to redraw the flags.
 */
package com.dornemex.youshang.android.sale.ui.memberretail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;

public class MemberRetailAdapter extends BaseRecyclerAdapter<Member> {
    /**
     * Adapter position whose row shows the selection flag. The default of -1 matches no row, so
     * every flag starts hidden.
     */
    private int selectedPosition3 = -1;

    public MemberRetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.sale_select_retail_member_list_item;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        Member member = items.get(position);
        // A member with no name is listed under its mobile number, which then appears in both text
        // views.
        if (TextUtils.isEmpty(member.getName())) {
            holder.setText(R.id.txt_member_name, member.getMobile());
        } else {
            holder.setText(R.id.txt_member_name, member.getName());
        }
        holder.setText(R.id.txt_member_number, member.getMobile());
        TextView txt_selected_flag = (TextView) holder.getView(R.id.txt_selected_flag);
        if (selectedPosition3 == position) {
            txt_selected_flag.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the flag's space, so rows line up whether or not
            // they are selected.
            txt_selected_flag.setVisibility(View.INVISIBLE);
        }

    }

    public void setSelectedPosition3(int selectedPosition3) {
        this.selectedPosition3 = selectedPosition3;
    }
}
