/*
 * Contact screen offering dialing, a QQ chat, joining a QQ group and an in-app feedback form, each
 * started by tapping a row handled in onClick. onCreateView inflates the layout once and reuses
 * it, wires the rows, and hides the title bar when the arguments set show to false. In non-free
 * builds initView also asks the server for a service code for the current user; when the reply has
 * return code 0, the phone row is shown and filled with the code and password on the UI handler.
 * Free builds hide the QQ chat row and show the free group number instead.
 */
package com.dornemex.youshang.android.scm.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.account.RemoteLoginClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.ui.base.BaseFragment;
import com.dornemex.youshang.android.scm.ui.global.HomeReturnListener;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationToOurFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private HomeReturnListener mComeBackHomeCallback;
    private LinearLayout ll_relation_phone;
    private TextView mRelationIdentifyTv;
    private TextView mRelationPasswdTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation, but initView still runs each time, so
        // listeners, visibility and the server request are applied again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.activity_relation_our, null);
        }
        initView(mRootView);
        setDefaultValues();
        initTitle();
        return mRootView;
    }

    public void initTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing key leave the title bar visible; only an explicit
            // false hides it.
            boolean show = bundle.getBoolean("show", true);
            if (!show) {
                //不显示标题栏
                View actionBar = this.findView(mRootView, R.id.layout_title);
                actionBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initView(View mRootView) {

        //标题
        ImageView iv_back = (ImageView) mRootView.findViewById(R.id.iv_back);
        TextView tv_title = (TextView) mRootView.findViewById(R.id.tv_title);
        mRelationIdentifyTv = (TextView) mRootView.findViewById(R.id.tv_relation_identifyNum);
        mRelationPasswdTv = (TextView) mRootView.findViewById(R.id.tv_relation_passwd);
        TextView qqGroup = (TextView) mRootView.findViewById(R.id.tv_relation_qqg);

        ll_relation_phone = (LinearLayout) mRootView.findViewById(R.id.ll_relation_phone);
        LinearLayout ll_relation_qq = (LinearLayout) mRootView.findViewById(R.id.ll_relation_qq);
        LinearLayout ll_relation_qqg = (LinearLayout) mRootView.findViewById(R.id.ll_relation_qqg);
        LinearLayout ll_relation_fb = (LinearLayout) mRootView.findViewById(R.id.ll_relation_fb);

        tv_title.setText(R.string.relation_our);

        iv_back.setOnClickListener(this);
        ll_relation_phone.setOnClickListener(this);
        ll_relation_qq.setOnClickListener(this);
        ll_relation_qqg.setOnClickListener(this);
        ll_relation_fb.setOnClickListener(this);

        // The phone row stays hidden until getServiceCode gets a successful reply.
        ll_relation_phone.setVisibility(View.GONE);

        // Only non-free builds ask the server for a service code.
        if (YSApplication.isFreeVersion()) {
            ll_relation_qq.setVisibility(View.GONE);
            //免费版只能加基础版的QQ群
            qqGroup.setText(R.string.relation_QQ_group_number_freeapp);
        } else {
            getServiceCode();
        }
    }

    @Override
    protected void setDefaultValues() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back does nothing unless a listener was set through setComeBackHomeCallback; the
                // value 100 is passed on as is.
                if (mComeBackHomeCallback != null) {
                    mComeBackHomeCallback.onComeBackHome(100);
                }
                break;
            case R.id.ll_relation_phone:
                //点击拨打电话
                if (OrientationManager.getInstance().isTablet()) {
                    this.showToast("平板电脑不支持直接拨号");
                    return;
                }
                // The number is read from the view at tap time; ACTION_DIAL only opens the dialer
                // with it filled in and places no call.
                TextView tv_relation_phone = (TextView) mRootView.findViewById(R.id.tv_relation_phone);
                String numberStr = tv_relation_phone.getText().toString();
                Intent rePhone = new Intent(Intent.ACTION_DIAL);
                rePhone.setData(Uri.parse("tel:" + numberStr));
                startActivity(rePhone);
                break;
            case R.id.ll_relation_qq:
                //点击发起QQ会话
                if (!isQQClientAvailable(this.getContext())) {
                    this.showToast("该设备未安装手机 QQ");
                    return;
                }
                TextView tv_relation_qq = (TextView) mRootView.findViewById(R.id.tv_relation_qq);
                String numberqq = tv_relation_qq.getText().toString();
                // The number text from the view is appended to the chat URI that the QQ app
                // handles.
                Intent intentqq = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + numberqq));
                startActivity(intentqq);
                break;
            case R.id.ll_relation_qqg:
                //点击加入QQ群
                if (!isQQClientAvailable(this.getContext())) {
                    this.showToast("该设备未安装手机 QQ");
                    return;
                }
                // Pro builds join one group and free builds another; a build that is neither does
                // nothing on this tap.
                if (YSApplication.isProVersion()) {
                    joinQQGroup("PRO_QQ_GROUP_KEY_PLACEHOLDER");
                } else if (YSApplication.isFreeVersion()) {
                    //免费版只能加基础版的QQ群
                    joinQQGroup("FREE_QQ_GROUP_KEY_PLACEHOLDER");
                }
                break;
            case R.id.ll_relation_fb:
                //反馈直接调用阿里云的sdk，只需要调用以下api就直接打开了
                FeedbackAPI.openFeedbackActivity();
                // The tap is also recorded as an analytics event.
                EventTracker.onEvent(this.getContext(), "HomeActivity", "Click", "Feedback");
                break;
            default:
                break;
        }
    }

    /**
     * Sends the current user name to the server; the reply is handled in the OkHttp callback and a
     * failure leaves the phone row hidden.
     */
    private void getServiceCode() {

        RemoteLoginClient remoteLoginClient = new RemoteLoginClient();
        Callback callback = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // A non-200 reply only closes the body; for 200 the body is read once with
                // string(), which consumes it.
                if (response.code() == 200) {//成功
                    try {
                        // A null body text becomes an empty string, which JSONObject rejects with
                        // a JSONException caught below.
                        JSONObject json = new JSONObject(StringUtil.nullToEmpty(response.body().string()));

                        RemoteResponse result = new RemoteResponse();
                        result.setReturnCode(json.optString("returnCode"));
                        result.setReturnMsg(json.optString("returnMsg"));
                        result.setCallback(json.optString("callback"));
                        // The serviceCode field is stored as the data and parsed again by
                        // getDataAsObject, which must yield an object holding both serviceCode and
                        // password.
                        result.setData(json.optString("serviceCode"));

                        JSONObject getJson = result.getDataAsObject();
                        if (getJson != null) {
                            // Only a return code of 0 fills in the row; any other code leaves the
                            // screen unchanged.
                            if (Integer.valueOf(result.getReturnCode()) == 0) {//返回成功
                                final String serviceCode = getJson.getString("serviceCode");
                                final String password = getJson.getString("password");//密码
                                // View changes are posted to the UI handler rather than made
                                // inside the network callback.
                                getUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_relation_phone.setVisibility(View.VISIBLE);
                                        mRelationIdentifyTv.setText(serviceCode);
                                        mRelationPasswdTv.setText(password);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (YSException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.body().close();
                }
            }
        };
        remoteLoginClient.sendServiceCode("serviceCode", YSApplication.getUserName(), callback);
    }

    /**
     * 判断qq是否可用
     */
    private boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Scans each installed package name for the QQ app; a null list counts as not installed.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 打开手机QQ的加群界面
     *
     * @param key 加群链接中的群key
     * @return 是否成功打开加群界面
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The group key is appended to the encoded join link that the QQ app resolves.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from startActivity, such as no app handling the link, makes the result
        // false; the callers in onClick ignore it.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Sets the listener told when the back icon is tapped; without it back is ignored.
     */
    public void setComeBackHomeCallback(HomeReturnListener comeBackHome) {
        mComeBackHomeCallback = comeBackHome;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Feedback SDK state is released when the fragment leaves its activity.
        FeedbackAPI.cleanFeedbackFragment();
        FeedbackAPI.cleanActivity();
    }
}
