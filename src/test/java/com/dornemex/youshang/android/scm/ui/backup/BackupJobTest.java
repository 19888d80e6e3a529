package com.dornemex.youshang.android.scm.ui.backup;

import static com.dornemex.youshang.android.sale.SaleTests.tap;
import static com.dornemex.youshang.android.sale.SaleTests.text;
import static com.dornemex.youshang.android.sale.SaleTests.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.AdapterView;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.backup.BackupResultReceiver;
import com.dornemex.youshang.android.scm.business.backup.BackupService;
import com.dornemex.youshang.android.scm.business.backup.BackupStore;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.base.SystemDatabaseHelper;
import com.dornemex.youshang.android.scm.common.config.StoragePaths;
import com.dornemex.youshang.android.scm.model.backup.BackupInfo;
import com.dornemex.youshang.android.scm.model.backup.BackupMode;
import com.dornemex.youshang.android.sale.SaleTests;
import com.dornemex.youshang.android.scm.ui.TradeTests;
import com.dornemex.youshang.android.scm.ui.cloud.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
 * automatic backup service records each copy and keeps only as many as the backup settings allow.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void theLoginScreensHiddenExportCopiesTheDatabase() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		File database = Host.app().getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
		// the login screen over the open account set (the homes stay below: closing them loads the
		// Bluetooth printer class, whose hidden service UUID stays blank)
		host.start(new Intent(Host.app(), LoginActivity.class));
		host.waitFor(500);
		List<File> before = exports();
		type(host, R.id.login_password_edt, Host.app().getString(R.string.secret_code));
		for (int i = 0; i < 8; i++) {
			tap(host, R.id.view_backup);
		}
		// the screen starts the export service from a thread of its own
		host.waitFor(1500);
		assertEquals("导出完成", ShadowToast.getTextOfLatestToast());
		List<File> exported = exports();
		exported.removeAll(before);
		assertEquals(1, exported.size());
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(exported.get(0).toPath()));
	}

	private static List<File> exports() {
		File[] files = new File(StoragePaths.getBackupPath()).listFiles((dir, name) -> name.startsWith("export_"));
		return new ArrayList<File>(Arrays.asList(files == null ? new File[0] : files));
	}

	@Test
	public void automaticBackupsCopyTheDatabaseAndKeepTheChosenCount() throws Exception {
		Host host = TradeTests.open(TradeTests.BRANCH);
		host.start(new Intent(Host.app(), BackupSettingActivity.class));
		tap(host, R.id.set_backup_set_bkfilecounts_lnlyt);
		AdapterView<?> counts = SaleTests.view(host, R.id.dialog_product_add_category_lv);
		counts.performItemClick(counts.getChildAt(0), 0, 0);
		host.settle();
		assertEquals(Host.app().getString(R.string.set_backup_set_bkfilecounts, 3),
				text(host, R.id.set_backup_set_bkfilecounts_txv));

		assertNotNull(StoragePaths.getBackupPath());
		// four automatic backups, each sent as the start screen's backup alarm sends it
		final List<BackupInfo> reported = new ArrayList<BackupInfo>();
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
		for (int i = 0; i < 4; i++) {
			Host.app().startService(intent);
		}
		for (int i = 0; i < 40 && reported.size() < 4; i++) {
			host.waitFor(100);
		}

		File database = Host.app().getDatabasePath(DatabaseHelper.createDatabaseNameWithFdb(YSApplication.getFdb()));
		assertEquals(4, reported.size());
		List<BackupInfo> kept = new BackupStore(new SystemDatabaseHelper(Host.app())).queryByMode(BackupMode.ZD);
		assertEquals(3, kept.size());
		assertEquals(reported.get(3).getFilename(), kept.get(0).getFilename());
		assertEquals(reported.get(1).getFilename(), kept.get(2).getFilename());
		assertFalse(new File(reported.get(0).getPath()).exists());
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(new File(kept.get(0).getPath()).toPath()));
	}
}
