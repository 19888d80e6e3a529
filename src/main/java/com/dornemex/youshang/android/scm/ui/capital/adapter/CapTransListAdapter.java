/*
 * Renders transfer bills (CapTrans) as list rows showing date, bill number, amount and an account
 * summary, plus an optional unchecked marker and date header. Rows are recycled through a
 * ViewHolder kept in the view tag. Every shown value is read from the bill at bind time.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;

import java.text.SimpleDateFormat;
import java.util.List;

public class CapTransListAdapter extends BaseAdapter {
	private static final String TAG = CapTransListAdapter.class.getSimpleName();
	private Context context;
	private List<CapTrans> transList;

	public CapTransListAdapter(Context context, List<CapTrans> transList) {
		super();
		this.context = context;
		this.transList = transList;
	}

	@Override
	public int getCount() {
		return transList.size();
	}

	@Override
	public Object getItem(int position) {
		return getTrans(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public CapTrans getTrans(int position) {
		return transList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_other_list, null);

			holder.dateText = (TextView) convertView.findViewById(R.id.item_date_txv);
			holder.customerText = (TextView) convertView.findViewById(R.id.item_customername_txv);
			holder.numberText = (TextView) convertView.findViewById(R.id.item_number_txv);
			holder.priceText = (TextView) convertView.findViewById(R.id.item_price_txv);
			holder.checkText = (TextView) convertView.findViewById(R.id.item_check_txv);
			holder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.rl_date_title);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CapTrans trans = getTrans(position);

		// A bill with no entries is logged and shows no account names.
		if (trans.getTransFundsEntry() == null || trans.getTransFundsEntry().size() == 0) {
			Logger.e(TAG, "Entry can not be empty");
			holder.customerText.setText("");
		} else {
			String outName = trans.getTransFundsEntry().get(0).getPayAccountName();
			String inName = trans.getTransFundsEntry().get(0).getRecAccountName();
			holder.customerText.setText(outName + "→" + inName);
		}
		// A new formatter is built on every bind and turns the bill date into a year-month-day
		// string.
		holder.dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(trans.getBillDate()));
		// toPlainString keeps the amount free of exponent notation.
		holder.priceText.setText(trans.getAmount().toPlainString());
		holder.numberText.setText(trans.getBillNo());
		// The unchecked marker is changed only when bill checking is required. Otherwise it keeps
		// whatever visibility the inflated or recycled view already had.
		if (BusinessConfig.getInstance().isBillRequiredCheck()) {
			if (trans.getIsCheck() == 0) {
				holder.checkText.setVisibility(View.VISIBLE);
			} else {
				holder.checkText.setVisibility(View.GONE);
			}
		}
		// The header follows the bill's isShowDate flag, which this adapter reads but never sets.
		if (trans.isShowDate()) {
			holder.dateTitleLayout.setVisibility(View.VISIBLE);
		} else {
			holder.dateTitleLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the row's views so getView can skip findViewById on recycled rows.
	 */
	private class ViewHolder {
		private TextView dateText;
		private TextView customerText;
		private TextView numberText;
		private TextView priceText;
		private TextView checkText;
		private LinearLayout dateTitleLayout;
	}

}
