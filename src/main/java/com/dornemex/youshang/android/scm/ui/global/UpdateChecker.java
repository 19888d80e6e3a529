package com.dornemex.youshang.android.scm.ui.global;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.lib.network.callback.ResponseCallback;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.update.RemoteUpdate;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.CallbackHelper;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.sys.AppUpdateInfo;
import com.dornemex.youshang.android.scm.ui.widget.UpdateDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the update service whether a newer build exists for a package and reacts to the answer.
 * checkUpdate sends the package name and installed version code through RemoteUpdate. In the
 * OkHttp callback, an HTTP 200 with needupdate equal to 1 becomes an AppUpdateInfo that is bound
 * to a ResponseCallback. That ResponseCallback shows either UpdateDialog or a positioned toast.
 * Other answers end in onNoUpdate, a toast, or only a log, depending on notify and on the callback
 * given.
 */
public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Shared static field: each call replaces it; each response reports to the callback
     * passed to its own call.
     */
    private static UpdateCallback callback;

    /**
     * notify controls the "no new version" and timeout toasts. useDialog picks between the dialog
     * and the toast for a found update. An empty pkgName means this app's own package.
     */
    public static void checkUpdate(final Activity activity, String pkgName, final boolean
            notify, final boolean useDialog, final UpdateCallback updateCallback) {
        callback = updateCallback;

        // Routes a received AppUpdateInfo to showUpdateDialog or showNoUpdateToast according to
        // useDialog.
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onSuccess(Object result) {
                AppUpdateInfo vo = (AppUpdateInfo) result;
                handleUpdateInfo(vo);
            }

            public AppUpdateInfo parseUpdateInfo(Response response) {
                return null;
            }

            @Override
            public Object parseNetworkResponse(Response response) {
                return parseUpdateInfo(response);
            }


            public void handleUpdateInfo(AppUpdateInfo updateInfo) {
                if (useDialog) {
                    showUpdateDialog(activity, updateInfo, notify);
                } else {
                    showNoUpdateToast(activity, updateInfo);
                }
            }
        };

        // Stays 0 when the package is not installed, so the server is asked as if no version were
        // present.
        int versionCode = 0;
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = activity.getPackageName();
        }
        try {
            versionCode = activity.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Map<String, Object> objMap = new HashMap<>();
        objMap.put("packagename", pkgName);
        objMap.put("type", "1");
        objMap.put("versioncode", versionCode);

        RemoteUpdate remoteUpdate = new RemoteUpdate();
        try {
            remoteUpdate.checkUpdate(objMap, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    switch (response.code()) {
                        case 200://http code
                            try {
                                JSONObject jsonObj = new JSONObject(StringUtil.nullToEmpty(
                                        response.body().string()));
                                Logger.info(TAG, jsonObj.toString());
                                // A missing needupdate reads as 0, so the reply counts as "no
                                // update". forceupdate becomes true only when it equals 1.
                                if (1 == jsonObj.optInt("needupdate", 0)) {
                                    AppUpdateInfo vo = new AppUpdateInfo();
                                    vo.setDownloadUrl(jsonObj.optString("downloadurl"));
                                    vo.setVersionName(jsonObj.optString("versionname"));
                                    vo.setPkgName(jsonObj.optString("packagename"));
                                    vo.setVersionCode(jsonObj.optInt("versioncode"));
                                    vo.setForceUpdate(1 == jsonObj.optInt("forceupdate"));
                                    vo.setPackageSize(jsonObj.optString("packagesize"));
                                    vo.setCommentstitle(jsonObj.optString("commentstitle"));
                                    String comments = jsonObj.optString("comments");
                                    // Turns each literal backslash-n pair in the comments into a
                                    // real line break.
                                    comments = comments.replace("\\n", "\n");
                                    vo.setComments(comments);

                                    CallbackHelper.bindCallback(vo, responseCallback);
                                } else {
                                    // A supplied UpdateCallback takes over the no-update case, and
                                    // the toast appears only when there is no callback and notify
                                    // is true.
                                    if (updateCallback != null) {
                                        updateCallback.onNoUpdate();
                                    } else if (notify) {
                                        ToastUtil
                                                .showToast(activity, R.string
                                                        .update_not_new_version);
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not a JSON object only prints the stack trace; no
                                // callback or toast follows.
                                e.printStackTrace();
                            }
                            break;
                        default:
                            Logger.error(TAG, "response error code is ----> " + response.code());
                            // The body is closed explicitly on a non-200 reply because it is never
                            // read.
                            response.body().close();
                            if (notify) {
                                ToastUtil.showToast(activity, R.string.update_time_out);
                            }
                    }


                }

                @Override
                public void onFailure(Request request, IOException e) {
                    // Network failures share the timeout message with non-200 replies.
                    Logger.error(TAG, "update error " + e.getCause());
                    if (notify) {
                        ToastUtil.showToast(activity, R.string.update_time_out);
                    }
                }
            });

        } catch (YSException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示更新提示框，可以选择更新
     *
     * @param activity 界面
     * @param vo       版本信息
     * @param notify   是否提示
     */
    private static void showUpdateDialog(Activity activity, AppUpdateInfo vo, boolean notify) {
        // UpdateDialog is handed the info first, then asked to show itself, with notify passed to
        // both calls.
        UpdateDialog updateDialog = new UpdateDialog(activity);
        updateDialog.checkUpdate(vo, notify);
        // 是否弹出新版本提示
        updateDialog.showIfAvailable(notify);
    }

    public static void showNoUpdateToast(Activity activity, AppUpdateInfo vo) {
        if (activity == null || vo == null) {
            return;
        }
        Toast toast = Toast.makeText(activity,
                activity.getString(R.string.update_not_new_version_download, vo.getVersionName()),
                Toast.LENGTH_LONG);
        // Screen metrics place the toast one fifth of the way down. Example: a height of 1920 px
        // gives an offset of 384 px.
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 窗口的高度
        toast.setGravity(Gravity.TOP, 0, dm.heightPixels / 5);
        toast.show();
    }

    // 检查更新回调
    public interface UpdateCallback {
        /**
         * Called only after an HTTP 200 reply whose needupdate is not 1.
         */
        void onNoUpdate();
    }
}
