/*
 * Feeds a price picker: each PriceItem holds a label, a price and an optional discount rate, and
 * each row shows a formatted amount plus a description. Tapping a row sends a Message with what 10
 * and arg1 set to the row position to the Handler the caller supplied. setData swaps both the list
 * and the handler and then refreshes. The handler-only constructor leaves the list null, so no
 * rows appear until setData.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;

import java.math.BigDecimal;
import java.util.List;

public class PriceAdapter extends BaseAdapter {

    private List<PriceItem> priceItems;
    private Handler handler;

    public PriceAdapter(List<PriceItem> priceItems, Handler handler) {
        this.priceItems = priceItems;
        this.handler = handler;
    }

    public PriceAdapter(Handler handler) {
        this.handler = handler;
    }

    public void setData(List<PriceItem> priceItems, Handler handler) {
        this.priceItems = priceItems;
        this.handler = handler;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return priceItems == null ? 0 : priceItems.size();
    }

    public PriceItem getPriceItem(int position) {
        return priceItems == null ? null : priceItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPriceItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int positionIn, View view, ViewGroup parent) {

        View v;

        if (view == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_price, parent, false);
        } else {
            v = view;
        }

        // Row width is forced to the parent's measured width on every bind, and height is kept at
        // no less than 70 pixels.
        v.getLayoutParams().width = parent.getMeasuredWidth();
        v.setMinimumHeight(70);

        PriceItem priceItem = getPriceItem(positionIn);
        // For these two labels the price value is a percentage, e.g. 95 shows as "95%".
        if ("折扣一".equals(priceItem.label) || "折扣二".equals(priceItem.label)) {
            // 折扣率取消货币符号
            ((TextView) v.findViewById(R.id.spinner_item_price_txv)).setText(DecimalUtils.nullToZero(priceItem.price).toPlainString() + "%");
        } else {
            // With a discount rate the text reads "(" + currency string + price + ", " + rate +
            // "%)". Without one it is the currency string followed by the price. toPlainString
            // keeps the BigDecimal out of exponent notation.
            if (priceItem.discountRate != null) {
                ((TextView) v.findViewById(R.id.spinner_item_price_txv)).setText("(" + parent.getResources().getString(R.string.sale_rmb) + DecimalUtils.nullToZero(priceItem.price).toPlainString() +
                        ", " + DecimalUtils.formatDecimal(priceItem.discountRate) + "%)");
            } else {
                ((TextView) v.findViewById(R.id.spinner_item_price_txv)).setText(parent.getResources().getString(R.string.sale_rmb) +
                        DecimalUtils.nullToZero(priceItem.price).toPlainString());
            }
        }

        // A label of "折扣其他" is shown as "最近价". Any item with a discount rate gets ", 折扣率" appended
        // inside brackets, so label must not be null for those items.
        if (priceItem.discountRate != null) {
            ((TextView) v.findViewById(R.id.spinner_item_desc_txv)).setText("(" + (priceItem.label.equals("折扣其他") ? "最近价" : priceItem.label) + ", 折扣率)");
        } else {
            ((TextView) v.findViewById(R.id.spinner_item_desc_txv)).setText(priceItem.label);
        }

        // A fresh listener is set on each bind, replacing the one a recycled view carried, so the
        // message holds the position currently shown.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final int position = positionIn;

                Message msg = new Message();
                msg.what = 10;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        });

        return v;
    }

    public static class PriceItem {
        public String label;
        public BigDecimal price;
        public BigDecimal discountRate;

        public PriceItem(String label, BigDecimal price, BigDecimal discountRate) {
            this.label = label;
            this.price = price;
            this.discountRate = discountRate;
        }
    }
}
