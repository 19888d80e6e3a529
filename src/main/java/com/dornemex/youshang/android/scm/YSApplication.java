/*
 * Holds process-wide state in static fields: the application context, the signed-in user, the
 * current account set (FDB), the store bound to it and a list of open activities. Its getters fall
 * back to 0, empty strings or null when nothing is set. Edition checks are constant methods:
 * isReleaseBuild returns true and the other build flags return false, so every sale-edition branch
 * is taken. Android calls attachBaseContext before onCreate, so the hot-patch manager is
 * initialised before onCreate queries for a patch. Changing the account set resets the store
 * cache, the database helper and BizFactory together.
 */
package com.dornemex.youshang.android.scm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.analytics.event.EventTracker;
import com.dornemex.youshang.android.sale.business.store.StoreBindLoader;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.store.StoreInfo;
import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.common.lifecycle.CrashHandler;
import com.dornemex.youshang.android.scm.common.util.AppInfoUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.model.fdb.FDB;
import com.dornemex.youshang.android.scm.model.user.User;
import com.dornemex.youshang.android.scm.ui.global.HomeActivity;
import com.dornemex.youshang.android.scm.ui.global.LogoutHelper;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.util.ArrayList;
import java.util.List;

public class YSApplication extends Application {
	private static boolean sEnabled = true;
	/**
	 * Both are set in onCreate; until then getInstance, getAppContext and getContext return null.
	 */
	private static YSApplication sInstance;
	private static Context sAppContext;
	private static User sCurrentUser;
	/**
	 * The current account set, replaced only through setCurrentFdb, which also resets the store
	 * and the database.
	 */
	private static FDB sFdb;
	// store bound to the current user, loaded on first use in store mode
	private static StoreInfo sStore;
	// activity stack
	private static List<Activity> sActivityStack = new ArrayList<Activity>();

	/**
	 * The patch query runs first and relies on initSophix having already run in attachBaseContext.
	 * Next come the static fields, the crash handler, error-only logging and disabled event
	 * tracking. Feedback is then initialised with the key for the edition, which is the sale key
	 * with the current flags.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		loadPatch();
		
		sInstance = this;
		sAppContext = getApplicationContext();

		CrashHandler.getInstance(this).init();
		Logger.level = Log.ERROR;

		EventTracker.setEnabled(false);
		
		// 初始化意见反馈
		if (isSaleVersion()) {
			FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY_SALE");
		} else if (isFreeVersion()) {
			FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY_FREE");
		} else {
			FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY");
		}
		
	}

	public static boolean isSaleVersion() {
		// True with the current constant flags, since isReleaseBuild returns true.
		return isReleaseBuild() || isTrialBuild();
	}

	public static boolean isReleaseBuild() {
		return true;
	}

	public static boolean isTrialBuild() {
		return false;
	}

	public static boolean isErpVersion() {
		return isProVersion() || isFreeVersion();
	}

	public static boolean isProVersion() {
		return false;
	}

	public static boolean isFreeVersion() {
		return false;
	}

	public static String getAppName() {
		// Stays empty if no edition matches. The sale name is checked first, so with the current
		// flags the sale name is always returned. Needs onCreate to have set the context.
		String appName = "";

		if (isSaleVersion()) {
			appName = getAppContext().getString(R.string.app_name_sale);
		} else if (isProVersion()) {
			appName = getAppContext().getString(R.string.app_name);
		} else if (isFreeVersion()) {
			appName = getAppContext().getString(
					R.string.app_name_free);
		}

		return appName;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(base);
		initSophix();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static void addActivity(Activity activity) {
		// Duplicates are kept; removeActivity drops only the first matching entry.
		sActivityStack.add(activity);
	}

	public static void removeActivity(Activity activity) {
		sActivityStack.remove(activity);
	}

	public static void registerActivity(Activity activity) {
		addActivity(activity);
	}

	public static void unregisterActivity(Activity activity) {
		removeActivity(activity);
	}

	public static List<Activity> getActivityStack() {
		// Returns the live list, so changes made through it affect the stored stack.
		return sActivityStack;
	}

	public static void finishAllActivities() {
		// Each activity is asked to finish but stays in the list until it is removed through
		// unregisterActivity or removeActivity.
		for (Activity activity : getActivityStack()) {
			activity.finish();
		}
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static Context getContext() {
		return sAppContext;
	}

	public static YSApplication getInstance() {
		return sInstance;
	}

	public static boolean isEnabled() {
		return sEnabled;
	}

	public static void setEnabled(boolean pEnabled) {
		YSApplication.sEnabled = pEnabled;
	}

	public static Long getServiceId() {
		// In the sale edition this is the account set's main service id parsed as a number, or 0
		// when there is no account set or the id is empty. Otherwise it is the account set's own
		// id, or 0 when missing.
		if (isSaleVersion()) {
			return sFdb != null && !TextUtils.isEmpty(sFdb.getMainServiceId()) ? ParseUtils
					.parseLong(sFdb.getMainServiceId()) : 0;
		} else {
			return sFdb != null && sFdb.getId() != null ? sFdb.getId() : 0L;
		}
	}

	public static Long getDbId() {
		// Admins get the parsed main service id and others get the account set's id; the result is
		// 0 outside the sale edition or without an account set.
		if (isSaleVersion() && sFdb != null) {
			return isFdbAdmin() ? Long.valueOf(ParseUtils
					.parseLong(sFdb.getMainServiceId())) : sFdb.getId();
		}
		return 0L;
    }
    
    public static void setCurrentFdb(FDB pFdb) {
    	sFdb = pFdb;
    	// Clearing the store forces getStore to load again for the new account set.
    	sStore = null;
    	resetDatabase();
    }

    /**
     * DAOs are released from the old helper before OpenHelperManager drops it. A fresh
     * DatabaseHelper is then installed so later lookups get the new one, and BizFactory is reset
     * last.
     */
    public static void resetDatabase(){
    	DatabaseHelper databaseHelper = DatabaseHelper
				.getDatabaseHelper(getAppContext());

		// release sql opened
		databaseHelper.releaseDaos();

		// release helper
		OpenHelperManager.releaseHelper();

		// cache new helper
		OpenHelperManager.setHelper(new DatabaseHelper(
				getAppContext()));

		BizFactory.reset();
    }
    
    public static FDB getFdb() {
    	return sFdb;
    }
    public static String getFdbName() {
    	return getFdb() != null ? getFdb().getName() : "";
    }
    
    public static String getFdbUseUserName() {
    	return getFdb() != null ? getFdb().getUseUserName() : "";
    }
    
    public static String getFdbLastUserName() {
    	return getFdb() != null ? getFdb().getLastUserName() : "";
    }
    
    public static boolean isFdbAdmin() {
    	// False when no account set is loaded; isAdmin, isAdminUser and isMainAccount all delegate
    	// here.
    	return getFdb() != null ? getFdb().isAdmin() : false;
    }

    /** The same as isFdbAdmin(). */
    public static boolean isAdmin() {
    	return isFdbAdmin();
    }

    public static boolean isAdminUser() {
    	return isFdbAdmin();
    }

    public static boolean isMainAccount() {
    	return isFdbAdmin();
    }

    /** The id of the current account set's data (getServiceId()), sent as siId and kept as fdbId. */
    public static Long getFdbId() {
    	return getServiceId();
    }

    /**
     * Unboxes the Long from getServiceId into a primitive long.
     */
    public static long getCurrentFdbId() {
    	return getServiceId();
    }

    public static Long getSiId() {
    	return getServiceId();
    }

    public static Long getDataOwner() {
    	return getServiceId();
    }
    
    public static String getFdbServiceTypeId() {
    	return getFdb() != null ? getFdb().getServiceTypeId() : "";
    }
    
    public static User getCurrentUser() {
		return sCurrentUser;
	}
    
    public static void setCurrentUser(User pCurrentUser) {
		YSApplication.sCurrentUser = pCurrentUser;
	}
    
    public static String getUserName() {
    	// Returns null without a user, unlike getRealName, which returns an empty string.
    	return sCurrentUser != null ? sCurrentUser.getUserName() : null;
    }
    
    public static String getRealName() {
		return sCurrentUser != null ? sCurrentUser.getRealName() : "";
	}
    
    public static boolean isFreeAccount() {
		// The constant-first equals gives false rather than an exception when the user's free flag
		// is null. A user counts as free only when the flag is the string 0.
		return sCurrentUser != null && "0".equals(sCurrentUser.getIsFree());
	}

    public static void resetBizFactory() {
    	BizFactory.reset();
    }
    
    public static boolean isTestBuild() {
    	return false;
    }

    /**
     * Cashier mode: the sale flavour's POS receipts and screens.
     */
    public static boolean isSaleMode() {
    	return isSaleVersion();
    }

    /**
     * The retail edition: the sale flavour's POS, release and trial builds alike.
     */
    public static boolean isRetailEdition() {
    	return isSaleVersion();
    }

    /** A cashier's POS of the retail edition. */
    public static boolean isRetailPos() {
    	return isRetailEdition();
    }

    /** Sales belong to the store bound to the user (the trial build here). */
    public static boolean isStoreMode() {
    	return isTrialBuild();
    }

    /** Members are the retail service's cloud members (the trial build here). */
    public static boolean isCloudMember() {
    	return isTrialBuild();
    }

    public static boolean isMemberRetailMode() {
    	return isTrialBuild();
    }

    /** Members are local contacts (the basic sale edition, the release build here). */
    public static boolean isLocalMember() {
    	return isReleaseBuild();
    }

    public static boolean isContactMemberMode() {
    	return isLocalMember();
    }

    /**
     * The store bound to the current user, loaded from the service once per account set in store
     * mode; null otherwise or when none is bound.
     */
    public static StoreInfo getStore() {
    	// Loads lazily and only in store mode; with isTrialBuild returning false it is never
    	// loaded, so getStore returns null. A null result from the loader is not cached, so the
    	// next call tries again.
    	if (sStore == null && isStoreMode()) {
    		sStore = StoreBindLoader.findStoreByUser();
    	}
    	return sStore;
    }

    public static String getStoreName() {
    	return getStore() != null ? getStore().getStoreName() : "";
    }

    /** The id of the store the retail login bound, 0 when none. */
    public static long getStoreId() {
    	String storeId = SaleSession.getInstance().getStoreId();
    	// An empty or missing session store id maps to 0.
    	return TextUtils.isEmpty(storeId) ? 0L : ParseUtils.parseLong(storeId);
    }

    /** Shown before the version name on the about page. */
    public static String getVersionPrefix() {
    	return getAppName();
    }

    /** The free edition comes without after-sales service, so its phone is not shown. */
    public static boolean isAfterSalesPhoneHidden() {
    	return isFreeVersion();
    }
    
   /**
	 * 注销并退出系统
	 * */
	public static void logoutAndClose(long oldBizUserId) {
		// Walks the activities from the first one added. The first home, sale billing or sale home
		// activity found closes its sync dialog, signs out and shows the relogin dialog for
		// oldBizUserId, and the walk stops there.
		if (sActivityStack != null) {
			for (int i = 0; i < sActivityStack.size(); i++) {
				Activity activity = sActivityStack.get(i);
				if (activity instanceof HomeActivity) {
					LogoutHelper logoutHelper = new LogoutHelper(activity);
					((HomeActivity) activity).closeSyncDataDialog();
					logoutHelper.clearCurrentUser();
					logoutHelper.showReloginDialog(oldBizUserId);
					break;
				} else if (activity instanceof SaleBillingActivity) {
					LogoutHelper logoutHelper = new LogoutHelper(activity);
					((SaleBillingActivity) activity).closeSyncDataDialog();
					((SaleBillingActivity) activity).exitLogin();
					logoutHelper.showReloginDialog(oldBizUserId);
					break;
				} else if (activity instanceof SaleHomeActivity) {
					LogoutHelper logoutHelper = new LogoutHelper(activity);
					((SaleHomeActivity) activity).closeSyncDataDialog();
					((SaleHomeActivity) activity).exitLogin();
					logoutHelper.showReloginDialog(oldBizUserId);
					break;
				}

			}
			// The list is cleared whether or not a match was found, without finishing the
			// activities.
			sActivityStack.clear();
		}
	}
	
	private void loadPatch(){
			// Needs initSophix to have run first in attachBaseContext.
			SophixManager.getInstance().queryAndLoadNewPatch();

	}
	
	/**
	 * 
	 * 初始化patch加载功能
	 */
	private void initSophix(){
		// Configures the patch manager with this application, its version name, debug off and a
		// load listener, then initialises it.
		SophixManager.getInstance().setContext(this)
				.setAppVersion(AppInfoUtils.getVersionName(this))
				.setAesKey(null)
				.setEnableDebug(false)
				.setPatchLoadStatusStub(new PatchLoadStatusListener() {
					// Only code 13 triggers an action, which clears stored patches; codes 1 and 12
					// and any other codes are ignored.
					@Override
					public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion){
						// 补丁加载回调通知
						if (code == 1) {
						} else if (code == 12) {
						} else if (code == 13) {
							 SophixManager.getInstance().cleanPatches();
						}
					}
				}).initialize();
	}
}
