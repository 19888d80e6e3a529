/*
 * Shows transfer groups read-only in a list, one card per group with its in and out location names
 * and a nested list of product rows. getView reuses a card through its tagged
 * TransferDetailHolder, then bindProducts rebuilds that card's product rows and their total on
 * every bind. Taps on product rows go to the listener given to setProductListener, which is read
 * at tap time, so it may be set after binding. setGroups swaps the data and refreshes the list.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.scm.ui.location.model.InventoryCommonGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransferDetailAdapter extends BaseAdapter {
	
	
	/**
	 * Held as given rather than copied; null becomes an empty list in both the constructor and
	 * setGroups, so getCount never sees null.
	 */
	private List<InventoryCommonGroup> groups;
	/**
	 * May stay null; product taps are then ignored.
	 */
	private OnProductClickListener listener;

	public TransferDetailAdapter(List<InventoryCommonGroup> groups) {
		this.groups = groups == null ? new ArrayList<InventoryCommonGroup>() : groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	public InventoryCommonGroup getGroup(int position) {
		return groups.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so a group's id changes when the groups before it change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferDetailHolder holder = null;
		// A view is reused only if it carries a holder tag; otherwise a new card is inflated and
		// tagged so later binds can skip the view lookups.
		if(convertView != null && convertView.getTag() != null){
			holder = (TransferDetailHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_transfer_detail_entry, null);
			holder = new TransferDetailHolder(convertView);
			convertView.setTag(holder);
		}
		InventoryCommonGroup data = getGroup(position);
		// A missing location shows as an empty string, which also replaces any text left on a
		// recycled card.
		holder.inLocationTxv.setText(data.getInLocation() == null ? "" : data.getInLocation().getLocationname());
		holder.outLocationTxv.setText(data.getOutLocation() == null ? "" : data.getOutLocation().getLocationname());
		bindProducts(parent.getContext(), holder, data ,position);
		return convertView;
	}
	
	private void bindProducts(Context context, TransferDetailHolder holder, final InventoryCommonGroup data, final int position){
		List<TransferEntry> entries = data.getPsList();
		// With no entries the product list is hidden and the count text cleared, so a recycled
		// card shows nothing of its previous group.
		if(entries == null || entries.isEmpty() || entries.size() <= 0){
			holder.chooseProductListLayout.setVisibility(View.GONE);
			holder.chooseProductTxv.setText("");
			holder.chooseProductLayout.setBackgroundResource(R.drawable.item_content_bg_bottom_selector);
			// setBackgroundResource can replace padding with the drawable's own, so the horizontal
			// padding is set again after each background change.
			holder.chooseProductLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
		}else{
			holder.chooseProductListLayout.setVisibility(View.VISIBLE);
			holder.chooseProductLayout.setBackgroundResource(R.drawable.item_list_selector);
            holder.chooseProductLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
			// A recycled card may still hold the previous group's rows; clearing them first keeps
			// rows from piling up across binds.
			holder.chooseProductListLayout.removeAllViews();
    		BigDecimal totalCount = BigDecimal.ZERO;
			for(int i = 0; i < entries.size(); i++){
				final TransferEntry entry = entries.get(i);
				// Quantities are summed exactly; entries of 2 and 3 give a total of 5 for the
				// count text set after the loop.
				totalCount = totalCount.add(entry.getNum());
				ProductHolder productHolder = createProductHolder(context);
				// Name and spec are joined by an underscore, e.g. Cola with spec 500ml gives
				// Cola_500ml; an empty spec gives just the name.
				productHolder.productNameTxv.setText((entry.getInv().getName()
						+ (TextUtils.isEmpty(entry.getInv().getSpec()) ? "" : ("_" + entry.getInv().getSpec()))));
				// The quantity is followed directly by the unit name, e.g. 2 with unit box gives
				// 2box; with no unit it reads 2.
				productHolder.countTxv.setText("" + entry.getNum() + (entry.getUnit() == null ? "" : entry.getUnit().getName()));
				productHolder.skuTxv.setText(entry.getSkuName());
				// Copies the loop index so each click handler reports its own entry's index.
				final int p = i;
				productHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener field is read when the row is tapped, not when it is bound.
						if(listener != null){
							listener.onProductClick(data, position, entry, p);
						}
					}
				});
				holder.chooseProductListLayout.addView(productHolder.itemView);
			}
			holder.chooseProductTxv.setText(context.getString(R.string.transfer_bill_product_totalcount, totalCount));
		}
	}
	
	/**
	 * One inflated product row; its price area is hidden so only name, count and SKU show.
	 */
	private class ProductHolder {
		
		private TextView productNameTxv;
		private TextView countTxv;
		private TextView skuTxv;
		
		private TextView salePriceTxv;
		private TextView lingPriceTxv;
		private View priceLayout;
		private View itemView;
		
		public ProductHolder(View convertView){
			productNameTxv = (TextView) convertView.findViewById(R.id.item_sale_bill_productname_txv);
			countTxv = (TextView) convertView.findViewById(R.id.item_sale_bill_count_txv);
			skuTxv = (TextView) convertView.findViewById(R.id.item_sale_bill_sku_txv);
			
			salePriceTxv = (TextView) convertView.findViewById(R.id.item_sale_bill_saleprice_txv);
			lingPriceTxv = (TextView) convertView.findViewById(R.id.item_sale_bill_lingprice_txv);
			priceLayout = convertView.findViewById(R.id.item_sale_bill_price_lnlyt);
			itemView = convertView;
			priceLayout.setVisibility(View.GONE);
		}
	}
	
	private ProductHolder createProductHolder(Context context){
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_sale_bill_products_lv, null);
		return new ProductHolder(itemView);
	}
	
	public void setGroups(List<InventoryCommonGroup> groups){
		this.groups = groups == null ? new ArrayList<InventoryCommonGroup>() : groups;
		// Notifying makes the list call getView again for the new groups.
		super.notifyDataSetChanged();
	}
	
	
	/***
	 * 设置监听
	 * @param listener
	 */
	public void setProductListener(OnProductClickListener listener) {
		this.listener = listener;
	}

}
