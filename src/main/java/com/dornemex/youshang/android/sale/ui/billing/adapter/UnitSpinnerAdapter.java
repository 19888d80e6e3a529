/*
 * Fills a spinner drop-down with units, using the list adapter's view-holder pattern: newItemView
 * inflates a row, newViewHolder finds its text view, and bindViewHolder sets the label. The
 * default unit shows only its name. Any other unit shows its conversion to the default, e.g. a
 * unit Box with rate 12 when Piece is default reads "Box=12Piece".
 */
package com.dornemex.youshang.android.sale.ui.billing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class UnitSpinnerAdapter extends ReportListAdapter<UnitSpinnerAdapter.ViewHolder, Unit> {

    public UnitSpinnerAdapter(Context context, List<Unit> pList) {
        super(context, pList);
    }

    @Override
    public ViewHolder newViewHolder(View view, Unit unit, int position) {
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.spinner_item_text);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        // Inflated with a null parent, so inflate does not apply layout params from the XML root.
        View convertView = inflater.inflate(R.layout.spinner_dropdown_item, null);
        return convertView;
    }

    @Override
    public void bindViewHolder(View view, ViewHolder holder, Unit unit, int position) {
        if (unit.getIsDefault()) {
            holder.nameView.setText(unit.getName());
        } else {
            // The default unit is found again on each bind by scanning the list.
            String defaulename = getDefaultUnitName();
            holder.nameView.setText(unit.getName() + "=" + unit.getRate().toPlainString() + defaulename);
        }

    }

    public final class ViewHolder {
        TextView nameView;
    }

    /**
     * 获取默认单位名称
     */
    private String getDefaultUnitName() {
        // Returns the name of the first unit flagged as default. If the list is empty or has no
        // default, it returns "", so a unit Box with rate 12 then reads "Box=12".
        if (getItems() == null || getItems().size() == 0) {
            return "";
        }

        for (Unit u : getItems()) {
            if (!u.getIsDefault()) {
                continue;
            }

            return u.getName();
        }

        return "";
    }
	
}
