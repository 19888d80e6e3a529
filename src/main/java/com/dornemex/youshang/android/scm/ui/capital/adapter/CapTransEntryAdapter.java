/*
 * Binds each TransFunds transfer entry to a card showing pay account, receive account, amount and
 * remark. The card is either read-only (DETAIL) or editable (EDIT), as chosen at construction. In
 * EDIT mode every bind replaces the row's text watchers and click listeners. Edits then write
 * straight into the funds list at that row's index, and clicks report the index to an
 * EntryActionListener. The list passed in is kept by reference, so its owner sees entry changes in
 * place. Account names are looked up by id through the SettAcctManager on each bind.
 */
package com.dornemex.youshang.android.scm.ui.capital.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;

import java.util.List;

/**
 * 转账明细
 */
public class CapTransEntryAdapter extends BaseAdapter {
	private static final String TAG = CapTransEntryAdapter.class.getSimpleName();
	private Context context;
	private List<TransFunds> funds;
	private ViewMode viewMode;
	private SettAcctManager settAcctBiz;

	public CapTransEntryAdapter(Context context, List<TransFunds> funds, ViewMode viewMode) {
		super();
		this.context = context;
		this.funds = funds;
		this.viewMode = viewMode;
		// Fetched once from BizFactory and used in getView to turn account ids into display names.
		settAcctBiz = (SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT);
	}

	@Override
	public int getCount() {
		return funds.size();
	}

	@Override
	public Object getItem(int position) {
		return getFunds(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public TransFunds getFunds(int position) {
		return funds.get(position);
	}
	
	/**
	 * Replaces the backing list reference and redraws; later edits write into the new list.
	 */
	public void setFunds(List<TransFunds> funds) {
		this.funds = funds;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EntryViewHolder holder;
		if (convertView == null) {
			holder = new EntryViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_captrans_entry, null);
			
			holder.cardLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_card);
			holder.titleLabel = (TextView) convertView.findViewById(R.id.tv_title_label);
			holder.deleteView = (TextView) convertView.findViewById(R.id.tv_title_delete);
			holder.outAccountLayout = (LinearLayout) convertView.findViewById(R.id.ll_outaccount);
			holder.outAccountText = (TextView) convertView.findViewById(R.id.tv_outaccount);
			holder.inAccountLayout = (LinearLayout) convertView.findViewById(R.id.ll_inaccount);
			holder.inAccountText = (TextView) convertView.findViewById(R.id.tv_inaccount);
			holder.amountEdit = (EditText) convertView.findViewById(R.id.et_amount);
			holder.remarkEdit = (EditText) convertView.findViewById(R.id.et_remark);

			convertView.setTag(holder);

			// Enabled state, colours and arrow icons are applied only when a row view is first
			// inflated. This holds because viewMode never changes after construction, so every
			// recycled view already matches the mode.
			if (ViewMode.EDIT == viewMode) {
				holder.inAccountLayout.setClickable(true);
				holder.inAccountLayout.setEnabled(true);
				holder.inAccountLayout.setFocusable(true);
				holder.outAccountLayout.setClickable(true);
				holder.outAccountLayout.setEnabled(true);
				holder.outAccountLayout.setFocusable(true);
				holder.amountEdit.setClickable(true);
				holder.amountEdit.setEnabled(true);
				holder.amountEdit.setFocusable(true);
				holder.remarkEdit.setClickable(true);
				holder.remarkEdit.setEnabled(true);
				holder.remarkEdit.setFocusable(true);
				
				holder.inAccountText.setTextColor(context.getResources().getColor(R.color.font_blue));
				holder.outAccountText.setTextColor(context.getResources().getColor(R.color.font_blue));
				holder.amountEdit.setTextColor(context.getResources().getColor(R.color.font_blue));
				holder.remarkEdit.setTextColor(context.getResources().getColor(R.color.font_blue));
				
				Drawable rightIcon = context.getResources().getDrawable(R.drawable.arrow_selector);
				// setCompoundDrawables needs explicit bounds, here the drawable's minimum size.
				// The same Drawable instance is shared by both account texts.
				rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
				holder.inAccountText.setCompoundDrawables(null, null, rightIcon, null);
				holder.outAccountText.setCompoundDrawables(null, null, rightIcon, null);
			} else {
				holder.deleteView.setVisibility(View.GONE);
				holder.inAccountLayout.setClickable(false);
				holder.inAccountLayout.setEnabled(false);
				holder.inAccountLayout.setFocusable(false);
				holder.outAccountLayout.setClickable(false);
				holder.outAccountLayout.setEnabled(false);
				holder.outAccountLayout.setFocusable(false);
				holder.amountEdit.setClickable(false);
				holder.amountEdit.setEnabled(false);
				holder.amountEdit.setFocusable(false);
				holder.remarkEdit.setClickable(false);
				holder.remarkEdit.setEnabled(false);
				holder.remarkEdit.setFocusable(false);
			}
		} else {
			holder = (EntryViewHolder) convertView.getTag();
		}
		
		final EntryViewHolder holderRef = holder;
		final TransFunds tf = getFunds(position);
		// Row 0 never shows delete. Other rows in EDIT mode set it visible again, because a
		// recycled view may come from row 0 with delete hidden. In DETAIL mode delete stays gone
		// from inflation.
		if (position == 0) {
			holder.deleteView.setVisibility(View.GONE);
		} else if (ViewMode.EDIT == viewMode) {
			holder.deleteView.setVisibility(View.VISIBLE);
		}
		if (ViewMode.EDIT == viewMode) {
			// The old watcher is detached before setText. Otherwise, setting this row's amount
			// would run a watcher created for an earlier position and overwrite that entry's
			// amount.
			if (holder.amountWatcher != null) {
				holder.amountEdit.removeTextChangedListener(holder.amountWatcher);
			}
			holder.amountEdit.setText(tf.getAmount() == null ? null : tf.getAmount().toPlainString());
			// The new watcher captures position and holderRef, so after recycling it writes to the
			// row now shown. onValueChecked stores the parsed text into the entry's amount first,
			// then passes the raw field text to the listener.
			holder.amountWatcher = new DecimalTextWatcher(9, 2) {

				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
				}

				@Override
				public void onValueChecked() {
					super.onValueChecked();
					funds.get(position).setAmount(DecimalUtils.parseSafe(holderRef.amountEdit.getText().toString()));
					if (listener != null) {
						listener.onAmountChanged(holderRef.amountEdit.getText().toString());
					}
				}

			};
			holder.amountEdit.addTextChangedListener(holder.amountWatcher);
			// Click listeners are recreated on every bind so each one reports the current
			// position. The delete animation starts before the listener is told, and removing the
			// entry is left to the listener.
			holder.deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holderRef.cardLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.delete_card));
					if (listener != null) {
						listener.onDeleteClick(position);
					}
				}
			});
			holder.inAccountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInAccountClick(position);
					}
				}
			});
			holder.outAccountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOutAccountClick(position);
					}
				}
			});
			// Same detaching as for the amount: the previous watcher would otherwise write this
			// row's remark into another entry's desc.
			if (holder.remarkWatcher != null) {
				holder.remarkEdit.removeTextChangedListener(holder.remarkWatcher);
			}
			holder.remarkWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every keystroke and copies the whole field into the entry's desc,
					// with null turned into an empty string.
					funds.get(position).setDesc(StringUtil.nullToEmpty(holderRef.remarkEdit.getText().toString()));
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}				
				@Override
				public void afterTextChanged(Editable s) {}
			};
			holder.remarkEdit.addTextChangedListener(holder.remarkWatcher);
		} else {
			// In DETAIL mode a missing amount reads as zero, and the value is prefixed with the
			// yuan sign; for example, 12.50 shows as ￥12.50.
			holder.amountEdit.setText("￥" + DecimalUtils.nullToZero(tf.getAmount()).toPlainString());
		}
		// Titles count from 1, so position 0 reads 转账信息1.
		holder.titleLabel.setText("转账信息" + (position + 1));
		// A null account id shows an empty name; otherwise the account is loaded by id on every
		// bind.
		holder.inAccountText.setText(tf.getRecAccountId() == null ? "" : settAcctBiz.findById(tf.getRecAccountId()).getName());
		holder.outAccountText.setText(tf.getPayAccountId() == null ? "" : settAcctBiz.findById(tf.getPayAccountId()).getName());
		// In EDIT mode the remark watcher is already attached at this point. This setText
		// therefore also runs it and writes the shown text back into the entry's desc.
		holder.remarkEdit.setText(StringUtil.nullToEmpty(tf.getDesc()));

		return convertView;
	}

	/**
	 * Caches a row's views plus the watchers now attached, so a later bind can detach exactly
	 * those before adding new ones.
	 */
	private class EntryViewHolder {
		private LinearLayout cardLayout;
		private TextView titleLabel;
		private TextView deleteView;
		private LinearLayout outAccountLayout;
		private TextView outAccountText;
		private LinearLayout inAccountLayout;
		private TextView inAccountText;
		private EditText amountEdit;
		private EditText remarkEdit;
		private TextWatcher amountWatcher;
		private TextWatcher remarkWatcher;
	}

	public static enum ViewMode {
		DETAIL, EDIT
	}

	/**
	 * Optional. Every callback is null-checked, so without a listener, delete and account taps do
	 * nothing beyond the animation.
	 */
	public EntryActionListener listener;

	public void setEntryActionListener(EntryActionListener l) {
		this.listener = l;
	}

	/**
	 * onAmountChanged receives the raw field text after the entry's amount has been updated; the
	 * other callbacks receive the row position.
	 */
	public static interface EntryActionListener {
		void onDeleteClick(int position);
		void onInAccountClick(int position);
		void onOutAccountClick(int position);
		void onAmountChanged(String newAmount);
	}

}
