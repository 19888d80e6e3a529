/*
 * Base for the app's dialogs, giving each one a main-thread handler, an optional background
 * HandlerThread, a reusable toast and a blocking loading dialog. Messages sent to the main handler
 * reach handleMainMessage and those sent to the worker handler reach handleWorkerMessage, which
 * subclasses override; the defaults return false, so messages stay unhandled. The worker thread
 * starts in the constructor, quits in onStop, and is restarted lazily by getWorkerHandler.
 * showToast and showToastOnUiThread need the context to be a BaseFragmentActivity, since they cast
 * it to read the screen size or reach the UI thread.
 */
package com.dornemex.youshang.android.sale.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

public abstract class BaseDialog extends android.support.v7.app.AppCompatDialog {

    private final String TAG = getClass().getSimpleName();

    private Context context;

    /**
     * Null after onStop, and from the start when the three-argument constructor is told no worker
     * is needed.
     */
    private HandlerThread workerThread;
    private Handler mainHandler;
    private Handler workerHandler;

    private Handler.Callback mainCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleMainMessage(msg);
        }
    };

    /**
     * Kept in a field so a re-created worker Handler reuses the same dispatch to
     * handleWorkerMessage.
     */
    private Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleWorkerMessage(msg);
        }
    };

    /**
     * Created on the first showToast and reused afterwards, so a new message replaces the text of
     * the current toast instead of stacking toasts.
     */
    private Toast toast;

    private LoadingDialog loadingDialog;

    protected BaseDialog(Context context) {
        this(context, 0);
    }

    /**
     * Always starts the worker thread; the loading dialog cannot be cancelled by the back key or
     * an outside touch.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);

        this.context = context;
        workerThread = new HandlerThread(getClass().getName());
        workerThread.start();

        mainHandler = new Handler(context.getMainLooper(), mainCallback);
        workerHandler = new Handler(workerThread.getLooper(), workerCallback);

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * With needWorkThread false both handlers stay null, so getMainHandler returns null and
     * getWorkerHandler never creates a thread, because its re-creation requires an existing
     * workerHandler.
     */
    public BaseDialog(Context context, int theme, boolean needWorkThread) {
        super(context, theme);

        this.context = context;
        if (needWorkThread) {
            workerThread = new HandlerThread(getClass().getName());
            workerThread.start();

            mainHandler = new Handler(context.getMainLooper(), mainCallback);
            workerHandler = new Handler(workerThread.getLooper(), workerCallback);
        }

        loadingDialog = new LoadingDialog(context);
        loadingDialog.setMessage(YSApplication.getAppContext().getString(R.string.tip_loading_dialog));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    protected Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * A dialog shown again after a dismiss (onStop quit its worker) gets a new worker thread here,
     * on the first use of the handler.
     */
    public Handler getWorkerHandler() {
        if (workerThread == null && workerHandler != null) {
            workerThread = new HandlerThread(getClass().getName());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), workerCallback);
        }
        return workerHandler;
    }

    /**
     * Dismiss stops the dialog: its worker thread quits once the messages already due are handled.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (workerThread != null) {
            workerThread.quitSafely();
            // Clearing the field is what lets getWorkerHandler start a new thread when the dialog
            // is used again.
            workerThread = null;
        }
    }

    protected boolean handleMainMessage(Message msg) {
        return false;
    }

    protected boolean handleWorkerMessage(Message msg) {
        return false;
    }

    protected DatabaseHelper databaseHelper() {
        return DatabaseHelper.getDatabaseHelper(context);
    }

    /**
     * 在屏幕上方显示toast
     */
    public void showToast(String string) {
        if (context == null) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);

            DisplayMetrics dm = new DisplayMetrics();
            (((BaseFragmentActivity) context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The toast sits at the top, lowered by a fifth of the screen height: on a
            // 1920-pixel-high display the y offset is 384.
            toast.setGravity(Gravity.TOP, 0, dm.heightPixels / 5);
        } else {
            toast.setText(string);
        }

        toast.show();
    }

    /**
     * Same as showToast(String) but with a string resource; the gravity is set only when the toast
     * is first created, by whichever overload runs first.
     */
    public void showToast(int resId) {

        if (context == null) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);

            DisplayMetrics dm = new DisplayMetrics();
            (((BaseFragmentActivity) context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
            toast.setGravity(Gravity.TOP, 0, dm.heightPixels / 5);
        } else {
            toast.setText(resId);
        }

        toast.show();
    }


    /**
     * Lets code on the worker thread show a toast: the message is posted to the activity's UI
     * thread, where showToast runs.
     */
    public void showToastOnUiThread(final String message) {
        if (context == null) {
            return;
        }
        (((BaseFragmentActivity) context)).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(message);
            }

        });
    }

    /**
     * Does nothing while the loading dialog is already showing, so the text cannot change on a
     * visible dialog; otherwise it resets the text to the standard loading string.
     */
    protected void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(YSApplication.getAppContext().getString(R.string.tip_loading_dialog));
            loadingDialog.show();
        }
    }

    /**
     * Same rule as showLoading, but with caller-supplied text.
     */
    protected void showLoadingMessage(String message) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void hideKeyboard() {
        // The keyboard is hidden only when a view in this dialog holds focus.
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Unchecked cast: the type comes from the assignment target, so a mismatched view type fails
     * with ClassCastException at the caller.
     */
    public <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

}
