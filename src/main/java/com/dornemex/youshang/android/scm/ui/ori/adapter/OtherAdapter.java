/*
 * Binds a list of Other records to summary rows showing bill date, counterpart name, total, bill
 * number, a check marker and an optional date header. The counterpart name is looked up by buId
 * through a ContackBiz obtained from BizFactory when the adapter is built. The mode only chooses
 * the fallback text used when no name is found.
 */
package com.dornemex.youshang.android.scm.ui.ori.adapter;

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
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.oris.Other;

import java.text.SimpleDateFormat;
import java.util.List;

public class OtherAdapter extends BaseAdapter {

	private Context context;
	private List<? extends Other> list;
	private OriMode mode;
	private ContackBiz contactBiz;

	/**
	 * OTHERIN_LIST uses 无客户 as the no-name fallback and OTHEREX_LIST uses 无供应商.
	 */
	public static enum OriMode {
		OTHERIN_LIST, OTHEREX_LIST
	}

	public OtherAdapter(Context context, List<? extends Other> list, OriMode mode) {
		this.context = context;
		this.list = list;
		this.mode = mode;
		contactBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return getOther(position);
	}

	public Other getOther(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OtherViewHolder holder;
		if (convertView == null) {
			holder = new OtherViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_other_list, null);

			holder.dateView = (TextView) convertView
					.findViewById(R.id.item_date_txv);
			holder.customerNameView = (TextView) convertView
					.findViewById(R.id.item_customername_txv);
			holder.numberView = (TextView) convertView
					.findViewById(R.id.item_number_txv);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.item_price_txv);
			holder.checkView = (TextView) convertView
					.findViewById(R.id.item_check_txv);
			holder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.rl_date_title);

			convertView.setTag(holder);
		} else {
			holder = (OtherViewHolder) convertView.getTag();
		}

		Other other = getOther(position);
		// One lookup per bind by the record's buId. A blank buId, no matching contact, or a
		// YSException from the lookup all fall back to the mode's placeholder, so a recycled row
		// never keeps a previous name.
		if (!StringUtil.isNullString(other.getBuId())) {
			try {
				Contack contact = contactBiz.findFirstByField("id", other.getBuId());
				if (contact != null) {
					holder.customerNameView.setText(contact.getName());
				} else {
					if (OriMode.OTHERIN_LIST == mode) {
						holder.customerNameView.setText("无客户");
					} else {
						holder.customerNameView.setText("无供应商");
					}
				}
			} catch (YSException e) {
				e.printStackTrace();
				if (OriMode.OTHERIN_LIST == mode) {
					holder.customerNameView.setText("无客户");
				} else {
					holder.customerNameView.setText("无供应商");
				}
			}
		} else {
			if (OriMode.OTHERIN_LIST == mode) {
				holder.customerNameView.setText("无客户");
			} else {
				holder.customerNameView.setText("无供应商");
			}
		}
		// Formats the bill date as zero-padded year-month-day, building a new formatter for each
		// row.
		holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(other.getBillDate()));
		// toPlainString prints the total without exponent notation.
		holder.priceView.setText(other.getTotalAmount().toPlainString());
		holder.numberView.setText(other.getBillNo());

        // The check marker is changed only when the configuration requires checking, and it shows
        // for records whose isCheck is 0. Otherwise its visibility stays as inflated, or as the
        // recycled row last had it.
        if(BusinessConfig.getInstance().isBillRequiredCheck()){
            if (other.getIsCheck() == 0) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }


        // Set on every bind from the record's own flag, so a recycled row does not keep another
        // record's header.
        if (other.isShowDate()) {
					holder.dateTitleLayout.setVisibility(View.VISIBLE);
				} else {
					holder.dateTitleLayout.setVisibility(View.GONE);
				}
        
		return convertView;
	}

	private class OtherViewHolder {
		private TextView dateView;
		private TextView customerNameView;
		private TextView numberView;
		private TextView priceView;
		private TextView checkView;
		private LinearLayout dateTitleLayout;
	}
}
