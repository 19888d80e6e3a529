/*
 * Renders member records as simple name-and-phone rows for the member picker. The name falls back
 * to the card number when it is empty, and a phone stored as "0" is shown blank. The base list
 * adapter creates rows through newItemView, caches their text views through newViewHolder and
 * fills them through bindViewHolder.
 */
package com.dornemex.youshang.android.sale.ui.member.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class SelectMemberAdapter extends ReportListAdapter<SelectMemberAdapter.ViewHolder, Contack> {

    public class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
    }

    public SelectMemberAdapter(Context context, List<Contack> entities) {
        super(context, entities);
    }

    @Override
    public ViewHolder newViewHolder(View convertView, Contack entity, int position) {
        ViewHolder viewholder = new ViewHolder();
        viewholder.nameText = (TextView) convertView.findViewById(R.id.txt_member_name);
        viewholder.phoneText = (TextView) convertView.findViewById(R.id.txt_member_phone);
        return viewholder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        return inflater.inflate(R.layout.sale_select_member_list_item, null);
    }

    @Override
    public void bindViewHolder(View view, ViewHolder holder, Contack entity, int position) {
        if (!TextUtils.isEmpty(entity.getName())) {
            holder.nameText.setText(entity.getName());
        } else {
            holder.nameText.setText(entity.getCardNo());
        }
        // Only the exact string "0" is blanked. Any other phone value, including null, goes
        // straight to the text view.
        if ("0".equals(entity.getPhone())) {
            holder.phoneText.setText("");
        } else {
            holder.phoneText.setText(entity.getPhone());
        }
    }

}
