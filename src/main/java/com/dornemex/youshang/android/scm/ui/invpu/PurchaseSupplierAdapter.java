/*
 * Shows suppliers as an alphabetically grouped list, each row carrying name, contact person,
 * mobile number and, when the user may query the contact debt report, a nonzero debt. Items are
 * SortModel wrappers whose object is a Contack. A letter header is drawn on the first row of each
 * first-letter group, and getPositionForLetter lets a side index jump to the first row for a
 * letter. The caller supplies data through setItems.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

import android.app.Activity;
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

public class PurchaseSupplierAdapter extends BaseAdapter {

	/**
	 * Fixed at construction from the user's rights, so a later change of rights needs a new
	 * adapter.
	 */
	private boolean showDebt = false;

	private List<SortModel> items;

	private Context context;

	public PurchaseSupplierAdapter(Activity context) {
		this.context = context;
		showDebt = UserRightManager.getInstance().canQuery("ContactDebtReport");
	}

	/**
	 * Only swaps the list reference; the view redraws only once the list view is notified of a
	 * data change.
	 */
	public void setItems(List<SortModel> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// Before setItems is called the adapter reports zero rows, so getView is not asked for
		// any.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_purchase_supplier, null);
			holder.groupLine = (LinearLayout) convertView
					.findViewById(R.id.ll_group_line);
			holder.groupName = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holder.supplierName = (TextView) convertView
					.findViewById(R.id.tv_supplier_name);
			holder.debt = (TextView) convertView
					.findViewById(R.id.tv_supplier_debt);
			holder.contacts = (TextView) convertView
					.findViewById(R.id.tv_contacts);
			holder.telephone = (TextView) convertView
					.findViewById(R.id.tv_telphone);
			holder.separator = convertView.findViewById(R.id.line_separator_top);// 分割线
			holder.valueLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows whose wrapper or wrapped object is null are hidden rather than removed, so
		// positions still match the list indexes used by getPositionForLetter.
		if (items.get(position) != null && items.get(position).getObj() != null) {
			Contack c = (Contack) items.get(position).getObj();
			convertView.setVisibility(View.VISIBLE);
			// 没有往来欠款查询权限时隐藏欠款金额
			if (showDebt) {
				holder.valueLayout.setVisibility(View.VISIBLE);
			} else {
				holder.valueLayout.setVisibility(View.GONE);
			}
			if (isGroupStart(position)) {
				holder.groupLine.setVisibility(View.VISIBLE);
				String letters = ((SortModel) getItem(position)).getSortLetters();
				// The header shows the uppercased first character of the sort letters, or nothing
				// when they are empty.
				holder.groupName
						.setText(TextUtils.isEmpty(letters) ? "" : String
								.valueOf(letters.toUpperCase()
										.charAt(0)));
			} else {
				holder.groupLine.setVisibility(View.GONE);
			}
			holder.supplierName.setText(c.getName());
			holder.contacts.setText(c.getLinkMan());
			holder.telephone.setText(c.getMobile());
			// compareTo ignores scale, so a debt of 0.00 counts as zero and is hidden like a null
			// debt.
			if (c.getDebt() == null || c.getDebt().compareTo(BigDecimal.ZERO) == 0) {
				holder.debt.setVisibility(View.GONE);
			} else {
				holder.debt.setVisibility(View.VISIBLE);
				holder.debt.setText("￥" + BigDecimalUtils.formatMoney(c.getDebt()));
			}
		} else {
			convertView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 判断是否要显示group名称
	 */
	private boolean isGroupStart(int position) {
		// Positions past the end give false; position 0 always starts a group.
		if (items != null && items.size() > position) {
			if (position <= 0) {
				return true;
			}
			SortModel item = items.get(position);
			SortModel lastItem = items.get(position - 1);
			// A missing item or empty sort letters on either side also starts a new group, so no
			// header is lost next to a gap.
			if (item == null || lastItem == null
					|| TextUtils.isEmpty(item.getSortLetters())
					|| TextUtils.isEmpty(lastItem.getSortLetters())) {
				return true;
			}
			// The comparison is case-sensitive on the raw first character, so "apple" after
			// "Avocado" starts a new group although both headers show A.
			if (!String.valueOf(item.getSortLetters().charAt(0))
					.equals(String.valueOf(lastItem.getSortLetters().charAt(0)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the index of the first row whose uppercased first sort letter equals section, or -1
	 * when none matches; for example, with rows "apple", "banana", "bean", section 'B' yields 1.
	 */
	public int getPositionForLetter(int section) {
		if (items != null) {
			// Null entries and entries with empty sort letters are skipped, so they never satisfy
			// any letter, including '#'.
			for (int i = 0; i < getCount(); i++) {
				if (items.get(i) == null
						|| TextUtils.isEmpty(items.get(i).getSortLetters())) {
					continue;
				}
				char firstChar = items.get(i).getSortLetters().toUpperCase()
						.charAt(0);
				// '#' 匹配所有非字母开头的项（'↑' 除外）
				if (firstChar == section || (section == '#'
						&& (firstChar < 'A' || firstChar > 'Z')
						&& firstChar != '↑')) {

					return i;
				}

			}
		}
		return -1;
	}

	class ViewHolder {
		LinearLayout groupLine;

		TextView groupName;

		TextView supplierName;

		TextView debt;

		TextView contacts;

		TextView telephone;

		LinearLayout valueLayout;
		
		View separator;
	}

}
