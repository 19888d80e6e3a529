/*
 * Binds a list of SortModel entries, each wrapping a Contack, to contact rows showing name, link
 * man, mobile and a nonzero debt amount. Whether the debt area appears at all is decided once, in
 * the constructor, from the current user's query right on "ContactDebtReport". A row starts a new
 * letter group, with a letter label and divider, when its sort letters begin with a different
 * character than the previous row's. getPositionForSection lets an alphabetical index find the
 * first row for a letter, with '#' covering entries outside A to Z.
 */
package com.dornemex.youshang.android.scm.ui.invsa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.view.sortview.SortModel;

import java.math.BigDecimal;
import java.util.List;

public class CustomerDebtAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> sortModels;
    /**
     * Read only in getView, so a right that changes later is not picked up by an existing adapter.
     */
    private boolean showDebt = false;

    public CustomerDebtAdapter(Context context) {
        this.context = context;
        showDebt = UserRightManager.getInstance().canQuery("ContactDebtReport");
    }

    /**
     * Only stores the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setSortModels(List<SortModel> sortModels) {
        this.sortModels = sortModels;
    }


    @Override
    public int getCount() {
        return sortModels == null ? 0 : sortModels.size();

    }

    @Override
    public Object getItem(int position) {
        return sortModels == null ? null : sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CustomerDebtHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_sale_customer, null);
            holder = new CustomerDebtHolder(view);
            view.setTag(holder);
        } else {
            holder = (CustomerDebtHolder) view.getTag();
        }

        // A null entry, or one without a contact, still takes a position but is hidden. The holder
        // is read before this check, so a hidden recycled row keeps its tag for later reuse.
        if ((sortModels.get(position) == null) || (sortModels.get(position).getObj() == null)) {
            view.setVisibility(View.GONE);
            return view;
        }
        // Needed because a recycled view may have been hidden by an earlier null entry.
        view.setVisibility(View.VISIBLE);
        Contack contact = (Contack) sortModels.get(position).getObj();


        if (showDebt) {
            holder.valueLayout.setVisibility(View.VISIBLE);
        } else {
            holder.valueLayout.setVisibility(View.GONE);
        }
        if (isLetterHeader(position)) {
            holder.letterTxv.setVisibility(View.VISIBLE);
            String letters = ((SortModel) getItem(position)).getSortLetters();
            // Only the first character is shown. An entry with empty sort letters still counts as
            // a header, because isLetterHeader returns true for it, so it shows a blank letter.
            holder.letterTxv.setText(TextUtils.isEmpty(letters) ? "" : String.valueOf(letters.charAt(0)));
            // 显示线
            holder.letterDivider.setVisibility(View.VISIBLE);
        } else {
            holder.letterTxv.setVisibility(View.GONE);
            holder.letterDivider.setVisibility(View.GONE);
        }
        holder.nameTxv.setText(contact.getName());
        BigDecimal debt = contact.getDebt();
        // compareTo is used instead of equals so that a zero with any scale, such as 0.00, is also
        // hidden.
        if (debt == null || (debt != null && debt.compareTo(new BigDecimal(0)) == 0)) {
            holder.sumTxv.setVisibility(View.GONE);
        } else {
            holder.sumTxv.setVisibility(View.VISIBLE);
            holder.sumTxv.setText("￥" + BigDecimalUtils.formatQuantity(contact.getDebt()));
        }
        holder.linkManTxv.setText(contact.getLinkMan());
        holder.phoneTxv.setText(contact.getMobile());

        return view;
    }

    /**
     * Returns true for the first row, when this or the previous entry is null or has empty sort
     * letters, and when the first characters differ. For example, "Bai" after "An" starts a group,
     * while "Bo" after "Bai" does not. The comparison is case sensitive, and positions past the
     * end give false.
     */
    private boolean isLetterHeader(int position) {
        if (sortModels == null || sortModels.size() <= position) {
            return false;
        }

        // 如果是首位，就显示
        if (position <= 0) {
            return true;
        }

        SortModel currentItem = sortModels.get(position);
        SortModel preItem = sortModels.get(position - 1);
        if (currentItem == null ||
                preItem == null ||
                TextUtils.isEmpty(currentItem.getSortLetters()) ||
                TextUtils.isEmpty(preItem.getSortLetters())) {
            return true;
        }

        String currentFirst = String.valueOf(currentItem.getSortLetters().charAt(0));
        String preFirst = String.valueOf(preItem.getSortLetters().charAt(0));


        return !currentFirst.equals(preFirst);
    }

    /**
     * Scans from the top and returns the first index whose uppercased first sort letter equals the
     * section character. It returns -1 when nothing matches or there is no list. For section '#',
     * the first entry whose letter is outside 'A' to 'Z' and is not '↑' matches, e.g. "9x" gives
     * '9'. Entries with null or empty letters are skipped.
     */
    public int getPositionForSection(int section) {
        if (sortModels == null) {
            return -1;
        }
        for (int i = 0; i < getCount(); i++) {
            if (sortModels.get(i) == null || TextUtils.isEmpty(sortModels.get(i).getSortLetters())) {
                continue;
            }
            char firstChar = sortModels.get(i).getSortLetters().toUpperCase().charAt(0);
            if (firstChar == section
                    || ((section == '#') && (firstChar < 'A' || firstChar > 'Z') && ('↑' != firstChar))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Holds the row's views, looked up once per inflated row, so that rebinding a recycled row
     * needs no further findViewById calls.
     */
    class CustomerDebtHolder {

        private View letterDivider;
        private TextView letterTxv;
        private TextView nameTxv;
        private TextView sumTxv;
        private TextView linkManTxv;
        private TextView phoneTxv;
        private LinearLayout valueLayout;

        public CustomerDebtHolder(View view) {
            letterTxv = (TextView) view
                    .findViewById(R.id.item_sale_customer_debt_letter_txv);
            letterDivider = (View) view
                    .findViewById(R.id.item_sale_customer_debt_letter_divider_view);
            nameTxv = (TextView) view.findViewById(R.id.item_sale_customer_debt_name_txv);
            sumTxv = (TextView) view.findViewById(R.id.item_sale_customer_debt_sum_txv);
            linkManTxv = (TextView) view.findViewById(R.id.item_sale_customer_debt_linkman_txv);
            phoneTxv = (TextView) view.findViewById(R.id.item_sale_customer_debt_phone_txv);
            valueLayout = (LinearLayout) view.findViewById(R.id.layout_value);
        }
    }

}
