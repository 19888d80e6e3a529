/*
 * Binds rows the same way as CategoryListAdapter, but for the swipe list in
 * CategorySwipeListViewFragment and with no display-area listener. Rows are indented by level,
 * leaves hide the handle and divider, and a handle tap asks the fragment to toggle that node. Row
 * taps and long presses are handled by the fragment's list listeners instead.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;

import java.util.List;

public class CategorySwipeListAdapter extends BaseAdapter {

	private CategorySwipeListViewFragment fragment;
	private LayoutInflater inflater;

	/**
	 * This is the fragment's mVisibleNodes itself, so the fragment clears and refills it and then
	 * notifies this adapter.
	 */
	protected List<Node> nodes;

	public CategorySwipeListAdapter(CategorySwipeListViewFragment fragment,
			List<Node> nodes) {
		this.nodes = nodes;
		this.fragment = fragment;
		// The inflater is taken once from the fragment's activity, so the fragment must be
		// attached when this adapter is built.
		inflater = LayoutInflater.from(fragment.getActivity());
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
		SwipeItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.category_swipe_list_item,
					null);
			holder = new SwipeItemHolder();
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
			holder = (SwipeItemHolder) convertView.getTag();
		}

		final Node node = nodes.get(position);
		holder.label.setText(node.getName());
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

		// An icon of -1 means none; INVISIBLE rather than GONE keeps the label in the same place
		// as in rows that have icons.
		if (node.getIcon() == -1) {
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.getIcon());
		}

		holder.handleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position indexes the adapter's own list directly, so it matches mVisibleNodes in
				// expandOrCollapse without any offset.
				fragment.expandOrCollapse(position);
			}
		});
		return convertView;
	}

	class SwipeItemHolder {
		TextView label;
		LinearLayout handleLayout;
		ImageView icon;
		ImageView divider;
	}

}
