/*
 * Lists Location names, one text row each, from a list given at construction. The list must not be
 * null, since size and get are called on it without a check.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.inventory.Location;

import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private List<Location> mLocations;

    public LocationAdapter(List<Location> locations) {
        mLocations = locations;
    }

    @Override
    public int getCount() {
        return mLocations.size();
    }

    public Location getLocation(int position) {
        return mLocations.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier binding carries over.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent, false);

        TextView txv = (TextView) v.findViewById(R.id.textName);

        Location district = mLocations.get(position);

        txv.setText(district.getLocationname());

        return v;
    }
}
