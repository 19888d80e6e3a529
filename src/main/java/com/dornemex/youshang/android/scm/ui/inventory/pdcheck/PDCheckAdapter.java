/*
 * Binds a list of PDCheckItem rows to list rows for an inventory check screen, showing name, spec,
 * SKU, system quantity and counted quantity, with the counted quantity coloured by how it compares
 * to the system quantity. getView inflates the row layout only when no recycled view is given and
 * caches its child views in a ViewHolder kept as the view's tag, so later calls only rebind data.
 * setItems swaps the backing list by reference and triggers a redraw. Whether the location and
 * product photo are shown depends on the constructor flag, each item's own flag and the shared
 * PDCheckTemp image setting.
 */
package com.dornemex.youshang.android.scm.ui.inventory.pdcheck;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckTemp;

import java.util.List;

public class PDCheckAdapter extends BaseAdapter {

	private static final String logTag = PDCheckAdapter.class.getSimpleName();
	
	private Context context;

	/**
	 * Must be non-null before the list is drawn, because getCount calls size() on it directly.
	 */
	private List<PDCheckItem> items = null;
	
	/**
	 * Screen-level switch; when false, getView does not touch the location row at all.
	 */
	private boolean showLocation;
	
	public PDCheckAdapter(Context context, List<PDCheckItem> items, boolean showLocation) {
		this.context = context;
		this.items = items;
		this.showLocation = showLocation;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids refer to positions and change when setItems
		// reorders the list.
		return position;
	}

	/**
	 * 设置items
	 * 
	 * @param items
	 *            修改后的List
	 */
	public void setItems(List<PDCheckItem> items) {
		this.items = items;
		// Makes the attached list call getCount and getView again against the new list.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are looked up once here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pdcheck_item, null);
			holder.tvInvName = (TextView) convertView.findViewById(R.id.tv_pdcheck_invname);
			holder.tvInvSpec = (TextView) convertView.findViewById(R.id.tv_pdcheck_invSpec);
			holder.tvSkuName = (TextView) convertView.findViewById(R.id.tv_pdcheck_skuName);
			holder.tvQty = (TextView) convertView.findViewById(R.id.tv_pdcheck_qty);
			holder.tvProductPd = (TextView) convertView.findViewById(R.id.tv_pdcheck_productpd);
			holder.rlLocationTitle = (RelativeLayout) convertView.findViewById(R.id.rl_pdcheck_title_location);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_pdcheck_location);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_pdcheck_photo);
			holder.ivSerialNumber = (ImageView) convertView.findViewById(R.id.iv_product_item_sn);
			// Storing the holder as the tag lets the else branch reuse the lookups instead of
			// calling findViewById on every bind.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PDCheckItem item = items.get(position);
		holder.tvInvName.setText(item.getInvName());
		// A spec or SKU name that StringUtil reports as a null literal is shown as "无".
		if(!StringUtil.isNullLiteral(item.getInvSpec())) {
			holder.tvInvSpec.setText(StringUtil.emptyIfNull(item.getInvSpec()));
		} else {
			holder.tvInvSpec.setText("无");
		}
		if(!StringUtil.isNullLiteral(item.getSkuName())) {
			holder.tvSkuName.setText(item.getSkuName());
		} else {
			holder.tvSkuName.setText("无");
		}
		// toPlainString keeps exponent notation out of the row, e.g. a value of 1E+3 shows as
		// 1000.
		holder.tvQty.setText(item.getQty().toPlainString());
		holder.tvProductPd.setText(item.getQtyChange().toPlainString());
		// BigDecimal.compareTo returns -1, 0 or 1; e.g. system 10 and counted 8 gives 1 (decrease
		// colour), 8 and 10 gives -1 (increase colour), 10 and 10.0 gives 0 (normal colour), since
		// scale is ignored.
		if (item.getQty().compareTo(item.getQtyChange()) == 1) {
			holder.tvProductPd.setTextColor(context.getResources().getColor(
					R.color.pdcheck_item_decrease));
		} else if (item.getQty().compareTo(item.getQtyChange()) == -1) {
			holder.tvProductPd.setTextColor(context.getResources().getColor(
					R.color.pdcheck_item_increase));
		} else {
			holder.tvProductPd.setTextColor(context.getResources().getColor(
					R.color.pdcheck_item_normal));
		}
		
		// Only the value 1 shows the serial-number icon; any other value hides it without leaving
		// space.
		if (item.getIsSerNum() == 1) {
            holder.ivSerialNumber.setVisibility(View.VISIBLE);
        } else {
            holder.ivSerialNumber.setVisibility(View.GONE);
        }
		
		if(showLocation){
			if(item.isShowLocation()){
				holder.rlLocationTitle.setVisibility(View.VISIBLE);
				holder.tvLocation.setText(item.getLocationName());
			}else{
				holder.rlLocationTitle.setVisibility(View.GONE);
			}
		}
		//显示产品图片
		if (PDCheckTemp.getInstance(context).getIsShowProductImage()) {
			// The photo is loaded only when the shared PDCheckTemp setting is on and the path
			// passes both the null-literal and empty checks below.
			String imgPath = item.getImage();
			Logger.log(logTag, "imgPath is ----> " + imgPath);
			if (!StringUtil.isNullLiteral(imgPath)) {
				if (!TextUtils.isEmpty(imgPath)) {
					holder.ivPhoto.setClickable(true);
					holder.ivPhoto.setEnabled(true);
					ImageLoaderFactory.getInstance().loadWithCachePolicy(
							context, holder.ivPhoto, imgPath,
							ImageView.ScaleType.CENTER_CROP, ImageLoader.DiskCacheType.ALL);
					// The listener is set again on every bind so a recycled row opens the image of
					// its current item, not the one it showed before.
					holder.ivPhoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!StringUtil.isNullLiteral(item.getImage())) {
								InputViewUtil.showImageDialog(
										PDCheckAdapter.this.context, imgPath);
							}
						}
					});
				}
			} else {
				// A null-literal path falls back to the default product picture and disables
				// clicks so no image dialog opens.
				holder.ivPhoto.setClickable(false);
				holder.ivPhoto.setEnabled(false);
				holder.ivPhoto
						.setImageResource(R.drawable.product_img_list_default);
			}
		} else {
			holder.ivPhoto.setClickable(false);
			holder.ivPhoto.setEnabled(false);
			holder.ivPhoto
					.setImageResource(R.drawable.product_img_list_default);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so getView can rebind a recycled row without looking them up
	 * again.
	 */
	private class ViewHolder {

		private TextView tvInvName;

		private TextView tvInvSpec;
		
		private TextView tvSkuName;

		private TextView tvQty;

		private TextView tvProductPd;

		private RelativeLayout rlLocationTitle;

		private TextView tvLocation;

		private ImageView ivPhoto;

		private ImageView ivSerialNumber;
	}

}
