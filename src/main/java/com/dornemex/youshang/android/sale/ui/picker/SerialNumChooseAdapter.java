/*
 * Lists serial numbers under a select-all header row and tracks the chosen ones in a map keyed by
 * the serial number string. Position 0 is the header, and position n shows items[n-1]. Any
 * checkbox change updates the map, redraws all rows and reports the new count to the listener.
 * selectingAll is lowered while bind code sets checkbox states, so setChecked calls on recycled
 * views hit the previous listener and are ignored instead of changing the selection.
 */
package com.dornemex.youshang.android.sale.ui.picker;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter;
import com.dornemex.youshang.android.sale.ui.adapter.BaseRecyclerAdapter.DefaultViewHolder;
import com.dornemex.youshang.android.sale.ui.adapter.ViewHolder;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SerialNumChooseAdapter extends BaseRecyclerAdapter<SerialNum> {

    /**
     * Keyed by getSernum, so two entries with the same string count as one. setSelectedData
     * replaces this map with the caller's own map, which this adapter then changes in place.
     */
    private HashMap<String, SerialNum> selectedMap;
    private OnSelectCountListener countListener;
    /**
     * Gates both checkbox listeners: false while bindItem sets checkbox states, true otherwise.
     */
    private boolean selectingAll;

    public SerialNumChooseAdapter() {
        selectedMap = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows the header, while a null
        // list shows nothing.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_sale_product_serial_num_choose;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.item_sale_product_serial_num_choose;
    }

    /**
     * Type 0 for position 0 and 1 for the rest; bindItem itself tells the header apart by the
     * holder class.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        final CheckBox checkBox = holder.getCheckBox(R.id.cb_choose);
        if (holder instanceof DefaultViewHolder) {
            holder.getTextView(R.id.text_select_all).setVisibility(View.VISIBLE);
            selectingAll = false;
            // The header is checked only when the map size equals the item count, so 5 of 5
            // selected shows checked and 4 of 5 does not.
            if (selectedMap.size() == items.size()) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            selectingAll = true;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (selectingAll) {
                        // Checking the header adds every item, and unchecking removes every item's
                        // key, which leaves any map entries that match no item.
                        if (isChecked) {
                            if (items != null && !items.isEmpty()) {
                                for (SerialNum serialNum : items) {
                                    selectedMap.put(serialNum.getSernum(), serialNum);
                                }
                            }
                        } else {
                            if (items != null && !items.isEmpty()) {
                                for (SerialNum serialNum : items) {
                                    selectedMap.remove(serialNum.getSernum());
                                }
                            }
                        }
                        // A full refresh, so the row checkboxes and the header state both follow
                        // the new map.
                        notifyDataSetChanged();
                        if (countListener != null) {
                            countListener.onSelectCountChanged(selectedMap.size());
                        }
                    }
                }
            });
        } else {
            holder.getTextView(R.id.text_select_all).setVisibility(View.GONE);
            // Row positions are shifted by one for the header.
            final SerialNum serialNum = items.get(position - 1);
            checkBox.setTag(serialNum.getSernum());
            holder.setText(R.id.text_serial_num, serialNum.getSernum());
            selectingAll = false;
            if (selectedMap.containsKey(serialNum.getSernum())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            selectingAll = true;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (selectingAll) {
                        if (isChecked) {
                            selectedMap.put(serialNum.getSernum(), serialNum);
                        } else {
                            selectedMap.remove(serialNum.getSernum());
                        }
                        notifyDataSetChanged();
                        if (countListener != null) {
                            countListener.onSelectCountChanged(selectedMap.size());
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces both the items and the selection map. The map is used as given, so it must not be
     * null, because bindItem calls size on it, and the caller sees every later change.
     */
    public void setSelectedData(List<SerialNum> serialNums, HashMap<String, SerialNum> selectedMap) {
        this.selectedMap = selectedMap;
        setItems(serialNums);
    }

    /**
     * Builds a fresh list from the map values, in HashMap iteration order rather than item order.
     */
    public List<SerialNum> getSelectedSerialNums() {
        List<SerialNum> serialNums = new ArrayList<>();
        for (String key : selectedMap.keySet()) {
            serialNums.add(selectedMap.get(key));
        }
        return serialNums;
    }

    public void setOnSelectCountListener(OnSelectCountListener listener) {
        this.countListener = listener;
    }

    public interface OnSelectCountListener {
        void onSelectCountChanged(int count);
    }
}
