/*
 * Shows inventory items as product cards with an image, name and price, and opens a location
 * dialog for an item when its query-location view is tapped. Price and image come from the first
 * SKU when the item has SKUs. Otherwise they come from the item's retail price and its remote
 * image, falling back to the local image. A non-empty price list then replaces the price with its
 * first entry's sale price. Blank image URLs show a box drawable instead of being loaded.
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.sale.ui.invsa.InventoryLocationDialog;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.math.BigDecimal;
import java.util.Map;

public class ProductAdapter extends BaseRecyclerAdapter<Inventory> {

    private Map<String, Integer> selectedCounts;

    public ProductAdapter(Context context) {
        super(context);
    }

    public void setSelectedCounts(Map<String, Integer> selectedCounts) {
        this.selectedCounts = selectedCounts;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_sale_product;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        final Inventory inventory = items.get(position);
        BigDecimal price = null;
        String imageUrl = null;
        // Only the first SKU is used; any other SKUs do not affect the card.
        if (inventory.getSkuList() != null && !inventory.getSkuList().isEmpty()) {
            InvSku sku = inventory.getSkuList().get(0);
            price = sku.getSkuSalePrice();
            imageUrl = sku.getImgUrl();
        } else {
            price = inventory.getRetailPrice();
            // An empty or null remote URL falls back to the item's local image value.
            imageUrl = TextUtils.isEmpty(inventory.getImgRemoteUrl()) ? inventory.getImage() : inventory.getImgRemoteUrl();
        }
        // This runs after the SKU and retail branch, so a price-list entry overrides both SKU and
        // retail prices.
        if (inventory.getPriceList() != null && !inventory.getPriceList().isEmpty()) {
            InventoryPrice inventoryPrice = inventory.getPriceList().get(0);
            price = inventoryPrice.getSalePrice();
        }

        loadImage(holder, imageUrl);
        holder.setText(R.id.text_name, inventory.getName());
        showPrice(holder, price);

        // The inventory variable is final so that the click handler opens the dialog for the item
        // bound to this row.
        holder.setOnClickListener(R.id.text_query_location, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InventoryLocationDialog dialog = new InventoryLocationDialog(context);
                dialog.showInventory(inventory);
            }
        });
    }


    private void showPrice(ViewHolder holder, BigDecimal price) {
        if (null == holder) {
            return;
        }

        // The price is rounded to two decimal places and prefixed with the fullwidth yen/yuan
        // sign.
        holder.setText(R.id.text_price, "\uffe5" + BigDecimalUtils.roundToPlainString(price, 2));
    }

    private void loadImage(ViewHolder holder, String imageUrl) {
        if (null == holder) {
            return;
        }

        // Null or empty URLs skip the loader and show the local box drawable; other URLs load with
        // center-crop scaling.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.getImageView(R.id.iv_pic).setImageResource(
                    R.drawable.ic_box);
        } else {
            ImageLoaderFactory.getInstance().loadWithPlaceholder(
                    context, holder.getImageView(R.id.iv_pic),
                    imageUrl, ImageView.ScaleType.CENTER_CROP, 0, 0);
        }
    }
}
