/*
 * Edits up to three label printer methods that are passed in and returned as a single string
 * joined by "、". setMethods splits the incoming string into the three fields. On confirm, the
 * non-empty trimmed fields are joined again and given to OnMethodConfirmListener, and then the
 * dialog closes.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.ui.widget.BaseDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;

public class LabelPrinterMethodDialog extends BaseDialog
		implements CustomActionBar.OnActionBarClickListener {
	private static final String TAG = LabelPrinterMethodDialog.class.getSimpleName();

	private CustomActionBar actionBar;
	private EditText editOne;
	private EditText editTwo;
	private EditText editThree;

	private Context context;
	/**
	 * After parseMethods this array always has three slots. Positions with no matching segment
	 * stay null.
	 */
	private String[] methodValues;
	private OnMethodConfirmListener confirmListener;


	public LabelPrinterMethodDialog(Context context, OnMethodConfirmListener listener) {
		super(context);

		if (context != null) {
			this.context = context;
			this.confirmListener = listener;
			initView();
		}
	}

	public void setMethods(String methods) {
		parseMethods(methods);
		fillFields();
	}

	private void parseMethods(String methods) {
		this.methodValues = new String[3];
		if (!TextUtils.isEmpty(methods)) {
			// Example: "A、B" yields ["A", "B", null]. "A、B、C、D" keeps only A, B and C, so the
			// fourth segment is dropped. An empty or null input leaves all three slots null.
			String[] tmp = methods.split("、");
			for (int i = 0; i < 3; i++) {
				if (i < tmp.length) {
					methodValues[i] = tmp[i];
				}
			}
		}
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sale_dialog_label_printer_method, null);
		actionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
		actionBar.setOnCustomActionBarClickListener(this);

		editOne = (EditText) findView(view, R.id.et_one);
		editTwo = (EditText) findView(view, R.id.et_two);
		editThree = (EditText) findView(view, R.id.et_three);

		setContentView(view);
	}

	private void fillFields() {
		// Until setMethods has run, methodValues is null and the fields are left as inflated. The
		// cursor is moved to the end only in the first field.
		if (methodValues != null && methodValues.length >= 3) {
			editOne.setText(methodValues[0]);
			editOne.setSelection(editOne.getText().toString().length());
			editTwo.setText(methodValues[1]);
			editThree.setText(methodValues[2]);
		}
	}

	@Override
	public void onBackClick() {
		dismiss();
	}

	@Override
	public void onRightClick() {
		// The dialog is dismissed even when no listener was given, in which case nothing is
		// reported.
		confirmMethods();
		dismiss();
	}

	private void confirmMethods() {
		if (confirmListener != null) {
			// Empty fields are skipped, and the trailing "、" is removed at the end. Example:
			// fields "", "X", "Y" give "X、Y", and three empty fields give "".
			StringBuffer buffer = new StringBuffer();
			String methodOne = editOne.getText().toString().trim();
			String methodTwo = editTwo.getText().toString().trim();
			String methodThree = editThree.getText().toString().trim();

			if (!TextUtils.isEmpty(methodOne)) {
				buffer.append(methodOne).append("、");
			}
			if (!TextUtils.isEmpty(methodTwo)) {
				buffer.append(methodTwo).append("、");
			}
			if (!TextUtils.isEmpty(methodThree)) {
				buffer.append(methodThree).append("、");
			}
			if (buffer.toString().endsWith("、")) {
				buffer.delete(buffer.length() - 1, buffer.length());
			}

			confirmListener.onConfirm(buffer.toString());
		}
	}

	interface OnMethodConfirmListener {
		void onConfirm(String methods);
	}
}
