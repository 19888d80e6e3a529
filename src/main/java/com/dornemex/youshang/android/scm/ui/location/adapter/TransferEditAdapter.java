/*
 * Shows editable transfer groups as numbered cards, each with in and out locations, a product
 * chooser and nested product rows. getView reuses a card through its tagged TransferEditHolder,
 * wires the delete, location and chooser taps, then bindProducts rebuilds the product rows and
 * their total. A delete tap animates the card and posts a message carrying the group to the
 * Handler given at construction; location and chooser taps go to the OnItemActionListener, product
 * taps to the OnProductClickListener. Callers share the group list through getGroups and replace
 * it through setGroups.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.scm.ui.location.model.InventoryCommonGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransferEditAdapter extends BaseAdapter {
	
	
	/**
	 * Kept as given, so changes made through getGroups act on this same list; null becomes an
	 * empty list.
	 */
	private List<InventoryCommonGroup> groups;
	
	 /**
     * 接收删除消息的handler
     */
    private Handler handler;
    
	private OnItemActionListener listener;
	
	/**
	 * Gets taps on single product rows, apart from listener, which gets taps on a card's location
	 * and chooser areas.
	 */
	private OnProductClickListener productListener;

	public TransferEditAdapter(List<InventoryCommonGroup> groups, Handler hand) {
		super();
		this.groups = groups == null ? new ArrayList<InventoryCommonGroup>() : groups;
		this.handler = hand;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		TransferEditHolder holder = null;
		if(convertView != null && convertView.getTag() != null){
			holder = (TransferEditHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_transfer_edit_entry, null);
			holder = new TransferEditHolder(convertView);
			convertView.setTag(holder);
		}
		
		// The first card never shows delete and every later card does; visibility is set both ways
		// because cards are recycled.
		if(position == 0){
			holder.titleDeleteTxv.setVisibility(View.GONE);
		}else{
			holder.titleDeleteTxv.setVisibility(View.VISIBLE);
		}
		// Cards are numbered from 1, so position 2 is titled with 3.
		holder.titleLabel.setText("调拨信息" + (position + 1));
		final InventoryCommonGroup data = getGroup(position);
		holder.inLocationTxv.setText(data.getInLocation() == null ? "" : data.getInLocation().getLocationname());
		holder.outLocationTxv.setText(data.getOutLocation() == null ? "" : data.getOutLocation().getLocationname());
		// A final copy lets the click handler reach this card to animate it.
		final TransferEditHolder holder2 = holder;
		holder.titleDeleteTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation only plays on the card; the message is sent at once, so its
				// receiver does not wait for the animation to end.
				Animation animation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.delete_card);
				holder2.cardLayout.startAnimation(animation);
				// The receiver gets the group in obj, its position in arg1 and 1604 in what.
				Message msg = new Message();
				msg.obj = data;
				// 删除调拨信息
				msg.what = 1604;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// A new listener per bind carries this card's current position and replaces the one left
		// on a recycled card; it calls getGroup again at tap time.
		ItemClickListener listener = new ItemClickListener(position);
		holder.inLocationLayout.setOnClickListener(listener);
		holder.outLocationLayout.setOnClickListener(listener);
		holder.chooseProductLayout.setOnClickListener(listener);
		bindProducts(parent.getContext(), holder, data ,position);
		return convertView;
	}
	
	private void bindProducts(Context context, TransferEditHolder holder, final InventoryCommonGroup data, final int position){
		List<TransferEntry> entries = data.getPsList();
		// No entries: the list is hidden, the count text cleared and the bottom background used,
		// so a recycled card shows nothing of its old group.
		if(entries == null || entries.isEmpty()){
			holder.chooseProductListLayout.setVisibility(View.GONE);
			holder.chooseProductTxv.setText("");
			holder.chooseProductLayout.setBackgroundResource(R.drawable.item_content_bg_bottom_selector);
			// setBackgroundResource can replace padding with the drawable's own, so the horizontal
			// padding is set again after it.
			holder.chooseProductLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
		}else{
			holder.chooseProductListLayout.setVisibility(View.VISIBLE);
			holder.chooseProductLayout.setBackgroundResource(R.drawable.item_list_selector);
            holder.chooseProductLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.form_item_padding), 0);
			// Clears the rows left from this card's previous bind before adding this group's rows.
			holder.chooseProductListLayout.removeAllViews();
    		BigDecimal totalCount = BigDecimal.ZERO;
			for(int i = 0; i < entries.size(); i++){
				final TransferEntry entry = entries.get(i);
				// Exact sum; entries of 1.5 and 2 give 3.5 for the total text.
				totalCount = totalCount.add(entry.getNum());
				ProductHolder productHolder = createProductHolder(context);
				productHolder.productNameTxv.setText((entry.getInv().getName()
						+ (TextUtils.isEmpty(entry.getInv().getSpec()) ? "" : ("_" + entry.getInv().getSpec()))));
				productHolder.countTxv.setText("" + entry.getNum() + (entry.getUnit() == null ? "" : entry.getUnit().getName()));
				productHolder.skuTxv.setText(entry.getSkuName());
				final int p = i;
				// The click reports the group, its card position, the entry and its index p within
				// the group's list.
				productHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Read at tap time, so a product listener set after binding still gets
						// taps.
						if(productListener != null){
							productListener.onProductClick(data, position, entry, p);
						}
					}
				});
				holder.chooseProductListLayout.addView(productHolder.itemView);
			}
			holder.chooseProductTxv.setText(context.getString(R.string.transfer_bill_product_totalcount, totalCount));
		}
	}
	
	private class ItemClickListener implements View.OnClickListener{

		private int position;

		ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Routes by the tapped view's id; each area passes its own fixed code with the group,
			// and only the chooser also passes the card position.
			switch (v.getId()) {
			case R.id.transfer_edit_inlocation_lnlyt:
				if(listener != null){
					listener.onInLocationClick(getGroup(position), 1601);
				}
				break;
			case R.id.transfer_edit_outlocation_lnlyt:
				if(listener != null){
					listener.onOutLocationClick(getGroup(position), 1602);
				}
				break;
			case R.id.transfer_edit_chooseproduct_lnlyt:
				if(listener != null){
					listener.onChooseProductClick(getGroup(position), 1603, position);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * One product row; the price area is hidden so the row shows name, count and SKU.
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
		// Notifying makes the list rebind every card against the new groups.
		super.notifyDataSetChanged();
	}
	
	public List<InventoryCommonGroup> getGroups() {
		// Returns the held list itself, so callers edit the adapter's data directly.
		return this.groups;
	}
	
	/***
	 * 设置监听
	 * @param listener
	 */
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	/***
	 * 设置监听
	 * @param listener
	 */
	public void setProductListener(OnProductClickListener listener) {
		this.productListener = listener;
	}
	
	/**
	 * Implemented by the screen hosting the cards; resultCode is the fixed code ItemClickListener
	 * passes for the tapped area.
	 */
	public interface OnItemActionListener {
		
		public void onOutLocationClick(InventoryCommonGroup data, int resultCode);
		
		public void onInLocationClick(InventoryCommonGroup data, int resultCode);
		
		public void onChooseProductClick(InventoryCommonGroup data, int resultCode, int position);
		
	}

}
