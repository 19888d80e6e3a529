/*
 * Shows one member's card number, name, phone, points and remark, and lets the user delete that
 * member after a confirmation dialog. The member comes either from the "SALE_MEMBER" argument when
 * the view is created, or later through showSaleMemberDetail when a host forwards a list
 * selection; the last member shown is kept in currSaleMember, and a delete acts on that member. A
 * confirmed delete marks the record deleted through ContackService, notifies the registered
 * refresh listener and, when a network connection exists, starts the auto-commit service.
 * onCreateView runs data setup, view lookup, default values and event binding in that order, since
 * each step uses fields set by the one before.
 */
package com.dornemex.youshang.android.sale.ui.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member.ContackService;
import com.dornemex.youshang.android.sale.business.member.MemberUtil;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;

/**
 *          描述 - 客户详情
 */
public class SaleMemberDetailFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Implemented by the host and called only after markDeleted reports at least one changed row.
	 */
	public static interface OnSaleMemberRefreshListener {
		public void refreshSaleMember();
	}

	private CustomActionBar customActionBar;
	private TextView txtCardNo;
	private TextView txtName;
	private TextView txtPhone;
	private TextView txtPoints;
	private TextView txtDesc;
	private TextView txtDelete;
	private View saleMemberView;

	/** 当前客户 */
	private Contack currSaleMember;

	/**
	 * Built in initData on the activity's database helper; it answers the in-use check and
	 * performs the delete.
	 */
	private ContackService saleMemberBiz;

	private OnSaleMemberRefreshListener onSaleMemberRefreshListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sale_member_detail,
				container, false);

		initData();
		initView(rootView);
		// Needs the views found by initView, since showSaleMemberDetail writes into them and the
		// action bar is configured here.
		setDefaultValues();
		bindEvents();

		return rootView;
	}

	private void initData() {
		if (getArguments() != null) {
			currSaleMember = (Contack) getArguments().getSerializable(
					"SALE_MEMBER");
		}

		// Created before initView so the delete flow always has a service to call.
		saleMemberBiz = new ContackService(
				DatabaseHelper.getDatabaseHelper(getActivity()));
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);

		customActionBar = (CustomActionBar) findView(rootView,
				R.id.custom_actionbar);
		txtCardNo = (TextView) findView(rootView, R.id.txt_member_num);
		txtName = (TextView) findView(rootView, R.id.txt_member_name);
		txtPhone = (TextView) findView(rootView, R.id.txt_member_phone);
		txtPoints = (TextView) findView(rootView, R.id.txt_member_points);
		txtDesc = (TextView) findView(rootView, R.id.txt_remark);
		txtDelete = (TextView) findView(rootView, R.id.txt_delete);

		saleMemberView = findView(rootView, R.id.sale_member_view);
	}

	@Override
	protected void setDefaultValues() {
		super.setDefaultValues();

		if (currSaleMember != null) {
			showSaleMemberDetail(currSaleMember);
		}
		
		// On a tablet the action bar's back button is hidden; on a phone it is shown and finishes
		// the hosting activity.
		if(OrientationManager.getInstance().isTablet()){
			customActionBar.setLeftBtnVisible(false);
		} else {
			customActionBar.setLeftBtnVisible(true);
		}
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();

		txtDelete.setOnClickListener(this);

		customActionBar
				.setOnCustomActionBarClickListener(new CustomActionBar.OnActionBarClickListener() {

					@Override
					public void onBackClick() {
						getActivity().finish();
					}

					@Override
					public void onRightClick() {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_delete:
			doDeleteMember();
			break;
		}
	}

	/**
	 * Does nothing when no member is shown. The in-use check runs once, when the dialog is built,
	 * and its result is captured in hasUsed for the OK handler.
	 */
	public void doDeleteMember() {
		if (currSaleMember != null) {
			final CustomDialog.Builder builder = new CustomDialog.Builder(
					getActivity());
			builder.setTitle(R.string.zhihui_tip);
			final boolean hasUsed;
			// When hasInvSa reports true for this member's id, the dialog shows the in-use message
			// and pressing OK only closes it, with nothing deleted.
			if (saleMemberBiz.hasInvSa(currSaleMember.getId())) {
				builder.setMessage(getString(R.string.delete_hasuse_tip, "会员"));
				hasUsed = true;
			} else {
				builder.setMessage(getString(R.string.sale_bill_delete_tip, "会员"));
				hasUsed = false;
			}
			
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(hasUsed){
								dialog.dismiss();
								return;
							}
							int deleteNum = saleMemberBiz
									.markDeleted(currSaleMember.getId());
							// markDeleted returns a count of changed rows; zero is shown as a
							// failure, and then neither the listener nor the service is triggered.
							if (deleteNum == 0) {
								showToast(getString(R.string.delete_failed));
							} else {
								showToast(getString(R.string.delete_ok));
								if (onSaleMemberRefreshListener != null) {
									onSaleMemberRefreshListener
											.refreshSaleMember();
								}

								// 删除操作同步至服务器
								if (NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
									// Started only while connected; when offline, no service is
									// started from this dialog.
									Intent intent = new Intent(getActivity(), AutoCommitService.class);
									intent.putExtra("type", 20);
									getActivity().startService(intent);
								}
							}
							dialog.dismiss();
						}
					}).setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			CustomDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void showSaleMemberDetail(Contack saleMember) {
		// Assigned before the null check, so passing null also clears the current member. The
		// content is then set INVISIBLE, which keeps its layout space, and delete becomes a no-op.
		currSaleMember = saleMember;
		if (currSaleMember != null) {
			txtCardNo.setText(saleMember.getCardNo());
			txtName.setText(saleMember.getName());
			txtPhone.setText(saleMember.getPhone());
			txtDesc.setText(saleMember.getDesc());
			txtPoints.setText(String.valueOf(saleMember.getPoints()));

			// The delete button is hidden for members that MemberUtil reports as unsynced, and
			// shown for all others.
			if (MemberUtil.isUnsynced(saleMember)) {
				txtDelete.setVisibility(View.GONE);
			} else {
				txtDelete.setVisibility(View.VISIBLE);
			}

			saleMemberView.setVisibility(View.VISIBLE);
		} else {
			saleMemberView.setVisibility(View.INVISIBLE);
		}
	}

	public void setOnSaleMemberRefreshListener(
			OnSaleMemberRefreshListener onSaleMemberRefreshListener) {
		this.onSaleMemberRefreshListener = onSaleMemberRefreshListener;
	}

}
