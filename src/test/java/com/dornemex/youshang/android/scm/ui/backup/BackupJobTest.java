/*
 * Opens the branch account set through the shared login steps, then drives the backup features. It
 * checks a hidden export from the login screen, automatic backups sent to BackupService the way
 * the start screen's alarm sends them, the backup period that skips a second backup at the next
 * start, and restoring from the settings page. The backup files are compared byte for byte with
 * the live database file. Rows read from BackupStore in the system database show which copies are
 * kept.
 */
package com.dornemex.youshang.android.scm.ui.backup;

import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.tapText;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.backup.BackupResultReceiver;
import com.dornemex.youshang.android.scm.business.backup.BackupService;
import com.dornemex.youshang.android.scm.business.backup.BackupStore;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.backup.BackupMode;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;

/**
 * Backups: the login screen's hidden export copies the database into the backup folder, and the
 * automatic backup service records each copy and keeps only as many as the backup settings allow;
 * a backup picked on the backup settings, opened from the settings page, is restored.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

	@Before
	public void mountStorage() {
		// The backup folder lives on external storage. Without a mounted state the backup path
		// would not be usable and no copy would be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void theLoginScreensHiddenExportCopiesTheDatabase() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		// The live database file of the opened account set. Both export and backup copies must
		// match its bytes exactly.
		File database = Host.app().getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
		// the login screen over the open account set (the homes stay below: closing them loads the
		// Bluetooth printer class, whose hidden service UUID stays blank)
		host.start(new Intent(Host.app(), LoginActivity.class));
		host.waitFor(500);
		// Exports already in the folder are noted first, so that only the file this tap sequence
		// makes is counted.
		List<File> before = exports();
		type(host, R.id.login_password_edt, Host.app().getString(R.string.secret_code));
		// The export opens only after the secret code is typed in the password field and the
		// backup view is tapped eight times in a row.
		for (int i = 0; i < 8; i++) {
			tap(host, R.id.view_backup);
		}
		// the screen starts the export service from a thread of its own
		host.waitFor(1500);
		assertEquals("导出完成", ShadowToast.getTextOfLatestToast());
		List<File> exported = exports();
		exported.removeAll(before);
		assertEquals(1, exported.size());
		// The one new file must hold exactly the database's bytes.
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(exported.get(0).toPath()));
	}

	/**
	 * Lists the files in the backup folder whose names start with export_. listFiles returns null
	 * when the folder does not exist, and this becomes an empty list. The list is mutable so
	 * callers can call removeAll.
	 */
	private static List<File> exports() {
		File[] files = new File(StoragePaths.getBackupPath()).listFiles((dir, name) -> name.startsWith("export_"));
		// The list is wrapped in a new ArrayList because the Arrays.asList view cannot shrink.
		return new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
	}

	@Test
	public void automaticBackupsCopyTheDatabaseAndKeepTheChosenCount() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		host.start(new Intent(Host.app(), BackupSettingActivity.class));
		tap(host, R.id.set_backup_set_bkfilecounts_lnlyt);
		AdapterView<?> counts = SaleTests.view(host, R.id.dialog_product_add_category_lv);
		// The first entry of the count dialog sets the kept count to 3, as the label check that
		// follows confirms.
		counts.performItemClick(counts.getChildAt(0), 0, 0);
		host.settle();
		assertEquals(Host.app().getString(R.string.set_backup_set_bkfilecounts, 3),
				text(host, R.id.set_backup_set_bkfilecounts_txv));

		assertNotNull(StoragePaths.getBackupPath());
		// four automatic backups, each sent as the start screen's backup alarm sends it
		final List<BackupInfo> reported = new ArrayList<BackupInfo>();
		// Collects each BackupInfo the service reports, so the order of the four copies is known.
		BackupResultReceiver receiver = new BackupResultReceiver(new Handler());
		receiver.setResultCallback(new BackupResultReceiver.ResultCallback() {
			@Override
			public void onResult(BackupInfo info) {
				reported.add(info);
			}
		});
		BackupInfo request = new BackupInfo();
		request.setBackupMode(BackupMode.ZD.toString());
		Intent intent = new Intent(Host.app(), BackupService.class);
		intent.putExtra("result_receiver", receiver);
		intent.putExtra("backup_info", request);
		// The same intent is sent four times, one more than the kept count of 3, which forces the
		// oldest copy to be removed.
		for (int i = 0; i < 4; i++) {
			Host.app().startService(intent);
		}
		// Waits up to 40 × 100 ms = 4 s, leaving early once all four reports have come in.
		for (int i = 0; i < 40 && reported.size() < 4; i++) {
			host.waitFor(100);
		}

		File database = Host.app().getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
		assertEquals(4, reported.size());
		List<BackupInfo> kept = new BackupStore(new SystemDatabaseHelper(Host.app())).queryByMode(BackupMode.ZD);
		assertEquals(3, kept.size());
		// Stored rows come newest first. kept[0] is the fourth backup and kept[2] is the second.
		// The first backup's file is deleted from disk, not just its row.
		assertEquals(reported.get(3).getFilename(), kept.get(0).getFilename());
		assertEquals(reported.get(1).getFilename(), kept.get(2).getFilename());
		assertFalse(new File(reported.get(0).getPath()).exists());
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(new File(kept.get(0).getPath()).toPath()));
	}

	@Test
	public void aThirtyDayPeriodMakesNoNewBackupAtTheNextStart() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		// Sets the backup period preference before the launches. The launches read it, so it must
		// be written with commit first.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putInt("bkperiod", 2).commit();
		// the device's alarms fire when due; the first start backs up, the next finds that backup recent
		ShadowAlarmManager.setAutoSchedule(true);
		BackupStore store = new BackupStore(new SystemDatabaseHelper(Host.app()));
		host.launch();
		// Waits up to 4 s for the first launch's backup record to appear.
		SaleTests.waitUntil(host, () -> !store.queryByType(29).isEmpty(), 4000);
		host.launch();
		host.waitFor(3000);
		// The second launch finds the recent backup and adds none, so exactly one record remains.
		assertEquals(1, store.queryByType(29).size());
	}

	@Test
	public void aBackupIsRestoredFromTheSettingsPage() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		TradeTests.home(host);
		// an automatic backup, sent as the start screen's backup alarm sends it, then a product added
		BackupInfo request = new BackupInfo();
		request.setBackupMode(BackupMode.ZD.toString());
		Intent intent = new Intent(Host.app(), BackupService.class);
		// A receiver with no handler, since this test reads the result from the store instead of
		// the callback.
		intent.putExtra("result_receiver", new ResultReceiver(null));
		intent.putExtra("backup_info", request);
		Host.app().startService(intent);
		final BackupStore store = new BackupStore(new SystemDatabaseHelper(Host.app()));
		SaleTests.waitUntil(host, () -> !store.queryByType(29).isEmpty(), 4000);
		Inventory tea = new Inventory();
		tea.setName("绿茶500ml");
		tea.setBarCode("6900000000103");
		((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).getDao().create(tea);
		assertNotNull(((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findByBarCode("6900000000103"));

		tap(host, R.id.iv_title_bar_left);
		tapText(host, Host.app().getString(R.string.setting));
		tap(host, R.id.rl_setting_backup);
		ListView backups = SaleTests.view(host, R.id.set_backup_set_bklist_lv);
		// Picks the first backup in the list, then confirms the restore dialog.
		backups.performItemClick(backups.getChildAt(0), 0, 0);
		host.settle();
		tap(host, R.id.custom_dialog_positive);
		host.waitFor(1000);
		// After restoring, the app returns to the login screen, and the restored data no longer
		// has the product's barcode.
		assertTrue(host.top() instanceof LoginActivity);
		assertNull(((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findByBarCode("6900000000103"));
	}
}
