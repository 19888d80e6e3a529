/*
 * Shows one customer passed in under the intent key customer, with an edit action and text/call
 * actions on the phone numbers. onCreate must set up the assist manager and the views before
 * loadData fills them, because loadData looks up the customer category through the manager and
 * writes into those views. Editing opens SaleCustomerEditActivity, and the customer it returns is
 * reloaded into the screen. The home button hands the current customer back to the caller with
 * RESULT_OK. A 603 result from a child screen is passed on, and this screen closes.
 */
package com.dornemex.youshang.android.scm.ui.invsa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.SupplierType;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;

import java.math.BigDecimal;

public class SaleCustomerDetailActivity extends BaseFragmentOrmLiteActivity {

    private static final String TAG = "SaleCustomerDetailActivity";

    /**
     * These request codes tell results apart in onActivityResult. 601 is sent when the edit screen
     * starts, and 602 is handled there as a returned debt.
     */
    private final int REQUEST_CUSTOMER_EDIT = 601;
    private final int REQUEST_DEBT_COLLECTIONS = 602;

    private TextView nameTxv;
    private TextView numberTxv;
    private TextView linkManTxv;
    private TextView tv_mobile;
    private TextView tv_phone;
    private TextView imTxv;
    private TextView addressTxv;
    private TextView remarkTxv;
    private View v_contack_type_line;
    private TextView tv_contack_level;
    private LinearLayout ll_contack_type;
    private TextView tv_contack_type;
    private LinearLayout ll_mobile;
    private LinearLayout ll_phone;
    /** 欠款 */
    private TextView tv_sale_customer_detail_debt;
    /** 预收 */
    private TextView tv_sale_customer_detail_pre_debt;

    /**
     * The customer on screen. loadData replaces it, and it is handed to the edit screen and back
     * to the caller on home click.
     */
    private Contack contack;

    /**
     * Resolves the customer's category id to an assist record whose name fills the customer type
     * row.
     */
    private AssistManager mAssistBiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application object; onDestroy removes it again.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_customer_detail);
        initBiz();
        initView();
        // Read after initBiz and initView, since loadData queries mAssistBiz and writes into the
        // views. The intent must carry extras with a Contack under customer.
        contack = (Contack) getIntent().getExtras().getSerializable("customer");
        loadData(contack);
        // Listeners are attached after loadData has set each phone row's enabled state. A disabled
        // row delivers no clicks, so an empty number cannot open its dialog.
        bindEvents();
    }

    /***
     * 初始化Biz
     */
    private void initBiz() {
        mAssistBiz = new AssistManager(getHelper());
    }

    @Override
    protected void initView() {
        setActionBarTitle("客户详情");
        nameTxv = (TextView) findViewById(R.id.tv_contack_name);
        numberTxv = (TextView) findViewById(R.id.sale_customer_detail_number_txv);
        linkManTxv = (TextView) findViewById(R.id.sale_customer_detail_linkman_txv);
        imTxv = (TextView) findViewById(R.id.sale_customer_detail_weixin_txv);
        addressTxv = (TextView) findViewById(R.id.sale_customer_detail_address_txv);
        remarkTxv = (TextView) findViewById(R.id.sale_customer_detail_remark_txv);
        v_contack_type_line = (View) findViewById(R.id.v_contack_type_line);
        // 客户类型
        ll_contack_type = (LinearLayout) findViewById(R.id.ll_contack_type);
        tv_contack_type = (TextView) findViewById(R.id.tv_contack_type);

        // Without query right on BUTYPE, the customer type row and its divider are hidden.
        // loadData still fills the type text, but it stays out of sight.
        if (!UserRightManager.getInstance().canQuery("BUTYPE")) {
            v_contack_type_line.setVisibility(View.GONE);
            ll_contack_type.setVisibility(View.GONE);
        }

        tv_contack_level = (TextView) findViewById(R.id.tv_contack_level);

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);

        tv_sale_customer_detail_debt = (TextView) findViewById(R.id.tv_sale_customer_detail_debt);
        tv_sale_customer_detail_pre_debt = (TextView) findViewById(R.id.tv_sale_customer_detail_pre_debt);
    }

    @Override
    protected boolean onActionBarHomeClick() {
        // Returns the current customer, including any version reloaded after editing, so the
        // caller receives the latest record under the same customer key.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", contack);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MENU_ITEM_EDIT is the id matched in onOptionsItemSelected.
        MenuItemCompat.setShowAsAction(menu.add(MENU_GROUP_ID, MENU_ITEM_EDIT,
                        Menu.NONE, R.string.edit),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // flag stays true when the edit item is handled here. Other items, and the case with no
        // update right, defer to the base class.
        boolean flag = true;
        int menuId = item.getItemId();
        if (menuId == MENU_ITEM_EDIT) {
            // Editing needs update right on BU. Without it, a toast formats the no-permission
            // message with 客户 and the base handler still runs.
            if (UserRightManager.getInstance().canUpdate("BU")) {
                // 系统客户不让编辑
                if (contack != null && SupplierType.SYSTEM.getValue().equals(contack.getCcategory())) {
                    Logger.log(TAG, "It's a system customer.");
                    showToast(R.string.not_edit_system_user);
                } else {
                    // The edit screen gets pagetype 5 and the customer under the customer key. Its
                    // result comes back under REQUEST_CUSTOMER_EDIT.
                    Intent intent = new Intent(getBaseContext(), SaleCustomerEditActivity.class);
                    intent.putExtra("pagetype", 5);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("customer", contack);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CUSTOMER_EDIT);
                }

            } else {
                showToast(getString(R.string.no_permisssion_update2, "客户"));
                flag = super.onOptionsItemSelected(item);
            }
        } else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {

        return super.uiHandlerCallback(msg);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // One listener serves both rows and branches on the clicked view id. Each row opens a
        // two-item dialog where index 0 sends an SMS and index 1 places a call.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_mobile:
                        AlertDialog.Builder mobileDialog = new AlertDialog.Builder(SaleCustomerDetailActivity.this);
                        mobileDialog.setItems(new String[]{"短信", "呼叫"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The number comes from the text view, so it is whatever
                                        // loadData last put there.
                                        startActivity(new Intent(
                                                Intent.ACTION_SENDTO, Uri
                                                .parse("smsto:"
                                                        + tv_mobile.getText().toString())));
                                        break;
                                    case 1:
                                        // ACTION_CALL dials straight away instead of opening the
                                        // dialer, which on Android needs the CALL_PHONE
                                        // permission.
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_mobile.getText().toString())));
                                        break;

                                    default:
                                        break;
                                }
                                // The dialog is dismissed after any choice, including an index
                                // with no action.
                                dialog.dismiss();
                            }
                        });
                        mobileDialog.show();
                        break;
                    case R.id.ll_phone:
                        AlertDialog.Builder phoneDialog = new AlertDialog.Builder(SaleCustomerDetailActivity.this);
                        phoneDialog.setItems(new String[]{"短信", "呼叫"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Mirrors the mobile row but uses the landline number from
                                        // tv_phone.
                                        startActivity(new Intent(
                                                Intent.ACTION_SENDTO, Uri
                                                .parse("smsto:"
                                                        + tv_phone.getText().toString())));
                                        break;
                                    case 1:
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_phone.getText().toString())));
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        phoneDialog.show();
                        break;
                }
            }
        };
        ll_mobile.setOnClickListener(clickListener);
        ll_phone.setOnClickListener(clickListener);
    }

    private void loadData(Contack contack) {
        // The field is replaced first, so the home and edit handlers later use this same object,
        // including one returned from the edit screen.
        this.contack = contack;
        nameTxv.setText(this.contack.getName());
        numberTxv.setText(this.contack.getNumber());

        // A null or zero category skips the lookup. An id with no assist record also leaves the
        // type text as it was.
        if (this.contack.getCcategory() != null && this.contack.getCcategory() != 0) {
            Assist assist = mAssistBiz.getById(this.contack.getCcategory());
            if (assist != null) {
                tv_contack_type.setText(StringUtil.nullToEmpty(assist.getName()));
            }
        }

        int level = this.contack.getLevel();
        // The integer level becomes a text label in loadCustomerLevel.
        loadCustomerLevel(level);

        linkManTxv.setText(this.contack.getLinkMan());
        tv_mobile.setText(this.contack.getMobile());
        tv_phone.setText(this.contack.getPhone());
        imTxv.setText(this.contack.getIm());
        addressTxv.setText(this.contack.getAddress());
        remarkTxv.setText(this.contack.getRemark());
        // Amount is shown as the debt and period money as the prepaid value. Null gives empty
        // text, and toPlainString avoids exponent form, so 1E+3 prints as 1000.
        tv_sale_customer_detail_debt.setText(StringUtil.nullToEmpty(this.contack.getAmount() == null ? "" : this.contack.getAmount().toPlainString()));
        tv_sale_customer_detail_pre_debt.setText(StringUtil.nullToEmpty(this.contack.getPeriodMoney() == null ? "" : this.contack.getPeriodMoney().toPlainString()));

        // An empty mobile number hides its text and disables its row, and a non-empty one restores
        // both. This matters because loadData runs again after an edit.
        if (TextUtils.isEmpty(this.contack.getMobile())) {
            tv_mobile.setVisibility(View.GONE);
            ll_mobile.setEnabled(false);
        } else {
            tv_mobile.setVisibility(View.VISIBLE);
            ll_mobile.setEnabled(true);
        }

        if (TextUtils.isEmpty(this.contack.getPhone())) {
            // The landline row follows the same rule as the mobile row.
            tv_phone.setVisibility(View.GONE);
            ll_phone.setEnabled(false);
        } else {
            tv_phone.setVisibility(View.VISIBLE);
            ll_phone.setEnabled(true);
        }

    }

    /**
     * Levels 0 to 4 map to fixed labels. Any other value leaves the current label text unchanged.
     */
    private void loadCustomerLevel(int level) {
        switch (level) {
            case 0:
                tv_contack_level.setText("零售客户");
                break;
            case 1:
                tv_contack_level.setText("批发客户");
                break;
            case 2:
                tv_contack_level.setText("VIP客户");
                break;
            case 3:
                tv_contack_level.setText("折扣等级一");
                break;
            case 4:
                tv_contack_level.setText("折扣等级二");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied. An edited customer is reloaded through loadData,
        // while a debt result only sets the debt on the current customer and leaves the views as
        // they are.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CUSTOMER_EDIT) {
                loadData((Contack) data.getExtras().getSerializable("customer"));
            } else if (requestCode == REQUEST_DEBT_COLLECTIONS) {
                BigDecimal debt = (BigDecimal) data.getExtras().getSerializable("debt");
                contack.setDebt(debt);
            }
        } else if (resultCode == 603) {
            setResult(603);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the base teardown pairs with addActivity in onCreate.
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

}
