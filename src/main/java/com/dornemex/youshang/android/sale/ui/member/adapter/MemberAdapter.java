/*
 * Renders each member record as a list row showing the name (or the card number when the name is
 * empty), phone, points and a type label, and highlights one chosen row. The base list adapter
 * inflates a row with newItemView, caches its four text views with newViewHolder, then fills them
 * in bindViewHolder. selectedPosition is set from outside and decides which row gets the grey
 * background.
 */
package com.dornemex.youshang.android.sale.ui.member.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

/**
 * 会员适配器
 *
 * @Package com.dornemex.youshang.android.sale.ui.member.adapter
 */
public class MemberAdapter extends ReportListAdapter<MemberAdapter.ViewHolder, Contack> {
    /**
     * Keeps the row's text views, which are looked up once when the row is created, so binding
     * does not search the view tree again.
     */
    public class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView typeText;
        private TextView pointsText;

    }

    /**
     * -1 matches no position, so nothing is highlighted at first. The setter does not refresh the
     * list, so a new highlight only shows once rows are bound again.
     */
    private int selectedPosition = -1;

    public MemberAdapter(Context context, List<Contack> entities) {
        super(context, entities);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public MemberAdapter.ViewHolder newViewHolder(View convertView, Contack entity, int position) {
        ViewHolder viewholder = new ViewHolder();
        viewholder.nameText = (TextView) convertView.findViewById(R.id.txt_member_name);
        viewholder.phoneText = (TextView) convertView.findViewById(R.id.txt_member_phone);
        viewholder.pointsText = (TextView) convertView.findViewById(R.id.txt_member_points);
        viewholder.typeText = (TextView) convertView.findViewById(R.id.txt_member_type);
        return viewholder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        // Inflated without a parent, so the inflater does not apply layout parameters from the row
        // layout's root.
        return inflater.inflate(R.layout.sale_member_list_item, null);
    }

    @Override
    public void bindViewHolder(View view, ViewHolder holder, Contack entity, int position) {
        if (!TextUtils.isEmpty(entity.getName())) {
            holder.nameText.setText(entity.getName());
        } else {
            holder.nameText.setText(entity.getCardNo());
        }
        holder.phoneText.setText(entity.getPhone());
        holder.pointsText.setText(String.valueOf(entity.getPoints()));
        // A record gets the grey retail-customer label only when MemberUtil reports it as unsynced
        // and its contact type is 1. Every other record, including synced type-1 records, gets the
        // yellow VIP label.
        if (MemberUtil.isUnsynced(entity) && entity.getContackType() == 1) {
            holder.typeText.setText(getContext().getResources().getString(R.string.sale_retail_customer));
            holder.typeText.setTextColor(getContext().getResources().getColor(R.color.general_grey));
        } else {
            holder.typeText.setText("VIP会员");
            holder.typeText.setTextColor(getContext().getResources().getColor(R.color.sale_text_yellow));
        }

        // Both branches set a background because rows are reused. Without the else, a reused row
        // would keep the highlight from the position it showed before.
        if (selectedPosition == position) {
            view.setBackgroundResource(R.color.sale_bg_grey);
        } else {
            view.setBackgroundResource(R.drawable.selector_bg_white_gray);
        }
    }
}
