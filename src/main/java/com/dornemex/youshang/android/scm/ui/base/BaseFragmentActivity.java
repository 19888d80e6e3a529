/*
 * Wraps every screen in a shared layout with a toolbar. onCreate installs activity_base_layout,
 * and the overridden setContentView inflates each subclass layout into that layout's
 * base_root_content frame. The toolbar becomes the support action bar unless hasActionBar returns
 * false, and its up button leads through onActionBarBackClick to finish. Like the fragment bases,
 * the activity owns a main-thread Handler and a background Handler feeding overridable callbacks,
 * an optional ErrorCodeNotifier registration, EventTracker reporting, a reused top toast and a
 * lazily built loading dialog. billPageOnBackEvent asks for confirmation before leaving when its
 * list is non-empty.
 */
package com.dornemex.youshang.android.scm.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.util.List;

public abstract class BaseFragmentActivity extends AppCompatActivity {
    private static final String TAG = "YS.BaseFragmentActivity";

    protected Context mContext;

    private Handler mUiHandler;
    private Handler mProcHandler;
    private HandlerThread mProcThread;

    private Toast mToast;

    /* ActionBar items */
    public static final int MENU_GROUP_ID = 100;
    /**
     * Ids for menu items that subclasses add under MENU_GROUP_ID; no menu entries are created in
     * this class.
     */
    public static final int MENU_ITEM_SAVE = 101;
    public static final int MENU_ITEM_ADD = 102;
    public static final int MENU_ITEM_EDIT = 103;
    public static final int MENU_ITEM_FILTER = 104;
    public static final int MENU_ITEM_SETTING = 105;
    public static final int MENU_ITEM_LIST = 106;
    public static final int MENU_ITEM_ADD_GROUP = 107;
    public static final int MENU_ITEM_PRINT = 108;
    public static final int MENU_ITEM_SCANMODE = 109;
    public static final int MENU_ITEM_REFRESH = 110;


    private TextView txtCenter;
    private Toolbar toolbar;
    /**
     * Kept across calls so the unsaved-data prompt always goes through one builder.
     */
    private CustomDialog.Builder billOnBackEventBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout is installed through super.setContentView because this class's override
        // inflates into base_root_content, which exists only after that layout is set.
        mContext = this;
        //替换成base_root_content作为Content
        super.setContentView(R.layout.activity_base_layout);
        //工具栏
        toolbar = (Toolbar) findView(R.id.common_toolbar);
        // hasActionBar is called during super.onCreate of the subclass, before any subclass fields
        // set later in its onCreate. If the theme supplies its own action bar, that bar is hidden
        // here but still configured below.
        if (!hasActionBar()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            toolbar.setVisibility(View.GONE);
        } else {
            //设置工具栏
            setSupportActionBar(toolbar);
        }
        //设置工具栏内部的内容
        if (getSupportActionBar() != null) {
            //设置图标
            getSupportActionBar().setIcon(R.drawable.logo_48);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            //set Back button
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_actionbar_back_btn);
            // The one-argument setDisplayOptions replaces every display flag, so after it only the
            // title and up indicator are enabled, whatever the calls above set.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
        }
        txtCenter = (TextView) findView(R.id.txt_center);

        // start() has to come before getLooper(), which waits for the new thread's looper.
        mProcThread = new HandlerThread(this.getClass().getName());
        mProcThread.start();
        mUiHandler = new Handler(getMainLooper(), mUiHandlerCallback);
        mProcHandler = new Handler(mProcThread.getLooper(), mProcHandlerCallback);
        // Checked again in onDestroy, so an override must give the same answer both times for
        // register and unregister to pair.
        if (enableEventBus()) {
            try {
                ErrorCodeNotifier.register(this);
            } catch (IllegalArgumentException e) {
                // already registered
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts land inside base_root_content, beneath the toolbar. This needs
        // super.onCreate to have run first: before that, findViewById returns null and the
        // inflated layout is attached nowhere. onSupportContentChangedExt is called afterwards as
        // an empty hook.
        LayoutInflater.from(this).inflate(layoutResID,
            (FrameLayout) findViewById(R.id.base_root_content));
        onSupportContentChangedExt();
    }

    /**
     * 内容改变
     */
    public void onSupportContentChangedExt() {
    }

    public TextView getCenterTextView() {
        // Fetching the view also makes it visible.
        txtCenter.setVisibility(View.VISIBLE);
        return txtCenter;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button arrives as android.R.id.home; every item, home included, still
        // goes on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onActionBarBackClick();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取传统的单例能够转动的对话框.
     */
    protected LoadingDialog getSingleDialog() {
        // Lazily creates the one LoadingDialog shared with showSingleDialog and closeSingleDialog.
        if (this.waitingDialog == null) {
            this.waitingDialog = new LoadingDialog(this);
        }
        return this.waitingDialog;
    }

    private LoadingDialog waitingDialog;

    /**
     * 显示对话框
     */
    protected void showSingleDialog(final String message) {
        // Posted to the main-thread handler so any thread can call it; each call only updates the
        // message on the single instance.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new LoadingDialog(BaseFragmentActivity.this);
                }
                waitingDialog.setMessage(message);
                waitingDialog.show();
            }
        });
    }

    /**
     * 显示不能取消的对话框
     */
    public void showNotCancelableDialog(String text) {
        // 不能取消
        Dialog singleDialog = getSingleDialog();
        // These flags are not reset anywhere in this class, so later showSingleDialog calls also
        // give a dialog that cannot be cancelled.
        singleDialog.setCancelable(false);
        singleDialog.setCanceledOnTouchOutside(false);
        this.showSingleDialog(text);
    }

    /**
     * 关闭单例等待对话框
     */
    public void closeSingleDialog() {
        // Runs in post order after any earlier show, so a show followed at once by a close ends
        // closed; it does nothing when nothing is showing.
        getUiHandler().post(new Runnable() {

            @Override
            public void run() {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.cancel();
                }
            }
        });
    }


    /**
     * These setters do nothing without a support action bar, e.g. when hasActionBar returns false
     * and the theme supplies none.
     */
    public void setActionBarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarIcon(int iconRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(iconRes);
        }
    }

    public void setActionBarIcon(Drawable icon) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(icon);
        }
    }

    public void setActionBarDisplayOptions(int options, int mask) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(options, mask);
        }
    }

    protected void onActionBarBackClick() {
        // finish() is skipped when onActionBarHomeClick returns true, so a subclass can consume
        // the up click itself.
        if (!onActionBarHomeClick()) {
            finish();
        }
    }

    protected boolean onActionBarHomeClick() {
        return false;
    }

    /**
     * Default true; returning false hides the toolbar and leaves it unset as the action bar.
     */
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this.getClass().getName());
        EventTracker.onResume(this);
    }

    /**
     * This overload is never a lifecycle callback. Its super.onResume() goes straight to
     * AppCompatActivity, skipping onPageStart, and only reports the resume to EventTracker.
     */
    protected void onResume(boolean actived) {
        super.onResume();
        EventTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this.getClass().getName());
        EventTracker.onPause(this);
    }

    /**
     * This overload pairs with onResume(boolean): it skips onPageEnd and only reports the pause.
     */
    protected void onPause(boolean backGround) {
        super.onPause();
        EventTracker.onPause(this);
    }

    protected boolean enableEventBus() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Must mirror the enableEventBus check made in onCreate.
        if (enableEventBus()) {
            try {
                ErrorCodeNotifier.unregister(this);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }

        // The background looper is quit first. Then every pending message and runnable on both
        // handlers is removed (a null token matches all), so a queued dialog show or close does
        // not run after destruction.
        if (mProcThread != null) {
            mProcThread.quit();
            mProcThread = null;
        }

        if (mProcHandler != null) {
            mProcHandler.removeCallbacksAndMessages(null);
        }

        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }

        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }


    protected boolean isRootActivity() {
        return false;
    }

    public Context getContext() {
        return mContext;
    }

    protected Handler getUiHandler() {
        return mUiHandler;
    }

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
     * Hook for main-thread messages; returning false lets the Handler's own handleMessage run as
     * well.
     */
    protected boolean uiHandlerCallback(Message msg) {
        return false;
    }

    protected boolean procHandlerCallback(Message msg) {
        return false;
    }

    protected void initView() {
    }

    protected void setDefaultValues() {
    }

    protected void bindEvents() {
    }

    /**
     * No host check is needed, since the activity is its own context, but the call must be on the
     * main thread. One Toast is reused and placed a fifth of the screen height from the top, e.g.
     * 1920 px gives 384 px.
     */
    public void showToast(String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mToast.setGravity(Gravity.TOP, 0, outMetrics.heightPixels / 5);
        } else {
            mToast.setText(msg);
        }
        mToast.show();
    }

    public void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            mToast.setGravity(Gravity.TOP, 0, outMetrics.heightPixels / 5);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * runOnUiThread runs at once when already on the main thread; otherwise it posts the call.
     */
    public void showToastOnUiThread(final int resId) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(resId);
            }
        });
    }

    public void showToastOnUiThread(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    /**
     * Does nothing when no view has focus; HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Empty by default, so leaving through billPageOnBackEvent does nothing until a subclass puts
     * its exit step here.
     */
    protected void superOnActionBarBackClick() {
    }

    /**
     * 如果list数据不为空，则返回时提示退出
     */
    public void billPageOnBackEvent(List<? extends BaseModel> list) {
        // A null or empty list means nothing would be lost, so the exit step runs at once without
        // a prompt.
        if (list == null || list.isEmpty()) {
            superOnActionBarBackClick();
            return;
        }
        // The builder is reused, but title, message and both buttons are set again on every call,
        // and each call creates and shows a new dialog.
        if (billOnBackEventBuilder == null) {
            billOnBackEventBuilder = new CustomDialog.Builder(this);
        }
        billOnBackEventBuilder.setTitle(getString(R.string.clean_data_title_tips));
        billOnBackEventBuilder.setMessage(getString(R.string.tip_bill_not_save));
        billOnBackEventBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the OK button leads to the exit step; Cancel just dismisses and keeps the page
        // open.
        billOnBackEventBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                superOnActionBarBackClick();
            }
        });
        billOnBackEventBuilder.create().show();
    }

    /**
     * find view by id
     */
    public <T extends View> T findView(int resId) {
        // Unchecked cast: a view of another type throws ClassCastException where the result is
        // assigned, and an id absent from the layout returns null.
        return (T) findViewById(resId);
    }
}
