/*
 * Base activity for OrmLite-backed screens that splits work between two threads. A per-activity
 * HandlerThread runs procHandlerCallback for requests, and the main looper runs uiHandlerCallback
 * for results. A subclass posts a request to getProcHandler, does the database work there, then
 * posts the outcome to getUiHandler. The default callbacks route four CRUD codes to the crud hooks
 * and to result toasts. Page start and end are reported to EventTracker on resume and pause, and a
 * single reused Toast shows messages near the top of the screen.
 */
package com.dornemex.youshang.android.scm.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;

public abstract class OrmLiteSupportActivity<H extends OrmLiteSqliteOpenHelper> extends OrmLiteBaseActivity<H> {

	private final static String TAG = "OrmLiteSupportActivity";

	/**
	 * The UI codes and processing codes reuse the same values; which meaning applies depends only
	 * on the handler the message is sent to.
	 */
	protected final static int MSG_UI_CRUD_CREATE = 0x1000;
	protected final static int MSG_UI_CRUD_RETRIEVE = 0x1001;
	protected final static int MSG_UI_CRUD_UPDATE = 0x1002;
	protected final static int MSG_UI_CRUD_DELETE = 0x1003;
	protected final static int MSG_UI_CRUD_EXISTS = 0x1004;

	protected final static int MSG_CRUD_CREATE = 0x1000;
	protected final static int MSG_CRUD_RETRIEVE = 0x1001;
	protected final static int MSG_CRUD_UPDATE = 0x1002;
	protected final static int MSG_CRUD_DELETE = 0x1003;

	protected Context mContext;
	private HandlerThread mProcThread;
	
	private Handler mUiHandler;
	private Handler mProcHandler;

	private Toast mToast;
	
	/**
	 * Both callbacks forward to overridable methods, so a subclass extends handling by overriding
	 * a method and then calling super.
	 */
	private Handler.Callback mUiHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			
			return uiHandlerCallback(msg);
			
		}
		
	};

	private Handler.Callback mProcHandlerCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			return procHandlerCallback(msg);
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The thread is named after the concrete subclass and is started before its looper is
		// handed to the processing Handler.
		mProcThread = new HandlerThread(this.getClass().getName());
		mProcThread.start();
		
		mUiHandler = new Handler(this.getMainLooper(), mUiHandlerCallback);
		mProcHandler = new Handler(mProcThread.getLooper(), mProcHandlerCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.pageStart(getClass().getName());
		EventTracker.resumeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.pageEnd(getClass().getName());
		EventTracker.pauseActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Quitting stops the processing looper, so requests posted to getProcHandler afterwards
		// are not run. The field is cleared so that a second pass skips this block.
		if (mProcThread != null) {
			mProcThread.quit();
			mProcThread = null;
		}
		
		super.onDestroy();
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Both handlers are null until onCreate has run.
	 */
	protected Handler getUiHandler() {
		return mUiHandler;
	}
	
	protected Handler getProcHandler() {
		return mProcHandler;
	}
	
	protected boolean uiHandlerCallback(Message msg) {
		Logger.log(TAG, "uiHandlerCallback");
		boolean consumed = false;
		switch (msg.what) {
		case MSG_UI_CRUD_CREATE:
			showToast(R.string.create_ok);
			consumed = true;
			break;
		case MSG_UI_CRUD_RETRIEVE:
			consumed = true;
			break;
		case MSG_UI_CRUD_UPDATE:
			showToast(R.string.update_ok);
			consumed = true;
			break;
		case MSG_UI_CRUD_DELETE:
			// arg1 is read as the number of deleted rows, and only a positive count counts as
			// success.
			if (msg.arg1 > 0)
				showToast(R.string.delete_ok);
			else
				showToast(R.string.delete_failed);
			consumed = true;
			break;
		}

		return consumed;
	}

	protected boolean procHandlerCallback(Message msg) {
		Logger.log(TAG, "procHandlerCallback");
		boolean consumed = false;
		switch (msg.what) {

		case MSG_CRUD_CREATE:
			Logger.log(TAG, "MSG_CRUD_CREATE");
			crudCreate(msg);
			consumed = true;
			break;
		
		case MSG_CRUD_RETRIEVE:
			Logger.log(TAG, "MSG_CRUD_RETRIEVE");

			crudRetrieve(msg);
			consumed = true;
			break;
		
		case MSG_CRUD_UPDATE:
			Logger.log(TAG, "MSG_CRUD_UPDATE");
			crudUpdate(msg);
			consumed = true;
			break;

		case MSG_CRUD_DELETE:
			Logger.log(TAG, "MSG_CRUD_DELETE");
			crudDelete(msg);
			consumed = true;
			break;
		}
		return consumed;
	}

	protected int crudCreate(Message msg) {
		return -1;
	}
	protected int crudRetrieve(Message msg) {
		return -1;
	}

	protected int crudUpdate(Message msg) {
		return -1;
	}

	protected int crudDelete(Message msg) {
		return -1;
	}

	protected void initView() {
	}

	protected void setDefaultValues() {
	}

	protected void bindEvents() {
	}

	public void showToast(String hint) {

		// The toast is created once and then reused, so rapid calls replace the text of the
		// visible toast instead of queuing new ones. On creation it is moved to the top with a y
		// offset of one fifth of the display height; for example, a display 1920 pixels tall gives
		// 384.
		if (mToast == null) {
			mToast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mToast.setGravity(Gravity.TOP, 0, dm.heightPixels / 5);
		} else {
			mToast.setText(hint);
		}

		mToast.show();
	}

	public void showToast(int resId) {

		if (mToast == null) {
			mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			mToast.setGravity(Gravity.TOP, 0, dm.heightPixels / 5);
		} else {
			mToast.setText(resId);
		}
		mToast.show();

	}
	
	/**
	 * The toast must be handled on the main thread. These variants post to that thread so code on
	 * the processing thread can call them. runOnUiThread runs the runnable at once when the caller
	 * is already on the main thread.
	 */
	public void showToastOnUiThread(final int resId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(resId);
			}

		});
	}

	public void showToastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(text);
			}

		});
	}

}
