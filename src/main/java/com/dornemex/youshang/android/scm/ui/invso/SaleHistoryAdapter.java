/*
 * Binds a list of sale bills to list-view rows, one row per bill, and reuses inflated rows through
 * a holder stored as the view tag. Each row shows the contact name, the creation date as
 * year-month-day, the absolute amount as money, the bill number, a status badge and an optional
 * date header. Bills of transaction type 150602 get a red return suffix on the number. The badge
 * is chosen in getView: a closed bill shows the close label, and an unchecked bill shows the
 * uncheck label when the global config requires checking. Every other bill goes to
 * applyStockStatus, which picks a stock-in or stock-out label from the bill status.
 */
package com.dornemex.youshang.android.scm.ui.invso;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.model.invso.InvSo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SaleHistoryAdapter extends BaseAdapter {

    private Context context;

    private List<InvSo> invSoList;

    /**
     * These colors are looked up once in the constructor, so each row bind reuses the ints instead
     * of reading resources again.
     */
    private int blueColor;
    private int lightGreenColor;
    private int uncheckColor;
    private int orangeColor;
    private int greyColor;

    public SaleHistoryAdapter(List<InvSo> invSoList, Context context) {
        // A null list becomes an empty one, so getCount returns 0 and no other method needs a null
        // check. A non-null list is kept by reference, so later changes the caller makes to it
        // reach the adapter.
        if (invSoList == null) {
            invSoList = new ArrayList<InvSo>();
        }
        this.invSoList = invSoList;
        this.context = context;
        blueColor = this.context.getResources().getColor(R.color.state_blue);
        lightGreenColor = this.context.getResources()
                .getColor(R.color.state_light_green);
        uncheckColor = this.context.getResources().getColor(R.color.tv_uncheck);
        orangeColor = this.context.getResources().getColor(R.color.state_orange);
        greyColor = this.context.getResources().getColor(R.color.report_txt_grey);
    }

    @Override
    public int getCount() {
        return invSoList.size();
    }

    @Override
    public Object getItem(int position) {
        return invSoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an id follows the slot and not the bill when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder cvh = null;
        View itemView = null;
        // A recycled row is reused only if it carries a holder tag. Otherwise a new row is
        // inflated and tagged, so the holder's view lookups and right check run once per inflated
        // row.
        if (convertView != null && convertView.getTag() != null) {
            itemView = convertView;
            cvh = (ViewHolder) convertView.getTag();
        } else {
            itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_sale_history, null);
            cvh = new ViewHolder(itemView);
            itemView.setTag(cvh);
        }
        InvSo invSo = invSoList.get(position);
        cvh.customerName.setText(invSo.getContack().getName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = sdf.format(invSo.getCreateDate());
        cvh.dateText.setText(dateTime);
        // The amount is shown as its absolute value, so an amount of -12.50 displays the same as
        // 12.50.
        cvh.priceText.setText(DecimalUtils.formatMoney(invSo.getAmount()
                .abs()));
        // 150602 is the return transaction type, the same value the converter assigns when
        // isRetSales is true. The row appends the three-character suffix "(退)" and colors only
        // that suffix.
        if (150602L == invSo.getTransType().longValue()) {// 退货
            cvh.numberText.setTextColor(context.getResources().getColor(
                    R.color.sale_histroty_deputy_text));
            String billNo = invSo.getBillNo() + "(退)";
            SpannableStringBuilder ssb = new SpannableStringBuilder(billNo);
            ForegroundColorSpan redColor = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.font_red_debt));
            // The span covers the last three characters, which is exactly the suffix. For bill
            // number "SO001" the text is "SO001(退)", length 8, so characters 5 to 8 turn red while
            // the rest keeps the deputy text color.
            ssb.setSpan(redColor, ssb.length() - 3, ssb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cvh.numberText.setText(ssb);
        } else {
            // The text color is set in both branches because a recycled row keeps whatever color
            // and text the previous bind left on it.
            cvh.numberText.setTextColor(context.getResources().getColor(
                    R.color.sale_histroty_deputy_text));
            cvh.numberText.setText(invSo.getBillNo());
        }

        cvh.checkStatusText.setVisibility(View.VISIBLE);
        // The closed state wins over the check and stock states: a bill with isClose 1 shows the
        // close label whatever its check flag or bill status.
        if (invSo.getIsClose() == 1) {
            cvh.checkStatusText.setText(R.string.log_level_close);
            cvh.checkStatusText.setTextColor(greyColor);
            cvh.checkStatusText.setBackgroundResource(R.drawable.isclose_state_bill);
        } else {
            // An unchecked bill (isCheck 0) gets the uncheck badge only when the global config
            // requires checking. Without that requirement the check flag is ignored and the stock
            // status is shown directly.
            if (BusinessConfig.getInstance().isBillRequiredCheck()) {
                if (invSo.getIsCheck() == 0) {
                    cvh.checkStatusText.setText(R.string.bill_uncheck);
                    cvh.checkStatusText.setTextColor(uncheckColor);
                    cvh.checkStatusText.setBackgroundResource(R.drawable.bill_uncheck_bg);
                } else {
                    this.applyStockStatus(cvh.checkStatusText, invSo.getBillStatus(), invSo.getTransType());
                }
            } else {
                this.applyStockStatus(cvh.checkStatusText, invSo.getBillStatus(), invSo.getTransType());
            }
        }

        // Header visibility comes only from the bill's own isShowDate flag. It is set on every
        // bind, so a recycled row never keeps another bill's header, and GONE removes the header's
        // space.
        if (invSo.isShowDate()) {
            cvh.dateTitleLayout.setVisibility(View.VISIBLE);
        } else {
            cvh.dateTitleLayout.setVisibility(View.GONE);
        }
        return itemView;
    }

    /**
     * Sets the label, text color and background of the stock badge. Returns (150602) use the
     * stock-in wording and every other type uses the stock-out wording. Both share orange, light
     * green and blue for statuses 0, 1 and 2, and a status outside 0 to 2 matches no case and
     * leaves the view as it was.
     */
    private void applyStockStatus(TextView checkStatusText, int billStatus, long transType) {
        if (transType == 150602L) {//退货
            switch (billStatus) {
                case 0: //未入库
                    checkStatusText
                            .setText(R.string.not_in_storage);
                    checkStatusText
                            .setTextColor(orangeColor);
                    checkStatusText.setBackgroundResource(
                            R.drawable.none_instorage_org);
                    break;
                case 1: // 部分入库
                    checkStatusText
                            .setText(R.string.section_in_storage);
                    checkStatusText
                            .setTextColor(lightGreenColor);
                    checkStatusText.setBackgroundResource(
                            R.drawable.part_instorage_green);
                    break;
                case 2: // 已入库
                    checkStatusText.setText(R.string.has_in_storage);
                    checkStatusText.setTextColor(blueColor);
                    checkStatusText.setBackgroundResource(R.drawable.all_instorage_blue);
                    break;
            }
        } else {
            switch (billStatus) {
                case 0: //未出库
                    checkStatusText
                            .setText(R.string.not_out_storage);
                    checkStatusText
                            .setTextColor(orangeColor);
                    checkStatusText.setBackgroundResource(
                            R.drawable.none_instorage_org);
                    break;
                case 1: //部分出库
                    checkStatusText
                            .setText(R.string.section_out_storage);
                    checkStatusText
                            .setTextColor(lightGreenColor);
                    checkStatusText.setBackgroundResource(
                            R.drawable.part_instorage_green);
                    break;
                case 2: //已出库
                    checkStatusText
                            .setText(R.string.has_out_storage);
                    checkStatusText
                            .setTextColor(blueColor);
                    checkStatusText.setBackgroundResource(
                            R.drawable.all_instorage_blue);
                    break;
            }
        }
    }

    /**
     * Caches the row's child views so a bind skips findViewById; it is created once per inflated
     * row and stored as that row's tag.
     */
    private class ViewHolder {

        private TextView customerName;
        private TextView numberText;
        private TextView dateText;
        private TextView priceText;
        private TextView checkStatusText;
        private LinearLayout dateTitleLayout;

        public ViewHolder(View view) {
            customerName = (TextView) view
                    .findViewById(R.id.item_sale_history_customername_txv);
            numberText = (TextView) view
                    .findViewById(R.id.item_sale_history_number_txv);
            dateText = (TextView) view
                    .findViewById(R.id.item_sale_history_date_txv);
            priceText = (TextView) view
                    .findViewById(R.id.item_sale_history_price_txv);
            checkStatusText = (TextView) view
                    .findViewById(R.id.item_sale_history_check_txv);
            dateTitleLayout = (LinearLayout) view
                    .findViewById(R.id.rl_sale_history_date_title);

            // hide the amount when the user lacks the outbound amount right
            if (ServiceHelper.isTypeTwoService()
                    && !UserRightManager.getInstance().hasRight(
                    "AMOUNT", "OUTAMOUNT")) {
                // The amount is hidden only when both conditions hold. Because this runs once per
                // inflation, a reused row keeps the visibility decided when it was created.
                priceText.setVisibility(View.GONE);
            }
        }

    }

}
