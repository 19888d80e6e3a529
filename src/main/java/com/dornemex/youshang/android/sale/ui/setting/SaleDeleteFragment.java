/*
 * Offers a button that wipes the app's local data after the user confirms in a dialog. Confirming
 * posts a message to the fragment's proc handler. Its callback then starts a ClearDataTask bound
 * to the hosting activity.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.business.global.database.ClearDataTask;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class SaleDeleteFragment extends BaseFragment implements
		View.OnClickListener {
	
	private static final String TAG = SaleDeleteFragment.class.getSimpleName();

	/**
	 * Message code that links the dialog's confirm button to the clear-data step in
	 * procHandlerCallback.
	 */
	private static final int EVENT_PROC_DELETE = 1001;

	private TextView txtTip;
	private Button btnDelete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_delete, container,
				false);

		initView(view);

		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);

		btnDelete = (Button) findView(view, R.id.btn_delete);
		btnDelete.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_delete:
			// 清空数据
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示清空数据dialog提示
	 */
	private void showDeleteDialog() {
		// Built with create() and configured afterwards, so the buttons and message are attached
		// to the dialog object itself. Cancelable, so back or an outside tap dismisses it without
		// clearing.
		AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.sale_app_delete),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing is not started here; it is queued on the proc handler and runs
						// when procHandlerCallback receives the message.
						getProcHandler().sendEmptyMessage(EVENT_PROC_DELETE);
						dialog.dismiss();
					}
				});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dlg.setCancelable(true);
		dlg.setMessage(getString(R.string.sale_app_delete_tip));
		dlg.show();
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		switch (msg.what) {
		case EVENT_PROC_DELETE:
			// The task needs the hosting activity, so the host must be a BaseFragmentActivity or
			// the cast fails.
			new ClearDataTask((BaseFragmentActivity) getActivity()).execute();
			break;

		default:
			break;
		}
		// The base class still sees every message, including the delete event, and its result is
		// returned.
		return super.procHandlerCallback(msg);
	}

}
