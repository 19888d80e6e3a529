/*
 * Base list adapter that shows each serial number and its description in an item_base_serial row.
 * A ViewHolder stored as the row's tag lets recycled rows skip the findViewById lookups, and
 * subclasses reuse the holder and the data fields.
 */
package com.dornemex.youshang.android.scm.ui.inventory.serialnum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.util.List;

public class SerialNumAdapter extends BaseAdapter {

	protected List<SerialNum> serialNums;
	protected Context context;

	@Override
	public Object getItem(int position) {
		return getSerialNum(position);
	}

	public SerialNumAdapter(Context context, List<SerialNum> serialNums) {
		this.context = context;
		this.serialNums = serialNums;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return serialNums != null ? serialNums.size() : 0;
	}

	public SerialNum getSerialNum(int position) {
		return serialNums == null ? null : serialNums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position rather than the item
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_base_serial, null);
			holder.numView = (TextView) convertView
					.findViewById(R.id.item_base_serial_num);
			holder.descView = (TextView) convertView
					.findViewById(R.id.item_base_serial_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SerialNum s = getSerialNum(position);
		holder.numView.setText(s.getSernum());
		// A null description becomes an empty string so a recycled row loses its earlier text; an
		// empty one is shown as it is.
		if (s.getDesc() != null) {
			holder.descView.setText(s.getDesc());
		} else {
			holder.descView.setText("");
		}
		return convertView;
	}

	protected class ViewHolder {
		TextView numView;
		TextView descView;
		/**
		 * Only subclasses that show a selection mark fill this; this class leaves it null.
		 */
		ImageView selectView;
	}

}
