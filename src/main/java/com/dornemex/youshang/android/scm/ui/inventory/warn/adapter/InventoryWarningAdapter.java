/*
 * Renders inventory warning records as list rows. newItemView inflates the row layout,
 * newViewHolder caches its child views once, and bindViewHolder fills them for each record, with
 * showProductImage handling the thumbnail. The two text colours are resolved once in the
 * constructor and shared by all rows. The constructor's showImage flag decides whether any remote
 * image is loaded. Rows are reused, so each bind resets the text colour, the badge visibility and
 * the image click listener before changing them for the record.
 */
package com.dornemex.youshang.android.scm.ui.inventory.warn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.model.inventory.InventoryWarning;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.math.BigDecimal;
import java.util.List;

public class InventoryWarningAdapter extends ReportListAdapter<InventoryWarningAdapter.ViewHolder, InventoryWarning> {
	
    /**
     * Both colours are looked up once in the constructor. The normal colour is reapplied on every
     * bind, so a recycled row that was red for a negative value goes back to grey.
     */
    private int normalTextColor;
	private int redTextColor;
	/**
	 * When false, no row fetches a remote image; every row shows the default drawable with no
	 * click action.
	 */
	private boolean showImage = true;
	
	public InventoryWarningAdapter(Context context, List<InventoryWarning> data, boolean showImage) {
		super(context, data);
		
		this.normalTextColor = context.getResources().getColor(R.color.product_item_text_grey);
		this.redTextColor = context.getResources().getColor(R.color.font_red);
		this.showImage = showImage;
	}
	
	@Override
	public View newItemView(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
		return layoutInflater.inflate(R.layout.item_warning_layout, null);
	}

	/**
	 * Finds each child view once so that bind can reuse them. The data and position arguments are
	 * not used here.
	 */
	@Override
	public ViewHolder newViewHolder(View convertView, InventoryWarning data, int position) {
		ViewHolder holder = new ViewHolder();
    	
		holder.productImage = (ImageView) convertView.findViewById(R.id.product_add_imgv);
		holder.snImage = (ImageView) convertView.findViewById(R.id.iv_product_item_sn);
    	holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_item);
    	holder.productName = (TextView) convertView.findViewById(R.id.tv_product_name_item);
    	holder.productStandard = (TextView) convertView.findViewById(R.id.tv_product_standard_item);
    	holder.locationQty = (TextView) convertView.findViewById(R.id.tv_location_qty_item);
    	holder.skuText = (TextView) convertView.findViewById(R.id.tv_sku_item);
    	holder.overQty = (TextView) convertView.findViewById(R.id.tv_over_qty_item);

		return holder;
	}
	
	/**
	 * Holds the row's child views. Its fields are private, but the enclosing adapter can still
	 * reach them because this is an inner class.
	 */
	public class ViewHolder{
		private ImageView productImage; 
		private ImageView snImage;  
		private TextView  titleText;
		private TextView  productName;       
		private TextView  productStandard;
		private TextView  locationQty;
		private TextView  skuText;
		private TextView  overQty;     
	}

	@Override
	public void bindViewHolder(View convertView, InventoryWarningAdapter.ViewHolder holder, InventoryWarning data, int position) {
		// The record's isShowDate flag decides whether this row shows a title header. An empty
		// location name falls back to the all-inventory string resource.
		if (data.isShowDate()) {
			if (TextUtils.isEmpty(data.getLocationName())) {
				holder.titleText.setText(R.string.all_inventroy);
			} else {
				holder.titleText.setText(data.getLocationName());
			}
			holder.titleText.setVisibility(View.VISIBLE);
		} else {
			holder.titleText.setVisibility(View.GONE);
		}
		
		holder.productName.setText(data.getName());
		// A missing spec shows a fixed placeholder string instead of a blank.
		holder.productStandard.setText(TextUtils.isEmpty(data.getSpec()) ? "无" : data.getSpec());
		
		// A null quantity shows as "0". The unit name is appended with no separator, so 12.50 with
		// unit "box" shows as "12.50box". toPlainString keeps 1E+3 from showing in scientific
		// form; it shows as "1000".
		String qtyText = data.getQty() != null ? data.getQty().toPlainString() : "0";
		if (!TextUtils.isEmpty(data.getUnitName())) {
			qtyText = qtyText + data.getUnitName();
		}
		holder.locationQty.setText(qtyText);
		
		holder.skuText.setText(TextUtils.isEmpty(data.getSkuName()) ? "无" : data.getSkuName());
		holder.overQty.setTextColor(normalTextColor);
		BigDecimal warning = data.getWarning();
		// A null warning shows "0" in the normal colour. compareTo ignores scale, so -0.00 counts
		// as zero and stays grey.
		if (warning == null) {
			holder.overQty.setText("0");
		} else {
			holder.overQty.setText(warning.toPlainString());
			// negative warning quantity is highlighted in red
			if (warning.compareTo(BigDecimal.ZERO) < 0) {
				holder.overQty.setTextColor(redTextColor);
			}
		}
		
		// The SN flag is always false here, so the serial-number badge is always hidden by this
		// adapter.
		showProductImage(holder, data.getImageUrl(), false);
	}
	
	/**
	 * Sets the SN badge visibility first. With a non-empty path and showImage on, it loads the
	 * image with full disk caching and makes a tap open it in a dialog. Otherwise it restores the
	 * default drawable and clears the listener, so a recycled row keeps no stale image or tap
	 * target.
	 */
	private void showProductImage(final ViewHolder holder, final String imageUrl, boolean isSN) {
		
		if (isSN) {
			holder.snImage.setVisibility(View.VISIBLE);
		} else {
			holder.snImage.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(imageUrl) && showImage) {
			// The relative image path is appended to a fixed base address. It is held in a final
			// local so the click listener can capture it.
			final String url = "http://pics.example/" + imageUrl;
			ImageLoaderFactory.getInstance().loadWithCachePolicy(getContext(), holder.productImage, url, ImageView.ScaleType.CENTER_CROP, ImageLoader.DiskCacheType.ALL);
			holder.productImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputViewUtil.showImageDialog(getContext(), url);
				}
			});
		} else {
			holder.productImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.product_img_list_default));
			holder.productImage.setOnClickListener(null);
		}
	}
	

}
