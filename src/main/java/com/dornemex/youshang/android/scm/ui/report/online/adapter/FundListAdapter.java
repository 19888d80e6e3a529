/*
 * Shows fund report rows in a list, each with a name, an amount formatted by
 * DecimalUtils.formatWan and a colour swatch. ReportListAdapter inflates the row and calls
 * newViewHolder once per new view, then calls bindViewHolder on every display. The swatch colour
 * comes from the palette passed to setColors and repeats by row position.
 */
package com.dornemex.youshang.android.scm.ui.report.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.report.online.entity.ReportFundItem;
import com.dornemex.youshang.android.scm.ui.view.RoundRectColorDrawable;

import java.util.List;

public class FundListAdapter extends ReportListAdapter<FundListAdapter.FundViewHolder, ReportFundItem> {
    /**
     * Palette for the swatches; it stays null until setColors is called, so it must be set with at
     * least one entry before any row binds.
     */
    private List<Integer> colors;

    public FundListAdapter(Context context, List<ReportFundItem> items) {
        super(context, items);
    }

    @Override
    public FundViewHolder newViewHolder(View view, ReportFundItem item, int position) {
        FundViewHolder holder = new FundViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.txt_name);
        holder.amountView = (TextView) view.findViewById(R.id.txt_money);
        holder.colorView = view.findViewById(R.id.view_color);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.view_report_fund_list_item, null);
        return view;
    }

    @Override
    public void bindViewHolder(View view, FundViewHolder holder, ReportFundItem item, int position) {
        holder.nameView.setText(item.getName());
        holder.amountView.setText(DecimalUtils.formatWan(item.getCurrentAmount()));
        // The palette repeats by position modulo its size: with three colours, row 4 uses index 1.
        holder.colorView.setBackgroundDrawable(new RoundRectColorDrawable(colors.get(position%colors.size()),getContext().getResources()
                .getDimensionPixelSize(R.dimen.dimen_1)));
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
        // Refreshing makes rows already on screen rebind with the new palette.
        super.notifyDataSetChanged();
    }

    public class FundViewHolder {
        private TextView nameView;
        private TextView amountView;
        private View     colorView;
    }

}
