/*
 * Binds a list of purchase bill records to rows of a list view, showing supplier, bill number,
 * date, a total and whether each bill is an inbound purchase or a purchase return. Row views are
 * recycled through a holder stored as the view tag, so each call to getView refills every field
 * from the bill at that position. The amount column's visibility is decided once per inflated row
 * from the user's rights.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.model.invpu.InvPu;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.ui.base.GenericBaseAdapter;

import java.util.List;

public class PurchaseBillsHistoryAdapter extends GenericBaseAdapter<InvPu> {

	/**
	 * Read directly by getCount and getBill, so it must not be null; the adapter keeps the
	 * caller's list reference as given.
	 */
	private List<InvPu2> items;

	private Context context;

	private LayoutInflater inflater;

	public PurchaseBillsHistoryAdapter(Context context, List<InvPu2> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the InvPu2 record itself, the same object getBill gives for that position.
		return getBill(position);
	}

	public InvPu2 getBill(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row to recycle, so the layout is inflated and its child
		// views are cached in a ViewHolder; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.item_purchase_bills_history, null);
			holder.supplierName = (TextView) convertView
					.findViewById(R.id.tv_supplier_name);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.billNo = (TextView) convertView
					.findViewById(R.id.tv_bill_number);
			holder.sum = (TextView) convertView.findViewById(R.id.tv_sum);
			holder.purchaseType = (TextView) convertView
					.findViewById(R.id.tv_purchase_type);
			holder.checkText = (TextView) convertView
					.findViewById(R.id.item_purchase_bill_check_txv);
			holder.dateLayout = (LinearLayout) convertView
					.findViewById(R.id.rl_purchase_bill_date_title);
			// 检查是否包含金额权限，不包含则隐藏金额
			UserRightManager manager = UserRightManager.getInstance();
			// The amount is hidden only when right control is on and the user lacks the inbound
			// amount right; since this runs only on inflation, recycled rows keep the choice made
			// here.
			if (ServiceHelper.isRightControlEnabled()
					&& !manager.hasRight("AMOUNT", "INAMOUNT")) {
				holder.sum.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvPu2 pu = getBill(position);
		holder.supplierName.setText(pu.getBuName());
		holder.billNo.setText(pu.getBillNo());
		holder.date.setText(DateUtils.formatDate(pu.getDate()));
		// The total is the absolute amount plus the postage fee, with nulls treated as zero, so a
		// return with amount -100 and fee 5 shows 105.
		holder.sum.setText(DecimalUtils.format(DecimalUtils.nullToZero(pu.getAmount()).abs()
				.add(DecimalUtils.nullToZero(pu.getPostFee()))));
		// Types other than these two leave the label's text and color as they were, which on a
		// recycled row is what the previous bill set.
		if (pu.getTransType() == 150501) {
			// 采购入库
			holder.purchaseType.setTextColor(context.getResources().getColor(
					R.color.font_listview_light));
			holder.purchaseType.setText(context
					.getString(R.string.purchase_in_tip));
		} else if (pu.getTransType() == 150502) {
			// 采购退货
			holder.purchaseType.setTextColor(context.getResources().getColor(
					R.color.font_red_normal));
			holder.purchaseType.setText(context
					.getString(R.string.purchase_out_tip));
		}
		// 未审核的单据显示标记
		if (BusinessConfig.getInstance().isBillRequiredCheck()) {
			// A zero check flag marks an unapproved bill; when approval is not required this block
			// is skipped and the marker keeps its current visibility.
			if (pu.getIsCheck() == 0) {
				holder.checkText.setVisibility(View.VISIBLE);
			} else {
				holder.checkText.setVisibility(View.GONE);
			}
		}

		// The date header is toggled per item by a flag on the record, so bills can be grouped
		// under a date heading.
		if (pu.isShowDate()) {
			holder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			holder.dateLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		TextView supplierName;

		TextView date;

		TextView billNo;

		TextView sum;

		TextView purchaseType;

		TextView checkText;

		LinearLayout dateLayout;
	}
}
