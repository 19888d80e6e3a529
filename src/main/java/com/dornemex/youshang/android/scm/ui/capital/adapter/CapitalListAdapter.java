/*
 * Binds a mixed list of receipt and payment bills to one row layout, choosing a branch by each
 * item's runtime type. Both branches show the contact name (looked up by id), bill date, amount
 * plus adjustment and bill number. They also set the date header and the unchecked marker. Items
 * of any other type bind nothing and keep a recycled row's old contents.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 收款单付款单列表的适配器
 * 
 */
public class CapitalListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Raw list expected to hold Receipt and Payment objects; getItem returns them uncast.
     */
    private List items;

    public CapitalListAdapter(Context context, List items) {
        super();
        this.context = context;
        this.items = items;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder itemViewHolder = null;
        // A view without a tag is also re-inflated, so the holder cast below only ever sees views
        // this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_capital_list, null);
            itemViewHolder = new ItemViewHolder(convertView);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }

        Object entity = getItem(position);

        if(entity instanceof Receipt) { // 收款单
            Receipt rt = (Receipt)entity;

            // The contact is reloaded through BizFactory on every bind. Only the id of the
            // receipt's own contact reference is used.
            Contack contack = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findById(rt.getContack().getId().longValue());
            itemViewHolder.customerNameText.setText(contack.getName());

            itemViewHolder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(rt.getBillDate()));
            // 合计金额应该将调整金额加上
            itemViewHolder.priceText.setText(rt.getAmount().add(new BigDecimal(rt.getAdjustRate().toString())).toPlainString());
            itemViewHolder.numberText.setTextColor(context.getResources().getColor(R.color.sale_histroty_deputy_text));
            itemViewHolder.numberText.setText(rt.getBillNo());

            // This config-based block sets visibility first, but the isCheck block below always
            // sets it again.
            if (BusinessConfig.getInstance().isBillRequiredCheck()) {
                if (rt.getIsCheck() == 0) { // 未审核
                    itemViewHolder.checkText.setVisibility(View.VISIBLE);
                } else { // 已审核
                    itemViewHolder.checkText.setVisibility(View.GONE);
                }
            }

            // 是否显示日期标志
            if (rt.isShowDate()) {
                itemViewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.dateTitleLayout.setVisibility(View.GONE);
            }

            // 未审核 显示
            if (rt.getIsCheck() == 1) { // 已审核
                // A checked receipt hides the marker with INVISIBLE, which keeps its space. The
                // final marker state therefore depends only on isCheck, not on the config above.
                itemViewHolder.checkText.setVisibility(View.INVISIBLE);
            } else {
                // The label text is set here and the marker is shown.
                itemViewHolder.checkText.setText(context.getString(R.string.bill_un_check));
                itemViewHolder.checkText.setVisibility(View.VISIBLE);
            }
        }else if(entity instanceof Payment) { // 付款单
            // Mirrors the receipt branch field for field, so a change to how receipt rows look
            // needs the same change here to keep both row kinds alike.
            Payment payment = (Payment)entity;

            Contack contack = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findById(payment.getContack().getId().longValue());
            itemViewHolder.customerNameText.setText(contack.getName());

            itemViewHolder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(payment.getBillDate()));
            // 合计金额应该将调整金额加上
            itemViewHolder.priceText.setText(payment.getAmount().add(new BigDecimal(payment.getAdjustRate().toString())).toPlainString());
            itemViewHolder.numberText.setTextColor(context.getResources().getColor(R.color.sale_histroty_deputy_text));
            itemViewHolder.numberText.setText(payment.getBillNo());

            if (BusinessConfig.getInstance().isBillRequiredCheck()) {
                if (payment.getIsCheck() == 0) { // 未审核
                    itemViewHolder.checkText.setVisibility(View.VISIBLE);
                } else { // 已审核
                    itemViewHolder.checkText.setVisibility(View.GONE);
                }
            }

            // 是否显示日期标志
            if (payment.isShowDate()) {
                itemViewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.dateTitleLayout.setVisibility(View.GONE);
            }

            // 未审核 显示
            if (payment.getIsCheck() == 1) { // 已审核
                // Same final rule as for receipts: 1 gives INVISIBLE, and any other value shows
                // the unchecked label.
                itemViewHolder.checkText.setVisibility(View.INVISIBLE);
            } else {
                itemViewHolder.checkText.setText(context.getString(R.string.bill_un_check));
                itemViewHolder.checkText.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Looks up the six row views once per inflated row; the instance is then stored as the view
     * tag.
     */
    private class ItemViewHolder {

        public ItemViewHolder(View convertView) {
            customerNameText = (TextView) convertView.findViewById(R.id.item_sale_history_customername_txv);
            numberText = (TextView) convertView.findViewById(R.id.item_sale_history_number_txv);
            dateText = (TextView) convertView.findViewById(R.id.item_sale_history_date_txv);
            priceText = (TextView) convertView.findViewById(R.id.item_sale_history_price_txv);
            checkText = (TextView) convertView.findViewById(R.id.item_sale_history_check_txv);
            dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.rl_capital_date_title);
        }

        private TextView customerNameText;

        private TextView numberText;

        private TextView dateText;

        private TextView priceText;

        private TextView checkText;

        private LinearLayout dateTitleLayout;
    }

}
