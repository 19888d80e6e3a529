/*
 * Shows the details of one retail member and offers recharge and password dialogs for it.
 * reloadMemberInfo stores the list position and member, bumps a selection sequence and posts a
 * message. procHandlerCallback turns that message into remoteGetMemberInfo, which queries
 * MemberRemoteApi by member id. The response is dropped if the fragment is detached or a newer
 * selection was made; otherwise it fills the views or hides them. Successful recharge or password
 * changes post the refresh variant, whose result is also sent to the listener and to
 * MemberHelper.syncMemberToSales.
 */
package com.dornemex.youshang.android.sale.ui.memberretail;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.business.member2.MemberHelper;
import com.dornemex.youshang.android.sale.business.member2.MemberRemoteApi;
import com.dornemex.youshang.android.sale.business.point.PointConverter;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.MemberPasswordDialog;
import com.dornemex.youshang.android.sale.ui.memberretail.dialog.MemberRechargeDialog;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

public class SaleMemberRetailDetailFragment extends BaseFragment implements View.OnClickListener, MemberRechargeDialog.RechargeSuccessListener,
        MemberPasswordDialog.PwdUpdateListener {

    private static final String TAG = SaleMemberRetailDetailFragment.class.getSimpleName();

    /**
     * Both codes lead to the same fetch and differ only in the refresh flag given to
     * remoteGetMemberInfo.
     */
    private static final int EVENT_PROC_GET_MEMBER_INFO = 100; //获取会员信息
    private static final int EVENT_PROC_GET_MEMBER_AND_UPDATE_INFO = 101; //获取会员信息,并更新会员列表

    /**
     * Set by the host through setOnSaleMemberRefreshListener; null-checked before each use.
     */
    private OnSaleMemberRefreshListener mOnSaleMemberRefreshListener;
    private CustomActionBar customActionBar;
    private TextView txtRecharge;



    private MemberRemoteApi mSaleMemberRetailRBiz; //零售搜索会员
    /**
     * Replaced by the fetched member in showMemberView, so dialogs opened afterwards receive the
     * server's copy.
     */
    private Member mCurrSaleMember; //当前搜索到的会员
    /**
     * Reported back through refreshSaleMember so the host can update the matching list row.
     */
    private int mPosition; //列表项
    /**
     * Bumped on each accepted reloadMemberInfo and captured by each request. For example, select A
     * (seq 1), then B (seq 2) before A's reply arrives; A's callback sees 1 != 2 and returns
     * without touching the views.
     */
    private int mSelectionSeq; //当前选择序号

    /**
     * Kept as a field so onCameraScanEnd can reach it; it stays null until the first recharge
     * click and then always points at the latest dialog.
     */
    private MemberRechargeDialog saleMemberRetailRechargeDialog; //会员充值
    //会员基本信息控件
    private TextView txtMemberNumber;
    private TextView txtMemberName;
    private TextView txtMemberGrade;
    private TextView txtMemberPhone;
    private TextView txtMemberPoint;
    private TextView txtMemberBalance;
    private TextView txtMemberRemark;
    private LinearLayout saleMemberView;
    private TextView txtEditPwd;
    private TextView txtUpdatePwd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_member_retail_detail,
                container, false);

        // Views must be found before setDefaultValues and bindEvents run, since both dereference
        // fields assigned in initView.
        initData();

        initView(view);

        setDefaultValues();

        bindEvents();

        return view;
    }

    private void initData() {
        // Fetched once per view creation and cast to MemberRemoteApi.
        mSaleMemberRetailRBiz = (MemberRemoteApi) BizFactory.getRemote(
                BizFactory.BizType.SALEMEMBER_RETAIL);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        customActionBar = (CustomActionBar) findView(view, R.id.custom_actionbar);

        txtMemberNumber = (TextView) findView(view, R.id.txt_member_number);
        txtMemberName = (TextView) findView(view, R.id.txt_member_name);
        txtMemberGrade = (TextView) findView(view, R.id.txt_member_grade);
        txtMemberPhone = (TextView) findView(view, R.id.txt_member_phone);
        txtMemberPoint = (TextView) findView(view, R.id.txt_member_point);
        txtMemberBalance = (TextView) findView(view, R.id.txt_member_balance);
        txtMemberRemark = (TextView) findView(view, R.id.txt_member_remark);
        txtRecharge = (TextView) findView(view, R.id.txt_recharge);
        txtEditPwd = (TextView) findView(view, R.id.txt_edit_pwd);
        txtUpdatePwd = (TextView) findView(view, R.id.txt_update_pwd);

        // The recharge click is wired here; the two password views are wired in bindEvents.
        txtRecharge.setOnClickListener(this);

        saleMemberView = (LinearLayout) findView(view, R.id.sale_member_view);

    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // The left action bar button is hidden on tablets and shown otherwise.
        if (OrientationManager.getInstance().isTablet()) {
            customActionBar.setLeftBtnVisible(false);
        } else {
            customActionBar.setLeftBtnVisible(true);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();

        txtEditPwd.setOnClickListener(this);
        txtUpdatePwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_recharge: //充值
                showRechargeDialog();
                break;
            case R.id.txt_update_pwd:
                updatePwd();
                break;
            default:
        }
    }

    /**
     * 处理传递的代码
     */
    @Override
    protected boolean procHandlerCallback(Message msg) {
        // Both codes trigger the fetch, and the super call's result is returned either way.
        switch (msg.what) {
            case EVENT_PROC_GET_MEMBER_INFO:
                remoteGetMemberInfo(false);
                break;
            case EVENT_PROC_GET_MEMBER_AND_UPDATE_INFO:
                remoteGetMemberInfo(true);
                break;
        }
        return super.procHandlerCallback(msg);
    }

    /**
     * 显示充值对话框
     */
    private void showRechargeDialog() {
        // A new dialog is built per click from the member shown now; it replaces the earlier
        // reference that onCameraScanEnd uses.
        saleMemberRetailRechargeDialog = new MemberRechargeDialog(
                getActivity(), mCurrSaleMember);
        saleMemberRetailRechargeDialog.setRechargeListener(this);
        saleMemberRetailRechargeDialog.show();
    }

    /**
     * 显示编辑密码对话框
     */
    private void updatePwd() {
        MemberPasswordDialog saleMemberRetailPwdDialog = new MemberPasswordDialog(getActivity(),
                mCurrSaleMember);
        saleMemberRetailPwdDialog.setListener(this);
        saleMemberRetailPwdDialog.show();
    }

    @Override
    public void UpdatePwdSuccess() {
        Logger.log(TAG, "request update password Success");
        // Goes through the handler with the refresh code, so the refetched member also reaches the
        // list and sales.
        getProcHandler().sendEmptyMessage(EVENT_PROC_GET_MEMBER_AND_UPDATE_INFO);
    }

    public void reloadMemberInfo(int position, Member member) {

        // A detached fragment ignores the call entirely, leaving the position, member and sequence
        // unchanged.
        if (!isAdded()) {
            return;
        }

        mPosition = position;
        mCurrSaleMember = member;
        // Bumped even for a null member, so any request still in flight for the previous member is
        // discarded.
        mSelectionSeq++;
        if (mCurrSaleMember != null) {
            //获取会员信息
            getProcHandler().sendEmptyMessage(EVENT_PROC_GET_MEMBER_INFO);
        } else {
            // A null member sends no request and only hides the detail block.
            saleMemberView.setVisibility(View.INVISIBLE);
        }
    }


    private void remoteGetMemberInfo(final boolean refresh) {

        // With no current member, no request is sent; a refresh posted after the selection was
        // cleared does nothing.
        if (mCurrSaleMember != null) {
            // Captured when the request is sent, so each callback compares against the selection
            // that was current at that moment.
            final int selectionSeq = mSelectionSeq;
            mSaleMemberRetailRBiz.findPosMember(mCurrSaleMember.getId(), new JsonResponseHandler() {
                @Override
                public void onSuccess(Object json) {
                    JSONObject jsonObject = (JSONObject) json;
                    handleResponse(jsonObject);
                }

                @Override
                public void onFailure(Request request, Exception e) {
                    // The response can arrive after the fragment is detached. getString needs an
                    // attached fragment, so the response is discarded. A response for an earlier
                    // selection is discarded as well.
                    if (!isAdded() || selectionSeq != mSelectionSeq) {
                        return;
                    }

                    showToast(getString(R.string.error_network));
                    saleMemberView.setVisibility(View.INVISIBLE);
                }

                public void handleResponse(JSONObject json) {
                    if (!isAdded() || selectionSeq != mSelectionSeq) {
                        return;
                    }

                    // On success the payload is cast to Member; on failure the server message is
                    // shown and the block hidden.
                    RetailResponse retailResponse = MemberHelper.parseMemberResponse(json);
                    if (retailResponse.isSuccess()) {
                        Member responseMember = (Member) retailResponse.getData();
                        showMemberView(responseMember);
                        // Only the refresh path pushes the member to the list and to sales; a
                        // plain selection just displays it.
                        if (refresh) {
                            //刷新列表
                            if (mOnSaleMemberRefreshListener != null) {
                                // mPosition is read when the reply arrives; the sequence check
                                // ensures it still belongs to the same selection.
                                mOnSaleMemberRefreshListener.refreshSaleMember(mPosition, responseMember);
                            }
                            Logger.log(TAG, "get member id = " + responseMember.getId() + ", member name = " + responseMember.getName());
                            MemberHelper.syncMemberToSales(responseMember);
                        }
                    } else {
                        showToast(retailResponse.getMsg());
                        saleMemberView.setVisibility(View.INVISIBLE);
                    }
                }

            });
        }
    }


    private void showMemberView(Member member) {

        if (member != null) {
            // The fetched object becomes the current member, which later dialogs and refreshes
            // use.
            mCurrSaleMember = member;
            saleMemberView.setVisibility(View.VISIBLE);

            txtMemberNumber.setText(mCurrSaleMember.getCard());
            // When the name is empty, the mobile number is shown in its place.
            if (TextUtils.isEmpty(mCurrSaleMember.getName())) {
                txtMemberName.setText(mCurrSaleMember.getMobile());
            } else {
                txtMemberName.setText(mCurrSaleMember.getName());
            }
            txtMemberGrade.setText(mCurrSaleMember.getTypeName());
            txtMemberPhone.setText(mCurrSaleMember.getMobile());
            // Points are converted by PointConverter.toWholeAmount and then followed by the unit
            // string.
            String point = PointConverter.toWholeAmount(mCurrSaleMember.getBalpoints()) + getString(R.string.sale_history_dialog_text_point);

            txtMemberPoint.setText(point);


            // TextUtils.isEmpty is true for both null and "", so a missing balance shows as "0"
            // followed by the currency string.
            String balAmount = TextUtils.isEmpty(mCurrSaleMember.getBalamt()) ? "0" : mCurrSaleMember.getBalamt();
            txtMemberBalance.setText(balAmount + getString(R.string.sale_history_dialog_text_yuan));
            txtMemberRemark.setText(mCurrSaleMember.getRemark());

            // The password edit view is hidden on every render.
            txtEditPwd.setVisibility(View.GONE);

        } else {
            saleMemberView.setVisibility(View.INVISIBLE);
        }
    }


    public void onCameraScanEnd(String authCode) {
        // With no recharge dialog opened yet, the scanned code is ignored.
        if (saleMemberRetailRechargeDialog != null) {
            saleMemberRetailRechargeDialog.updateQrCode(authCode);
        }
    }

    @Override
    public void onRechargeSuccess() {
        //充值后刷新列表
        Logger.log(TAG, "request update password");
        getProcHandler().sendEmptyMessage(EVENT_PROC_GET_MEMBER_AND_UPDATE_INFO);
    }

    public interface OnSaleMemberRefreshListener {
        void refreshSaleMember(int position, Member member);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnSaleMemberRefreshListener(OnSaleMemberRefreshListener listener) {
        this.mOnSaleMemberRefreshListener = listener;
    }
}
