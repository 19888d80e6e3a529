/*
 * Binds a list of InvoiInvs entries to rows of adapter_invoi_entry_item, showing name, spec, SKU,
 * quantity, price, an optional location and a photo. Rows are recycled, and a view holder kept in
 * each view's tag caches the child views. The mode controls two things: the price text for a null
 * price, and which AMOUNT right ("INAMOUNT" or "COSTAMOUNT") hides the price row when right
 * control is on. The location row appears only when both the adapter-wide showLocation flag and
 * the entry's own flag are set.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.util.ImagePreviewUtil;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;

import java.util.List;

public class InvoiEntryAdapter extends BaseAdapter {

	/**
	 * Chooses how price is rendered and which right gates its visibility in getView.
	 */
	public enum InvoiMode {
		INVOI_IN, INVOI_OUT
	};

	private Context context;

	/**
	 * The reference is stored, not copied, so getCount and getView always read the caller's
	 * current list.
	 */
	private List<InvoiInvs> invoiInvs;

	/**
	 * When false, getView leaves the location row's visibility as the layout defines it.
	 */
	private boolean showLocation;

	private InvoiMode mode;

	public InvoiEntryAdapter(Context context, List<InvoiInvs> invoiInvs, boolean showLocation, InvoiMode mode) {
		this.context = context;
		this.invoiInvs = invoiInvs;
		this.showLocation = showLocation;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return invoiInvs.size();
	}

	@Override
	public Object getItem(int position) {
		return invoiInvs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiEntryViewHolder holder;
		if (convertView == null) {
			holder = new InvoiEntryViewHolder();

			// The parent is passed as null, so layout params from the row's root element are not
			// applied by the inflater.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invoi_entry_item, null);
			// 商品名称
			holder.name = (TextView) convertView.findViewById(R.id.tv_invoi_invname);
			// 规格型号
			holder.spec = (TextView) convertView.findViewById(R.id.tv_invoi_invSpec);
			// 商品规格
			holder.skuName = (TextView) convertView.findViewById(R.id.tv_invoi_skuName);
			// 商品数量qty（不能修改）
			holder.qty = (TextView) convertView.findViewById(R.id.tv_invoi_qty);
			// 商品价格（不能修改）
			holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_invoi_price);
			holder.price = (TextView) convertView.findViewById(R.id.tv_invoi_price);
			// 仓库
			holder.locationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_invoi_title_location);
			holder.location = (TextView) convertView.findViewById(R.id.tv_invoi_location);
			// 图片
			holder.photo = (ImageView) convertView.findViewById(R.id.iv_invoi_photo);

			// The holder is stored so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);

		} else {
			holder = (InvoiEntryViewHolder) convertView.getTag();
		}

		InvoiInvs invoiInv = invoiInvs.get(position);
		holder.name.setText(invoiInv.getInventory().getName());
		// A null or blank spec shows the placeholder "无" instead of an empty field, and the SKU
		// name below does the same.
		if (!StringUtil.isBlank(invoiInv.getInventory().getSpec())) {
			holder.spec.setText(StringUtil.nullToEmpty(invoiInv.getInventory().getSpec()));
		} else {
			holder.spec.setText("无");
		}
		if (!StringUtil.isBlank(invoiInv.getSkuName())) {
			holder.skuName.setText(invoiInv.getSkuName());
		} else {
			holder.skuName.setText("无");
		}
		// toPlainString avoids exponent notation, so a quantity of 1E+2 displays as 100.
		holder.qty.setText(invoiInv.getQty().toPlainString());
		if (InvoiMode.INVOI_IN == mode) {
			holder.price.setText(BigDecimalUtils.formatPrice(invoiInv.getPrice()));
			//如果开了价格管控，必须隐藏单价
			if (ServiceHelper.isRightControlEnabled() && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				holder.priceLayout.setVisibility(View.GONE);
			}
		} else {
			// In out mode a null price shows the placeholder text "同步后计算" instead of a formatted
			// value, and the cost right COSTAMOUNT gates visibility.
			holder.price.setText(StringUtil.isNull(invoiInvs.get(position).getPrice()) ? "同步后计算" : BigDecimalUtils.formatPrice(invoiInv.getPrice()));
			//如果开了价格管控，必须隐藏单价
			if (ServiceHelper.isRightControlEnabled() && !UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
				holder.priceLayout.setVisibility(View.GONE);
			}
		}

		// Both flags must hold to show the location, so the row is hidden for entries with
		// isShowLocation false.
		if (showLocation) {
			if (invoiInv.isShowLocation()) {
				holder.locationLayout.setVisibility(View.VISIBLE);
				holder.location.setText(invoiInv.getLocationName());
			} else {
				holder.locationLayout.setVisibility(View.GONE);
			}
		}

		// 显示商品图片
		String photoPath = invoiInv.getInventory().getImgRemoteUrl() == null ? (invoiInv.getInventory().getImage() == null ? "": invoiInv.getInventory().getImage()) : invoiInv.getInventory().getImgRemoteUrl();
		// A remote URL takes precedence over the local image, then "" is used. For example, remote
		// null and image "a.jpg" gives "a.jpg". The final copy lets the click listener capture it.
		final String imgPath = photoPath;
		if (!StringUtil.isEmpty(photoPath)) {

			// The photo is re-enabled because a recycled row may have been disabled by the else
			// branch.
			holder.photo.setClickable(true);
			holder.photo.setEnabled(true);
			// Loads with center crop and the ALL disk-cache policy.
			ImageLoaderFactory.getInstance().loadWithCachePolicy(context, holder.photo,photoPath, ImageView.ScaleType.CENTER_CROP,ImageLoader.DiskCacheType.ALL);
			// A new listener is set on every bind so the preview opens this row's path, not that
			// of a row this view showed before.
			holder.photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!StringUtil.isEmpty(imgPath)) {
						ImagePreviewUtil.preview(InvoiEntryAdapter.this.context, imgPath);
					}
				}
			});

		} else {
			// Disabling the view keeps a listener left over from recycling from firing, and the
			// default drawable replaces any previous image.
			holder.photo.setClickable(false);
			holder.photo.setEnabled(false);
			holder.photo.setImageResource(R.drawable.product_img_list_default);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views, so it is created once per inflated row and stored in its tag.
	 */
	private class InvoiEntryViewHolder {
		// 商品名称
		private TextView name;
		// 规格型号
		private TextView spec;
		// 商品规格
		private TextView skuName;
		// 商品数量（不能修改）
		private TextView qty;
		// 商品价格（不能修改）
		private RelativeLayout priceLayout;
		private TextView price;
		// 仓库
		private RelativeLayout locationLayout;
		private TextView location;

		// 图片
		private ImageView photo;
	}

}
