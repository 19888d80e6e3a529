/*
 * Lets the user add a new supplier, or edit or delete an existing one, through a form whose values
 * go to a remote service before being written to the local store. setDefaultValues reads the
 * intent to pick add or edit mode. In edit mode a retrieve message loads the stored record, which
 * uiHandlerCallback copies into the form through setSupplier. Saving validates the form, may ask
 * about a duplicate name, then sends a create or update message. crudCreate, crudUpdate and
 * crudDelete build a Contack and pass it to upLoadContackToCloud with sync type 2, 0 or 5, whose
 * callback saves locally and closes the screen with a result.
 */
package com.dornemex.youshang.android.scm.ui.invpu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.view.MenuItemCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.PinyinUtil;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.contack.ContackRemoteApi;
import com.dornemex.youshang.android.scm.business.contack.ContactJsonMapper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.DecimalTextWatcher;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.ContactUtils;
import com.dornemex.youshang.android.scm.common.util.InputViewUtil;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.util.OrderNoUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.ContackType;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.model.contack.SupplierType;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.setting.ContackTypeActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog.Builder;
import com.squareup.okhttp.Request;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Keeps the form state in fields shared by the UI callbacks and the CRUD methods: mEditMode and
 * mSupplier come from the intent, mAssist holds the chosen supplier type, and the CRUD methods
 * read the form back through getSupplier.
 */
public class PurchaseSupplierEditActivity extends BaseFragmentOrmLiteActivity implements View.OnClickListener {
    private static final String TAG = "PurchaseSupplierEditActivity";
    /**
     * What codes for messages posted to the UI handler; MSG_UI_SUPPLIER_INFO carries the Contack
     * found by crudRetrieve.
     */
    private static final int MSG_UI_SUPPLIER_INFO = 1;
    private static final int MSG_UI_SUPPLIER_REFERENCE = 2;
    /**
     * True when the intent extra edit_mode is set; it decides between update and create on save
     * and gates the delete flow.
     */
    private boolean mEditMode;
    /**
     * The supplier being edited: first the object passed in the intent, then replaced by the
     * stored copy when MSG_UI_SUPPLIER_INFO arrives. It is null in add mode, and the name and
     * number duplicate checks depend on that.
     */
    private Contack mSupplier;
    /**
     * Selected supplier type, set by the type picker or loaded in setSupplier; getSupplier saves
     * its id as the category, or null when it is unset.
     */
    private Assist mAssist;
    private TextView tvSupplierId;
    private EditText etSupplierName;
    private EditText etNumber, etContactsName;
    private EditText etIm;
    private EditText etRemark;
    private EditText et_mobile;
    private EditText et_phone;
    private EditText et_address;
    private EditText et_debt;
    private EditText et_pre_debt;
    private View v_contack_type_line;
    private TableRow tr_supplier_type;
    private TextView tv_supplier_type;
    private AssistManager mAssistBiz;
    private ContackBiz mContackBiz;
    /**
     * Last Contack built by crudCreate or crudUpdate and handed to the upload.
     */
    private Contack newContack;
    private Button btnDelete;
    /**
     * Request codes for the type picker and the system contact picker, matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_CONTACK_TYPE = 1001;
    private static final int REQUEST_GET_LINKMAN = 2004;
    private TextView getLinkmanTxv;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy.
        YSApplication.addActivity(this);
        setContentView(R.layout.activity_purchase_supplier_edit);
        // Order matters: the business objects and views must exist before setDefaultValues uses
        // btnDelete and posts the retrieve message, and bindEvents needs the views found by
        // initView.
        initBiz();
        initView();
        setDefaultValues();
        bindEvents();
    }

    /**
     * Both objects come from BizFactory and are cast to their concrete types; every store lookup,
     * save and type read below goes through them.
     */
    private void initBiz() {
        mAssistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
        mContackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
    }

    /**
     * Finds every form view; only the delete button, the IM field and the type row get extra setup
     * here.
     */
    @Override
    protected void initView() {
        tvSupplierId = (TextView) findViewById(R.id.tv_supplier_id);
        getLinkmanTxv = (TextView) findViewById(R.id.et_contacts_getsys);
        etSupplierName = (EditText) findViewById(R.id.et_supplier_name);
        etNumber = (EditText) findViewById(R.id.et_supplier_number);
        etContactsName = (EditText) findViewById(R.id.et_contacts_name);
        etIm = (EditText) findViewById(R.id.et_wechat);
        etRemark = (EditText) findViewById(R.id.et_remark);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        // Hidden by default; setDefaultValues shows it only when editing a supplier whose category
        // is not SYSTEM.
        btnDelete.setVisibility(View.GONE);

        // Sets a number input class for the IM field's keyboard.
        etIm.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        v_contack_type_line = findViewById(R.id.v_contack_type_line);
        tr_supplier_type = (TableRow) findViewById(R.id.tr_supplier_type);
        tv_supplier_type = (TextView) findViewById(R.id.tv_supplier_type);
        // Without the SUPPLYTYPE query right both the type row and its divider are hidden, so the
        // user cannot pick a type; a type loaded by setSupplier is still kept.
        if (!UserRightManager.getInstance().canQuery("SUPPLYTYPE")) {
            v_contack_type_line.setVisibility(View.GONE);
            tr_supplier_type.setVisibility(View.GONE);
        }

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        et_debt = (EditText) findViewById(R.id.et_debt);
        et_pre_debt = (EditText) findViewById(R.id.et_pre_debt);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // MENU_ITEM_SAVE is the id onOptionsItemSelected checks to start a save.
        MenuItem save = menu.add(MENU_GROUP_ID, MENU_ITEM_SAVE, 0, R.string.save);
        save.setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On save this checks the network, validates the form and may confirm a duplicate name before
     * sending MSG_CRUD_CREATE or MSG_CRUD_UPDATE to the proc handler.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A click too soon after the last one goes straight to the base class and starts no save.
        if (InputViewUtil.isRapidClick()) {
            return super.onOptionsItemSelected(item);
        }
        if (item.getItemId() == MENU_ITEM_SAVE) {

            // 1 网络管理
            if (!NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                // Every save goes through the remote upload, so with no network nothing is sent.
                showToastOnUiThread(R.string.error_network_disconnect);
                return super.onOptionsItemSelected(item);
            }

            // 2 判断表单填写是否完整
            if (isFormCorrect()) {
                // The name check runs only for a new supplier or when the name differs from the
                // loaded one. For example, editing a supplier without renaming it skips the check;
                // renaming it to a name already stored opens the dialog, and the CRUD message is
                // sent only if the user confirms.
                if ((mSupplier == null || !etSupplierName.getText().toString().equals(mSupplier.getName()))
                        && mContackBiz.existsName(etSupplierName.getText().toString())) {
                    showExistsDialog(etSupplierName.getText().toString(), new ContinueListener() {
                        @Override
                        public void proceed() {
                            if (!mEditMode) {
                                getProcHandler().sendEmptyMessage(MSG_CRUD_CREATE);
                            } else {
                                getProcHandler().sendEmptyMessage(MSG_CRUD_UPDATE);
                            }
                        }
                    });
                } else {
                    // No duplicate name: the mode alone picks create or update.
                    if (!mEditMode) {
                        getProcHandler().sendEmptyMessage(MSG_CRUD_CREATE);
                    } else {
                        getProcHandler().sendEmptyMessage(MSG_CRUD_UPDATE);
                    }
                }
            }
        }

        // The base class is called whether or not a save was started.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback run by showExistsDialog when the user accepts a duplicate name.
     */
    private interface ContinueListener {
        void proceed();
    }

    /**
     * Listeners are attached after initView so all views exist; the clicks themselves are handled
     * in onClick.
     */
    @Override
    protected void bindEvents() {
        btnDelete.setOnClickListener(this);
        getLinkmanTxv.setOnClickListener(this);

        tr_supplier_type.setOnClickListener(this);
        et_debt.addTextChangedListener(new DecimalTextWatcher(9, 2));
        et_pre_debt.addTextChangedListener(new DecimalTextWatcher(9, 2));
    }

    @Override
    protected void setDefaultValues() {
        final Intent intent = getIntent();
        // The extras edit_mode and supplier_info are this screen's inputs; without edit_mode it
        // opens in add mode.
        mEditMode = intent.getBooleanExtra("edit_mode", false);
        if (mEditMode) {
            setActionBarTitle(R.string.supplier_edit);
            mSupplier = (Contack) intent.getSerializableExtra("supplier_info");
            // A supplier whose scategory equals SupplierType.SYSTEM cannot be deleted here; a null
            // supplier still shows the button.
            if (mSupplier != null && SupplierType.SYSTEM.getValue().equals(mSupplier.getScategory())) {
                btnDelete.setVisibility(View.GONE);
            } else {
                btnDelete.setVisibility(View.VISIBLE);
            }
            // The passed supplier rides as msg.obj, and crudRetrieve reads its id to load the
            // stored record.
            final Message message = new Message();
            message.what = MSG_CRUD_RETRIEVE;
            message.obj = mSupplier;
            getProcHandler().sendMessage(message);
        } else {
            setActionBarTitle(R.string.supplier_add);
            // New suppliers get a default number from OrderNoUtils.appendTimestamp with the prefix
            // GYS, which the user may change.
            etNumber.setText(OrderNoUtils.appendTimestamp("GYS"));
        }
    }

    /**
     * Checks in order: name present, number present, number pattern, then number uniqueness in the
     * store. Each failure shows a toast and returns false, so only a form that passes all four
     * returns true.
     */
    private boolean isFormCorrect() {
        // 1 完整性检查
        if (TextUtils.isEmpty(etSupplierName.getText().toString())) {
            showToast(getString(R.string.not_input, getString(R.string.supplier_name)));
            etSupplierName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(etNumber.getText().toString())) {
            showToast(getString(R.string.not_input, getString(R.string.supplier_number)));
            return false;
        }

        /**
         * 只能录入 数字、大小写字母、-（半角短横杠）、_（下划线）。
         */
        if (!etNumber.getText().toString().matches("^[a-zA-Z0-9\\-_]*$")) {
            // Reached only when the number holds a character outside the pattern. The pattern
            // itself accepts empty text, which the check above already rejects. For example
            // GYS-01_a passes, while GYS 01 or GYS#01 end up here.
            showToast("编号只能是数字、字母、-或_");
            return false;
        }

        // 3 重复性检查
        try {
            // Passes the supplier type, the edited supplier's id (or -1 when adding) and the
            // entered number. A store error is reported and counts as a failed check.
            if (!TextUtils.isEmpty(etNumber.getText().toString())
                    && mContackBiz.existsNumber(ContackType.SUPPLIER.value,
                    ((mSupplier == null) ? -1L : mSupplier.getId().longValue()), etNumber.getText().toString())) {
                showToastOnUiThread(getString(R.string.tip_repeat, "供应商编号"));
            } else {
                return true;
            }
        } catch (final YSException e) {
            ErrorReporter.reportError(e.getCause());
            showToastOnUiThread("供应商编号判断出错");
        }

        return false;
    }

    /**
     * Handles the delete button, the supplier type row and the contact picker link; both pickers
     * return through onActivityResult.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                // 权限判断
                if (!UserRightManager.getInstance().canDelete("PUR")) {
                    // Deleting needs the delete right on PUR; without it only this toast is shown
                    // and no message is sent.
                    showToast(getString(R.string.no_permisssion_delete2, "供应商"));
                    return;
                }
                getProcHandler().sendEmptyMessage(MSG_CRUD_DELETE);
                break;
            case R.id.tr_supplier_type:
                Intent intent = new Intent(PurchaseSupplierEditActivity.this, ContackTypeActivity.class);
                // Opens the type picker with contack_type 101 and contains_all false; the picked
                // Assist comes back under the extra assist.
                intent.putExtra("contack_type", 101);
                intent.putExtra("contains_all", false);
                startActivityForResult(intent, REQUEST_PICK_CONTACK_TYPE);
                break;
            case R.id.et_contacts_getsys:
                // Uses the system contacts picker; the chosen contact's URI arrives in
                // data.getData().
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI),
                        REQUEST_GET_LINKMAN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled pickers change nothing, and the base class is still called for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_CONTACK_TYPE:
                    // Stores the picked type so getSupplier saves its id; a null extra keeps the
                    // earlier choice and label.
                    mAssist = (Assist) data.getSerializableExtra("assist");
                    if (mAssist != null) {
                        tv_supplier_type.setText(mAssist.getName());
                    }
                    break;
                case REQUEST_GET_LINKMAN:
                    // Element 0 fills the contact name and element 1 the mobile field.
                    String[] nameAndMobile = ContactUtils.queryContactNameAndPhone(getContext(), data.getData());
                    etContactsName.setText(nameAndMobile[0]);
                    et_mobile.setText(nameAndMobile[1]);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For supplier info this replaces mSupplier with the stored copy, even when that is null, and
     * fills the form only when it is not.
     */
    @Override
    protected boolean uiHandlerCallback(final Message msg) {
        switch (msg.what) {
            case MSG_UI_SUPPLIER_INFO:
                Contack supplier = (Contack) msg.obj;
                mSupplier = supplier;
                if (supplier != null) {
                    setSupplier(supplier);
                }
                break;
            case MSG_UI_SUPPLIER_REFERENCE:
                showToast(R.string.reference_purchase_bill);
                break;
            default:
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected boolean procHandlerCallback(final Message msg) {
        return super.procHandlerCallback(msg);
    }

    /**
     * 重复的供应商提示
     *
     * @param supplierName
     */
    private void showExistsDialog(final String supplierName, final ContinueListener listener) {
        // The dialog is built inside runOnUiThread, so this method can be called from any thread.
        // Cancel only dismisses; OK runs the listener and then dismisses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Builder builder = new Builder(getContext())
                        .setTitle(R.string.zhihui_tip);
                builder.setMessage(getString(R.string.tip_repeat_supplier, supplierName));
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        listener.proceed();
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    /**
     * Sends the contact to the remote service and, on a successful reply, writes it to the local
     * store by syncType: 2 saves a new supplier, 0 updates, 5 marks it deleted. A null contact or
     * a missing remote API sends nothing. A non-cancelable progress dialog is shown between
     * onStart and onFinish.
     */
    private void upLoadContackToCloud(final Contack contack, final int syncType) {
        if (contack == null) {
            return;
        }
        ContackRemoteApi remoteApi = (ContackRemoteApi) BizFactory.getRemote(BizFactory.BizType.CONTACK);
        if (remoteApi != null) {
            remoteApi.commitContact(contack, new AbstractResponseCallback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    showToastOnUiThread("提交供应商失败");
                }

                @Override
                public void onStart() {
                    showNotCancelableDialog(getString(R.string.uploading_now));
                }

                @Override
                public void onFinish() {
                    closeSingleDialog();
                }

                @Override
                public boolean onAsyncResponse(RemoteResponse response) {
                    // A null or unsuccessful response, and any parse or store exception, shows the
                    // same failure toast and returns false.
                    if (response != null && response.isSuccess()) {
                        try {
                            List<SuccessResult> parseSuccessResults = ContactJsonMapper.parseSuccessResults(response.getRequiredDataObject());
                            // Failures are checked before successes, and only the first failure's
                            // reason is shown; nothing is written locally in that case.
                            List<FailureResult> failList = SyncResultUtil.parseFailList(response.getRequiredDataObject());
                            if (failList != null && failList.size() > 0) {
                                FailureResult failureResult = failList.get(0);
                                showToastOnUiThread(failureResult.getReason());
                                return false;
                            }
                            // Only the first success result is used. It supplies the online id,
                            // linkman id and remote modify time, and data type becomes 1. An empty
                            // success list skips the local write.
                            if (parseSuccessResults != null && parseSuccessResults.size() > 0) {
                                SuccessResult res = parseSuccessResults.get(0);
                                contack.setFid(res.getOnlineId());
                                contack.setDataType(1);
                                contack.setLinkmanId(res.getLinkmanId());
                                contack.setModifyRemoteTime(res.getLastModifyTime());
                                // A returned state of 2 is stored as 5 and any other returned
                                // state as 0; for example a returned 1 stores 0.
                                contack.setState(res.getState() == 2 ? 5 : 0);
                                // Stays -1 for a syncType other than 2, 0 or 5, which then returns
                                // false.
                                int result = -1;
                                switch (syncType) {
                                    case 2:
                                        result = mContackBiz.saveContack(ContackType.SUPPLIER.value, contack);
                                        break;
                                    case 0:
                                        result = mContackBiz.update(contack);
                                        break;
                                    case 5:
                                        // For a delete the state is forced to 5 whatever the reply
                                        // said, then the record is updated.
                                        contack.setState(5);
                                        result = mContackBiz.update(contack);
                                        if(result < 0){
                                            showToastOnUiThread("删除失败");
                                        }
                                        break;
                                }
                                // A negative store result stops the default handling by returning
                                // false.
                                if (result < 0) {
                                    return false;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastOnUiThread("提交供应商失败");
                            return false;
                        } catch (YSException e) {
                            e.printStackTrace();
                            showToastOnUiThread("提交供应商失败");
                            return false;
                        }
                        // JSON or storage exceptions show a toast and return false, so only a
                        // completed write reaches the default handling below.
                        return super.onAsyncResponse(response);
                    }
                    showToastOnUiThread("提交供应商失败");
                    return false;
                }

                // Create and update return the saved contact under supplier_info with RESULT_OK; a
                // delete returns result code 604 with no data. In both cases the screen closes.
                @Override
                public void onSuccess(RemoteResponse response) {
                    switch (syncType){
                        case 2:
                        case 0:
                            Intent data = new Intent();
                            data.putExtra("supplier_info", contack);
                            setResult(RESULT_OK, data);
                            finish();
                            break;
                        case 5:
                            setResult(604);
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds the contact from the form, sets data type 0, state 0 and the current time, and starts
     * the upload with sync type 2. It returns 0 at once; the local save happens later in the
     * upload callback.
     */
    @Override
    protected int crudCreate(final Message msg) {
        newContack = getSupplier();
        newContack.setNumber(etNumber.getText().toString());
        newContack.setFdbId(YSApplication.getServiceId());
        newContack.setDataType(0);
        newContack.setState(0);
        newContack.setModifyTime(Calendar.getInstance().getTime());
        upLoadContackToCloud(newContack, 2);
        return 0;
    }

    /**
     * Builds the contact from the form, copies the loaded supplier's fdb id, fid and data type,
     * sets state 1 and the current time, then uploads with sync type 0. It needs mSupplier, which
     * edit mode sets.
     */
    @Override
    protected int crudUpdate(final Message msg) {
        newContack = getSupplier();
        // The stored linkman id is kept only when the loaded linkman name is not empty and the
        // field still holds the same name. For example, an unchanged linkman keeps the id, while a
        // changed one leaves it unset.
        if(!TextUtils.isEmpty(mSupplier.getLinkMan()) && mSupplier.getLinkMan().equals(etContactsName.getText().toString())){
            newContack.setLinkmanId(mSupplier.getLinkmanId());
        }
        newContack.setNumber(etNumber.getText().toString());
        newContack.setFdbId(mSupplier.getFdbId());
        newContack.setFid(mSupplier.getFid());
        newContack.setState(1);
        newContack.setModifyTime(Calendar.getInstance().getTime());
        newContack.setModifyRemoteTime(mSupplier.getModifyRemoteTime());
        newContack.setDataType(mSupplier.getDataType());
        // The remote modify time is reread from the store by id and overrides the value copied
        // from mSupplier just above; if the lookup throws, the copied value stays.
        try {
            Contack contack = mContackBiz.findFirstByField("id", mSupplier.getId());
            newContack.setModifyRemoteTime(contack.getModifyRemoteTime());
        } catch (YSException e) {
            e.printStackTrace();
        }
        upLoadContackToCloud(newContack, 0);
        return 0;
    }

    /**
     * Loads the supplier by the id of the message's Contack and the supplier type, posts it to the
     * UI handler, and returns its id as an int; returns -1 when no stored record matches.
     */
    @Override
    protected int crudRetrieve(final Message msg) {
        Contack supplier = (Contack) msg.obj;
        Contack contact = mContackBiz.findByIdAndType(ContackType.SUPPLIER.value, supplier.getId().longValue());
        if (contact == null) {
            Logger.debug(TAG, "Current supplier is not exists.");
            return -1;
        }
        Message message = new Message();
        message.what = MSG_UI_SUPPLIER_INFO;
        message.obj = contact;
        getUiHandler().sendMessage(message);
        return contact.getId().intValue();
    }

    /**
     * Acts only in edit mode and always returns -1. It asks for confirmation, with a different
     * message when isReferenced is true. OK uploads a deletion only when the supplier is not
     * referenced; otherwise it just closes the dialog.
     */
    @Override
    protected int crudDelete(final Message msg) {
        if (mEditMode) {
            Builder builder = new Builder(this)
                    .setTitle(R.string.zhihui_tip);
            final boolean referenced = mContackBiz.isReferenced(mSupplier.getId().longValue());
            if (referenced) {
                builder.setMessage(getString(R.string.delete_hasuse_tip, "供应商"));
            } else {
                builder.setMessage(getString(R.string.sale_bill_delete_tip, "供应商"));
            }
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    if (!referenced) {
                        // State 2 is set before the upload; on a successful reply the callback
                        // stores state 5 instead.
                        mSupplier.setState(2);
                        upLoadContackToCloud(mSupplier, 5);
                        EventTracker.onEvent(getContext(), "event_supplier_delete");
                    }
                    dialog.dismiss();
                }
            }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return -1;
    }

    /**
     * Copies a stored supplier into the form, including its id into tvSupplierId, which
     * getSupplier later reads back as the record id.
     */
    private void setSupplier(Contack supplier) {
        tvSupplierId.setText(String.valueOf(supplier.getId()));
        etSupplierName.setText(supplier.getName());
        etContactsName.setText(supplier.getLinkMan());
        etNumber.setText(supplier.getNumber());

        // The type is looked up only for a non-null, non-zero category. If the lookup throws, the
        // type is cleared, so a later save stores no category.
        if (supplier.getCcategory() != null && supplier.getCcategory().longValue() != 0L) {
            try {
                mAssist = mAssistBiz.getById(supplier.getCcategory());
                tv_supplier_type.setText(mAssist.getName());
            } catch (Exception e) {
                e.printStackTrace();
                mAssist = null;
                tv_supplier_type.setText("");
            }
        }

        et_mobile.setText(supplier.getMobile());
        et_phone.setText(supplier.getPhone());
        etIm.setText(supplier.getIm());
        et_address.setText(supplier.getAddress());
        // A null remark shows as empty text. Null amounts also show as empty; other amounts are
        // shown with toPlainString.
        etRemark.setText(StringUtil.emptyIfNull(supplier.getRemark()));
        et_debt.setText((supplier.getAmount() == null) ? "" : supplier.getAmount().toPlainString());
        et_pre_debt.setText((supplier.getPeriodMoney() == null) ? "" : supplier.getPeriodMoney()
                .toPlainString());
    }

    /**
     * Builds a fresh Contack from the current form without touching the store; crudCreate and
     * crudUpdate then add the fields that differ between the two.
     */
    private Contack getSupplier() {
        String name = etSupplierName.getText().toString();
        // The initial is the name run through PinyinUtil.toPinyin and lower-cased with the default
        // locale.
        String initial = PinyinUtil.toPinyin(name).toLowerCase(Locale.getDefault());
        String linkman = etContactsName.getText().toString();
        Long categoryId = (mAssist == null) ? null : mAssist.getId();
        String mobile = et_mobile.getText().toString();
        String phone = et_phone.getText().toString();
        String im = etIm.getText().toString();
        String address = et_address.getText().toString();
        String debt = et_debt.getText().toString();
        String pre_debt = et_pre_debt.getText().toString();
        String remark = etRemark.getText().toString();

        Contack contack = new Contack();
        contack.setType(ContackType.SUPPLIER.value);
        contack.setName(name);
        contack.setInitial(initial);
        contack.setLinkMan(linkman);
        contack.setCcategory(categoryId);
        contack.setMobile(mobile);
        contack.setPhone(phone);
        contack.setIm(im);
        contack.setAddress(address);
        contack.setRemark(remark);
        // Empty amount text goes through DecimalUtils.parseSafe like any other. debtInit comes
        // from DecimalUtils.subtract2, called with the parsed debt first and the parsed pre-debt
        // second.
        contack.setAmount(DecimalUtils.parseSafe(debt));
        contack.setPeriodMoney(DecimalUtils.parseSafe(pre_debt));
        contack.setDebtInit(DecimalUtils.subtract2(DecimalUtils.parseSafe(debt), DecimalUtils.parseSafe(pre_debt)));

        // tvSupplierId is filled only by setSupplier, so it is empty in add mode and the id falls
        // to the current time.
        if (!TextUtils.isEmpty(tvSupplierId.getText())) {
            contack.setId(Long.valueOf(tvSupplierId.getText().toString()));
        } else {
            // 新建的供应商以当前时间作为临时 id
            contack.setId(System.currentTimeMillis());
        }

        contack.setFdbId(YSApplication.getServiceId());

        // The fid is copied only when editing; in add mode it stays unset until the upload reply
        // supplies the online id.
        if (mEditMode) {
            contack.setFid(mSupplier.getFid());
        }
        return contack;
    }

    /**
     * Removes the registration made in onCreate before the base teardown.
     */
    @Override
    protected void onDestroy() {
        YSApplication.removeActivity(this);
        super.onDestroy();
    }

}
