/*
 * Home tab for capital functions with six tiles, each leading to one list screen. onCreateView
 * inflates the layout, and initView looks up the tiles and makes this fragment their click
 * listener. onClick logs an analytics event for the tapped tile. If the user has that tile's query
 * right it opens the matching screen; otherwise it shows a no-permission toast naming that screen
 * and opens nothing. Handler callbacks and lifecycle overrides only delegate to the superclass,
 * and lazyLoad does nothing.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.ui.base.LazyFragment;
import com.dornemex.youshang.android.scm.ui.ori.OtherExListActivity;
import com.dornemex.youshang.android.scm.ui.ori.OtherInListActivity;
import com.dornemex.youshang.android.scm.ui.report.capitalac.CapitalAccountActivity;

public class CapitalHomeFragment extends LazyFragment implements View.OnClickListener{
    /**
     * The simple class name is passed as the category of every tracked click event.
     */
    private final String TAG = CapitalHomeFragment.class.getSimpleName();
    private View                mRootView;

    RelativeLayout layout_capital_water;

    RelativeLayout layout_capital_receive;

    RelativeLayout layout_capital_payment;

    RelativeLayout rl_capital_otherin;

    RelativeLayout rl_capital_otherex;

    RelativeLayout rl_capital_transfer;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the root element of fragment_capital_home
        // are not applied here; the fragment attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_capital_home, null);
        // mRootView must be assigned first because initView looks up every tile through it.
        initView();
        setDefaultValues();
        bindEvents();
        return mRootView;
    }

    protected void initView() {
        layout_capital_water = (RelativeLayout) mRootView.findViewById(R.id.layout_capital_water);
        layout_capital_receive = (RelativeLayout) mRootView.findViewById(R.id.layout_capital_receive);
        layout_capital_payment = (RelativeLayout) mRootView.findViewById(R.id.layout_capital_payment);
        rl_capital_otherin = (RelativeLayout) mRootView.findViewById(R.id.rl_capital_otherin);
        rl_capital_otherex = (RelativeLayout) mRootView.findViewById(R.id.rl_capital_otherex);
        rl_capital_transfer = (RelativeLayout) mRootView.findViewById(R.id.rl_capital_transfer);

        layout_capital_water.setOnClickListener(this);
        layout_capital_receive.setOnClickListener(this);
        layout_capital_payment.setOnClickListener(this);
        rl_capital_otherin.setOnClickListener(this);
        rl_capital_otherex.setOnClickListener(this);
        rl_capital_transfer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most cases call setClass on this intent; the capital account case replaces it with a new
        // one, with the same effect.
        Intent jump = new Intent();
        switch (v.getId()) {
            case R.id.layout_capital_water:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Capital_Account");
                // Each tile checks its own right code: SettAcctReport, RECEIPT, PAYMENT, QTSR,
                // QTZC and ZJZZ, in case order.
                if (UserRightManager.getInstance().canQuery("SettAcctReport")) {
                    jump = new Intent(getContext(), CapitalAccountActivity.class);
                } else {
                    // When the right is missing the case returns early, so startActivity is never
                    // reached; the toast fills the screen's name into no_permisssion_query2.
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.capital_account)));
                    return;
                }
                break;
            case R.id.layout_capital_receive:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Receipt");
                if (UserRightManager.getInstance().canQuery("RECEIPT")) {
                    jump.setClass(getContext(), ReceiptListActivity.class);
                    // Only the receipt and payment lists get show_all set to true.
                    jump.putExtra("show_all", true);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.bill_receipt_list)));
                    return;
                }

                break;
            case R.id.layout_capital_payment:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Payment");
                if (UserRightManager.getInstance().canQuery("PAYMENT")) {
                    jump.setClass(getContext(), PaymentListActivity.class);
                    jump.putExtra("show_all", true);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.bill_payment_list)));
                    return;
                }
                break;
            case R.id.rl_capital_otherin:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Other_in");
                if (UserRightManager.getInstance().canQuery("QTSR")) {
                    jump.setClass(getContext(), OtherInListActivity.class);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.bill_otherin_list)));
                    return;
                }
                break;
            case R.id.rl_capital_otherex:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Other_ex");
                if (UserRightManager.getInstance().canQuery("QTZC")) {
                    jump.setClass(getContext(), OtherExListActivity.class);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.bill_otherex_list)));
                    return;
                }
                break;
            case R.id.rl_capital_transfer:
                EventTracker.trackEvent(getContext(), TAG, "Click", "Capital_trans");
                if (UserRightManager.getInstance().canQuery("ZJZZ")) {
                    jump.setClass(getContext(), CapitalTransferListActivity.class);

                } else {
                    showToast(getString(R.string.no_permisssion_query2, getString(R.string.bill_capital_transfer)));
                    return;
                }
                break;
            default:
                // A click from any other view returns here instead of starting the empty intent.
                return;
        }

        startActivity(jump);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {

        // The switch has no cases, so every UI message goes straight to the superclass.
        switch (msg.what) {
        }

        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {

        // Same pass-through as uiHandlerCallback, for messages on the processing handler.
        switch (msg.what) {
        }

        return super.procHandlerCallback(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void lazyLoad() {

    }
}
