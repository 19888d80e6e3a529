/*
 * Fills product list rows from SortModel items that each wrap a ProductItem, showing optional
 * letter headers, product number, image, SKU attribute, quantity, a serial-number icon and prices.
 * The display switches are read from default shared preferences by loadPreferences, at
 * construction and again on each notifyDataSetChanged, and are then narrowed by mode, service type
 * and BusinessConfig. In the type-two service and outside INVENTORY_QUERY mode, binding a row
 * whose skuId is set and non-zero looks up the full Inventory and its InvSku through BizFactory to
 * choose prices. isNewLetterSection and getPositionForSection both group rows by the first
 * character of their sort letters, for headers and for jumping to a section.
 */
package com.dornemex.youshang.android.scm.ui.inventory.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.product.ProductItem;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;
import com.dornemex.youshang.view.sortview.SortModel;

import java.math.BigDecimal;
import java.util.List;

public class InventoryProductAdapter extends ReportListAdapter<InventoryProductAdapter.ProductViewHolder,
        SortModel> {

    /**
     * Caches the row's child views once in newViewHolder, so bindViewHolder can write to them
     * without calling findViewById again.
     */
    public class ProductViewHolder {
        private LinearLayout skuLayout;
        private TextView letterView;
        private View letterLine;
        private TextView productNumberView;
        private TextView productNameView;
        private TextView specView;
        private TextView attributeView;
        private TextView countView;
        private TextView salePriceView;
        private TextView purPriceView;
        private ImageView serialIcon;

        private ImageView productImage;
        private TextView imageZoomView;
        /**
         * 图片区域
         */
        private View imageFrame;

        private LinearLayout salePriceLayout;
        private LinearLayout purPriceLayout;

    }


    private boolean showSku;

    private boolean hideImage;

    private boolean hideNumber;

    private boolean showUnit;

    /**
     * 商品列表的排序方式, 0-默认, 1-字母排序
     */
    private int orderType;

    private SharedPreferences preferences;

    /**
     * List mode supplied by the caller. INVENTORY_QUERY hides both prices; PURCHASE, INVOI_IN and
     * PURCHASE_ORDER show only the purchase price; any other value shows only the sale price. It
     * is dereferenced with equals, so a null mode throws in loadPreferences.
     */
    private String mode;


    public InventoryProductAdapter(Context context, String mode, List<SortModel> items) {
        super(context, items);
        this.mode = mode;
        // preferences must be assigned before loadPreferences runs, because that method reads
        // every switch from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        loadPreferences();
    }

    @Override
    public ProductViewHolder newViewHolder(View v, SortModel t, int position) {
        ProductViewHolder holder = new ProductViewHolder();
        // sku
        holder.skuLayout = (LinearLayout) v.findViewById(R.id.linear_sku);
        // 字母
        holder.letterView = (TextView) v.findViewById(R.id.item_letter_txv);
        holder.letterLine = v.findViewById(R.id.item_product_line_underletter_v);

        // 商品编号
        holder.productNumberView = (TextView) v.findViewById(R.id.item_productnumber_txv);
        // 商品名称
        holder.productNameView = (TextView) v.findViewById(R.id.item_productname_txv);
        // 商品规格
        holder.specView = (TextView) v.findViewById(R.id.item_guige_txv);
        // 属性
        holder.attributeView = (TextView) v.findViewById(R.id.item_attribute_txv);
        // 数量
        holder.countView = (TextView) v.findViewById(R.id.item_count_txv);
        holder.salePriceView = (TextView) v.findViewById(R.id.item_ling_txv);
        holder.purPriceView = (TextView) v.findViewById(R.id.item_jin_txv);

        holder.serialIcon = (ImageView) v.findViewById(R.id.iv_product_item_sn);
        // 图片
        holder.productImage = (ImageView) v.findViewById(R.id.product_item_img_imgv);
        holder.imageZoomView = (TextView) v.findViewById(R.id.product_item_imgzoom_txv);
        holder.imageFrame = v.findViewById(R.id.frame_product_item_img);
        holder.salePriceLayout = (LinearLayout) v.findViewById(R.id.layoutSalePrice);
        holder.purPriceLayout = (LinearLayout) v.findViewById(R.id.layoutPurchasePrice);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.item_product2, null);
        return view;
    }

    @Override
    public void bindViewHolder(View v, ProductViewHolder holder, SortModel item, int position) {
        // The row's model is read again from getItems at this position rather than taken from the
        // item parameter. Its obj is cast to ProductItem, so every SortModel in the list must wrap
        // one.
        SortModel model = (SortModel) getItems().get(position);
        ProductItem pi = (ProductItem) model.getObj();
        holder.productNameView.setText(pi.getInvName());
        // An empty or null spec is shown as the placeholder "无" instead of a blank field.
        holder.specView.setText(TextUtils.isEmpty(pi.getInvSpec()) ? "无" : pi.getInvSpec());
        if(orderType == 1) { // 字母排序
            // A header shows only on the first row of each first-letter group. Its text is the
            // first character of the sort letters, or an empty string when there are none.
            if (isNewLetterSection(position)) {
                holder.letterView.setVisibility(View.VISIBLE);
                holder.letterLine.setVisibility(View.VISIBLE);
                holder.letterView.setText(TextUtils.isEmpty(item.getSortLetters()) ? ""
                        : String.valueOf(item.getSortLetters().charAt(0)));
            } else {
                holder.letterView.setVisibility(View.GONE);
                holder.letterLine.setVisibility(View.GONE);
            }
        } else {
            holder.letterView.setVisibility(View.GONE);
            holder.letterLine.setVisibility(View.GONE);
        }
        // When no preference has been saved, hideNumber defaults to true, so the number stays
        // hidden until it is turned on.
        if (hideNumber) {
            holder.productNumberView.setVisibility(View.GONE);
        } else {
            holder.productNumberView.setText(pi.getInvNumber());
            holder.productNumberView.setVisibility(View.VISIBLE);
        }

        if (hideImage) {
            holder.imageFrame.setVisibility(View.GONE);
        } else {
            holder.imageFrame.setVisibility(View.VISIBLE);
            loadImage(holder, pi);
        }

        if (showSku && !TextUtils.isEmpty(pi.getSkuName())) {
            holder.attributeView.setText(pi.getSkuName());
            holder.skuLayout.setVisibility(View.VISIBLE);
        } else {
            holder.skuLayout.setVisibility(View.GONE);
        }

        // Same priority as the location list: the second-unit text, then the quantity formatted by
        // DecimalUtils.toPlainString2, with the unit name appended when one exists.
        if(showUnit && !TextUtils.isEmpty(pi.getSecondQty())){
            holder.countView.setText(pi.getSecondQty());
        }else {
            if (TextUtils.isEmpty(pi.getUnitName())) {
                holder.countView.setText(DecimalUtils.toPlainString2(pi.getQty()));
            } else {
                holder.countView.setText(DecimalUtils.toPlainString2(pi.getQty()) + pi.getUnitName());
            }
        }

        // 序列号
        if(pi.getIsSerNum() == 1){
            holder.serialIcon.setVisibility(View.VISIBLE);
        }else{
            holder.serialIcon.setVisibility(View.GONE);
        }

        if (this.mode.equals("INVENTORY_QUERY")) {
            holder.purPriceLayout.setVisibility(View.GONE);
            holder.salePriceLayout.setVisibility(View.GONE);
        } else {

            // 售价和核价
            if (ServiceHelper.isTypeTwoService()) {

                Inventory inv = null;
                InvSku invSku = null;
                // Lookups run only for a non-null, non-zero SKU id. A YSException is printed and
                // swallowed, which leaves inv and invSku null, so the prices then come from the
                // ProductItem.
                if(pi.getSkuId() != null && !pi.getSkuId().equals(0)) {
                    try {
                        inv = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY))
                                .findFullByFid(pi.getInvId());
                        if(inv != null){
                            invSku = ((InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU))
                                    .findByInvAndSku(inv.getId(), pi.getSkuId());
                        }
                    } catch (YSException e) {
                        e.printStackTrace();
                    }
                }

                // Price source order. With a real unit, the default entry of the inventory's price
                // list is used. Without one, the SKU prices are used when an InvSku was found,
                // then the inventory's retail and purchase prices. With no inventory at all, the
                // ProductItem's own prices are used. Both prices start at zero.
                boolean hasRealUnit = inv != null ? PriceCalculator.hasRealUnit(inv) : false;
                BigDecimal salePrice = BigDecimal.ZERO;
                BigDecimal purPrice = BigDecimal.ZERO;
                if(hasRealUnit){
                    if(inv != null){
                        salePrice = PriceCalculator.getDefaultPrice(inv.getPriceList()).getSalePrice();
                        purPrice = PriceCalculator.getDefaultPrice(inv.getPriceList()).getPurPrice();
                    }else{
                        salePrice = pi.getSalePrice();
                        purPrice = pi.getPurPrice();
                    }
                }else{
                    if(inv != null){
                        if(invSku != null){
                            salePrice = invSku.getSkuSalePrice();
                            purPrice = invSku.getSkuPurPrice();
                        }else{
                            salePrice = inv.getRetailPrice();
                            purPrice = inv.getPurPrice();
                        }
                    }else{
                        salePrice = pi.getSalePrice();
                        purPrice = pi.getPurPrice();
                    }
                }

                // Each price is written only when the user holds the matching AMOUNT right:
                // INAMOUNT for the purchase price and OUTAMOUNT for the sale price.
                if(UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT"))
                    holder.purPriceView.setText("￥" + DecimalUtils.toPlainString2(purPrice));
                if(UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT"))
                    holder.salePriceView.setText("￥" + DecimalUtils.toPlainString2(salePrice));
            } else if (ServiceHelper.isTypeThreeService()) {
                // Type-three service uses the ProductItem's prices directly, with no DAO lookup.
                holder.purPriceView.setText("￥" + DecimalUtils.toPlainString2(pi.getPurPrice()));
                holder.salePriceView.setText("￥" + DecimalUtils.toPlainString2(pi.getSalePrice()));
            }

            // Exactly one of the two price layouts is visible for any mode other than
            // INVENTORY_QUERY.
            if ("PURCHASE".equals(mode) || "INVOI_IN".equals(mode) || "PURCHASE_ORDER"
                    .equals(mode)) {
                holder.salePriceLayout.setVisibility(View.GONE);
                holder.purPriceLayout.setVisibility(View.VISIBLE);
            } else {
                holder.salePriceLayout.setVisibility(View.VISIBLE);
                holder.purPriceLayout.setVisibility(View.GONE);
            }

        }
    }



    /**
     * Preferences are reloaded before super is called, so rows bound after the refresh use the
     * current settings.
     */
    @Override
    public void notifyDataSetChanged() {
        loadPreferences();
        super.notifyDataSetChanged();
    }

    /**
    * 重新加载首选项的数据
    *
    * */
    private void loadPreferences(){
        // The override order matters. A mode other than INVENTORY_QUERY forces showUnit off and
        // showSku on. A service type other than type two then forces showUnit off. A config that
        // does not require SKUs forces showSku off last, so it wins over the mode. For example, in
        // INVENTORY_QUERY mode with pref_product_show_multi_unit set to 1 but no type-two service,
        // showUnit ends up false.
        hideImage = preferences.getBoolean("product_scanmode_isnopic", false);
        hideNumber = preferences.getBoolean("product_scanmode_isnonumber", true);
        orderType = preferences.getInt("pref_product_order_type",0);
        showSku = preferences.getInt("pref_product_show_sku", 0) == 1;
        showUnit = preferences.getInt("pref_product_show_multi_unit", 0) == 1;

        if(!mode.equals("INVENTORY_QUERY")) { // 非商品列表
            showUnit = false; //列表显示辅助单位
            showSku = true; //列表显示sku
        }

        if(!ServiceHelper.isTypeTwoService()){
            showUnit = false;
        }

        if(!BusinessConfig.getInstance().isSkuRequired()) {
            showSku = false; // 货号属性设置
        }
    }

    /**
     * A null item returns without touching the views. A non-empty image path is appended to a
     * fixed base URL and loaded center-cropped with full disk caching, and the zoom label opens a
     * dialog for that same URL. With no path, the default product drawable is set and the zoom
     * label is hidden.
     */
    private void loadImage(final ProductViewHolder viewHolder, ProductItem pi) {
        if (pi == null) {
            return;
        }
        if (!TextUtils.isEmpty(pi.getImageUrl())) {
            final String url = "http://pics.example/" + pi.getImageUrl();

            ImageLoaderFactory.getInstance().loadWithCachePolicy(
                    getContext(), viewHolder.productImage, url, ImageView.ScaleType.CENTER_CROP,
                    ImageLoader.DiskCacheType.ALL);

            // A new listener is set on every bind, so the zoom label always opens the URL of the
            // item bound most recently.
            viewHolder.imageZoomView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Context ctx = arg0.getContext();
                    InputViewUtil.showImageDialog(ctx, url);
                }
            });
            viewHolder.imageZoomView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.productImage.setImageDrawable(getContext().getResources()
                    .getDrawable(R.drawable.product_img_list_default));
            viewHolder.imageZoomView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false for a position past the end or a null list. Returns true for the first row, or
     * when this row or the previous one is null or has empty sort letters. Otherwise it compares
     * the two first characters case-sensitively: "Apple" after "Avocado" gives false, while
     * "banana" after "Apple" gives true.
     */
    private boolean isNewLetterSection(int position){
        if(getItems() == null || getItems().size() <= position){
            return false;
        }

        if(position <= 0){ // 第一个肯定是
            return true;
        }

        SortModel item = (SortModel) getItems().get(position);
        SortModel preItem = (SortModel) getItems().get(position - 1);
        if(item == null || preItem == null || TextUtils.isEmpty(item.getSortLetters())
                || TextUtils.isEmpty(preItem.getSortLetters())){
            return true;
        }

        if(String.valueOf(item.getSortLetters().charAt(0)).equals(String.valueOf(preItem
                .getSortLetters().charAt(0) ))){
            return false;
        } else {
            return true;
        }
    }

    public int getPositionForSection(int section) {
        if(getItems() == null){
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {

            if(getItems().get(i) == null || TextUtils.isEmpty(((SortModel) getItems().get(i))
                    .getSortLetters())){
                continue;
            }

            char firstChar = ((SortModel) getItems().get(i)).getSortLetters()
                    .toUpperCase().charAt(0);
            if (firstChar == section || (section == '#' && (firstChar < 'A' || firstChar > 'Z')
                    && '\u2191' != firstChar)) {
                return i;
            }
        }

        return -1;
    }


}
