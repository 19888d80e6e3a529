/*
 * Supplies list rows that each show one SyncMetaData record as a sync failure: its modify time,
 * its name followed by the failure suffix string, and its failure reason. The three overrides
 * split the work between inflating the row layout, caching its three text views in a ViewHolder
 * and filling them from the record.
 */
package com.dornemex.youshang.android.sale.ui.setting.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.business.global.sync.SyncMetaData;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class SyncMetaDataAdapter extends
        ReportListAdapter<SyncMetaDataAdapter.ViewHolder, SyncMetaData> {

    public SyncMetaDataAdapter(Context context, List<SyncMetaData> datas) {
        super(context, datas);
    }

    @Override
    public ViewHolder newViewHolder(View view, SyncMetaData data, int position) {
        ViewHolder holder = new ViewHolder();
        holder.timeText = (TextView) view.findViewById(R.id.txt_sync_time);
        holder.titleText = (TextView) view.findViewById(R.id.txt_sync_title);
        holder.detailText = (TextView) view.findViewById(R.id.txt_sync_detail);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent,
                            int viewType) {
        // Inflating with a null parent means the inflater does not apply the row root's layout_
        // attributes.
        return inflater.inflate(R.layout.sale_sync_list_item, null);
    }

    @Override
    public void bindViewHolder(View convertView, ViewHolder holder,
                               SyncMetaData data, int position) {
        // The time comes from DateUtils.formatDateTime on the record's modify time; the title
        // joins the name and the sale_sync_fail string with one space.
        holder.timeText.setText(DateUtils.formatDateTime(data.getModifyTime()));
        holder.titleText.setText(data.getName() + " " + getContext().getString(R.string.sale_sync_fail));
        holder.detailText.setText(data.getFailReason());
    }

    public class ViewHolder {
        private TextView timeText;
        private TextView titleText;
        private TextView detailText;
    }

}
