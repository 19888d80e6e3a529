/*
 * Lists settlement accounts as rows, each showing the account name and, when amounts are shown, an
 * editable payment field. The caller passes in the account list and a map from account id to
 * SettleEntry. getView fills each row's amount from that map. Each row's text watcher writes edits
 * back into the same map object, adding, updating or removing entries. After each handled edit the
 * registered OnAccountChangeListener, if any, is notified so the caller can react to the changed
 * map.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class AccountAdapter extends BaseAdapter {

    private List<SettAcct> accounts;

    /**
     * When false, the amount field is hidden (GONE) and getView does not read settleEntries.
     */
    private boolean showAmount;

    /**
     * Keyed by account id. It must be set before rows are shown with amounts or edited, because
     * getView and the watcher use it without a null check.
     */
    private HashMap<Long, SettleEntry> settleEntries;

    /**
     * Only one listener is kept; setOnChangeListener replaces any earlier one.
     */
    private OnAccountChangeListener changeListener;


    public AccountAdapter(List<SettAcct> accounts) {
        this.accounts = accounts;
    }

    public void setShowAmount(boolean showAmount) {
        this.showAmount = showAmount;
    }

    /**
     * Stores the caller's map reference, so the adapter's edits change the caller's map in place.
     */
    public void setSettleEntries(HashMap<Long, SettleEntry> settleEntries) {
        this.settleEntries = settleEntries;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public SettAcct getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;

        // A recycled view without a holder tag is treated as unusable, and a fresh row is inflated
        // instead.
        if (convertView == null || convertView.getTag() == null) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_edit, null);
            viewHolder = new AccountViewHolder(rootView);
            rootView.setTag(viewHolder);
            convertView = rootView;
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }

        SettAcct account = getAccount(position);

        // The position is updated on every bind. The watcher is created once per row view, so it
        // writes to the account now shown in that row rather than the one the view was first built
        // for.
        viewHolder.position = position;

        viewHolder.nameView.setText(account.getName());
        if (showAmount) {
            // An account with no entry shows an empty field rather than zero.
            if (settleEntries.containsKey(account.getId())) {
                BigDecimal payment = settleEntries.get(account.getId()).getPayment();
                viewHolder.amountView.setText(BigDecimalUtils.formatQuantity(payment));
            } else {
                viewHolder.amountView.setText("");
            }
            viewHolder.amountView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.amountView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds a row's views and the position the row currently displays; its single watcher is
     * reused across rebinds.
     */
    private class AccountViewHolder {

        private int position;

        private TextView nameView;

        private EditText amountView;

        public AccountViewHolder(View rootView) {
            nameView = (TextView) rootView.findViewById(R.id.txt_account_name);
            amountView = (EditText) rootView.findViewById(R.id.edit_account_amount);
            // Edits pass through DecimalTextWatcher; onValueChecked is overridden to copy the
            // typed value into settleEntries.
            amountView.addTextChangedListener(new DecimalTextWatcher(9, 2) {
                @Override
                public void onValueChecked() {
                    super.onValueChecked();

                    SettleEntry settleEntry;
                    SettAcct account = accounts.get(position);
                    // BigDecimal.compareTo ignores scale, so "0" and "0.00" both count as zero and
                    // remove the entry.
                    BigDecimal value = KeyboardUtils.getTextAsDecimal(amountView);
                    // A zero amount removes the account's entry; any other amount creates or updates it
                    if (BigDecimal.ZERO.compareTo(value) == 0) {
                        if (settleEntries.containsKey(account.getId())) {
                            settleEntries.remove(account.getId());
                        }
                    } else {
                        // An existing entry is reused so only its payment changes; changing 10 to
                        // 15 updates payment alone. A first amount of 15 also fills accId, account
                        // name and settlement number.
                        settleEntry = null;
                        if (settleEntries.containsKey(account.getId())) {
                            settleEntry = settleEntries.get(account.getId());
                        }
                        if (settleEntry == null) {
                            settleEntry = new SettleEntry();
                            settleEntry.setAccId(account.getId());
                            settleEntry.setAccount(account.getName());
                            settleEntry.setSettlement(account.getNumber());
                        }
                        settleEntry.setPayment(value);

                        // Needed to add a new entry; for an existing entry it rewrites the same
                        // key.
                        settleEntries.put(account.getId(), settleEntry);
                    }

                    // Fires after removals as well as updates, so the listener also hears when an
                    // amount is cleared to zero.
                    if (changeListener != null) {
                        changeListener.onAccountChanged();
                    }
                }
            });
        }

    }

    public void setOnChangeListener(OnAccountChangeListener listener) {
        this.changeListener = listener;
    }

    public interface OnAccountChangeListener {
        void onAccountChanged();
    }
}
