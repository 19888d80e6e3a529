/*
 * Shows sales orders as groups and their item lines as children in an expandable list; when
 * selectable, the user can tick items for a return. Ticks may come from only one order.
 * selectedGroup holds that order's group index, or -1 for none, and selectedItems holds the ticked
 * lines keyed by id. The group and child checkbox listeners update both before calling
 * notifyDataSetChanged, and rendering reads the same state to set each checkbox and text color.
 * Callers read the result through hasSelection, getSelectedGroup and getSelectedItems, and can
 * pass it to fillSelectedInvs to build the order for the return.
 */
package com.dornemex.youshang.android.sale.ui.invsa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.invsa.InvSaManager;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.util.ArrayList;
import java.util.List;

public class InvSaChooseAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Orders shown as groups, with each order's item lines as its children; a null list counts as
     * no groups.
     */
    private List<InvSa> groups;//所有销售单

    /**
     * When false, checkboxes are hidden, the remark is blank and children become clickable
     * instead.
     */
    private boolean selectable;//是否可选中

    /**
     * Group index that all current ticks belong to; -1 means nothing is ticked.
     */
    private int selectedGroup = -1;//选中的组位置

    /**
     * Lowered while getGroupView sets the group checkbox itself, so its listener does not treat a
     * redraw as a user tick.
     */
    private boolean listenerEnabled;//是否支持监听

    /**
     * A single toast is reused, so repeated warnings replace each other instead of queueing.
     */
    private Toast toast;

    /**
     * Ticked item lines keyed by their id; a repeated id overwrites the earlier entry, and all
     * entries come from the group at selectedGroup.
     */
    private OrderHashMap<Long, InventrySa> selectedItems;

    /**
     * Used only in getChildView, to decide for each order whether child checkboxes are offered.
     */
    private InvSaManager saleBiz;//销售

    public InvSaChooseAdapter(Context context, List<InvSa> groups) {
        this(context, groups, true);
    }

    public InvSaChooseAdapter(Context context, List<InvSa> groups, boolean selectable) {
        this.context = context;
        this.groups = groups;
        this.selectable = selectable;
        this.selectedItems = new OrderHashMap<Long, InventrySa>();
        saleBiz = (InvSaManager) BizFactory.getDao(BizFactory.BizType.INVSA);
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the order's item lines; an order with null lines has none.
        return groups.get(groupPosition).getInvs() == null ? 0 : groups.get(groupPosition).getInvs().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of reading a list when the order's lines are null.
        return groups.get(groupPosition).getInvs() == null ? null : groups.get(groupPosition).getInvs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay stable across data changes.
        return false;
    }

    /**
     * Builds an order row. The listener is replaced on each bind because the row view and its
     * holder are reused for other positions.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sale_choose_order_group, null);
            holder = new GroupViewHolder();

            holder.billNoView = (TextView) convertView.findViewById(R.id.text_bill_no);
            holder.remarkView = (TextView) convertView.findViewById(R.id.text_bill_remark);
            holder.amountView = (TextView) convertView.findViewById(R.id.text_bill_amount);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose_group);
            holder.selectAllView = (TextView) convertView.findViewById(R.id.text_select_all);
            holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.ll_hold_select);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final InvSa invsa = (InvSa) getGroup(groupPosition);
        if (selectable) {
            final GroupViewHolder holder1 = holder;
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!listenerEnabled) {
                        return;
                    }
                    // A tick in an order other than the one already holding ticks is undone with a
                    // warning toast, and unticking there is ignored. For example, with ticks in
                    // group 0, ticking group 2 resets group 2's box and leaves selectedItems
                    // unchanged.
                    if (selectedGroup != -1 && selectedGroup != groupPosition) {
                        if (isChecked) {
                            holder1.checkBox.setChecked(false);
                            showToast("请选择相同单据下的商品进行退货！");
                        }
                    } else {
                        if (invsa.getInvs() == null) {
                            return;
                        }
                        // Ticking the group adds every line of the order and claims the order;
                        // unticking removes them all and clears the claim once nothing is left.
                        if (isChecked) {
                            for (InventrySa invs : invsa.getInvs()) {
                                selectedItems.put(invs.getId(), invs);
                            }
                            selectedGroup = groupPosition;
                        } else {
                            for (InventrySa invs : invsa.getInvs()) {
                                selectedItems.remove(invs.getId());
                            }
                            if (selectedItems.size() <= 0) {
                                selectedGroup = -1;
                            } else {
                                selectedGroup = groupPosition;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
        }
        if (invsa != null) {
            // The group box shows ticked only when its order holds the ticks and the tick count
            // equals its line count: with 3 lines and 2 ticked it stays clear. listenerEnabled is
            // lowered around setChecked so the change is not read as a user action.
            if (selectedGroup == groupPosition && invsa.getInvs() != null && invsa.getInvs().size() == selectedItems.size()) {
                listenerEnabled = false;
                holder.checkBox.setChecked(true);
                listenerEnabled = true;
                holder.selectAllView.setTextColor(context.getResources().getColor(R.color.sale_text_light_yellow));
            } else {
                listenerEnabled = false;
                holder.checkBox.setChecked(false);
                listenerEnabled = true;
                holder.selectAllView.setTextColor(context.getResources().getColor(R.color.white));
            }
            holder.billNoView.setText(invsa.getNumber());
            if (selectable) {
                holder.remarkView.setText(context.getString(R.string.bill_number_no, invsa.getRemark()));
            } else {
                holder.remarkView.setText("");
            }
            // The amount is prefixed with the yuan sign and formatted by DecimalUtils.
            holder.amountView.setText("￥" + DecimalUtils.formatDecimal(invsa.getAmount()));
        }
        return convertView;
    }

    /**
     * Builds an item line row. Its checkbox appears only in selectable mode and when the saleBiz
     * check for the order returns false.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sale_choose_order_child, null);
            holder = new ChildViewHolder();

            holder.infoView = (TextView) convertView.findViewById(R.id.text_product_info);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choose);
            holder.bottomLine = convertView.findViewById(R.id.view_bottom_round);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final InvSa invsa = (InvSa) getGroup(groupPosition);
        boolean hasAllinpay = saleBiz.hasAllinpayAccount(invsa);
        final InventrySa invs = (InventrySa) getChild(groupPosition, childPosition);
        if (selectable && !hasAllinpay) {
            final ChildViewHolder holder1 = holder;
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Applies the same one-order rule as the group listener to a single line;
                    // ticking a line claims its order.
                    if (selectedGroup != -1 && selectedGroup != groupPosition) {
                        if (isChecked) {
                            holder1.checkBox.setChecked(false);
                            showToast("请选择相同单据下的商品进行退货！");
                        }
                    } else {
                        if (invs == null) {
                            return;
                        }
                        if (isChecked) {
                            selectedItems.put(invs.getId(), invs);
                            selectedGroup = groupPosition;
                        } else {
                            selectedItems.remove(invs.getId());
                            if (selectedItems.size() <= 0) {
                                selectedGroup = -1;
                            } else {
                                selectedGroup = groupPosition;
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // The listener is cleared before the box is hidden, so a reused row cannot change the
            // selection from a line that may not be ticked.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setVisibility(View.GONE);
        }
        if (invs != null) {
            holder.infoView.setText(buildItemText(invs));
            // A ticked box and yellow text mark lines whose id is ticked within the claimed order;
            // all other lines are drawn clear and white.
            if (selectedGroup == groupPosition && selectedItems.containsKey(invs.getId())) {
                holder.checkBox.setChecked(true);
                holder.infoView.setTextColor(context.getResources().getColor(R.color.sale_text_light_yellow));
            } else {
                holder.checkBox.setChecked(false);
                holder.infoView.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.infoView.setText("");
        }
        // Only the last line of an order shows the bottom rounded divider.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are clickable only when checkboxes are not in use.
        return !selectable;
    }

    /**
     * True only when an order is claimed and at least one line is ticked.
     */
    public boolean hasSelection() {
        return selectedGroup != -1 && selectedItems.size() > 0;
    }

    public OrderHashMap<Long, InventrySa> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns the order holding the ticks, or null when nothing is ticked.
     */
    public InvSa getSelectedGroup() {
        if (selectedGroup == -1 || selectedItems.size() <= 0) {
            return null;
        }
        return groups.get(selectedGroup);
    }

    /**
     * Prepares the ticked lines for a return on the given order. Each line is marked so the user
     * can set its price and is flagged as sourced from a return. Warranty products get a warranty
     * list holding the line's own warranty, with its select quantity set to the line quantity, or
     * an empty list when the line has none. The order's lines are then replaced by these lines in
     * the map's key order, and the same order is returned.
     */
    public InvSa fillSelectedInvs(InvSa invsa, OrderHashMap<Long, InventrySa> selectedItems) {
        List<InventrySa> invsList = new ArrayList<InventrySa>();

        List<Long> keyList = selectedItems.keyList();
        for (Long selectedItem : keyList) {
            InventrySa salePlan = selectedItems.get(selectedItem);
            //标记为可设置单价
            salePlan.setChangePriceByUser(true);
            salePlan.setSourceReturn(true);
            if (salePlan.getProduct().getIsWarranty() == 1) {
                List<Warranty> warrantyList = new ArrayList<Warranty>();
                Warranty warranty = salePlan.getWarranty();
                if (warranty != null) {
                    warranty.setSelectQty(salePlan.getQty());
                    warrantyList.add(warranty);
                }
                salePlan.setWarrantyList(warrantyList);
            }
            invsList.add(salePlan);
        }
        invsa.setInvs(invsList);
        return invsa;
    }

    /**
     * Refreshes the list data, then expands every group so all item lines are visible.
     */
    public void expandAll(ExpandableListView listview) {
        super.notifyDataSetChanged();
        for (int i = 0; i < getGroupCount(); i++) {
            listview.expandGroup(i);
        }
    }

    /**
     * Joins fields with " | ": name and number, then SKU name, batch and production date when
     * present, then the quantity with the unit name appended without a space, e.g. "Pen | P01 |
     * Blue | 数量*3box". A line without a product gives an empty string.
     */
    private String buildItemText(InventrySa invsa) {
        StringBuilder builder = new StringBuilder();
        if (invsa.getProduct() != null) {
            Inventory salePlan = invsa.getProduct();
            builder.append(salePlan.getName());
            builder.append(" | ");
            builder.append(salePlan.getNumber());
            if (!TextUtils.isEmpty(invsa.getSkuName())) {
                builder.append(" | ");
                builder.append(invsa.getSkuName());
            }
            if (invsa.getWarranty() != null) {
                Warranty warranty = invsa.getWarranty();
                builder.append(" | ");
                builder.append(warranty.getBatch());
                if (warranty.getProdDate() != null) {
                    builder.append(" | ");
                    builder.append(DateUtils.formatDate(warranty.getProdDate()));
                }
            }

            builder.append(" | 数量*");
            builder.append(invsa.getQty());
            if (invsa.getUnit() != null) {
                builder.append(invsa.getUnit().getName());
            }
        }
        return builder.toString();
    }

    /**
     * Reuses one toast, centered and offset 30 pixels down, and after the first call only swaps
     * its text.
     */
    public void showToast(String string) {
        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 30);
        } else {
            toast.setText(string);
        }
        toast.show();
    }

    static class GroupViewHolder {
        private TextView billNoView;//单据编号
        private TextView remarkView;// 备注
        private TextView amountView;//总金额
        private TextView selectAllView;//全选标题
        private CheckBox checkBox;//全选勾选框
        private LinearLayout selectLayout;//全选父节点
    }

    static class ChildViewHolder {
        private TextView infoView;//货品信息
        private CheckBox checkBox;//复选框
        private View bottomLine;//下分割线
    }
}
