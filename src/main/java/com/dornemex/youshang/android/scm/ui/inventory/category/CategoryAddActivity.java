/*
 * Lets the user create a new "trade" category under an optional parent, save it to the local
 * database on a background task, then upload it and wait for the result. The parent comes back
 * from CategorySelectParentActivity through onActivityResult as pid and pname; pid 0 means a
 * top-level category. The save checks run on the menu tap, and then a worker inserts the record
 * and starts AutoCommitService. The upload outcome arrives later as an event-bus message that
 * either returns the new id to the caller and finishes, or shows an error and keeps the screen
 * open.
 */
package com.dornemex.youshang.android.scm.ui.inventory.category;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.AutoCommitService;
import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;

public class CategoryAddActivity extends BaseFragmentActivity
{
    /**
     * Request code for the parent picker, matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_PARENT = 1;
    
    private EditText etName;
    private LinearLayout llSelectParent;
    private TextView tvPname;
    
    /**
     * Parent id of the new category; 0 (the default) makes it top level, which gives level 1 when
     * saving.
     */
    private long pid = 0L;
    /**
     * Label shown for the root parent until the user picks another one.
     */
    private String pname = "全部类别";
    
    private AssistManager mAssistBiz;
    
    /**
     * Volatile because the worker task writes it after the insert and synchSuccess reads it on the
     * UI thread once the upload event arrives.
     */
    private volatile long newAssistId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_add);
        setActionBarTitle("新增商品类别");
        
        mAssistBiz = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
        
        etName = (EditText) findViewById(R.id.et_category_add_name);
        llSelectParent = (LinearLayout) findViewById(R.id.ll_category_add_select_parent);
        tvPname = (TextView) findViewById(R.id.tv_category_add_pname);
        tvPname.setText(pname);
        
        // Opens the parent picker; the chosen pid and pname are applied in onActivityResult.
        llSelectParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(CategoryAddActivity.this, CategorySelectParentActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_PARENT);
            }
        });
        
        // 焦点
        etName.requestFocus();
    }

    @Override
    protected boolean enableEventBus()
    {
        return true;
    }
    
    /**
     * The upload result is delivered through the event bus, so each branch posts to the UI handler
     * before closing the dialog and touching views; message codes other than these two are
     * ignored.
     */
    @EventBusSubscribe
    public void onEventBusReceive(Message msg)
    {
        switch (msg.what) {
        case 1009004:
            getUiHandler().post(new Runnable() {
                @Override
                public void run()
                {
                    closeSingleDialog();
                    synchSuccess();
                }
            });
            
            break;
        case 1010004:
            getUiHandler().post(new Runnable() {
                @Override
                public void run()
                {
                    closeSingleDialog();
                    synchFailure();
                }
            });
            
            break;
        }
    }
    
    /**
     * Hands the inserted record's id back to the launching screen under "newid" with RESULT_OK;
     * CategoryManageSelectActivity reads that extra to refresh its list.
     */
    protected void synchSuccess()
    {
        closeSingleDialog();
        showToastOnUiThread(R.string.base_sync_success);
        
        Intent intent = new Intent();
        intent.putExtra("newid", newAssistId);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Only closes the dialog and shows a toast, so the user stays on the form and can tap save
     * again.
     */
    protected void synchFailure()
    {
        closeSingleDialog();
        showToastOnUiThread(R.string.base_sync_assist_error);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 101 is the one onOptionsItemSelected checks to start a save.
        MenuItem item = menu.add(100, 101, 0, R.string.save).setIcon(R.drawable.selector_actionbar_save_btn);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Checks run in order: empty name, a duplicate name among "trade" records, then network.
        // Each failure shows a toast and returns true, so the tap is consumed and nothing is
        // saved.
        if(item.getItemId() == 101){
            
            final String name = etName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                showToast("请输入商品类别名称");
                return true;
            }
            
            // 判断是否重名
            try {
                boolean nameExists = mAssistBiz.isNameExists(name, "trade");
                if (nameExists) {
                    showToastOnUiThread("商品类别名重复了");
                    return true;
                }
            } catch (YSException e) {
                showToastOnUiThread("读数据库错误");
                return true;
            }
            
            if (!NetworkUtils.isNetworkConnected(YSApplication.getAppContext())) {
                showToastOnUiThread(R.string.error_network_disconnect);
                return true;
            }
            
            // Stays up until an event-bus branch or synchFailure closes it, so the user can't
            // start a second save meanwhile.
            showNotCancelableDialog(getString(R.string.uploading_now));
            
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run()
                {
                    // 操作类别记录
                    Assist assist = new Assist();
                    assist.setName(name);
                    assist.setParentId(pid);
                    // Puts the new category after its existing siblings; a parent with 3 children
                    // gives sort index 4.
                    assist.setSortIndex(mAssistBiz.countChildren(pid) + 1);
                    assist.setTypeNumber("trade");
                    assist.setDataType(0);
                    assist.setState(0);
                    // Level is one below the parent: top level is 1, and a child of a level-2
                    // category becomes level 3.
                    if (pid == 0) {
                        assist.setLevel(1);
                    } else {
                        Assist parent = mAssistBiz.getById(pid);
                        assist.setLevel(parent.getLevel() + 1);
                    }
                    
                    // A positive return counts as success, but newAssistId is read from the record
                    // object, not from this return value.
                    long id = mAssistBiz.insert(assist);
                    
                    if (id > 0) {
                        newAssistId = assist.getId();
                        
                        // 同步到服务器
                        Intent intent = new Intent(getContext(), AutoCommitService.class);
                        // Asks the commit service to upload; its completion comes back through
                        // onEventBusReceive, not from this call.
                        intent.putExtra("type", 9);
                        startService(intent);
                    } else {
                        synchFailure();
                    }
                }
            });
            
        }else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful pick changes the parent; cancelling the picker keeps the previous pid
        // and pname.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_PARENT) {
                long pid = data.getLongExtra("pid", -1);
                String pname = data.getStringExtra("pname");
                
                this.pid = pid;
                this.pname = pname;
                tvPname.setText(this.pname);
            }
        }
    }
    
}
