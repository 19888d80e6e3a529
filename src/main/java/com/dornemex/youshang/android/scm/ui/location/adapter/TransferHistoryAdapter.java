/*
 * Lists transfer bills as history rows, each showing the route from the first entry's out location
 * to its in location, the summed quantity, the bill date and the bill number. getView reuses rows
 * through a tagged HistoryHolder; a bill without entries gets blank fields and an early return. A
 * check badge and a date header are shown per bill from BusinessConfig and the bill's own flags,
 * and HistoryHolder hides the amount field once per row when the service type and user rights call
 * for it.
 */
package com.dornemex.youshang.android.scm.ui.location.adapter;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TransferHistoryAdapter extends BaseAdapter {
	
	private List<Transfer> transfers;

	public TransferHistoryAdapter(List<Transfer> transfers) {
		this.transfers = transfers == null ? new ArrayList<Transfer>() : transfers;
	}
	@Override
	public int getCount() {
		return transfers.size();
	}

	@Override
	public Object getItem(int position) {
		return transfers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the bill's own id rather than its position.
		return transfers.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHolder holder = null;
		if(convertView != null && convertView.getTag() != null){
			holder = (HistoryHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_sale_history, null);
			holder = new HistoryHolder(convertView);
			convertView.setTag(holder);
		}
		List<TransferEntry> entries = transfers.get(position).getEntryList();
		// A bill without entries clears the row's fields and returns without binding them.
		if((entries == null) || entries.isEmpty()){
			holder.customerNameTxv.setText("");
			holder.priceTxv.setText("");
			holder.dateTxv.setText("");
			holder.numberTxv.setText("");
			holder.checkTxv.setVisibility(View.GONE);
			return convertView ;
		}

		// Sums every entry's quantity; 3 and 2.5 give 5.5, shown below through toPlainString so no
		// exponent form appears.
		BigDecimal total = BigDecimal.ZERO;
		for(TransferEntry entry : entries){
			total = total.add(entry.getNum());
		}
		// Only the first entry's locations name the route; a null location leaves that side of the
		// arrow empty.
		SpannableStringBuilder builder = new SpannableStringBuilder(
				(entries.get(0).getOutLocation() == null
						? "" : entries.get(0).getOutLocation().getLocationname()
				) + "→" +
				(entries.get(0).getInLocation() == null
						? "" : entries.get(0).getInLocation().getLocationname()
				)
		);
        // Colours just the arrow: the span starts at the out name's length, e.g. a 4-character out
        // name gives 4 to 5; with no out location the arrow is first, giving 0 to 1.
        builder.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.sale_histroty_deputy_text)), entries.get(0).getOutLocation() == null || entries.get(0).getOutLocation().getLocationname() == null ? 0 : entries.get(0).getOutLocation().getLocationname().length(), (entries.get(0).getOutLocation() == null || entries.get(0).getOutLocation().getLocationname() == null ? 1 : entries.get(0).getOutLocation().getLocationname().length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.customerNameTxv.setText(builder);
		holder.priceTxv.setText(total.toPlainString());
		// A new formatter per row renders the bill date as year-month-day.
		holder.dateTxv.setText(new SimpleDateFormat("yyyy-MM-dd").format(transfers.get(position).getBillDate()));
		holder.numberTxv.setTextColor(parent.getContext().getResources().getColor(R.color.sale_histroty_deputy_text));
		holder.numberTxv.setText(transfers.get(position).getBillNo());
        // The badge is only touched when bill checking is required; isCheck 0 shows it, any other
        // value hides it.
        if(BusinessConfig.getInstance().isBillRequiredCheck()){
            if(transfers.get(position).getIsCheck() == 0){// 未审核 
            	holder.checkTxv.setVisibility(View.VISIBLE);
            } else {
            	holder.checkTxv.setVisibility(View.GONE);
            }
        }
        // Set both ways since the row may be recycled from a bill with the other setting.
        if(transfers.get(position).isShowDate()){
        	holder.dateTitleLayout.setVisibility(View.VISIBLE);
        } else {
        	holder.dateTitleLayout.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	private class HistoryHolder{
		
		private TextView customerNameTxv;
		private TextView numberTxv;
		private TextView dateTxv;
		private TextView priceTxv;
		private TextView checkTxv;
		private LinearLayout dateTitleLayout;
		
		public HistoryHolder(View itemView){
			customerNameTxv = (TextView) itemView.findViewById(R.id.item_sale_history_customername_txv);
			numberTxv = (TextView) itemView.findViewById(R.id.item_sale_history_number_txv);
			dateTxv = (TextView) itemView.findViewById(R.id.item_sale_history_date_txv);
			priceTxv = (TextView) itemView.findViewById(R.id.item_sale_history_price_txv);
			checkTxv = (TextView) itemView.findViewById(R.id.item_sale_history_check_txv);
			dateTitleLayout = (LinearLayout) itemView.findViewById(R.id.rl_sale_history_date_title);
			
			// Runs once when the row is first inflated; the holder stays with the view, so the
			// amount stays hidden whenever the row is reused.
			if(ServiceHelper.isTypeTwoService() && !UserRightManager.getInstance().hasRight("AMOUNT", "OUTAMOUNT")){
				priceTxv.setVisibility(View.GONE);
			}
		}
	}

}
