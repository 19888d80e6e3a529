/*
 * Shows a button that asks for an application update and a tip line for the result. A click posts
 * EVENT_PROC_UPDATE to the proc handler, which calls UpdateChecker.checkUpdate. When the checker
 * reports no update, EVENT_UI_UPDATE goes to the UI handler, which shows the "no new version"
 * text.
 */
package com.dornemex.youshang.android.sale.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.UpdateChecker;

public class SaleUpdateFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = SaleUpdateFragment.class.getSimpleName();
    private Button btnUpdate;//检查更新按钮
    private TextView txtTip;//提示信息

    /**
     * EVENT_PROC_UPDATE is handled in procHandlerCallback and EVENT_UI_UPDATE in
     * uiHandlerCallback. Each is used only by that handler.
     */
    private static final int EVENT_PROC_UPDATE = 1001;
    private static final int EVENT_UI_UPDATE = 1002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sale_update, container, false);
        initData();//初始化数据
        initView(view);//初始化界面
        setDefaultValues();//设置默认值
        bindEvents();//绑定事件
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    private void initData() {

    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        btnUpdate = (Button)findView(view,R.id.btn_update);
        txtTip = (TextView)findView(view,R.id.txt_tip);
        // The tip starts blank and is filled only after a check reports no update.
        txtTip.setText("");
        btnUpdate.setOnClickListener(this);
    }


    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
    }

    private void loadData(){

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_update:
                sendMessageUpdate();
                break;
        }
    }

    private void sendMessageUpdate(){
        getProcHandler().sendEmptyMessage(EVENT_PROC_UPDATE);
    }

    @Override
    protected boolean procHandlerCallback(Message msg) {
        switch (msg.what){
            case EVENT_PROC_UPDATE:
                // The callback overrides only onNoUpdate. Any other outcome is left to
                // UpdateChecker, and the tip stays unchanged.
                UpdateChecker.checkUpdate(getActivity(), null, true, true,
                        new UpdateChecker.UpdateCallback() {
                            @Override
                            public void onNoUpdate() {
                                // The result goes back through the UI handler so the TextView is
                                // updated in uiHandlerCallback, not inside the checker callback.
                                getUiHandler().sendEmptyMessage(EVENT_UI_UPDATE);
                            }
                        });
                break;
        }
        return super.procHandlerCallback(msg);
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        switch (msg.what){
            case EVENT_UI_UPDATE:
                setUpdateMessage();
                break;
        }
        return super.uiHandlerCallback(msg);
    }

    private void setUpdateMessage(){
        // The reply can arrive after the fragment has been detached. getString needs an attached
        // fragment, so the method returns early in that case.
        if(!isAdded()){
            return;
        }
        txtTip.setText(getString(R.string.update_not_new_version_pos));
    }
}
