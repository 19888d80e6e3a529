/*
 * Shows Assist entries as single-text rows, each holding the entry's name. A row's TextView is
 * found once when the row is inflated and kept in a holder set as the view tag, so a reused row is
 * rebound without another lookup. Item ids are simply positions.
 */
package com.dornemex.youshang.android.scm.ui.ori.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.assist.Assist;

import java.util.List;

public class OriTypeAdapter extends BaseAdapter {

	private Context context;
	private List<Assist> list;

	public OriTypeAdapter(Context context, List<Assist> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OriTypeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_ori_type, null);
			holder = new OriTypeViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_ori_type);
			convertView.setTag(holder);
		} else {
			holder = (OriTypeViewHolder) convertView.getTag();
		}
		// Set on every call, since a reused row still shows the name of the entry it last held.
		holder.nameView.setText(list.get(position).getName());
		return convertView;
	}

	private class OriTypeViewHolder {
		private TextView nameView;
	}
}
