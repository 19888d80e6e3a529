/*
 * Abstract swipeable view that lays out one adapter_invoi_entry_item row per entry in a vertical
 * container and leaves filling each row to subclasses. setUpData stores the list and calls
 * bindItems. bindItems clears the container, builds a holder of each row's views and passes it to
 * bindEntryHolder with the entry and its index. It also wires a click that reports that index and
 * entry to productClickListener when one is set.
 */
package com.dornemex.youshang.android.scm.ui.bill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class InvoiceEntryListView<Entry> extends SwipeItemLayout {
	private LinearLayout container;

	private List<Entry> entryList;

	public InvoiceEntryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateContainer();
	}

	private void inflateContainer() {

		// With this view as the root, the inflated layout is attached to it and inflate returns
		// this view itself, so container is this view and removeAllViews in bindItems also clears
		// the mview_product content.
		container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mview_product, this);

	}

	public List<Entry> getEntryList() {
		return entryList;
	}

	public void setUpData(List<Entry> entryList) {
		// A null argument becomes an empty list, so bindItems never iterates a null list;
		// getEntryList still returns null until setUpData is first called.
		this.entryList = (entryList == null) ? new ArrayList<Entry>() : entryList;
		bindItems();
	}

	protected void bindItems() {
		container.removeAllViews();

		for (int i = 0; i < entryList.size(); i++) {
			final Entry entryItem = entryList.get(i);
			// The loop stops at the first null entry, so for [a, null, b] only a gets a row.
			if (entryItem == null) {
				break;
			}
			View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_invoi_entry_item, null);

			// A fresh holder is built for every row and is not stored as the row's tag, so it
			// serves only this bindEntryHolder call.
			InvoiceEntryHolder entryHolder = new InvoiceEntryHolder();
			entryHolder.invNameText = (TextView) view.findViewById(R.id.tv_invoi_invname);
			entryHolder.invSpecText = (TextView) view.findViewById(R.id.tv_invoi_invSpec);
			entryHolder.skuNameText = (TextView) view.findViewById(R.id.tv_invoi_skuName);
			entryHolder.qtyText = (TextView) view.findViewById(R.id.tv_invoi_qty);
			entryHolder.priceLayout = (RelativeLayout) view.findViewById(R.id.rl_invoi_price);
			entryHolder.priceText = (TextView) view.findViewById(R.id.tv_invoi_price);
			entryHolder.locationLayout = (RelativeLayout) view.findViewById(R.id.rl_invoi_title_location);
			entryHolder.locationText = (TextView) view.findViewById(R.id.tv_invoi_location);
			entryHolder.photoView = (ImageView) view.findViewById(R.id.iv_invoi_photo);

			bindEntryHolder(entryHolder, entryItem, i);

			if (i > 0 ) {
				// Rows after the first get form_item_padding_bit of top padding as spacing;
				// setPadding also zeroes the row's other paddings.
				view.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.form_item_padding_bit), 0, 0);
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (productClickListener != null) {
						productClickListener.onProductClick(position, entryItem);
					}
				}
			});

			container.addView(view);
		}
	}

	public class InvoiceEntryHolder {
		public TextView invNameText;//商品名
		public TextView invSpecText;//规格号

		public TextView skuNameText;//商品单位
		public TextView qtyText;//数量
		public RelativeLayout priceLayout;//单价
		public TextView priceText;//单价
		public RelativeLayout locationLayout;//定位布局
		public TextView locationText;//定位
		public ImageView photoView; //图片
	}

	public abstract void bindEntryHolder(InvoiceEntryHolder entryHolder, Entry entryItem, int position);

}
