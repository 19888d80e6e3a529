/*
 * Lists units of measure for selection, showing each non-default unit with its conversion rate to
 * the default unit. Rows are built from one of two layouts chosen by layoutStyle, reused through a
 * tag holder, and drawn in blue text. Units come from the first constructor or from setUnits, both
 * of which turn a null list into an empty one. The second constructor leaves units null until
 * setUnits is called, giving zero rows.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.util.DensityUtil;
import com.dornemex.youshang.android.scm.model.inventory.Unit;

import java.util.ArrayList;
import java.util.List;

public class UnitAdapter extends BaseAdapter {


    private Context context;

    /**
     * 内边距，单位px
     */
    private int paddingPx = 0;

    /**
     * 显示的样式控制
     */
    private int layoutStyle = 0;

    private List<Unit> units;

    public UnitAdapter(Context context, List<Unit> units) {

        if (units == null) {
            units = new ArrayList<Unit>();
        }

        paddingPx = DensityUtil.dpToPx(context, 15.0F);

        this.context = context;
        this.units = units;
    }

    public UnitAdapter(Context context, int layoutStyle) {
        this.context = context;
        paddingPx = DensityUtil.dpToPx(context, 15.0F);
        this.layoutStyle = layoutStyle;
    }

    /**
     * Replaces the list without notifying; callers must refresh the adapter.
     */
    public void setUnits(List<Unit> units) {
        if (units == null) {
            this.units = new ArrayList<Unit>();
        } else {
            this.units = units;
        }
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    public Unit getUnit(int position) {
        return units == null ? null : units.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getUnit(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // BaseAdapter's default builds the drop-down row with getView, so both use the same
        // layout.
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        UnitHolder holder;
        if (view == null) {

            View v;
            // layoutStyle 1 selects item_select_textview2; any other value, including the default
            // 0, uses item_select_textview.
            if(layoutStyle == 1) {
                v = LayoutInflater.from(context).inflate(R.layout.item_select_textview2, null, false);
            } else{
                v = LayoutInflater.from(context).inflate(R.layout.item_select_textview, null, false);
            }
            holder = new UnitHolder();
            holder.nameTxv = (TextView) v.findViewById(R.id.item_select_text);
            // The color is set once at inflation, and reused rows keep it.
            holder.nameTxv.setTextColor(context.getResources().getColor(R.color.general_blue_thin));
            v.setTag(holder);
            view = v;
        } else {
            holder = (UnitHolder) view.getTag();
        }

        Unit unit = units.get(position);
        if (unit.getIsDefault()) {
            holder.nameTxv.setText(unit.getName());
        } else {
            // With a default unit "piece" and a unit "box" at rate 12, the text is "box=12piece".
            // toPlainString keeps the rate out of exponent form.
            holder.nameTxv.setText(unit.getName() + "=" + unit.getRate().toPlainString() + getDefaultUnitName());
        }

        return view;
    }

    /**
     * Returns the name of the first unit flagged default, scanning in list order. It returns an
     * empty string when the list is empty or has no default, and then non-default rows end at the
     * rate.
     */
    private String getDefaultUnitName() {
        if (units == null || units.size() == 0) {
            return "";
        }
        for (Unit unit : units) {
            if (unit.getIsDefault()) {
                return unit.getName();
            }
        }

        return "";
    }

    public final class UnitHolder {
        TextView nameTxv;
    }

}
