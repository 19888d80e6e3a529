/*
 * Adds a CRUD message protocol to the fragment activity base. procHandlerCallback routes four
 * request codes to the overridable crudCreate, crudRetrieve, crudUpdate and crudDelete hooks.
 * uiHandlerCallback routes the matching result codes to toasts. The request codes and result codes
 * share the values 0x1000 to 0x1003, so one what value means a request on the processing handler
 * and a result on the UI handler. Database access goes through the application-wide
 * DatabaseHelper.
 */
package com.dornemex.youshang.android.scm.ui.base;

import android.os.Bundle;
import android.os.Message;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;

public abstract class BaseFragmentOrmLiteActivity extends BaseFragmentActivity {

	private final static String TAG = "YS.BaseFragmentOrmLiteActivity";

	/**
	 * These result codes are read by uiHandlerCallback. MSG_UI_CRUD_EXISTS has no case there, so a
	 * message with that code is not consumed.
	 */
	protected final static int MSG_UI_CRUD_CREATE = 0x1000;
	protected final static int MSG_UI_CRUD_RETRIEVE = 0x1001;
	protected final static int MSG_UI_CRUD_UPDATE = 0x1002;
	protected final static int MSG_UI_CRUD_DELETE = 0x1003;
	protected final static int MSG_UI_CRUD_EXISTS = 0x1004;

	/**
	 * These request codes are read by procHandlerCallback and are numerically equal to the
	 * MSG_UI_CRUD_ values above.
	 */
	protected final static int MSG_CRUD_CREATE = 0x1000;
	protected final static int MSG_CRUD_RETRIEVE = 0x1001;
	protected final static int MSG_CRUD_UPDATE = 0x1002;
	protected final static int MSG_CRUD_DELETE = 0x1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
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
		// arg1 carries the delete count: 1 shows delete_ok, while 0 or a negative value shows
		// delete_failed.
		case MSG_UI_CRUD_DELETE:
			if (msg.arg1 > 0)
				showToast(R.string.delete_ok);
			else
				showToast(R.string.delete_failed);
			consumed = true;
			break;
		}

		// false tells the caller that no case matched, for example for MSG_UI_CRUD_EXISTS.
		return consumed;
	}

	@Override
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

	/**
	 * The default hooks do nothing and return -1. procHandlerCallback ignores the return value, so
	 * a subclass must post its own result message to report an outcome.
	 */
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

	/**
	 * Both getters make the same call and return whatever DatabaseHelper.getDatabaseHelper gives
	 * for the application object.
	 */
	protected DatabaseHelper getDatabaseHelper() {
		return DatabaseHelper.getDatabaseHelper(getApplication());
	}

	protected DatabaseHelper getHelper() {
		return DatabaseHelper.getDatabaseHelper(getApplication());
	}

}
