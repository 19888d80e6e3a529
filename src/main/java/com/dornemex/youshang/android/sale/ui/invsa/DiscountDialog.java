/*
 * Edits a discount either as a percentage rate or as an amount off originalAmount, keeps the two
 * fields in step, and passes both values to a listener on save. Each field's watcher recomputes
 * the other field only while its own field has focus. PriceCalculator.isPriceInRange has to accept
 * a pair before any update or the final save.
 */
package com.dornemex.youshang.android.sale.ui.invsa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

import java.math.BigDecimal;

public class DiscountDialog extends BaseDialog {
	
	public final String TAG = DiscountDialog.class.getSimpleName();

	private Context mContext;
	private CustomActionBar actionBar;
	private EditText disRateEdit;
	private EditText discountEdit;
	
	private BigDecimal originalAmount;	//参与打折的原始金额
	/**
	 * disRate is a percentage of originalAmount; discount is the amount taken off it.
	 */
	private BigDecimal disRate;
	private BigDecimal discount;

	private OnDiscountSaveListener listener;
	
	public DiscountDialog(Context context, BigDecimal price, BigDecimal disRate, BigDecimal discount) {
		this(context, price, disRate, discount, 0);
	}
	
	/**
	 * initView must run before setValues, which writes into the edits, and the watchers are added
	 * last so the initial text does not trigger recalculation.
	 */
	public DiscountDialog(Context context, BigDecimal originalAmount, BigDecimal disRate, BigDecimal discount, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
		setValues(originalAmount, disRate, discount);
		initListeners();
	}

	public void setValues(BigDecimal originalAmount, BigDecimal disRate, BigDecimal discount) {
		// A null amount becomes zero, which later makes the amount watcher skip its rate
		// calculation; the rate and discount are kept as given.
		this.originalAmount = originalAmount == null?BigDecimal.ZERO: originalAmount;
		this.disRate = disRate;
		this.discount = discount;
		disRateEdit.setText(BigDecimalUtils.formatQuantity(this.disRate));
		discountEdit.setText(BigDecimalUtils.formatQuantity(this.discount));
		// Puts the cursor after the rate text.
		disRateEdit.setSelection(disRateEdit.getText().toString().trim().length());
	}

	public void setOnDiscountSaveListener(OnDiscountSaveListener listener) {
		this.listener = listener;
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.sale_dialog_discount, null);
		actionBar = (CustomActionBar) dialogView.findViewById(R.id.custom_actionbar);
		disRateEdit = (EditText) dialogView.findViewById(R.id.edit_disrate);
		discountEdit = (EditText) dialogView.findViewById(R.id.edit_discount);
		setContentView(dialogView);
	}

	private void initListeners() {
		
		actionBar.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {
			@Override
			public void onBackClick() {
				dismiss();
			}

			@Override
			public void onRightClick() {
				// A pair that is out of range is not saved, but the dialog closes either way.
				if (listener != null) {//最终校验
					if(PriceCalculator.isPriceInRange(originalAmount, disRate, discount)){
						listener.onDiscountSave(disRate, discount);
					}
				}
				dismiss();
			}
		});

		disRateEdit.addTextChangedListener(new DecimalTextWatcher(3, 2) {
			@Override
			public void onValueChecked() {
				super.onValueChecked();
				// The focus check ignores text set by the other watcher, so the two fields do not
				// keep rewriting each other.
				if(InputViewUtil.hasInputFocus(disRateEdit)){
					BigDecimal newDisRate =  DecimalUtils.parseDecimal(disRateEdit.getText().toString());
					// Example: an amount of 200 at rate 85 gives 170 after discount, so the
					// discount is 30.
					BigDecimal discountedAmount = DecimalUtils.multiply2(originalAmount, newDisRate).divide(AppConstants.HUNDRED);
					BigDecimal newDiscount = DecimalUtils.subtract2(originalAmount, discountedAmount);
					if(PriceCalculator.isPriceInRange(originalAmount, newDisRate, newDiscount)){
						disRate = newDisRate;
						discount = newDiscount;
						discountEdit.setText(BigDecimalUtils.formatQuantity(discount));
					}else {
						showToast(R.string.error_input);
					}
				}
			}
		});
		discountEdit.addTextChangedListener(new DecimalTextWatcher(9, 2) {
			@Override
			public void onValueChecked() {
				super.onValueChecked();
				if(InputViewUtil.hasInputFocus(discountEdit)){
					// A zero amount is skipped because the rate is divided by it.
					if(originalAmount != null && originalAmount.compareTo(BigDecimal.ZERO) != 0){
						// Example: an amount of 200 with a discount of 30 gives (170 × 100) / 200
						// = 85.
						BigDecimal newDiscount =  DecimalUtils.parseDecimal(discountEdit.getText().toString());
						BigDecimal newDisRate = DecimalUtils.divide(
								DecimalUtils.multiply2(DecimalUtils.subtract2(originalAmount, newDiscount), AppConstants.HUNDRED), originalAmount);
						if(PriceCalculator.isPriceInRange(originalAmount, newDisRate, newDiscount)){
							disRate = newDisRate;
							discount = newDiscount;
							disRateEdit.setText(BigDecimalUtils.formatQuantity(disRate));
						} else {
							showToast(R.string.error_input);
						}
					}
				}
			}
		});
	}

    public EditText getDisRateEdit() {
        return disRateEdit;
    }

    public interface OnDiscountSaveListener {
		void onDiscountSave(BigDecimal disRate, BigDecimal discount);
	}
	
}
