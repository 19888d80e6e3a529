/*
 * A focusable popup that lists text items, shown just below an anchor view and centred on it.
 * addItem only stores an item and marks the list dirty. The adapter is rebuilt and the list height
 * recomputed on the next show. Tapping a row dismisses the popup first, then passes the item and
 * its position to the optional OnTitleSelectListener.
 */
package com.dornemex.youshang.android.scm.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.util.DensityUtil;

import java.util.ArrayList;

/**
 * 自定义弹出框
 * 
 */
public class TitlePopup extends PopupWindow {
	private int screenWidth;
	private int screenHeight;
	private Context context;
	private OnTitleSelectListener itemListener;
	private ListView listView;
	protected final int maxItems = 10;
	/**
	 * Set by addItem and cleared by updateList; tells show to rebuild the adapter before
	 * displaying.
	 */
	private boolean dirty;
	private Rect anchorRect = new Rect();
	/**
	 * Reused buffer for the anchor's screen x and y, filled on each show.
	 */
	private final int[] location = new int[2];
	private int gravity = 0;
	private ArrayList<TitleItem> items = new ArrayList<TitleItem>();

	public TitlePopup(Context context, int width, int height) {
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		screenWidth = DensityUtil.getScreenWidth(this.context);
		screenHeight = DensityUtil.getScreenHeight(this.context);

		// setting the size of the window.
		setWidth(width);
		setHeight(height);

		// A background drawable is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(this.context).inflate(
				R.layout.title_popup, null));
		initList();
	}

	private void initList() {
		listView = (ListView) getContentView().findViewById(R.id.title_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				if (itemListener != null) {
					// The position indexes items directly, because the adapter shows items in list
					// order.
					itemListener.onItemSelected(items.get(position), position);
				}
			}
		});
	}

	/**
	 * 
	 * 
	 * 说明:方法内部根据ListView的子项数量设置ListView的高度
	 * 
	 * 如果子项大于五个,那么设置高度为五.6个item的高度
	 * 
	 * 如果项数小于五,那么我们的高度就定为所有项的高度和
	 * 
	 */
	public void setListViewHeight(ListView listView) {
		if (listView == null) {
			return;
		}
		// 得到当前显示的Adatper
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;

			// 选择当前子项数大于5个时的处理方法
			if (listAdapter.getCount() > 5) {
				// 得到第1个item
				View listItem = listAdapter.getView(0, null, listView);

				// ListView的子项之间可能有间隙
				// 如果有的话,那么我们的高度就除了子项还要加间隙
				listItem.measure(0, 0);

				// 得到当前ListView分隔线的高度
				int divider = listView.getDividerHeight();

				// item的高度*5.6f
				totalHeight = (int) ((listItem.getMeasuredHeight() * 5.6f) + totalHeight);

				// 为list设置参数,再加上所有分隔线的高度
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// With more than five items, the height is 5.6 rows plus every divider. For
				// example, 8 rows of 40 px with 1 px dividers give 224 + 7 = 231 px, and the
				// remaining rows scroll.
				params.height = totalHeight + (divider * (listAdapter.getCount() - 1));
				listView.setLayoutParams(params);
			}

			// 当选项数小于5个时的处理方法
			else {
				// 得到第一个Item
				View listItem = listAdapter.getView(0, null, listView);
				if (listItem != null) {
					// 赋予一个计算高度
					listItem.measure(0, 0);
					// 得到Item的个数
					int itemCount = listAdapter.getCount();
					// 以第一个Item的高度乘以Item的个数
					totalHeight += listItem.getMeasuredHeight() * itemCount;
				}

				// 得到ListView的种类表格Params
				ViewGroup.LayoutParams params = listView.getLayoutParams();

				int divider = listView.getDividerHeight();

				// With five or fewer items, every row is taken to be as tall as the first. For
				// example, 3 rows of 40 px with 1 px dividers give 120 + 2 = 122 px.
				params.height = totalHeight + divider
				 * (listAdapter.getCount() - 1);
				listView.setLayoutParams(params);

			}
		}
	}

	public void show(View anchor) {
		anchor.getLocationOnScreen(location);

		anchorRect.set(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		if (dirty) {
			updateList();
		}
		// A fresh copy of the popup layout is measured only to get its unconstrained width for
		// horizontal centring.
		View dropView = LayoutInflater.from(context).inflate(
				R.layout.title_popup, null);
		dropView.measure(0, 0);
		int popupWidth = dropView.getMeasuredWidth();
		// x centres the popup on the anchor's middle; y starts 18 px above the anchor's bottom
		// edge, so the popup overlaps the anchor slightly.
		showAtLocation(anchor, gravity, location[0] + anchor.getWidth() / 2
				- popupWidth / 2, anchorRect.bottom - 18);
	}

	private void updateList() {
		dirty = false;

		// A new adapter on each rebuild picks up every item added since the last show.
		TitleAdapter adapter = new TitleAdapter();
		listView.setAdapter(adapter);
		if (listView != null) {
			setListViewHeight(listView);
		}
	}

	public void addItem(TitleItem item) {
		if (item != null) {
			items.add(item);
			dirty = true;
		}
	}

	private class ViewHolder {
		TextView textView;
	}

	private class TitleAdapter extends BaseAdapter {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so only new rows are inflated and
			// searched for their text view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_pdcheck_spinner, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_location_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textView.setText(items.get(position).text);
			return convertView;
		}
	}

	public class TitleItem {
		public CharSequence text;

		public TitleItem(CharSequence text) {
			this.text = text;
		}
	}

	public interface OnTitleSelectListener {
		public void onItemSelected(TitleItem item, int position);
	}

	public void setOnItemSelectListener(OnTitleSelectListener listener) {
		this.itemListener = listener;
	}
}
