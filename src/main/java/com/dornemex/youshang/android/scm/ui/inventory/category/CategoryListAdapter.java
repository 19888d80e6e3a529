/*
 * Binds tree Nodes to category rows for CategoryListViewFragment: each label is indented by node
 * level, leaves lose their handle and divider, and the icon shows unless it is -1. Tapping the
 * handle asks the fragment to toggle that node, and tapping the display area returns the node's id
 * and name as the activity result and closes the activity.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	private CategoryListViewFragment fragment;

	private ListView listView;

	/**
	 * Stored without copying, so the fragment's later edits to this list appear once it notifies
	 * the adapter.
	 */
	protected List<Node> nodes;

	public CategoryListAdapter(CategoryListViewFragment fragment,
			ListView listView, List<Node> nodes) {
		this.fragment = fragment;
		this.listView = listView;
		this.nodes = nodes;
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return nodes.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListViewHolder holder = null;
		// Only fresh rows are inflated; recycled ones reuse the tagged holder, so every view state
		// below is reset on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(
					R.layout.category_list_item, null);
			holder = new ListViewHolder();
			holder.displayLayout = (LinearLayout) convertView
					.findViewById(R.id.treenode_display);
			holder.label = (TextView) convertView
					.findViewById(R.id.treenode_label);
			holder.handleLayout = (LinearLayout) convertView
					.findViewById(R.id.treenode_handle);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.treenode_icon);
			holder.divider = (ImageView) convertView
					.findViewById(R.id.icon_divider);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		final Node node = nodes.get(position);
		holder.label.setText(node.getName());
		// Left padding is the level times the dimen_15 pixel size, so level 0 has none and level 2
		// gets twice that size.
		holder.label.setPadding(node.getLevel()
				* fragment.getActivity().getResources()
						.getDimensionPixelSize(R.dimen.dimen_15), 0, 0, 0);

		if (node.isLeaf()) {
			holder.divider.setVisibility(View.GONE);
			holder.handleLayout.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
			holder.handleLayout.setVisibility(View.VISIBLE);
		}

		if (node.getIcon() == -1) {
			// INVISIBLE keeps the icon's space, so labels in rows with and without icons line up.
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIcon());
		}

		// Listeners are set on every bind so that a recycled row never keeps the position or node
		// of its previous item.
		holder.handleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.expandOrCollapse(position);
			}
		});

		holder.displayLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long id = node.getId();
				String name = node.getName();
				Intent intent = new Intent();
				intent.putExtra("pid", id);
				intent.putExtra("pname", name);
				fragment.getActivity().setResult(Activity.RESULT_OK, intent);
				fragment.getActivity().finish();

			}
		});

		return convertView;
	}

	class ListViewHolder {
		LinearLayout displayLayout;
		TextView label;
		LinearLayout handleLayout;
		ImageView icon;
		ImageView divider;
	}

}
