/*
 * Shows the settle entries passed in the KEY_ACCOUNT_DATAS extra in a vertical RecyclerView, with
 * the sum of their payments above the list. initData must run first because initView hands its
 * list to the adapter, and setDefaultValues comes after initView because it writes into the total
 * view.
 */
package com.dornemex.youshang.android.scm.ui.capital;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.sale.ui.widget.ChildMeasuringLayoutManager;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.ui.base.BaseListOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.capital.adapter.SettleEntryAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectAccountDetailActivity extends BaseListOrmLiteActivity {
    /**
     * Intent extra key holding a serializable List of SettleEntry; when the extra is missing, an
     * empty list is shown.
     */
    public static final String KEY_ACCOUNT_DATAS = "KEY_ACCOUNT_DATAS";
    private TextView txtTotalAmount;
    private RecyclerView recyclerView;
    private List<SettleEntry> settleEntryList;
    private SettleEntryAdapter selectAccountDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account_detail);
        initData();
        initView();
        setDefaultValues();
    }

    /**
     * Falls back to an empty list so the adapter and the sum never handle null.
     */
    private void initData() {
        if (getIntent() != null) {
            settleEntryList = (List<SettleEntry>) getIntent().getSerializableExtra(KEY_ACCOUNT_DATAS);
        }
        if (settleEntryList == null) {
            settleEntryList = new ArrayList<>();
        }
        selectAccountDetailAdapter = new SettleEntryAdapter();
    }


    @Override
    protected void initView() {
        super.initView();
        txtTotalAmount = (TextView) findView(R.id.tv_total_account_amount);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setAdapter(selectAccountDetailAdapter);
        recyclerView.setLayoutManager(new ChildMeasuringLayoutManager(this, LinearLayoutManager.VERTICAL));
        selectAccountDetailAdapter.setItems(settleEntryList);
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
        // The sum is shown through BigDecimalUtils.formatQuantity.
        txtTotalAmount.setText(BigDecimalUtils.formatQuantity(calMultiAccountAmount()));
    }

    /**
     * Starts from zero and adds each entry's payment with DecimalUtils.add2; an empty list gives
     * zero.
     */
    private BigDecimal calMultiAccountAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        if (settleEntryList != null && settleEntryList.size() > 0)
            for (SettleEntry entry : settleEntryList) {
                sum = DecimalUtils.add2(sum, entry.getPayment());
            }
        return sum;
    }

}
