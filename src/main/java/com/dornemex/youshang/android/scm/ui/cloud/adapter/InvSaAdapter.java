/*
 * Binds InvSa records to two-text rows, showing each record's number and its formatted local
 * modify time. The list reference is kept as given and replaced only by a non-null list passed to
 * updateItems, which then redraws. Rows alternate white and gray by position.
 */
package com.dornemex.youshang.android.scm.ui.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.util.List;

public class InvSaAdapter extends SyncBaseAdapter<InvSa>{

	private List<InvSa> items;
	private Context context;
	
	/**
	 * Takes the list before the context, the reverse of the other adapters here.
	 */
	public InvSaAdapter(List<InvSa> items, Context context) {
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
		// Untagged recycled rows are inflated again, so the ViewHolder cast below never meets a
		// missing tag.
		if(convertView == null || convertView.getTag() == null){
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_cloud_synchronize_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Even positions are white and odd ones gray. The colour is set on each bind because
		// reused rows keep their previous background.
		if(position % 2 ==0){
			convertView.setBackgroundResource(R.color.white);
		}else {
			convertView.setBackgroundResource(R.color.bg_gray);
		}
		holder.majorText.setText(items.get(position).getNumber());
		holder.deputyText.setText(DateUtils.formatTime(items.get(position).getModifyLocalTime()));
		
		return convertView;
	}

	@Override
	public void updateItems(List<InvSa> items) {
		// A null list is ignored, and the old items stay in place without a redraw.
		if(items != null){
			this.items = items;
			super.notifyDataSetChanged();
		}
	}
}
