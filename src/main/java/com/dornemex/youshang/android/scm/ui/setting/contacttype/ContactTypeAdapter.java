/*
 * Shows a list of Assist records as rows of text, one row per list element, each row's text being
 * that element's getName(). The adapter keeps the caller's list and reads it on every call, so the
 * row count and contents follow whatever that list holds when the view asks.
 */
package com.dornemex.youshang.android.scm.ui.setting.contacttype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.assist.Assist;

import java.util.List;

public class ContactTypeAdapter extends BaseAdapter {
	
	private Context context;
	private List<Assist> assists;
	
	public ContactTypeAdapter(Context context,List<Assist> assists){
		this.context = context;
		this.assists = assists;
	}

	@Override
	public int getCount() {
		return assists.size();
	}

	@Override
	public Object getItem(int position) {
		return assists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled. A new row is inflated only when convertView is null, and its TextView
		// is cached in a ViewHolder stored as the row's tag. A reused row skips the findViewById
		// lookup and only gets new text.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contack_type, null);
			holder = new ViewHolder();
			holder.typeView = (TextView) convertView.findViewById(R.id.tv_contack_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Assist assist = assists.get(position);
		holder.typeView.setText(assist.getName());
		return convertView;
	}
	
	private class ViewHolder{
		private TextView typeView;
	}
}
