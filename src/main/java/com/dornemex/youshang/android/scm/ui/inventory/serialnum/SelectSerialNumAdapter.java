/*
 * Displays serial numbers like its parent, and also shows a check image on rows whose item is in a
 * selection list. toggleSelect and setSelectedSerialNums keep that list and each item's select
 * flag in step. Neither calls notifyDataSetChanged, so callers must redraw the list themselves.
 */
package com.dornemex.youshang.android.scm.ui.inventory.serialnum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.util.ArrayList;
import java.util.List;

public class SelectSerialNumAdapter extends SerialNumAdapter {

	/**
	 * Membership is tested with List.contains, so it follows SerialNum.equals;
	 * setSelectedSerialNums may replace this list with the caller's own.
	 */
	private List<SerialNum> selectedSerialNums = new ArrayList<SerialNum>();

	public SelectSerialNumAdapter(Context context, List<SerialNum> serialNums) {
		super(context, serialNums);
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
			holder.selectView = (ImageView) convertView
					.findViewById(R.id.iv_base_serial_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SerialNum s = getSerialNum(position);

		holder.numView.setText(s.getSernum());
		// A null or empty description clears the field, so a recycled row never keeps the previous
		// item's text.
		if (!TextUtils.isEmpty(s.getDesc())) {
			holder.descView.setText(s.getDesc());
		} else {
			holder.descView.setText("");
		}
		// GONE rather than INVISIBLE lets an unselected row give up the space of the check image.
		if (isSelected(s)) {
			holder.selectView.setVisibility(View.VISIBLE);
		} else {
			holder.selectView.setVisibility(View.GONE);
		}
		return convertView;

	}

	public void toggleSelect(SerialNum s) {
		if (selectedSerialNums.contains(s)) {
			selectedSerialNums.remove(s);
			s.setSelect(false);
		} else {
			selectedSerialNums.add(s);
			s.setSelect(true);
		}

	}

	private boolean isSelected(SerialNum s) {
		return selectedSerialNums == null ? false : selectedSerialNums
				.contains(s);
	}

	/**
	 * Returns the live list, so changes the caller makes alter which rows show as selected.
	 */
	public List<SerialNum> getSelectedSerialNums() {
		return selectedSerialNums;
	}

	/**
	 * A null argument leaves the current selection untouched; otherwise the given list is kept by
	 * reference, not copied, and each entry is flagged selected.
	 */
	public void setSelectedSerialNums(List<SerialNum> selectedSerialNums) {
		if (selectedSerialNums != null) {
			for (SerialNum s : selectedSerialNums) {
				s.setSelect(true);
			}
			this.selectedSerialNums = selectedSerialNums;
		}
	}

}
