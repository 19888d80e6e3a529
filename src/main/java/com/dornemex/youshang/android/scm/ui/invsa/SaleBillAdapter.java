package com.dornemex.youshang.android.scm.ui.invsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.invsa.SaleInvSaConverter;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 销货单/销货退货单列表的行：客户、单号、日期、金额、审核标记和日期分组头（item_sale_history）。
 */
public class SaleBillAdapter extends BaseAdapter {

    private final Context context;
    private final List<InvSa> bills;

    public SaleBillAdapter(Context context, List<InvSa> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int position) {
        return bills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sale_history, null);
        }
        InvSa bill = bills.get(position);
        ((TextView) convertView.findViewById(R.id.item_sale_history_customername_txv))
                .setText(SaleInvSaConverter.getCustomerDisplayName(bill));
        ((TextView) convertView.findViewById(R.id.item_sale_history_number_txv)).setText(bill.getNumber());
        Date date = bill.getDate() != null ? bill.getDate() : bill.getCreateDate();
        ((TextView) convertView.findViewById(R.id.item_sale_history_date_txv))
                .setText(date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
        ((TextView) convertView.findViewById(R.id.item_sale_history_price_txv))
                .setText(DecimalUtils.formatMoney(DecimalUtils.nullToZero(bill.getAmount()).abs()));
        TextView checkText = (TextView) convertView.findViewById(R.id.item_sale_history_check_txv);
        if (BusinessConfig.getInstance().isBillRequiredCheck() && bill.getIsCheck() == 0) {
            checkText.setVisibility(View.VISIBLE);
            checkText.setText(R.string.bill_uncheck);
        } else {
            checkText.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.rl_sale_history_date_title)
                .setVisibility(bill.isShowDate() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
