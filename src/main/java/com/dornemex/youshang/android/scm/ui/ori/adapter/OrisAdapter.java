/*
 * Drives a list of Oris cards, each with a type, an amount and a remark, in one of four modes that
 * pick income (收入) or expense (支出) wording and a read-only or editable form. getView sets up a
 * freshly inflated card for the mode once, then fills it from the entry at its position on every
 * bind. In edit modes, text watchers write amounts and remarks straight back into the shared list.
 * Type taps, amount changes and deletions go to an OrisActionListener, which does the picking and
 * removal.
 */
package com.dornemex.youshang.android.scm.ui.ori.adapter;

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

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.oris.Oris;

import java.util.List;

public class OrisAdapter extends BaseAdapter {

	private static final String TAG = OrisAdapter.class.getSimpleName();

	private Context context;
	/**
	 * Shared with the caller; edit-mode watchers change its entries in place.
	 */
	private List<Oris> oriList;
	private OriMode mode;

	/**
	 * May be null; every callback checks it first. It can also be set through setListener.
	 */
	public OrisActionListener listener;

	/**
	 * DETAIL modes show a card read-only, while EDIT modes make type, amount and remark editable.
	 * OTHERIN gives income labels and OTHEREX gives expense ones.
	 */
	public static enum OriMode {
		OTHERIN_DETAIL, OTHERIN_EDIT, OTHEREX_DETAIL, OTHEREX_EDIT
	}

	public OrisAdapter(Context context, List<Oris> oriList, OriMode mode) {
		this.context = context;
		this.oriList = oriList;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return oriList.size();
	}

	@Override
	public Object getItem(int position) {
		return getOris(position);
	}

	public Oris getOris(int position) {
		return oriList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in the given list without copying it, then rebinds the visible rows.
	 */
	public void setOris(List<Oris> oriList) {
		this.oriList = oriList;
		notifyDataSetChanged();
	}

	// 初始化Entry控件
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrisViewHolder holder;
		if (convertView == null) {
			holder = new OrisViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_oris_entry, null);

			holder.cardLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_item_card);
			holder.amountTitleLabel = (TextView) convertView
					.findViewById(R.id.tv_amount_title_label);
			holder.amountTitle = (TextView) convertView
					.findViewById(R.id.tv_amount_title);
			holder.amountTypeLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_amount_type);
			holder.amountTypeLabel = (TextView) convertView
					.findViewById(R.id.tv_amount_type_label);
			holder.amountType = (TextView) convertView
					.findViewById(R.id.tv_amount_type);
			holder.amountLabel = (TextView) convertView
					.findViewById(R.id.tv_amount_label);
			holder.amountEdit = (EditText) convertView
					.findViewById(R.id.et_amount);
			holder.remarkEdit = (EditText) convertView
					.findViewById(R.id.et_remark);

			// Labels other than the card title, enabled state, colours and the arrow are applied
			// only when a row view is first inflated. A recycled view keeps those settings.
			if (OriMode.OTHERIN_DETAIL == mode) {
				holder.amountTitleLabel.setText("收入信息" + (position + 1));
				holder.amountTitle.setVisibility(View.GONE);
				holder.amountTypeLayout.setClickable(false);
				holder.amountTypeLayout.setEnabled(false);
				holder.amountEdit.setClickable(false);
				holder.amountEdit.setEnabled(false);
				holder.amountEdit.setFocusable(false);
				holder.remarkEdit.setClickable(false);
				holder.remarkEdit.setEnabled(false);
				holder.remarkEdit.setFocusable(false);

				holder.amountTypeLabel.setText("收入类别");
				holder.amountLabel.setText("收入金额");

			} else if (OriMode.OTHERIN_EDIT == mode) {
				holder.amountTitleLabel.setText("收入信息" + (position + 1));
				holder.amountTypeLayout.setClickable(true);
				holder.amountTypeLayout.setEnabled(true);
				holder.amountEdit.setClickable(true);
				holder.amountEdit.setEnabled(true);
				holder.amountEdit.setFocusable(true);
				holder.remarkEdit.setClickable(true);
				holder.remarkEdit.setEnabled(true);
				holder.remarkEdit.setFocusable(true);

				holder.amountTypeLabel.setText("收入类别");
				holder.amountLabel.setText("收入金额");

				holder.amountType.setTextColor(context.getResources().getColor(
						R.color.font_blue));
				holder.amountEdit.setTextColor(context.getResources().getColor(
						R.color.font_blue));
				holder.remarkEdit.setTextColor(context.getResources().getColor(
						R.color.font_blue));

				// setCompoundDrawables draws only within a drawable's bounds, so the bounds are
				// set to its minimum size first.
				Drawable arrow = context.getResources().getDrawable(
						R.drawable.arrow_selector);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(),
						arrow.getMinimumHeight());
				holder.amountType.setCompoundDrawables(null, null, arrow, null);
			} else if (OriMode.OTHEREX_DETAIL == mode) {
				holder.amountTitleLabel.setText("支出信息" + (position + 1));
				holder.amountTitle.setVisibility(View.GONE);
				holder.amountTypeLayout.setClickable(false);
				holder.amountTypeLayout.setEnabled(false);
				holder.amountEdit.setClickable(false);
				holder.amountEdit.setEnabled(false);
				holder.amountEdit.setFocusable(false);
				holder.remarkEdit.setClickable(false);
				holder.remarkEdit.setEnabled(false);
				holder.remarkEdit.setFocusable(false);

				holder.amountTypeLabel.setText("支出类别");
				holder.amountLabel.setText("支出金额");
			} else if (OriMode.OTHEREX_EDIT == mode) {
				holder.amountTitleLabel.setText("支出信息" + (position + 1));
				holder.amountTypeLayout.setClickable(true);
				holder.amountTypeLayout.setEnabled(true);
				holder.amountEdit.setClickable(true);
				holder.amountEdit.setEnabled(true);
				holder.amountEdit.setFocusable(true);
				holder.remarkEdit.setClickable(true);
				holder.remarkEdit.setEnabled(true);
				holder.remarkEdit.setFocusable(true);

				holder.amountTypeLabel.setText("支出类别");
				holder.amountLabel.setText("支出金额");

				holder.amountType.setTextColor(context.getResources().getColor(
						R.color.font_blue));
				holder.amountEdit.setTextColor(context.getResources().getColor(
						R.color.font_blue));
				holder.remarkEdit.setTextColor(context.getResources().getColor(
						R.color.font_blue));

				Drawable arrow = context.getResources().getDrawable(
						R.drawable.arrow_selector);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(),
						arrow.getMinimumHeight());
				holder.amountType.setCompoundDrawables(null, null, arrow, null);
			}

			convertView.setTag(holder);
		} else {
			holder = (OrisViewHolder) convertView.getTag();
		}
		Oris ori = getOris(position);
		// Rebuilt on each bind because a recycled card may carry another position's number.
		// Numbering is one-based, so position 2 in an income mode reads 收入信息3.
		holder.amountTitleLabel.setText((OriMode.OTHERIN_DETAIL == mode
				|| OriMode.OTHERIN_EDIT == mode ? "收入信息" : "支出信息") + (position + 1));
		// amountTitle is the control whose click deletes a card, so the first card never shows it.
		// Detail modes keep it hidden from inflation, and only edit modes show it again.
		if (position == 0) {
			holder.amountTitle.setVisibility(View.GONE);
		} else if (OriMode.OTHERIN_EDIT == mode || OriMode.OTHEREX_EDIT == mode) {
			holder.amountTitle.setVisibility(View.VISIBLE);
		}

		// Detail modes show the amount with a ￥ prefix, passing a possibly null amount through
		// DecimalUtils.nullToZero before toPlainString.
		if (OriMode.OTHERIN_DETAIL == mode || OriMode.OTHEREX_DETAIL == mode) {
			holder.amountEdit.setText("￥"
					+ DecimalUtils.nullToZero(ori.getAmount()).toPlainString());
		}

		if (OriMode.OTHERIN_EDIT == mode || OriMode.OTHEREX_EDIT == mode) {
			// The old watcher must come off before setText. It captured the position the card last
			// showed, so it would write this entry's amount into that old entry and call
			// onAmountChanged. Removing it also keeps watchers from piling up on a reused field.
			if (holder.amountWatcher != null) {
				holder.amountEdit.removeTextChangedListener(holder.amountWatcher);
			}
			// A null amount leaves the field empty. The new watcher is added only after this call,
			// so binding itself reports no change.
			holder.amountEdit.setText(ori.getAmount() == null ? null : ori
					.getAmount().toPlainString());

			holder.amountWatcher = new DecimalTextWatcher(9,
					2) {

				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
				}

				// After the superclass check, stores the text parsed by DecimalUtils.parseSafe
				// into the entry at the captured position and passes the raw text to the listener.
				@Override
				public void onValueChecked() {
					super.onValueChecked();
					Logger.log(TAG, "et_amount " + position + " is ----> "
							+ holder.amountEdit.getText().toString());
					oriList.get(position).setAmount(
							DecimalUtils.parseSafe(holder.amountEdit.getText()
									.toString()));
					if (listener != null) {
						listener.onAmountChanged(holder.amountEdit.getText()
								.toString());
					}
				}
			};
			holder.amountEdit.addTextChangedListener(holder.amountWatcher);

			// Replaced on each bind, so a tap reports the card's current position.
			holder.amountTypeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTypeClick(position);
					}
				}
			});

			if (holder.remarkWatcher != null) {
				holder.remarkEdit.removeTextChangedListener(holder.remarkWatcher);
			}
			// Updates desc on every change, reading the EditText rather than the callback
			// argument. It is added before the remark setText at the end of getView, so each
			// edit-mode bind also writes the shown remark back into the same entry.
			holder.remarkWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Logger.log(TAG, "et_remark " + position + " is ----> "
							+ holder.remarkEdit.getText().toString());
					oriList.get(position).setDesc(
							StringUtil.nullToEmpty(holder.remarkEdit.getText()
									.toString()));
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			holder.remarkEdit.addTextChangedListener(holder.remarkWatcher);

			holder.amountTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only animates the card and reports the position; the adapter does not remove
					// the entry, so that is left to the listener.
					holder.cardLayout.startAnimation(AnimationUtils
							.loadAnimation(context, R.anim.delete_card));
					if (listener != null) {
						listener.onDelete(position);
					}
				}
			});
		}

		// Type name and remark are set on every bind in all modes, so a recycled card shows
		// nothing from an earlier entry. An entry with no type assist shows an empty type.
		if (ori.getTypeAssist() != null) {
			holder.amountType.setText(StringUtil.nullToEmpty(ori
					.getTypeAssist().getName()));
		} else {
			holder.amountType.setText("");
		}

		holder.remarkEdit.setText(StringUtil.nullToEmpty(ori.getDesc()));

		return convertView;
	}

	private class OrisViewHolder {
		private LinearLayout cardLayout;
		private TextView amountTitleLabel;
		private TextView amountTitle;
		private LinearLayout amountTypeLayout;
		private TextView amountTypeLabel;
		private TextView amountType;
		private TextView amountLabel;
		private EditText amountEdit;
		private EditText remarkEdit;
		/**
		 * Kept so the card's next bind can remove these watchers before adding new ones.
		 */
		private TextWatcher amountWatcher;
		private TextWatcher remarkWatcher;
	}

	public void setListener(OrisActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Called only from edit-mode cards. onTypeClick and onDelete get the card position, and
	 * onAmountChanged gets the raw text after the watcher's check.
	 */
	public interface OrisActionListener {
		public void onTypeClick(int position);

		public void onAmountChanged(String num);

		public void onDelete(int position);
	}
}
