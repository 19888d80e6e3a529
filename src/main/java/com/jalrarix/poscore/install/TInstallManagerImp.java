/*
 * Client wrapper for the install capability, fetched as the "service_install" sub-binder from the
 * shared TWeiposImpl. A binder callback may report results on a binder thread; each result is
 * posted to a main-looper Handler, and handleMessage passes it to the InstallCallback given to
 * setInstallCallback. Every public operation calls checkSelf first, which re-runs init when the
 * remote binder is missing, dead or unreachable. Each operation returns true once the remote call
 * has been made, and false when there is no service or a RemoteException occurs.
 */
package com.jalrarix.poscore.install;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.jalrarix.poscore.cmdbridge.TIInstallCallback;
import com.jalrarix.poscore.cmdbridge.TIInstallService;
import com.jalrarix.poscore.cmdbridge.TIWeiposService;

import java.util.List;

public final class TInstallManagerImp implements Handler.Callback {

	public final static String TAG = "InstallManagerImpl";

	static final String SERVICE_NAME = "service_install";

	private TIInstallService mInstallService;

	private Handler mHandler = null;

	private IInstallCallbackImp mInstallCallbackImp;

	private InstallCallback mInstallCallback;
	private TWeiposImpl parent;

	public static interface InstallCallback {
		public void getInstallResult(String pkgName, int result);
	}

	class IInstallCallbackImp extends TIInstallCallback.Stub {
		IInstallCallbackImp() {

		}

		@Override
		public void getInstallResult(String pkgName, int result) {
			// mHandler stays null until init succeeds, so results that arrive before that are
			// dropped. The message carries the result in arg1 and the package name in obj.
			if (TInstallManagerImp.this.mHandler != null) {
				Message msg = TInstallManagerImp.this.mHandler
						.obtainMessage(0);
				msg.arg1 = result;
				msg.obj = pkgName;
				TInstallManagerImp.this.mHandler.sendMessage(msg);
			}
		}
	}

	public TInstallManagerImp() {
		mInstallCallbackImp = new IInstallCallbackImp();
		parent = TWeiposImpl.as();

		Log.i(TAG, "create " + TAG);
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init() {
		Log.i(TAG, "init InstallManagerImp");

		TIWeiposService service = parent.getWeiposService();
		try {
			IBinder binder = service.getService(SERVICE_NAME);
			Log.i(TAG, "binder:" + binder);
			if (binder != null) {
				mHandler = null;
				// The main looper makes InstallCallback run on the main thread, whatever binder
				// thread delivered the result.
				mHandler = new Handler(Looper.getMainLooper(), this);

				mInstallService = TIInstallService.Stub.asInterface(binder);
				// The callback is registered again after every successful init, so a reconnect
				// made by checkSelf keeps results flowing.
				mInstallService.setInstallCallback(mInstallCallbackImp);
			} else {
				parent.sendInitErr(String.format("不支持 %s能力！", "InstallManager"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	private void checkSelf() {
		if (parent.checkWeiposService()) {
			// The service is treated as gone when it is null, when its binder process has died, or
			// when a ping gets no answer.
			if (mInstallService == null
					|| !mInstallService.asBinder().isBinderAlive()
					|| !mInstallService.asBinder().pingBinder()) {
				mInstallService = null;
				init(); // binder missing or dead, reconnect
				if (mInstallService == null) {
					parent.logCanNotFoundSubService(this.getClass().getName());
				}
			}

		}
	}

	public boolean downloadPackage(List<String> soft_infos) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.downloadPackage(soft_infos);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean installPackage(String localPath) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.installPackage(localPath);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The callback is read when the message arrives, so it can be set after construction. With
		// none set, the result is discarded.
		if (mInstallCallback != null)
			mInstallCallback.getInstallResult((String) msg.obj, msg.arg1);
		// Returning false lets Handler also run its own handleMessage after this one.
		return false;
	}

	public void setInstallCallback(InstallCallback callback) {
		mInstallCallback = callback;
	}

	public boolean unInstallPackage(String packageName) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.uninstallPackage(packageName);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;

	}

	public boolean onlydownloadPackage(List<String> soft_infos) {
		checkSelf();
		if (mInstallService != null) {
			try {
				mInstallService.onlydownloadPackage(soft_infos);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void destory() {
	}

}
