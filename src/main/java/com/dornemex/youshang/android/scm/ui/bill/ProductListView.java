/*
 * Abstract swipeable view that rebuilds one mview_bill_product_item row per entry each time
 * setUpData is called. For each entry, bindItemHolder fills the name and unit views. bindSkuLine
 * then inflates a SwipeLinearLayout secondary line into that row's sku area and lets
 * bindSecondaryHolder fill it. Its item click goes to productClickListener and its delete to
 * lineDeleteListener. Subclasses supply both bind methods, and the entry list is the same object
 * the caller passed in.
 */
package com.dornemex.youshang.android.scm.ui.bill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.widget.swipe.SwipeListener;
import com.dornemex.youshang.android.scm.ui.widget.swipe.SwipeLinearLayout;
import com.dornemex.youshang.android.scm.ui.widget.swipe.base.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class ProductListView<Entry> extends SwipeItemLayout {
	private LinearLayout productContainer;

	private List<Entry> entryList;

	public ProductListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateContainer();
	}

	private void inflateContainer() {

		productContainer = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.mview_product, this);

	}

	public List<Entry> getEntryList() {
		return entryList;
	}

	public void setUpData(List<Entry> entryList) {
		// Null becomes an empty list so bindItems can always call size; passing any list rebuilds
		// every row from scratch.
		this.entryList = (entryList == null) ? new ArrayList<Entry>() : entryList;
		bindItems();
	}

	protected void bindItems() {
		productContainer.removeAllViews();

		for (int i = 0; i < entryList.size(); i++) {
			final Entry entryItem = entryList.get(i);
			// Entries after the first null one are not shown: [a, null, b] gives a single row.
			if (entryItem == null) {
				break;
			}
			View view = LayoutInflater.from(getContext()).inflate(R.layout.mview_bill_product_item, null);

			ProductItemHolder itemHolder = new ProductItemHolder();
			itemHolder.productNameText = (TextView) view.findViewById(R.id.tv_bill_product_item_productname);
			itemHolder.unitText = (TextView) view.findViewById(R.id.tv_bill_product_item_unit);
			final LinearLayout skuLayout = (LinearLayout) view.findViewById(R.id.ll_bill_product_item_skuline);

			// The subclass binds the primary views before padding and the sku line are added, and
			// receives the same index that is later passed to bindSecondaryHolder.
			bindItemHolder(itemHolder, entryItem, i);

			if (i > 0 ) {
				view.setPadding(0, getContext().getResources().getDimensionPixelSize(R.dimen.form_item_padding_bit), 0, 0);
			}
			final int position = i;
			bindSkuLine(skuLayout, entryItem,position);

			productContainer.addView(view);
		}
	}

	public class ProductItemHolder {
		public TextView productNameText;
		public TextView unitText;		
	}

	public class ProductSecondaryHolder {
		public TextView titleText, leftTopText, rightTopText, leftBottomText, rightBottomText;
        public LinearLayout line2Layout;
	}

	/**
	 * Runs once per built row, adding one secondary line to that row's sku area and tying its
	 * click and delete callbacks to that row's entry and index.
	 */
	private void bindSkuLine(final LinearLayout skuLayout, final Entry entry,final int position) {
		final SwipeLinearLayout view = (SwipeLinearLayout) LayoutInflater.from(skuLayout.getContext()).inflate(
				R.layout.mview_bill_product_item_secondry, null);

		ProductSecondaryHolder itemHolder = new ProductSecondaryHolder();
		itemHolder.titleText = (TextView) view.findViewById(R.id.tv_bill_product_item_bluetitle);
		itemHolder.leftTopText = (TextView) view.findViewById(R.id.tv_bill_product_item_lefttop);
		itemHolder.rightTopText = (TextView) view.findViewById(R.id.tv_bill_product_item_righttop);
		itemHolder.leftBottomText = (TextView) view.findViewById(R.id.tv_bill_product_item_leftbottom);
		itemHolder.rightBottomText = (TextView) view.findViewById(R.id.tv_bill_product_item_rightbottom);
		itemHolder.line2Layout=(LinearLayout)view.findViewById(R.id.ll_bill_product_item_line2);
		bindSecondaryHolder(itemHolder, entry, position);
		// swipeEnabled is read when the line is built, so a later change affects only lines built
		// by the next setUpData.
		view.setEnabled(swipeEnabled);
		view.setSwipeLayoutListener(new SwipeListener() {

			@Override
			public void onItemClick() {
				if (productClickListener != null) {
					productClickListener.onProductClick(position, entry);
				}
			}

			@Override
			public void onDelete() {
				// Hide the whole sku line when its last entry is removed
				if (getEntryList() != null && getEntryList().size() < 2) {
					// The size check covers the whole entry list, so with one entry left the sku
					// area is hidden before lineDeleteListener is told; this method does not
					// remove the entry from the list.
					skuLayout.setVisibility(View.GONE);
				}
				if (lineDeleteListener != null) {
					lineDeleteListener.onLineDelete(entry);
				}
			}
		});
		skuLayout.addView(view);
	}

	public abstract void bindItemHolder(ProductItemHolder itemHolder, Entry entryItem, int position);

	public abstract void bindSecondaryHolder(ProductSecondaryHolder secondryHolder, Entry entryItem, int position);

}
