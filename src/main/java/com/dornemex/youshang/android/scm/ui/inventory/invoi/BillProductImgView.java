/*
 * Fills one row of a bill-entry list from an InvoiInvs item: name, spec, SKU, quantity with unit,
 * price, an optional location and a product photo. setDisplayOptions should be called before rows
 * are bound, because bindEntryHolder reads the showLocation flag and mode that it stores. With
 * mode left null, every row takes the non-INVOI_IN price path.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.ui.bill.InvoiceEntryListView;
import com.dornemex.youshang.android.scm.ui.inventory.invoi.adapter.InvoiEntryAdapter;

public class BillProductImgView extends InvoiceEntryListView<InvoiInvs> {
    private Context context;
    private boolean showLocation;
    /**
     * Chooses the price display in bindEntryHolder: only INVOI_IN shows the stored price as is,
     * and any other value, null included, takes the cost-style branch.
     */
    private InvoiEntryAdapter.InvoiMode mode;

    public BillProductImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Stores flags that are read on each later bind; rows already bound are not refreshed by this
     * call.
     */
    public void setDisplayOptions(boolean showLocation, InvoiEntryAdapter.InvoiMode mode) {
        this.showLocation = showLocation;
        this.mode = mode;
    }

    @Override
    public void bindEntryHolder(InvoiceEntryListView<InvoiInvs>.InvoiceEntryHolder holder, InvoiInvs item, int position) {
        // A null item leaves every view of the holder unchanged.
        if (item != null) {
            holder.invNameText.setText(item.getInventory().getName());
            // A spec or SKU that StringUtil.isNullLiteral flags is shown as "无" instead of its raw
            // value.
            if (!StringUtil.isNullLiteral(item.getInventory().getSpec())) {
                holder.invSpecText.setText(StringUtil.emptyIfNull(item.getInventory()
                        .getSpec()));
            } else {
                holder.invSpecText.setText("无");
            }
            if (!StringUtil.isNullLiteral(item.getSkuName())) {
                holder.skuNameText.setText(item.getSkuName());
            } else {
                holder.skuNameText.setText("无");
            }

            // toPlainString keeps the quantity free of exponent notation (a value of 1E+2 prints
            // as 100), and the unit name follows after a "\b" character only when a unit is set.
            holder.qtyText.setText(item.getQty().toPlainString()
                    + (item.getUnit() == null ? "" : "\b" + item.getUnit().getName()));
            if (InvoiEntryAdapter.InvoiMode.INVOI_IN == mode) {
                holder.priceText.setText(BigDecimalUtils.formatPrice(item.getPrice()));
                // Under ServiceHelper.isTypeTwoService the price row is hidden unless the user
                // holds the AMOUNT/INAMOUNT right; outside that service this code leaves its
                // visibility as it is.
                if (ServiceHelper.isTypeTwoService()) {
                    if (!UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
                        holder.priceLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A price that StringUtil.isDecimalEmpty reports as empty is shown as "同步后计算"
                // instead of a formatted number; the COSTAMOUNT right then gates visibility the
                // same way INAMOUNT does above.
                holder.priceText.setText(StringUtil.isDecimalEmpty(item.getPrice()) ? "同步后计算" : BigDecimalUtils
                        .formatPrice(item.getPrice()));
                if (ServiceHelper.isTypeTwoService()) {
                    if (!UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
                        holder.priceLayout.setVisibility(View.GONE);
                    }
                }
            }

            // When showLocation is false the location views are not touched and keep the state the
            // layout gives them.
            if (showLocation) {
                if (item.isShowLocation()) {
                    holder.locationLayout.setVisibility(View.VISIBLE);
                    holder.locationText.setText(item.getLocationName());
                } else {
                    holder.locationLayout.setVisibility(View.GONE);
                }
            }
            final String url;
            // The remote URL wins, the inventory's image field is the fallback, and an empty
            // string means no picture. Example: remote null and image "a.jpg" give url "a.jpg".
            if (null == item.getInventory().getImgRemoteUrl()) {
                if (null == item.getInventory().getImage()) {
                    url = "";
                } else {
                    url = item.getInventory().getImage();
                }
            } else {
                url = item.getInventory().getImgRemoteUrl();
            }
            // Only a non-empty url makes the photo clickable; it is loaded center-cropped with the
            // ALL disk cache type, and a tap passes the same url to InputViewUtil.showImageDialog.
            if (!StringUtil.isNullString(url)) {
                holder.photoView.setClickable(true);
                holder.photoView.setEnabled(true);

                ImageLoaderFactory
                        .getInstance()
                        .loadWithCachePolicy(
                                context,
                                holder.photoView,
                                url,
                                ImageView.ScaleType.CENTER_CROP,
                                ImageLoader.DiskCacheType.ALL);
                // url is final, so the listener keeps the value chosen for this row.
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!StringUtil.isNullString(url)) {
                            InputViewUtil.showImageDialog(context, url);
                        }
                    }
                });
            } else {
                // Without a url the view is disabled and shows the default product drawable.
                holder.photoView.setClickable(false);
                holder.photoView.setEnabled(false);
                holder.photoView
                        .setImageResource(R.drawable.product_img_list_default);
            }
        }
    }
}
