/*
 * Binds a multi-select list of accounts in which row 0 acts as a select-all entry and the other
 * rows are single accounts, each with number, name and check box. Check state lives on the
 * AccountItem objects of the list passed in, which this adapter changes on click and the caller
 * reads back. After every click notifyDataSetChanged redraws the boxes from that state, and
 * isAllChecked keeps row 0 in step with the other rows.
 */
package com.dornemex.youshang.android.scm.ui.report.capitalac;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.model.report.capitalac.AccountItem;

import java.util.List;

public class AccountPickAdapter extends BaseAdapter {
	private Context context;
	private List<AccountItem> accountItems;

	public AccountPickAdapter(Context context, List<AccountItem> list) {
		this.context = context;
		this.accountItems = list;
	}

	public int getCount() {
		return accountItems.size();
	}

	public Object getItem(int position) {
		return accountItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_capital_account_pick_item, null);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tx_capital_account_number);
			holder.tvName = (TextView) convertView.findViewById(R.id.tx_capital_account_name);
			holder.llPick = (LinearLayout) convertView.findViewById(R.id.ll_capital_account_pick);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cb_capital_account_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (accountItems.size() != 0) {
			holder.tvNumber.setText(accountItems.get(position).getNumber());
			holder.tvName.setText(accountItems.get(position).getName());
			holder.cbCheck.setChecked(accountItems.get(position).isCheck());
		}

		holder.llPick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An account row flips its own state, then row 0 is checked only if all account
				// rows now agree and this click turned a row on; e.g. with A checked and B
				// unchecked, checking B makes both agree and checks row 0, while unchecking the
				// last checked row also makes them agree but leaves row 0 off because bool was
				// true.
				if (position != 0) {
					boolean bool = accountItems.get(position).isCheck();
					accountItems.get(position).setCheck(!bool);
					if (isAllChecked(accountItems)&& !bool) {
						accountItems.get(0).setCheck(true);
					} else {
						accountItems.get(0).setCheck(false);
					}

				} else {
					// Row 0 sets every row, itself included, to the opposite of its own current
					// state.
					boolean bool = accountItems.get(0).isCheck();
					for(int i=0;i<accountItems.size();i++){
						accountItems.get(i).setCheck(!bool);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Counts rows from row 1 that match row 1's state, checked or not, up to the first mismatch.
	 * It returns true when all of them match; a list holding only row 0 returns true, and an empty
	 * list returns false because the count starts at 1.
	 */
	private boolean isAllChecked(List<AccountItem> list) {
		int nstackTop = 1;
		int count = list.size();
		if (count > 1) {// 从第二项起比较，第一项为“全部”
			int j = 1;
			for (; j < count; j++) {
				if (list.get(1).isCheck() != list.get(j).isCheck()) {
					break;
				}
				nstackTop++;
			}
		}
		return nstackTop == count;
	}

	private class ViewHolder {
		private TextView tvNumber;
		private TextView tvName;
		private LinearLayout llPick;
		private CheckBox cbCheck;
	}
}
