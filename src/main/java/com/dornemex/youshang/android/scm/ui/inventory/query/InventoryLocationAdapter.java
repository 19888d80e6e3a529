/*
 * Fills a per-location stock list from InventoryQueryItem rows. newItemView inflates the row
 * layout, newViewHolder looks up its location-name and quantity text views, and bindViewHolder
 * writes one item into them for a given position. The multi-unit switch is read from default
 * shared preferences once, in the constructor, so a later change to that preference only shows up
 * in an adapter built afterwards.
 */
package com.dornemex.youshang.android.scm.ui.inventory.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.inventory.product.InventoryQueryItem;
import com.dornemex.youshang.android.scm.ui.report.online.adapter.ReportListAdapter;

import java.util.List;

public class InventoryLocationAdapter extends ReportListAdapter<InventoryLocationAdapter.LocationViewHolder, InventoryQueryItem> {

    private SharedPreferences preferences;

    private boolean showMultiUnit;

    public InventoryLocationAdapter(Context context, List<InventoryQueryItem> items) {
        super(context, items);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A stored int of 1 turns multi-unit display on; any other value, or a missing key
        // (default 0), leaves it off.
        showMultiUnit = preferences.getInt("pref_product_show_multi_unit", 0) == 1;
    }

    @Override
    public LocationViewHolder newViewHolder(View v, InventoryQueryItem t, int position) {
        LocationViewHolder holder = new LocationViewHolder();
        holder.locationName = (TextView) v.findViewById(R.id.txt_location_name);
        holder.quantity = (TextView) v.findViewById(R.id.txt_location_qty);
        return holder;
    }

    @Override
    public View newItemView(LayoutInflater inflater, ViewGroup parent, int position) {
        View view = inflater.inflate(R.layout.inventory_detail_item, null);
        return view;
    }

    @Override
    public void bindViewHolder(View v, LocationViewHolder holder, InventoryQueryItem item,
                               int position) {
        // Both branches set a colour, so the background depends only on position: the first row is
        // grey and every other row is white.
        if(position == 0){
            v.setBackgroundResource(R.color.general_bg_grey);
        }else{
            v.setBackgroundResource(R.color.white);
        }
        holder.locationName.setText(item.getLocationName());
        // The quantity text is chosen in this order: the second-unit quantity when multi-unit
        // display is on and it is non-empty; otherwise the plain quantity; otherwise, when a unit
        // name exists, the quantity and unit joined with no separator, e.g. "12" and "box" give
        // "12box".
        if(showMultiUnit && !TextUtils.isEmpty(item.getSecondQty())){
            holder.quantity.setText(item.getSecondQty());
        } else if(TextUtils.isEmpty(item.getUnitName())){
            holder.quantity.setText(item.getLocationqty());
        } else {
            holder.quantity.setText(item.getLocationqty() + item.getUnitName());
        }
    }

    public class LocationViewHolder {
        TextView locationName;
        TextView quantity;
    }
}
