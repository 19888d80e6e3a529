/*
 * Lists the records that SynchManager still holds as unsynchronized, lets the user open an editor
 * for a record, and runs a full upload chain on request. The list lives in the static
 * SynchManager.SYNC_DATAS. updateUnsyncData refills it on a background thread, and the adapter is
 * then notified on the UI thread. Tapping the sync text runs steps one after another, each started
 * from the previous step's completion callback: settle accounts, assist data, contacts, inventory,
 * purchase bills, sale bills, sale orders, receipts, payments, transfers, deletions, then
 * syncComplete. Editors are started with a SynchManager bit as request code, and onActivityResult
 * refreshes just that kind.
 */
package com.dornemex.youshang.android.scm.ui.cloud;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.input.KeyboardUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.business.deletesync.DeleteRecord;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.sync.BaseScheduler;
import com.dornemex.youshang.android.scm.business.global.sync.SyncMetaData;
import com.dornemex.youshang.android.scm.business.global.sync.SynchManager;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventrysa.InventrySaManager;
import com.dornemex.youshang.android.scm.business.invpu.InvPu2Dao;
import com.dornemex.youshang.android.scm.business.invso.InvEntrySoDao;
import com.dornemex.youshang.android.scm.business.settacct.SettleEntryDao;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.log.ErrorReporter;
import com.dornemex.youshang.android.scm.common.util.NetworkUtils;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentOrmLiteActivity;
import com.dornemex.youshang.android.scm.ui.inventory.ProductUpdateActivity;
import com.dornemex.youshang.android.scm.ui.inventory.UnitActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseBillEditActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseReturnEditActivity;
import com.dornemex.youshang.android.scm.ui.invpu.PurchaseSupplierEditActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleBillEditActivity;
import com.dornemex.youshang.android.scm.ui.invsa.SaleCustomerEditActivity;
import com.dornemex.youshang.android.scm.ui.invso.SaleOrderDetailActivity;
import com.dornemex.youshang.android.scm.ui.invso.SaleOrderReturnDetailActivity;
import com.dornemex.youshang.android.scm.ui.widget.CustomDialog;
import com.dornemex.youshang.android.scm.ui.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 云同步
 */
public class CloudUnsynchronizeActivity extends BaseFragmentOrmLiteActivity {
	/**
	 * Log tag used when loading a purchase bill with its details fails in editInvPu.
	 */
	private static final String TAG = CloudUnsynchronizeActivity.class.getSimpleName();

	/**
	 * Clickable text that starts the full sync chain through syncImmediately.
	 */
	private TextView tvSync;
	private ListView lvSync;

	/**
	 * Created only after the first background refill in onCreate finishes. syncComplete,
	 * editLocation and onActivityResult call notifyDataSetChanged on it.
	 */
	private SyncAdapter syncAdapter;
	/**
	 * Shared loading dialog for list refreshes, created lazily by showDialog and reused. The sync
	 * chain uses its own separate progress dialog instead.
	 */
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YSApplication.addActivity(this);
		setContentView(R.layout.activity_cloud_unsynchronize);
		initView();
		bindEvents();

		// The loading dialog covers the first refill of SYNC_DATAS with every data kind. The
		// adapter is attached from the UI handler only after that refill returns, so the list is
		// first drawn from refilled data.
		showDialog();
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
				getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						syncAdapter = new SyncAdapter();
						lvSync.setAdapter(syncAdapter);
						dismissDialog();
					}
				});
			}
		});
	}

	@Override
	protected void initView() {
		super.initView();
		setActionBarTitle(R.string.home_tab_sync);
		tvSync = (TextView) findViewById(R.id.tv_cloud_unsync);
		lvSync = (ListView) findViewById(R.id.lv_cloud_unsync);
	}

	@Override
	protected void bindEvents() {
		super.bindEvents();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cloud_unsync:
					syncImmediately();
					break;
				default:
					break;
				}
			}
		};

		tvSync.setOnClickListener(listener);
	}

	/**
	 * 立即同步
	 */
	protected void syncImmediately() {
		// A YSException from requireLogin ends the call quietly: only a stack trace, with no toast
		// and no progress dialog.
		try {
			LoginUtils.requireLogin(this, false);
		} catch (YSException e) {
			e.printStackTrace();
			return;
		}

		if (!NetworkUtils.isNetworkConnected(CloudUnsynchronizeActivity.this)) {
			showToastOnUiThread("网络尚未连接");
		} else {

			// A dialog of its own, not the shared field, that the user cannot cancel. It is passed
			// down every step of the chain and dismissed only in syncComplete.
			final ProgressDialog progress = new LoadingDialog(this);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(false);
			progress.setMessage("开始同步...");
			progress.show();

			// The chain starts on the processing handler rather than the UI thread. That is why
			// every later progress message and the final refresh are posted back through the UI
			// handler.
			getProcHandler().post(new Runnable() {
				@Override
				public void run() {
					startSettAcct(progress);
				}
			});
		}
	}

	/**
	 * 结算账户同步
	 */
	private void startSettAcct(final ProgressDialog progress) {
		// First step of the chain, with no permission check and no progress message. As in every
		// step, the total and err given to the callback are ignored and the chain always moves on,
		// here to assist data.
		SynchManager.synchSettAcct(CloudUnsynchronizeActivity.this, false, false, false, new BaseScheduler<SettAcct>() {
			@Override
			public void onUploadCompleted(List<SettAcct> successList, List<SettAcct> failList) {

			}

			@Override
			public void onSynchrnzCompleted(int total, String err) {
				startAssist(progress);
			}
		});
	}

	/**
	 * 辅助资料同步
	 */
	private void startAssist(final ProgressDialog progress) {
		// Second step, also unchecked. Its completion starts the contact step.
		SynchManager.synchAssist(CloudUnsynchronizeActivity.this, false, false, false, new BaseScheduler<Assist>() {
			@Override
			public void onUploadCompleted(List<Assist> successList, List<Assist> failList) {

			}

			@Override
			public void onSynchrnzCompleted(int total, String err) {
				startContack(progress);
			}
		});
	}

	/**
	 * 收款单同步
	 */
	private void startReceipt(final ProgressDialog progress) {
		// Reached after sale orders. Without the RECEIPT query right the user gets a toast and the
		// chain jumps to payments. The upload lists in onUploadCompleted are ignored here as in
		// every step.
		if (!UserRightManager.getInstance().canQuery("RECEIPT")) {
			showToastOnUiThread("收款单相关" + getString(R.string.no_permission));
			startPayment(progress);
		} else {
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步收款单...");
				}
			});

			SynchManager.synchReceipt(CloudUnsynchronizeActivity.this, false, false, false, false,
					new BaseScheduler<Receipt>() {
						@Override
						public void onUploadCompleted(List<Receipt> successList, List<Receipt> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startPayment(progress);
						}
					});
		}
	}

	/**
	 * 付款单同步
	 */
	private void startPayment(final ProgressDialog progress) {
		// Reached after receipts. Without PAYMENT the chain moves on to transfers with a toast;
		// otherwise the payment sync runs first.
		if (!UserRightManager.getInstance().canQuery("PAYMENT")) {
			showToastOnUiThread("付款单相关" + getString(R.string.no_permission));
			startTransfer(progress);
		} else {
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步付款单...");
				}
			});

			SynchManager.synchPayment(CloudUnsynchronizeActivity.this, false, false, false, false,
					new BaseScheduler<Payment>() {
						@Override
						public void onUploadCompleted(List<Payment> successList, List<Payment> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startTransfer(progress);
						}
					});
		}
	}

	/**
	 * 商品同步
	 */
	private void startInventory(final ProgressDialog progress) {
		// Unlike the other checks, all three rights are needed: UNIT, INVLOCTION and INVENTORY.
		// Missing any one of them skips to purchase bills with a toast.
		if (UserRightManager.getInstance().canQuery("UNIT")
				&& UserRightManager.getInstance().canQuery("INVLOCTION") && UserRightManager.getInstance()
				.canQuery("INVENTORY")) {

			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步商品...");
				}
			});

			SynchManager.synchInventory(CloudUnsynchronizeActivity.this, true, false, true, true,
					new BaseScheduler<Inventory>() {
						@Override
						public void onUploadCompleted(List<Inventory> successList, List<Inventory> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startInvPu(progress);
						}
					});

		} else {
			showToastOnUiThread("商品相关" + getString(R.string.no_permission));
			startInvPu(progress);
		}
	}

	/**
	 * 客商同步
	 */
	private void startContack(final ProgressDialog progress) {
		// Skipped only when both BU and PUR are denied. For example, with BU allowed and PUR
		// denied the test is false && true, so the contact sync still runs. Either way the next
		// step is inventory.
		if (!UserRightManager.getInstance().canQuery("BU") && !UserRightManager.getInstance().canQuery("PUR")) {
			showToastOnUiThread("客商相关" + getString(R.string.no_permission));
			startInventory(progress);
		} else {
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步客商...");
				}
			});

			SynchManager.synchContack(CloudUnsynchronizeActivity.this, true, false, true, new BaseScheduler<Contack>() {
				@Override
				public void onUploadCompleted(List<Contack> successList, List<Contack> failList) {

				}

				@Override
				public void onSynchrnzCompleted(int total, String err) {
					startInventory(progress);
				}
			});
		}
	}

	/**
	 * 进货单同步(包括退货单同步)
	 */
	private void startInvPu(final ProgressDialog progress) {
		// Same either-right rule as contacts: PU or PUBACK alone lets bills and returns sync. Sale
		// bills follow in both branches.
		if (!UserRightManager.getInstance().canQuery("PU") && !UserRightManager.getInstance().canQuery("PUBACK")) {
			showToastOnUiThread("进货单相关" + getString(R.string.no_permission));
			startInvSa(progress);
		} else {

			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步购货单...");
				}
			});

			SynchManager.synchInvPu(CloudUnsynchronizeActivity.this, true, false, false, true,
					new BaseScheduler<InvPu2>() {
						@Override
						public void onUploadCompleted(List<InvPu2> successList, List<InvPu2> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startInvSa(progress);
						}
					});
		}
	}

	/**
	 * 销货单同步（包括退货单同步）
	 */
	private void startInvSa(final ProgressDialog progress) {
		// SA or SABACK is enough to run this step. The next step is sale orders.
		if (!UserRightManager.getInstance().canQuery("SA") && !UserRightManager.getInstance().canQuery("SABACK")) {
			showToastOnUiThread("销货单相关" + getString(R.string.no_permission));
			startInvSo(progress);
		} else {

			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步销货单...");
				}
			});
			SynchManager.synchInvSa(CloudUnsynchronizeActivity.this, true, false, false, true,
					new BaseScheduler<InvSa>() {
						@Override
						public void onUploadCompleted(List<InvSa> successList, List<InvSa> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startInvSo(progress);
						}
					});
		}
	}

	/**
	 * 销货订单同步
	 */
	private void startInvSo(final ProgressDialog progress) {
		// Without the SO right this step passes straight to receipts, and unlike the earlier steps
		// no toast is shown.
		if (!UserRightManager.getInstance().canQuery("SO")) {
			startReceipt(progress);
		} else {

			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步销货订单...");
				}
			});
			SynchManager.synchInvSo(CloudUnsynchronizeActivity.this, true, false, false, true,
					new BaseScheduler<InvSo>() {
						@Override
						public void onUploadCompleted(List<InvSo> successList, List<InvSo> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startReceipt(progress);
						}
					});
		}
	}

	/**
	 * 调拨单同步
	 */
	private void startTransfer(final ProgressDialog progress) {
		// Without TF the chain goes on to deletions silently.
		if (!UserRightManager.getInstance().canQuery("TF")) {
			startDelete(progress);
		} else {
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步调拨单...");
				}
			});

			SynchManager.syncTransfer(CloudUnsynchronizeActivity.this, true, false, false, true,
					new BaseScheduler<Transfer>() {
						@Override
						public void onUploadCompleted(List<Transfer> successList, List<Transfer> failList) {

						}

						@Override
						public void onSynchrnzCompleted(int total, String err) {
							startDelete(progress);
						}
					});
		}
	}

	/**
	 * 删除同步
	 */
	private void startDelete(final ProgressDialog progress) {
		// The deletion step is gated by the same TF query right as transfers. Without it the chain
		// ends directly at syncComplete.
		if (!UserRightManager.getInstance().canQuery("TF")) {
			syncComplete(progress);
		} else {
			getUiHandler().post(new Runnable() {
				@Override
				public void run() {
					progress.setMessage("正在同步删除数据...");
				}
			});
			SynchManager.syncDelete(CloudUnsynchronizeActivity.this, true, false, false, new BaseScheduler<DeleteRecord>() {
				@Override
				public void onUploadCompleted(List<DeleteRecord> successList, List<DeleteRecord> failList) {
				}

				@Override
				public void onSynchrnzCompleted(int total, String err) {
					syncComplete(progress);
				}
			});

		}
	}

	private void syncComplete(final ProgressDialog progress) {
		// Refills SYNC_DATAS with every kind before the adapter is notified, so the list shows
		// what is still unsynchronized after the run.
		SynchManager.updateUnsyncData(SynchManager.BIT_ALL);
		getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				syncAdapter.notifyDataSetChanged();
				progress.dismiss();
				showToastOnUiThread("同步完成");
				// The activity closes itself when nothing is left to sync. Otherwise it stays open
				// on the refreshed list.
				if (SynchManager.SYNC_DATAS.size() == 0) {
					finish();
				}
			}
		});
	}

	@Override
	protected boolean uiHandlerCallback(Message msg) {
		return super.uiHandlerCallback(msg);
	}

	@Override
	protected boolean procHandlerCallback(Message msg) {
		return super.procHandlerCallback(msg);
	}

	@Override
	protected void onDestroy() {
		// Paired with addActivity in onCreate so the application's activity registry drops this
		// screen.
		YSApplication.removeActivity(this);
		super.onDestroy();
	}

	private static final int RC_UPDATE = 1;

	/**
	 * 编辑仓库
	 */
	private void editLocation(final Serializable data, final int position) {
		// Edits a warehouse in a dialog. After a successful update it patches the row at position
		// in SYNC_DATAS in place, instead of refilling the whole list.
		final Location oldLocation = (Location) data;
		View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_content_set_location_add, null);
		final EditText codeEdit = (EditText) view.findViewById(R.id.tv_code);
		final EditText nameEdit = (EditText) view.findViewById(R.id.tv_name);

		codeEdit.setText(oldLocation.getNumber());
		nameEdit.setText(oldLocation.getLocationname());

		// The positive button validates before saving: both fields must be non-empty, and neither
		// the code nor the name may clash with another warehouse in the current fdbId.
		final Dialog dialog = new CustomDialog.Builder(this).setTitle("修改仓库").setCustomView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						String code = codeEdit.getText().toString();
						String name = nameEdit.getText().toString();

						if (TextUtils.isEmpty(code) || TextUtils.isEmpty(name)) {
							showToastOnUiThread("请填写仓库编号和名称");
						} else {
							final Location location = new Location();
							final LocationDao locationDao = new LocationDao(getHelper());

							// A database match counts as a clash only when the value differs from
							// the old one. For example, old number A01 kept as A01 finds itself
							// but equals the old value, so it passes. Changing it to A02 while A02
							// already exists shows the toast.
							if (locationDao.existsByNumber(YSApplication.getFdbId(), code)
									&& !oldLocation.getNumber().equals(code)) {
								showToastOnUiThread("该仓库编号已经存在了 ");
							} else if (locationDao.existsByLocationName(YSApplication.getFdbId(), name)
									&& !oldLocation.getLocationname().equals(name)) {
								showToastOnUiThread("该仓库名称已经存在了 ");
							} else {
								// A fresh Location carries over the old identifiers, with state
								// set to 1. fdbId is set twice, and the later value from
								// YSApplication is the one kept.
								location.setId(oldLocation.getId());
								location.setState(1);
								location.setDataType(oldLocation.getDataType());
								location.setFdbId(oldLocation.getFdbId());
								location.setLocationid(oldLocation.getLocationid());
								location.setTempid(oldLocation.getTempid());
								location.setNumber(code);
								location.setLocationname(name);
								location.setFdbId(YSApplication.getFdbId());

								TaskExecutor.runInBackground(new Runnable() {
									@Override
									public void run() {
										// The cached row is changed in place, and the dialog
										// closed, only when update2 changes a row.
										// Otherwise the dialog stays open with the entered values.
										if (0 < locationDao.update2(location)) {
											SynchManager.SYNC_DATAS.get(position).setName(location.getLocationname());
											Location loc = (Location) SynchManager.SYNC_DATAS.get(position)
													.getSerializable();
											loc.setNumber(location.getNumber());
											loc.setLocationname(location.getLocationname());

											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													syncAdapter.notifyDataSetChanged();
													dialog.dismiss();
												}
											});
										}
									}
								});
							}
						}
					}
				}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Shows the soft keyboard on the code field once the dialog is on screen.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				KeyboardUtils.showSoftInput2(getContext(), codeEdit);
			}
		});
		dialog.show();
	}

	/**
	 * 编辑进货单/退货单
	 */
	private void editInvPu(final Serializable data) {
		Intent intent = new Intent();
		InvPu2 invPu = (InvPu2) data;

		// If loading the full bill fails, the error is logged and reported, and the object taken
		// from the list row is used as it is.
		try {
			InvPu2Dao invPuDao = new InvPu2Dao(getHelper());
			invPu = invPuDao.findWithDetails(invPu.getId());
		} catch (YSException e) {
			Logger.error(TAG, e.getMessage(), e.getCause());
			ErrorReporter.reportError(e.getCause());
		}

		// The trans type picks the editor: the first value opens the bill editor and the second
		// the return editor, both with edit_mode set.
		if (150501L == invPu.getTransType().longValue()) {// 进货单
			intent.putExtra("purchase_bill", invPu);
			intent.putExtra("edit_mode", true);
			intent.setClass(getContext(), PurchaseBillEditActivity.class);
		} else if (150502L == invPu.getTransType().longValue()) {// 退货单
			intent.putExtra("purchase_bill", invPu);
			intent.putExtra("edit_mode", true);
			intent.setClass(getContext(), PurchaseReturnEditActivity.class);
		}

		// Request code BIT_PU_LIST makes onActivityResult refresh only purchase rows.
		startActivityForResult(intent, SynchManager.BIT_PU_LIST);
	}

	/**
	 * 编辑单位
	 */
	private void editUnit() {
		Intent intent = new Intent();
		// Only the isFromSync flag is passed and no record. The unit screen is opened as a whole,
		// with BIT_UNIT as request code.
		intent.putExtra("isFromSync", true);
		intent.setClass(getApplicationContext(), UnitActivity.class);
		startActivityForResult(intent, SynchManager.BIT_UNIT);
	}

	/**
	 * 编辑销货单/退货单
	 */
	@SuppressWarnings("unchecked")
	private void editInvSa(final Serializable data) {
		Intent mIntent = new Intent();
		InvSa invSa = (InvSa) data;
		InventoryBusiness inventoryDao = new InventoryBusiness(getHelper());
		InventrySaManager manager = new InventrySaManager(getHelper());
		SettleEntryDao settDao = new SettleEntryDao(getHelper());

		// Entries are read by invSaId and settle accounts by bill id, and both are attached to the
		// bill before the editor opens.
		ArrayList<InventrySa> invSas = (ArrayList) manager.listByField("invSaId", invSa.getId());
		invSa.setAccounts(settDao.findByBillId(invSa.getId()));
		invSa.setInvs(invSas);

		ArrayList<InventrySa> mInvSas = (ArrayList) invSa.getInvs();

		if (mInvSas != null) {
			// Each entry gets its product (the first match by id) and its warehouse name; a null
			// store id looks up id 0. A YSException ends the loop and leaves later entries without
			// product or name, but the editor still opens.
			try {
				for (InventrySa item : mInvSas) {
					List list = inventoryDao.listByField("id", item.getInvid());
					if (!list.isEmpty()) {
						item.setProduct((Inventory) list.get(0));
					}
					LocationDao mLocationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
					Location storage = mLocationDao.findById(item.getStoreid() == null ? 0l : item.getStoreid());
					item.setLocationName(storage.getLocationname());
				}
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
			}
		}

		// The edit page type, the bill and its entry list are passed as extras, with BIT_SA_LIST
		// as request code for the refresh on return.
		mIntent.putExtra("pagetype", "edit");
		mIntent.putExtra("bill", invSa);
		mIntent.putExtra("tryList", mInvSas);
		mIntent.setClass(getContext(), SaleBillEditActivity.class);
		startActivityForResult(mIntent, SynchManager.BIT_SA_LIST);
	}

	/**
	 * 编辑客商
	 */
	private void editContack(final Serializable data) {
		Intent intent = new Intent();
		Contack contack = (Contack) data;

		// Type -10 opens the customer editor with pagetype 5. Every other type opens the supplier
		// editor in edit mode.
		if (contack.getType() == -10) {
			intent.putExtra("pagetype", 5);
			intent.putExtra("customer", contack);
			intent.setClass(getContext(), SaleCustomerEditActivity.class);
		} else {

			intent.putExtra("supplier_info", contack);
			intent.putExtra("edit_mode", true);
			intent.setClass(getContext(), PurchaseSupplierEditActivity.class);
		}
		startActivityForResult(intent, SynchManager.BIT_CONTACK);
	}

	/**
	 * 编辑商品
	 */
	private void editProduct(final Serializable data) {
		Intent mIntent = new Intent();
		// The product is passed as it came from the row, with no reload from the database, unlike
		// the bill editors.
		mIntent.putExtra("TYPE", ProductUpdateActivity.TYPE_EDIT);
		mIntent.putExtra("product", data);
		mIntent.setClass(getContext(), ProductUpdateActivity.class);
		startActivityForResult(mIntent, SynchManager.BIT_INVENTORY);
	}

	/**
	 * 编辑销货订单/销货退货订单
	 */
	@SuppressWarnings("unchecked")
	private void editInvSo(final Serializable data) {
		Intent mIntent = new Intent();
		InvSo invSo = (InvSo) data;

		InvEntrySoDao invEntrySoDao = new InvEntrySoDao(getHelper());
		InventoryBusiness inventoryDao = new InventoryBusiness(getHelper());

		// Entries are read by invSoId. Each one gets its product and warehouse name as in
		// editInvSa, and a YSException there also stops the loop but not the launch.
		ArrayList<InvEntrySo> mlist = (ArrayList) invEntrySoDao.listByField("invSoId", invSo.getId());

		if (mlist != null) {
			try {
				for (InvEntrySo item : mlist) {
					List list = inventoryDao.listByField("id", item.getInvtryId());
					if (!list.isEmpty()) {
						item.setProduct((Inventory) list.get(0));
					}
					LocationDao mLocationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
					Location storage = mLocationDao.findById(item.getStoreId() == null ? 0l : item.getStoreId());
					item.setLocationName(storage.getLocationname());
				}
			} catch (YSException e) {
				e.printStackTrace();
				ErrorReporter.reportError(e.getCause());
			}
		}

		mIntent.putExtra("pagetype", "edit");
		mIntent.putExtra("bill", invSo);
		mIntent.putExtra("tryList", mlist);

		// The trans type picks the order detail screen or the return order detail screen, both
		// started with FLAG_ACTIVITY_CLEAR_TOP.
		if (invSo.getTransType().longValue() == 150601L) {
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setClass(getContext(), SaleOrderDetailActivity.class);// 销货订单
		} else if (invSo.getTransType().longValue() == 150602L) {
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.setClass(getContext(), SaleOrderReturnDetailActivity.class);// 销货退货订单
		}
		startActivityForResult(mIntent, SynchManager.BIT_SO_LIST);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// resultCode and data are not read, so any return from an editor triggers a refresh. The
		// refresh covers the kind named by requestCode, for example BIT_SO_LIST after editInvSo.
		showDialog();
		TaskExecutor.runInBackground(new Runnable() {
			@Override
			public void run() {
				SynchManager.updateUnsyncData(requestCode);
				getUiHandler().post(new Runnable() {
					@Override
					public void run() {
						syncAdapter.notifyDataSetChanged();
						dismissDialog();
					}
				});
			}
		});
	}

	/**
	 * Reads SynchManager.SYNC_DATAS directly and holds no copy. Every change to that list must
	 * therefore be followed by notifyDataSetChanged on the UI thread.
	 */
	private class SyncAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SynchManager.SYNC_DATAS.size();
		}

		@Override
		public Object getItem(int position) {
			return SynchManager.SYNC_DATAS.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id: every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Child views are looked up once per inflated row and kept in the view's tag, so
			// recycled rows reuse them.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(CloudUnsynchronizeActivity.this).inflate(R.layout.item_sync_meta,
						null);
				holder = new ViewHolder();

				holder.groupText = (TextView) convertView.findViewById(R.id.tv_sync_meta_group);
				holder.groupLine = convertView.findViewById(R.id.view_sync_meta_line);
				holder.groupIcon = (ImageView) convertView.findViewById(R.id.iv_sync_meta_group);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_sync_meta_name);
				holder.msgText = (TextView) convertView.findViewById(R.id.tv_sync_meta_msg);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_sync_meta_content);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_sync_meta);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SyncMetaData syncMetaData = SynchManager.SYNC_DATAS.get(position);

			// Groups 0 to 10 map to a header label and an icon. Any other group value leaves the
			// recycled row's previous label and icon in place.
			switch (syncMetaData.getGroup()) {
			case 0:
				holder.groupText.setText("购货单");
				holder.groupIcon.setImageResource(R.drawable.sync_invpu);
				break;
			case 1:
				holder.groupText.setText("销货单");
				holder.groupIcon.setImageResource(R.drawable.sync_invsa);
				break;
			case 2:
				holder.groupText.setText("商品");
				holder.groupIcon.setImageResource(R.drawable.sync_product);
				break;
			case 3:
				holder.groupText.setText("客商");
				holder.groupIcon.setImageResource(R.drawable.sync_contact);
				break;
			case 4:
				holder.groupText.setText("仓库");
				holder.groupIcon.setImageResource(R.drawable.sync_location);
				break;
			case 5:
				holder.groupText.setText("单位");
				holder.groupIcon.setImageResource(R.drawable.sync_unit);
				break;
			case 6:
				holder.groupText.setText("销货订单");
				holder.groupIcon.setImageResource(R.drawable.sync_invsa);
				break;
			case 7:
				holder.groupText.setText("付款单");
				holder.groupIcon.setImageResource(R.drawable.sync_invpu);
				break;
			case 8:
				holder.groupText.setText("收款单");
				holder.groupIcon.setImageResource(R.drawable.sync_invpu);
				break;
			case 9:
				holder.groupText.setText("调拨单");
				holder.groupIcon.setImageResource(R.drawable.sync_invpu);
				break;
			case 10:
				holder.groupText.setText("职员");
				holder.groupIcon.setImageResource(R.drawable.sync_invpu);
				break;
			}

			// The header text and divider show only on title rows; the label is still set on every
			// row.
			if (syncMetaData.isTitle()) {
				holder.groupText.setVisibility(View.VISIBLE);
				holder.groupLine.setVisibility(View.VISIBLE);
			} else {
				holder.groupText.setVisibility(View.GONE);
				holder.groupLine.setVisibility(View.GONE);
			}

			// An empty fail reason marks a row as not yet synced. Otherwise the row shows the
			// failed state with its reason, which is shortened to a fixed text when it mentions
			// both 商品 and 不存在.
			if (StringUtils.isEmpty(syncMetaData.getFailReason())) {
				holder.msgText.setText("未同步");
				holder.contentText.setText("");
			} else {
				holder.msgText.setText("同步失败");
				String failReason = syncMetaData.getFailReason();
				if (failReason.contains("商品") && failReason.contains("不存在")) {
					failReason = "商品不存在";
				}
				holder.contentText.setText(failReason);
			}

			holder.nameText.setText(syncMetaData.getName());

			// A new listener is set on each bind, and it looks the row up again by position at
			// click time, so it acts on whatever SYNC_DATAS holds there then. Only groups 0 to 6
			// open an editor; groups 7 to 10 do nothing on click.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SyncMetaData syncMetaData = SynchManager.SYNC_DATAS.get(position);
					Serializable data = syncMetaData.getSerializable();
					switch (syncMetaData.getGroup()) {
					case 0:
						editInvPu(data);
						break;
					case 1:
						editInvSa(data);
						break;
					case 2:
						editProduct(data);
						break;
					case 3:
						editContack(data);
						break;
					case 4:
						editLocation(data, position);
						break;
					case 5:
						editUnit();
						break;
					case 6:
						editInvSo(data);
						break;
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached child views of one list row, stored as that row view's tag.
	 */
	public class ViewHolder {
		public TextView groupText;
		public View groupLine;
		public ImageView groupIcon;
		public TextView nameText;
		public TextView msgText;
		public TextView contentText;
		public LinearLayout layout;
	}

	private void showDialog() {
		// Creates the shared loading dialog on first use. The user cannot cancel it, so each show
		// has to be matched by dismissDialog.
		if (dialog == null) {
			dialog = new LoadingDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	private void dismissDialog() {
		// Dismissing only when the dialog is showing makes a second call harmless.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
