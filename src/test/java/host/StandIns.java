package host;

import android.content.Intent;

import com.dornemex.youshang.android.sale.ui.billing.SaleBillingActivity;
import com.dornemex.youshang.android.sale.ui.global.SaleHomeActivity;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.fdb.FdbDao;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.business.sysprofile.SystemProfileSync;
import com.dornemex.youshang.android.scm.common.util.OrientationManager;
import com.dornemex.youshang.android.scm.model.fdb.FDB;

import standin.cloud.CloudStandIn;

import java.util.List;

/**
 * Starts and stops the stand-ins of stubs/ for the console and the tests, and opens an account set
 * behind the licence check for tries and tests (the stand-in refuses every paid service, so a login
 * stops at the check, as the code says).
 */
public final class StandIns {
	private StandIns() {
	}

	public static void start() throws Exception {
		CloudStandIn.start();
	}

	public static void stop() {
		CloudStandIn.stop();
	}

	/**
	 * After a login, opens the named account set (or the first one listed) as FdbSelectFragment and
	 * LoginActivity do once its expiry check has passed: the current account set and the saved login,
	 * the profile and the company settings, then the sale home (the billing screen on a tablet).
	 */
	public static void openFdb(Host host, String name) {
		if (YSApplication.getCurrentUser() == null) {
			throw new IllegalStateException("log in first");
		}
		List<FDB> fdbs = new FdbDao(new SystemDatabaseHelper(Host.app()))
				.findByUserName(YSApplication.getCurrentUser().getUserName());
		FDB fdb = null;
		for (FDB f : fdbs) {
			if (fdb == null && (name == null || name.equals(f.getName()) || name.equals(String.valueOf(f.getId())))) {
				fdb = f;
			}
		}
		if (fdb == null) {
			throw new IllegalArgumentException("no account set " + name);
		}
		fdb.setLastUserName(YSApplication.getUserName());
		YSApplication.resetBizFactory();
		YSApplication.setCurrentFdb(fdb);
		new FdbDao(new SystemDatabaseHelper(Host.app())).saveLogin(fdb);
		SystemProfileSync.syncProfile();
		BusinessConfig.getInstance().loadProfile();
		Intent i = new Intent(Host.app(), OrientationManager.getInstance().isTablet()
				? SaleBillingActivity.class : SaleHomeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("KEY_NEED_SHOW_SYNC_DIALOG", true);
		if (host.top() != null) {
			host.top().finish();
		}
		host.start(i);
		System.out.println("opened account set " + fdb.getName());
	}
}
