/*
 * Binds Contack records to two-text list rows, showing each record's name and its formatted modify
 * time. The list passed in is held as given until updateItems swaps in a new one and asks the view
 * to redraw. Rows alternate between white and gray backgrounds by position.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.List;

public class ContackAdapter extends SyncBaseAdapter<Contack>{

	private List<Contack> items;
	private Context context;
	
	public ContackAdapter(Context context, List<Contack> items) {
		this.items = items;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row without a ViewHolder tag is inflated afresh, so the cast in the else
		// branch always finds a ViewHolder.
		if(convertView == null || convertView.getTag() == null){
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_cloud_synchronize_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The background is set on every call because a reused row keeps its old colour: a row
		// last drawn at position 3 (gray) and reused at 4 turns white again.
		if(position % 2 ==0){
			convertView.setBackgroundResource(R.color.white);
		}else {
			convertView.setBackgroundResource(R.color.bg_gray);
		}
		holder.majorText.setText(items.get(position).getName());
		holder.deputyText.setText(DateUtils.formatTime(items.get(position).getModifyTime()));
		
		return convertView;
	}

	@Override
	public void updateItems(List<Contack> items) {
		// A null list is ignored, leaving the current items and display unchanged.
		if(items != null){
			this.items = items;
			super.notifyDataSetChanged();
		}		
		
	}
}
