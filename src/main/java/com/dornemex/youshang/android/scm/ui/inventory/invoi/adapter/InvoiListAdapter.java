/*
 * Binds a list of InvoiItem bills to rows of adapter_invoi_list_item, showing date, counterpart
 * name, bill number, total amount, a pending-check marker and an optional date header. Views are
 * inflated once per row and then reused through a holder kept in the view tag. The mode picks the
 * fallback name for a bill without a contact ("无供应商" or "无客户") and which AMOUNT right hides the
 * total when right control is on. The constructor also fetches a ContackBiz from BizFactory.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;

import java.text.SimpleDateFormat;
import java.util.List;

public class InvoiListAdapter extends BaseAdapter {

	public enum InvoiMode {
		INVOI_IN_LIST, INVOI_OUT_LIST
	};

	private Context context;

	/**
	 * The wildcard accepts a list of any InvoiItem subtype, and the adapter only reads from it.
	 */
	private List<? extends InvoiItem> items;

	private InvoiMode mode;

	private ContackBiz contackBiz;

	public InvoiListAdapter(Context context, List<? extends InvoiItem> items, InvoiMode mode) {
		super();
		this.context = context;
		this.items = items;
		this.mode = mode;

		// The DAO is fetched once per adapter instance.
		contackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Typed accessor shared by getItem and getView, so callers can avoid casting the Object
	 * result.
	 */
	public InvoiItem getInvoiItem(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getInvoiItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiListViewHolder holder;
		if (convertView == null) {
			holder = new InvoiListViewHolder();
			// A null parent means the root's layout params in the row layout are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invoi_list_item, null);
			// 交易日期
			holder.dateTxv = (TextView) convertView.findViewById(R.id.item_invoi_date_txv);
			// 供应商/客户名称
			holder.customerNameTxv = (TextView) convertView.findViewById(R.id.item_invoi_customername_txv);
			// 单据编号
			holder.numberTxv = (TextView) convertView.findViewById(R.id.item_invoi_number_txv);
			// 总金额
			holder.priceTxv = (TextView) convertView.findViewById(R.id.item_invoi_price_txv);
			// 审核未通过标志
			holder.checkTxv = (TextView) convertView.findViewById(R.id.item_invoi_check_txv);

			// layout
			// 交易日期标题
			holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.rl_invoi_date_title);

			// The holder is stored so reused rows skip the view lookups.
			convertView.setTag(holder);
		} else {
			holder = (InvoiListViewHolder) convertView.getTag();
		}

		InvoiItem invoiInfo = getInvoiItem(position);
		// A bill with no contact shows a placeholder chosen by mode rather than leaving the
		// previous row's name.
		if (invoiInfo.getContack() != null) {
			holder.customerNameTxv.setText(invoiInfo.getContack().getName());
		}else {
			if (InvoiMode.INVOI_IN_LIST == mode) {
				holder.customerNameTxv.setText("无供应商");
			}else{
				holder.customerNameTxv.setText("无客户");
			}
		}

		//如果开了价格管控，必须隐藏单价
		if (InvoiMode.INVOI_IN_LIST == mode) {
			// The total is hidden when right control is on and the user lacks INAMOUNT in in-list
			// mode, or COSTAMOUNT otherwise.
			if (ServiceHelper.isRightControlEnabled() && !UserRightManager.getInstance().hasRight("AMOUNT", "INAMOUNT")) {
				holder.priceTxv.setVisibility(View.GONE);
			}
		}else {
			if (ServiceHelper.isRightControlEnabled() && !UserRightManager.getInstance().hasRight("AMOUNT", "COSTAMOUNT")) {
				holder.priceTxv.setVisibility(View.GONE);
			}
		}
		
		// 时间
		holder.dateTxv.setText(new SimpleDateFormat("yyyy-MM-dd").format(invoiInfo.getDate()));

		// 总金额
		holder.priceTxv.setText(BigDecimalUtils.formatAmount(invoiInfo.getTotalAmount()));

		// 单据编号
		holder.numberTxv.setText(invoiInfo.getBillNo());
		// Only when bills require checking does the marker depend on the bill. getIsCheck() of 0
		// shows it and any other value hides it. When checking is not required, visibility is left
		// as the layout defines it.
		if (BusinessConfig.getInstance().isBillRequiredCheck()) {
			if(invoiInfo.getIsCheck() == 0){
				holder.checkTxv.setVisibility(View.VISIBLE);
			}else{
				holder.checkTxv.setVisibility(View.GONE);
			}
		}
		// A per-item flag decides whether this row shows the date header.
		if (invoiInfo.isShowDate()) {
			holder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			holder.dateLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views, so it is created once per inflated row.
	 */
	private class InvoiListViewHolder {
		// 交易日期
		private TextView dateTxv;
		// 供应商/客户名称
		private TextView customerNameTxv;
		// 单据编号
		private TextView numberTxv;
		// 总金额
		private TextView priceTxv;
		// 审核未通过标志
		private TextView checkTxv;

		// layout
		private LinearLayout dateLayout;

	}

}
