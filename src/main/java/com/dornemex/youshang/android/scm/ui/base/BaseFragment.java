/*
 * Gives support fragments a shared base. onCreate caches the host activity as the context, starts
 * a background HandlerThread named after the concrete class, and builds a main-looper Handler and
 * a background Handler that pass messages to overridable callbacks. An optional ErrorCodeNotifier
 * registration spans onCreate to onDestroy, and EventTracker hears page start and end on resume
 * and pause. A single lazily built LoadingDialog is shown and closed by posting to the main-thread
 * handler, so any thread may drive it. Toast and keyboard helpers act through the host activity.
 */
package com.dornemex.youshang.android.scm.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "YS.BaseFragment";

    protected Context mContext;

    private Handler mUiHandler;
    private Handler mProcHandler;
    private HandlerThread mProcThread;

    private Toast mToast;

    private LoadingDialog waitingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");
        mContext = getActivity();
        // start() must precede getLooper(), which blocks until the thread's looper is ready;
        // without it the proc handler could not be built.
        mProcThread = new HandlerThread(this.getClass().getName());
        mProcThread.start();
        mUiHandler = new Handler(getActivity().getMainLooper(), mUiHandlerCallback);
        mProcHandler = new Handler(mProcThread.getLooper(), mProcHandlerCallback);
        // The same flag is checked in onDestroy, so an override has to return a stable value for
        // register and unregister to match.
        if (busEventEnable()) {
            try {
                ErrorCodeNotifier.register(this);
            } catch (IllegalArgumentException e) {
                // already registered
            }
        }
    }

    /**
     * 获取传统的单例能够转动的对话框.
     */
    protected LoadingDialog getSingleDialog() {
        // Creates the one LoadingDialog lazily on the calling thread with the host activity;
        // showSingleDialog and closeSingleDialog act on this same instance.
        if (this.waitingDialog == null) {
            this.waitingDialog = new LoadingDialog(getActivity());
        }
        return this.waitingDialog;
    }

    protected void showSingleDialog(final String message) {
        // Posting to the main-thread handler lets any thread call this. The dialog is created
        // there if getSingleDialog has not run yet, and repeated calls only change the message of
        // the one instance.
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (BaseFragment.this.waitingDialog == null) {
                    BaseFragment.this.waitingDialog = new LoadingDialog(getActivity());
                }
                BaseFragment.this.waitingDialog.setMessage(message);
                BaseFragment.this.waitingDialog.show();
            }
        });

    }


    /**
     * 显示不能取消的对话框
     */
    protected void showNotCancelableDialog(String text) {
        // 不能取消
        Dialog singleDialog = getSingleDialog();
        // Nothing shown here resets these flags on the shared instance, so later showSingleDialog
        // calls also show a dialog that back presses and outside taps cannot cancel.
        singleDialog.setCancelable(false);
        singleDialog.setCanceledOnTouchOutside(false);
        this.showSingleDialog(text);
    }

    /**
     * 关闭单例等待对话框
     */
    protected void closeSingleDialog() {
        // Posted to the same handler as showSingleDialog, so it runs after a show posted earlier;
        // a show followed at once by a close ends with the dialog closed. When nothing is showing
        // it does nothing.
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (BaseFragment.this.waitingDialog != null && BaseFragment.this.waitingDialog.isShowing()) {
                    BaseFragment.this.waitingDialog.cancel();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page under the full class name, so every subclass is a separate page.
        EventTracker.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this.getClass().getName());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Off by default; return true to stay registered with ErrorCodeNotifier between onCreate and
     * onDestroy.
     */
    protected boolean busEventEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (busEventEnable()) {
            try {
                ErrorCodeNotifier.unregister(this);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }

        // quit() stops the background looper and abandons its queued messages; the field is
        // cleared so the null check skips it afterwards.
        if (mProcThread != null) {
            mProcThread.quit();
            mProcThread = null;
        }
        super.onDestroy();
    }


    protected boolean isRootActivity() {
        return false;
    }

    /**
     * Returns the activity stored in onCreate, not the framework's attached context, so it is null
     * before onCreate.
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    public Handler getUiHandler() {
        return mUiHandler;
    }

    /**
     * Work sent here runs on the class-named background thread through procHandlerCallback; after
     * onDestroy, sends fail because the looper has quit.
     */
    public Handler getProcHandler() {
        return mProcHandler;
    }

    private Handler.Callback mUiHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // return true, discard msg, return false, message go on.
            return uiHandlerCallback(msg);
        }
    };

    private Handler.Callback mProcHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // return true, discard msg, return false, message go on.
            return procHandlerCallback(msg);
        }
    };

    /**
     * Main-thread message hook; false by default, which lets the Handler's own handleMessage run
     * too.
     */
    protected boolean uiHandlerCallback(Message msg) {
        return false;
    }

    protected boolean procHandlerCallback(Message msg) {
        return false;
    }

    protected void initView(View root) {

    }

    protected void setDefaultValues() {

    }

    protected void bindEvents() {

    }

    /**
     * Hides the keyboard for whichever view in the host activity holds focus; with no focused view
     * nothing happens. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reuses one Toast and swaps its text so quick calls replace rather than stack. The top offset
     * is heightPixels / 5, e.g. 2400 px gives 480 px. It is skipped when detached and must run on
     * the main thread.
     */
    public void showToast(String msg) {
        if (getActivity() != null) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                mToast.setGravity(Gravity.TOP, 0, outMetrics.heightPixels / 5);
            } else {
                mToast.setText(msg);
            }
            mToast.show();
        }
    }

    public void showToast(int resId) {
        if (getActivity() != null) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                mToast.setGravity(Gravity.TOP, 0, outMetrics.heightPixels / 5);
            } else {
                mToast.setText(resId);
            }
            mToast.show();
        }
    }

    /**
     * For callers off the main thread: the runnable is posted to the host activity and calls
     * showToast there, which rechecks attachment.
     */
    public void showToastOnUiThread(final int resId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(resId);
                }
            });
        }
    }

    public void showToastOnUiThread(final String msg) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    /**
     * find view by id
     */
    public <T extends View> T findView(View parentView, int resId) {
        // The generic cast is unchecked: a mismatched T throws ClassCastException at the
        // assignment, and an unknown id returns null.
        return (T) parentView.findViewById(resId);
    }
}
