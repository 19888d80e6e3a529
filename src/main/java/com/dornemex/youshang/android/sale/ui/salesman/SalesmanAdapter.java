/*
 * Binds Staff items to rows of the salesman list layout, showing each staff member's name and
 * number.
 */
package com.dornemex.youshang.android.sale.ui.salesman;

import android.content.Context;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.staff.Staff;

/**
 * 销售员列表的 Adapter
 */
public class SalesmanAdapter extends BaseRecyclerAdapter<Staff> {
	
	public SalesmanAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.sale_select_salesman_list_item;
	}

	@Override
	protected void bindItem(ViewHolder holder, int position) {
		// Reads from the inherited items list; position must be within its size.
		Staff itemData = items.get(position);
		holder.setText(R.id.txt_member_name, itemData.getName());
		holder.setText(R.id.txt_member_number, itemData.getNumber());
	}
}
