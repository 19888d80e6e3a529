/*
 * Binds a list of SortModel entries, each wrapping an Inventory record, into product rows of a
 * list view. getView reuses each row through a holder stored in the view's tag. It fills in name,
 * spec, SKU attributes, stock quantity and prices, and shows or hides the image, product number
 * and letter-header parts from flags set in the constructor or setters. A record whose real unit
 * has a nonzero unit type takes its prices from the default unit's InventoryPrice; any other
 * record uses its own price fields, and billType picks which price block is shown.
 * getPositionForLetter matches on the same first sort letter as the group headers, so an index bar
 * can jump to a section. The setters only change fields and do not call notifyDataSetChanged, so
 * rows change only when the list is redrawn.
 */
package com.dornemex.youshang.android.scm.ui.inventory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoader;
import com.dornemex.youshang.android.scm.business.global.imageloader.ImageLoaderFactory;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.view.sortview.SortModel;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class InventoryAdapter extends BaseAdapter {

    private static final String TAG = InventoryAdapter.class.getSimpleName();
    private BaseFragmentOrmLiteActivity activity;
    private boolean hideImage;
    private boolean hideNumber;
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes show up once
     * the list is redrawn.
     */
    private List<SortModel> items;
    /**
     * Only the value 1 turns on letter group headers in getView; any other value hides them.
     */
    private int sortMode;
    /**
     * Compared against three purchase-side bill type strings to choose between the purchase-price
     * and sale-price blocks.
     */
    private String billType;

    public InventoryAdapter(BaseFragmentOrmLiteActivity activity,
                            boolean hideImage, boolean hideNumber, int sortMode, String billType, List<SortModel> items) {
        this.activity = activity;
        this.hideImage = hideImage;
        this.sortMode = sortMode;
        this.billType = billType;
        this.hideNumber = hideNumber;
        this.items = items;
    }

    public void setHideNumber(boolean hideNumber) {
        this.hideNumber = hideNumber;
    }

    public void setHideImage(boolean hideImage) {
        this.hideImage = hideImage;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null; a position past the end of a non-null list throws from
        // List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the wrapped Inventory's fid, unboxed to long, and 0 when fid is null.
        return (((Inventory) ((SortModel) getItem(position)).getObj())
                .getFid() == null) ? 0
                : (((Inventory) ((SortModel) getItem(position)).getObj())
                .getFid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InventoryItemHolder holder = null;
        // A new row is inflated only when there is no view to recycle or it carries no holder tag;
        // otherwise the holder from an earlier call is reused, which avoids repeating the
        // findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_product2, null);
            holder = new InventoryItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InventoryItemHolder) convertView.getTag();
        }



        // Entries that are null, have no wrapped object or lie past the end are hidden rather than
        // bound, but their view is still returned to the list.
        if (items != null && items.size() > position
                && items.get(position) != null
                && items.get(position).getObj() != null) {
            Inventory obj = (Inventory) items.get(position).getObj();
            convertView.setVisibility(View.VISIBLE);
            holder.nameText.setText(obj.getName());
            // A null or empty spec shows a fixed placeholder text instead.
            holder.specText.setText("" + (TextUtils.isEmpty(obj.getSpec()) ? "无" : obj.getSpec()));
            holder.attributeText.setText(joinSkuNames(obj));
            //是否序列号商品
            if (obj.getIsSerNum() == 1) {
                holder.snIcon.setVisibility(View.VISIBLE);
            } else {
                holder.snIcon.setVisibility(View.GONE);
            }

            // A real unit with a nonzero unit type id means prices come from the default unit's
            // entry in the price list. A null unit, null id or 0 falls back to the record's own
            // purchase and retail prices.
            boolean isHasDefaultPrice = false;
            if (obj.getRealUnit() != null && obj.getRealUnit().getUnitTypeId() != null &&
                    obj.getRealUnit().getUnitTypeId() != 0) {
                isHasDefaultPrice = true;
            }

            // In type-one service each price needs its own AMOUNT right: INAMOUNT for purchase,
            // OUTAMOUNT for sale. Type-three service sets both prices with no right check, and
            // other service types set neither.
            if (ServiceHelper.isTypeOneService()) {
                if (UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")){
                    // nullToZero turns a missing price into zero, and toPlainString avoids
                    // exponent notation, e.g. a price stored as 1E+2 prints as 100.
                    holder.purPriceText.setText("￥"
                            + DecimalUtils.nullToZero(isHasDefaultPrice?getDefaultPrice(obj.getPriceList()).getPurPrice():obj.getPurPrice()).toPlainString());
                }
                if (UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")){
                    holder.salePriceText.setText("￥"
                            + DecimalUtils.nullToZero(isHasDefaultPrice?getDefaultPrice(obj.getPriceList()).getSalePrice():obj.getRetailPrice()).toPlainString());
                }
            } else if (ServiceHelper.isTypeThreeService()) {
                holder.purPriceText.setText("￥"
                        + DecimalUtils.nullToZero(isHasDefaultPrice?getDefaultPrice(obj.getPriceList()).getPurPrice():obj.getPurPrice()).toPlainString());
                holder.salePriceText.setText("￥"
                        + DecimalUtils.nullToZero(isHasDefaultPrice?getDefaultPrice(obj.getPriceList()).getSalePrice():obj.getRetailPrice()).toPlainString());
            }
            holder.qtyText.setTextColor(activity.getResources().getColor(R.color.general_text_dark));
            BigDecimal qty = obj.getQty();
            if (qty == null) {
                qty = BigDecimal.ZERO;
            }
            // The quantity and unit name are joined with no space, e.g. qty 12.50 with unit name
            // box gives 12.50box; a null unit name adds nothing and a null qty shows as 0.
            holder.qtyText.setText(qty + StringUtil.nullToEmpty(obj
                    .getRealUnitName()));

            // The three purchase-side bill types show only the purchase price block. Every other
            // type, including a null billType, shows only the sale price block.
            if (TextUtils.equals("PURCHASE", billType) || TextUtils.equals("INVOI_IN", billType) || TextUtils.equals("PURCHASE_ORDER", billType)) {
                holder.salePriceLayout.setVisibility(View.GONE);
                holder.purchasePriceLayout.setVisibility(View.VISIBLE);

            } else {
                holder.salePriceLayout.setVisibility(View.VISIBLE);
                holder.purchasePriceLayout.setVisibility(View.GONE);
            }


            if (!hideImage) {
                // 商品列表是否显示照片
                holder.imageFrame.setVisibility(View.VISIBLE);
                loadImage(holder, obj);
            } else {
                holder.imageFrame.setVisibility(View.GONE);
            }
            if (!hideNumber) {
                // 商品列表是否显示商品编号
                holder.numberText.setText(obj.getNumber());
                holder.numberText.setVisibility(View.VISIBLE);
            } else {
                holder.numberText.setVisibility(View.GONE);
            }
            // A header is drawn only when letter sorting is on and this row starts a new
            // first-letter group, so each letter appears once above its group.
            if (sortMode == 1) {
                // 当前是否按字母首字排序
                if (isGroupHeader(position)) {
                    holder.letterText.setVisibility(View.VISIBLE);
                    holder.letterLine.setVisibility(View.VISIBLE);

                    // The header text starts as the first character of sortLetters and is replaced
                    // whole by the display name when that is non-empty.
                    String sortLetters = ((SortModel) getItem(position)).getSortLetters();
                    String letter = TextUtils.isEmpty(sortLetters) ? "" : "" + sortLetters.charAt(0);
                    String hkLetter = ((SortModel) getItem(position))
                            .getDisplayName();
                    if (!TextUtils.isEmpty(hkLetter)) {
                        letter = hkLetter;
                    }
                    holder.letterText.setText(letter);
                } else {
                    holder.letterText.setVisibility(View.GONE);
                    holder.letterLine.setVisibility(View.GONE);
                }
            } else {
                holder.letterText.setVisibility(View.GONE);
                holder.letterLine.setVisibility(View.GONE);
            }

            // Warning items get their quantity in red. The else branch is needed because a
            // recycled row may still carry red from the item it showed before.
            if (obj.isWarningShow()) {
                holder.qtyText.setTextColor(activity.getResources().getColor(R.color.font_red));
            } else {
                holder.qtyText.setTextColor(activity.getResources().getColor(R.color.general_text_dark));
            }

        } else {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Joins SKU names with a full-width comma, e.g. names A, B and C give A，B，C. A null inventory
     * or a null or empty SKU list returns the none string resource instead. Each element is cast
     * to InvSku.
     */
    private String joinSkuNames(Inventory inventory) {
        String attribute = "";
        if (inventory == null ||
                inventory.getSkuList() == null ||
                inventory.getSkuList().isEmpty())
            return activity.getString(R.string.none);
        for (int i = 0; i < inventory.getSkuList().size(); i++) {
            attribute += ((InvSku) inventory.getSkuList().get(i)).getName();
            if (i < inventory.getSkuList().size() - 1)
                attribute += "，";
        }

        return attribute;
    }

    /**
     * A row at position 0 or below starts a group. A later row starts one when it or the row
     * before it is null, when either has empty sortLetters, or when their first characters differ.
     * A null list or a position past the end returns false. This comparison is case-sensitive,
     * unlike the one in getPositionForLetter.
     */
    private boolean isGroupHeader(int position) {
        boolean result = false;
        if ((items != null && items.size() > position)) {
            if (position <= 0) {
                result = true;
            } else {
                SortModel current = items.get(position);
                SortModel previous = items.get(position - 1);
                result = (current == null || previous == null
                        || TextUtils.isEmpty(current.getSortLetters())
                        || TextUtils.isEmpty(previous.getSortLetters()) || !String
                        .valueOf(current.getSortLetters().charAt(0))
                        .equals(String.valueOf(previous.getSortLetters()
                                .charAt(0))));
            }
        }
        return result;
    }

    /**
     * Returns the index of the first entry whose upper-cased first sort letter equals the given
     * char code, or -1 if none does. Null entries and empty sort letters are skipped. For '#' (35)
     * it also matches the first entry whose first character lies outside A to Z and is not the up
     * arrow, e.g. a name starting with a digit.
     */
    public int getPositionForLetter(int letter) {
        if (items != null) {
            for (int i = 0; i < getCount(); i++) {
                if (items.get(i) != null
                        && !TextUtils.isEmpty(items.get(i).getSortLetters())) {
                    char firstChar = items.get(i).getSortLetters().toUpperCase()
                            .charAt(0);
                    if (firstChar == letter
                            || (letter == 35 && ((firstChar < 'A' || firstChar > 'Z') && (firstChar != (char) 8593)))) {// '#' 匹配非字母开头的项（↑ 除外）
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first entry whose unit is marked default. A null list or one with no default
     * entry gives a fresh InventoryPrice, so the price lookups in getView never receive null from
     * here.
     */
    private InventoryPrice getDefaultPrice(List<InventoryPrice> list) {
        InventoryPrice price = new InventoryPrice();
        if (list != null) {
            for (InventoryPrice info : list) {
                if (info.getUnit().getIsDefault()) {
                    price = info;
                    break;
                }
            }
        }
        return price;
    }

    /**
     * A non-empty remote URL takes precedence over the local image field. With a path, the image
     * loads with full disk caching and the zoom label opens a dialog for that path. Without one,
     * the default product drawable is shown and the zoom label is hidden.
     */
    private void loadImage(InventoryItemHolder holder, Inventory obj) {
        String path = null;
        if (!TextUtils.isEmpty(obj.getImgRemoteUrl())) {
            path = obj.getImgRemoteUrl();
        } else {
            path = (obj).getImage();
        }
        if (!TextUtils.isEmpty(path)) {
            ImageLoaderFactory.getInstance().loadWithCachePolicy(activity,
                    holder.productImage, path, ImageView.ScaleType.CENTER_CROP,
                    ImageLoader.DiskCacheType.ALL);
            holder.zoomText.setVisibility(View.VISIBLE);
            // Copied into a final local so the anonymous listener can capture it. Each bind
            // replaces the listener, so a recycled row's zoom label opens the image of the item it
            // now shows.
            final String url = path;
            holder.zoomText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputViewUtil.showImageDialog(activity, url);
                }
            });
        } else {
            holder.productImage.setImageDrawable(activity.getResources()
                    .getDrawable(R.drawable.product_img_list_default));
            holder.zoomText.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and then kept as the
     * row's tag.
     */
    private class InventoryItemHolder {
        private TextView nameText;
        private TextView purPriceText;
        private TextView salePriceText;
        private TextView qtyText;
        private ImageView productImage;
        private ImageView snIcon;
        private TextView zoomText;
        private TextView letterText;
        private View letterLine;
        private TextView specText;
        private TextView attributeText;
        private FrameLayout imageFrame;
        private TextView numberText;

        /**
         * Only one of these two blocks is visible at a time, chosen by billType in getView.
         */
        private LinearLayout salePriceLayout, purchasePriceLayout;

        public InventoryItemHolder(View view) {
            nameText = (TextView) view
                    .findViewById(R.id.item_productname_txv);//商品名称
            purPriceText = (TextView) view.findViewById(R.id.item_jin_txv);//进价
            salePriceText = (TextView) view
                    .findViewById(R.id.item_ling_txv);//零售价
            qtyText = (TextView) view.findViewById(R.id.item_count_txv);//库存量
            productImage = (ImageView) view
                    .findViewById(R.id.product_item_img_imgv);//商品图片
            snIcon = (ImageView) view.findViewById(R.id.iv_product_item_sn);//是否序列号商品
            zoomText = (TextView) view
                    .findViewById(R.id.product_item_imgzoom_txv);
            letterText = (TextView) view.findViewById(R.id.item_letter_txv);
            letterLine = view.findViewById(R.id.item_product_line_underletter_v);
            specText = (TextView) view.findViewById(R.id.item_guige_txv);
            attributeText = (TextView) view.findViewById(R.id.item_attribute_txv);

            imageFrame = (FrameLayout) view
                    .findViewById(R.id.frame_product_item_img);

            salePriceLayout = (LinearLayout) view.findViewById(R.id.layoutSalePrice);
            purchasePriceLayout = (LinearLayout) view.findViewById(R.id.layoutPurchasePrice);


            numberText = (TextView) view
                    .findViewById(R.id.item_productnumber_txv);
        }
    }

}
