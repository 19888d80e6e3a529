/*
 * Runs one background sync chain for a record kind chosen by an integer type code, handing each
 * step to SynchManager with a BaseScheduler whose completion callback either starts the next step
 * or clears unsync bits. For example, TYPE_INVSA goes inventory, then contacts, then staff, then
 * sales, while TYPE_TRANSFER goes inventory, then transfers. Each step holds a static lock shared
 * by every instance while it makes its SynchManager call. In the ERP edition most steps first
 * check query rights and return early, which also ends every later step of that chain.
 */
package com.dornemex.youshang.android.scm.business.global.sync;

import android.content.Context;
import android.content.Intent;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.authority.UserRightManager;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.Receipt;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.util.List;

public class AutoCommitThread implements Runnable {

	private static final String TAG = AutoCommitThread.class.getSimpleName();
	// INVENTORY start
	public static final int TYPE_INVENTORY = 0;
	public static final int TYPE_CONTACK = 1;
	public static final int TYPE_INVPU = 2;
	public static final int TYPE_INVSA = 3;
	public static final int TYPE_INVSO = 4;
	public static final int TYPE_RECEIPT = 5;
	public static final int TYPE_PAYMENT = 6;
	// INVENTORY end
	// LOCATION start
	public static final int TYPE_LOCATION = 7;
	// LOCATION end
	// UNIT start
	public static final int TYPE_UNIT = 8;
	// UNIT end
	// ASSIST start
	public static final int TYPE_ASSIST = 9;
	// ASSIST end
	// TRANSFER start
	public static final int TYPE_TRANSFER = 10;
	// TRANSFER end
	// STAFF start
	public static final int TYPE_STAFF = 11;
	// STAFF end
	// INVOI_IN/OUT start
	public static final int TYPE_INVOIIN = 12;
	public static final int TYPE_INVOIOUT = 13;
	// INVOI_IN/OUT end
	public static final int TYPE_INVPO = 14;

	public static final int TYPE_SETTACCT = 15;

	public static final int TYPE_OTHERIN = 16;
	public static final int TYPE_OTHEREX = 17;
	public static final int TYPE_SALEMEMBER = 20;
	/**
	 * Codes 20 and 21 sit apart from 0 to 17; TYPE_SALE_SETTACCT has no case in run(), so a
	 * runnable built with it does nothing.
	 */
	public static final int TYPE_SALE_SETTACCT = 21;

	/**
	 * One monitor per sync step; being static, it is shared across all instances, so two runs
	 * reaching the same step cannot be inside that step's SynchManager call at the same time.
	 */
	public static Object LOCK_INVENTORY = new Object();
	public static Object LOCK_CONTACK = new Object();
	public static Object LOCK_INVPU = new Object();
	public static Object LOCK_INVSA = new Object();
	public static Object LOCK_INVSO = new Object();
	public static Object LOCK_RECEIPT = new Object();
	public static Object LOCK_PAYMENT = new Object();
	public static Object LOCK_LOCATION = new Object();
	public static Object LOCK_UNIT = new Object();
	public static Object LOCK_ASSIST = new Object();
	public static Object LOCK_TRANSFER = new Object();
	public static Object LOCK_STAFF = new Object();
	public static Object LOCK_INVOIIN = new Object();
	public static Object LOCK_INVOIOUT = new Object();
	public static Object LOCK_OTHERIN = new Object();
	public static Object LOCK_OTHEREX = new Object();
	public static Object LOCK_INVPO = new Object();
	public static Object LOCK_SETTACCT = new Object();
	/**
	 * startContackBg's sale branch also calls synchSaleMemberBg, but it holds LOCK_CONTACK there,
	 * not this lock.
	 */
	public static Object LOCK_SALEMEMBER = new Object();
	public static Object LOCK_WARRANTY = new Object();

	/**
	 * Picks the entry step in run() and, inside each completion callback, the step that follows;
	 * it is assigned only in the constructor.
	 */
	private int type;

	/**
	 * Used only to send the finish broadcasts from the inventory, purchase, sales and transfer
	 * callbacks; the service passes itself here.
	 */
	private Context context;

	public AutoCommitThread(int type, Context context) {
		this.type = type;
		this.context = context;
	}

	@Override
	public void run() {
		Logger.debug(TAG, "start auto sync data");
		// Any value with no case, such as the service's default of -1, falls through the switch
		// and nothing is synced.
		switch (type) {
		// Item-bearing document types start at the inventory step; RECEIPT and PAYMENT are not in
		// this group and enter at the contact step instead.
		case TYPE_INVENTORY:
		case TYPE_INVPU:
		case TYPE_INVSA:
		case TYPE_INVSO:
		case TYPE_TRANSFER:
		case TYPE_INVOIIN:
		case TYPE_INVOIOUT:
		case TYPE_INVPO:
			startInventoryBg();
			break;
		// Contact-dependent types start at the contact step, whose callback routes each type to
		// its own upload.
		case TYPE_CONTACK:
		case TYPE_RECEIPT:
		case TYPE_PAYMENT:
		case TYPE_OTHERIN:
		case TYPE_OTHEREX:
			startContackBg();
			break;
		// Master-data types below each run a single step and chain nothing after it.
		case TYPE_LOCATION:
			startLocationBg();
			break;
		case TYPE_UNIT:
			startUnitBg();
			break;
		case TYPE_ASSIST:
			startAssistBg();
			break;
		case TYPE_STAFF:
			startStaffBg();
			break;
		case TYPE_SETTACCT:
			startSettAcctBg();
			break;
		case TYPE_SALEMEMBER:
			startSaleMemberBg();
			break;
		}
	}

	/**
	 * Run directly for TYPE_SALEMEMBER and again at the end of a sale-edition sales sync; both
	 * callbacks are empty, so no bit is cleared and nothing follows.
	 */
	public void startSaleMemberBg() {
		synchronized (LOCK_SALEMEMBER) {
			SynchManager.synchSaleMemberBg(
					new BaseScheduler<Contack>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
						}
					}, false);
		}
	}

	/**
	 * Started right after startSaleMemberBg at the end of a sale-edition sales sync; its callbacks
	 * are also empty.
	 */
	public void startSaleWarrantyBg() {
		synchronized (LOCK_WARRANTY) {
			SynchManager.synchWarrantyBg(
					new BaseScheduler<Warranty>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
						}
					}, false);
		}
	}

	/**
	 * First step for the item-bearing types; its callback decides whether the chain ends here,
	 * continues to contacts, or jumps to transfers.
	 */
	private void startInventoryBg() {
		// Logs the lock object's default string, which identifies the monitor instance in the log.
		Logger.debug("test_lock", LOCK_INVENTORY + "");
		synchronized (LOCK_INVENTORY) {
			Logger.debug("sync_trace", "inventory");
			// In ERP, all three query rights (UNIT, INVLOCTION, INVENTORY) are required; lacking
			// any one returns before syncing, so no later step of the chain runs and no bit is
			// cleared.
			if (YSApplication.isErpVersion()) {
				// if unit inventory invlocation not has query right. cancel
				// inventory synch.
				if (!UserRightManager.getInstance().canQuery("UNIT")
						|| !UserRightManager.getInstance().canQuery(
								"INVLOCTION")
						|| !UserRightManager.getInstance().canQuery(
								"INVENTORY")) {
					return;
				}
			}
			SynchManager.synchInventoryBg(
					new BaseScheduler<Inventory>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							// resultCode is not checked, so the next step runs whatever outcome
							// was reported.
							switch (type) {
							// TYPE_INVENTORY ends the chain here: it clears the inventory bit and
							// notifies listeners of the inventory-detail action.
							case TYPE_INVENTORY:
								SynchManager
										.updateUnsyncData(SynchManager.BIT_INVENTORY);
								Intent intent = new Intent(
										"broadcast_inventory_detail_sync_finish");
								context.sendBroadcast(intent);
								break;
							case TYPE_INVPU:
							case TYPE_INVSA:
							case TYPE_INVSO:
							case TYPE_RECEIPT:
							case TYPE_PAYMENT:
							case TYPE_INVOIIN:
							case TYPE_INVOIOUT:
							case TYPE_INVPO:
								startContackBg();
								break;
							// Transfers skip the contact step and go straight to the transfer
							// upload.
							case TYPE_TRANSFER:
								startTransferBg();
								break;
							}
						}
					}, false);
		}
	}

	/**
	 * Unlike the other steps it takes no lock, and its callbacks are empty, so it starts nothing
	 * afterward and clears no bit.
	 */
	public void startInventoryImgBg() {
		SynchManager.synchInventoryImgBg(new BaseScheduler<BaseModel>() {
			@Override
			public void onUploadCompleted(List execSuccess, List execFailed) {

			}

			@Override
			public void onSynchrnzCompleted(int resultCode, String errMsg) {

			}
		}, false);
	}

	/**
	 * Contact step whose work depends on the edition: ERP syncs contacts, the sale edition syncs
	 * sale members, and any other edition does nothing, which also ends the chain.
	 */
	public void startContackBg() {
		synchronized (LOCK_CONTACK) {
			Logger.debug("sync_trace", "contack");
			// ERP needs either the BU or the PUR query right; one is enough, unlike the inventory
			// step, which needs all of its rights.
			if (YSApplication.isErpVersion()) {
				// if no contack's right, cancel contack's synch.
				if (!UserRightManager.getInstance().canQuery("BU")
						&& !UserRightManager.getInstance().canQuery(
								"PUR")) {
					return;
				}
				SynchManager.synchContackBg(
						new BaseScheduler<Contack>() {
							@Override
							public void onUploadCompleted(List execSuccess,
									List execFailed) {
							}

							@Override
							public void onSynchrnzCompleted(int resultCode,
									String errMsg) {
								// Purchases go to the purchase upload; sales and sale orders pass
								// through staff first; receipts, payments, invoice in/out,
								// purchase orders and other in/ex go straight to their own
								// uploads; TYPE_CONTACK stops here after clearing BIT_CONTACK.
								switch (type) {
								case TYPE_CONTACK:
									SynchManager
											.updateUnsyncData(SynchManager.BIT_CONTACK);
									break;
								case TYPE_INVPU:
									startInvPuBg();
									break;
								case TYPE_INVSA:
									startStaffBg();
									break;
								case TYPE_INVSO:
									startStaffBg();
									break;
								case TYPE_RECEIPT:
									startReceiptBg();
									break;
								case TYPE_PAYMENT:
									startPaymentBg();
									break;
								case TYPE_INVOIIN:
									startInvoiinBg();
									break;
								case TYPE_INVOIOUT:
									startInvoioutBg();
									break;
								case TYPE_INVPO:
									startInvPoBg();
									break;
								case TYPE_OTHERIN:
									startOtherInBg();
									break;
								case TYPE_OTHEREX:
									startOtherExBg();
									break;
								}
							}
						}, false);
			} else if (YSApplication.isSaleVersion()) {
				SynchManager.synchSaleMemberBg(new BaseScheduler<Contack>() {
					@Override
					public void onUploadCompleted(List execSuccess, List execFailed) {

					}

					@Override
					public void onSynchrnzCompleted(int resultCode,
							String errMsg) {
						switch (type) {
						case TYPE_CONTACK:
							SynchManager
									.updateUnsyncData(SynchManager.BIT_SALEMEMBER);
							break;
						case TYPE_INVPU:
							startInvPuBg();
							break;
						case TYPE_INVSA:
							startStaffBg();
							break;
						case TYPE_INVSO:
							startStaffBg();
							break;
						case TYPE_RECEIPT:
							startReceiptBg();
							break;
						case TYPE_PAYMENT:
							startPaymentBg();
							break;
						case TYPE_INVOIIN:
							startInvoiinBg();
							break;
						case TYPE_INVOIOUT:
							startInvoioutBg();
							break;
						case TYPE_INVPO:
							startInvPoBg();
							break;
						case TYPE_OTHERIN:
							startOtherInBg();
							break;
						case TYPE_OTHEREX:
							startOtherExBg();
							break;
						}
					}
				}, false);
			}
		}
	}

	/**
	 * Staff step with no rights check; sales and sale orders pass through it to their own uploads,
	 * and TYPE_STAFF ends here by clearing BIT_STAFF.
	 */
	public void startStaffBg() {
		synchronized (LOCK_STAFF) {
			SynchManager.synchStaffBg(false, false,
					new BaseScheduler<Staff>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							switch (type) {
							case TYPE_INVSA:
								startInvSaBg();
								break;
							case TYPE_INVSO:
								startInvSoBg();
								break;
							case TYPE_STAFF:
								SynchManager
										.updateUnsyncData(SynchManager.BIT_STAFF);
								break;
							}
						}
					});
		}
	}

	/**
	 * Purchase step, reached from the contact step for TYPE_INVPU; it is the last step of that
	 * chain.
	 */
	public void startInvPuBg() {
		synchronized (LOCK_INVPU) {
			Logger.debug("sync_trace", "invpu");
			// In ERP, either the PU or the PUBACK query right lets the sync proceed.
			if (YSApplication.isErpVersion()) {
				// if no PU's right, cancel PU's synch.
				if (!UserRightManager.getInstance().canQuery("PU")
						&& !UserRightManager.getInstance().canQuery(
								"PUBACK")) {
					return;
				}
			}
			SynchManager.synchInvPuBg(false, false,
					new BaseScheduler<InvPu2>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							// The masks are OR-ed, so one call marks inventory, contacts and the
							// purchase list as synced; this and the broadcast happen whatever
							// resultCode reports.
							SynchManager
									.updateUnsyncData(SynchManager.BIT_INVENTORY
											| SynchManager.BIT_CONTACK
											| SynchManager.BIT_PU_LIST);
							Intent intent = new Intent(
									"broadcast_invpu_detail_sync_finish");
							context.sendBroadcast(intent);
						}
					});
		}
	}

	/**
	 * Purchase-order step, last in the TYPE_INVPO chain; in ERP it needs the PO query right, and
	 * its callback clears the inventory, contact and PO-list bits without broadcasting.
	 */
	public void startInvPoBg() {
		synchronized (LOCK_INVPO) {
			Logger.debug("auto synch", "invpo");
			if (YSApplication.isErpVersion()) {
				// if no PO's right, cancel PO's synch.
				if (!UserRightManager.getInstance().canQuery("PO")) {
					return;
				}
			}
			SynchManager.synchInvPoBg(false, false,
					new BaseScheduler<InvPo2>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							SynchManager
									.updateUnsyncData(SynchManager.BIT_INVENTORY
											| SynchManager.BIT_CONTACK
											| SynchManager.BIT_PO_LIST);
						}
					});
		}
	}

	/**
	 * Sales step, reached through inventory, contacts and staff for TYPE_INVSA; its callback runs
	 * in both editions with different tails.
	 */
	public void startInvSaBg() {
		synchronized (LOCK_INVSA) {
			Logger.debug("sync_trace", "invsa");
			// In ERP, either the SA or the SABACK query right lets the sync proceed.
			if (YSApplication.isErpVersion()) {
				// if no SA's right, cancel SA's synch.
				if (!UserRightManager.getInstance().canQuery("SA")
						&& !UserRightManager.getInstance().canQuery(
								"SABACK")) {
					return;
				}
			}
			SynchManager.synchInvSaBg(false, false,
					new BaseScheduler<InvSa>() {

						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							// Only resultCode 1 enables the sale session; any other code disables
							// it, and this happens before the edition-specific tail below.
							if (resultCode == 1) {
								SaleSession.getInstance().setEnabled(true);
							} else {
								SaleSession.getInstance().setEnabled(false);
							}
							// ERP tail: clear the inventory, contact and sales-list bits together,
							// then broadcast the sales-detail finish action.
							if (YSApplication.isErpVersion()) {
								SynchManager
										.updateUnsyncData(SynchManager.BIT_INVENTORY
												| SynchManager.BIT_CONTACK
												| SynchManager.BIT_SA_LIST);
								Intent intent = new Intent(
										"broadcast_invsa_detail_sync_finish");
								context.sendBroadcast(intent);
							} else if (YSApplication.isSaleVersion()) {
								Logger.debug(TAG, "auto upload end");
								ErrorCodeNotifier
										.notifyCode(1001003);
								startSaleMemberBg();
								startSaleWarrantyBg();
							}
						}
					});
		}
	}

	/**
	 * Sale-order step, last in the TYPE_INVSO chain. Trace for an ERP user without the SO right:
	 * inventory, contacts and staff all run, then this step returns, so no SO-list bit is cleared.
	 */
	public void startInvSoBg() {
		synchronized (LOCK_INVSO) {
			Logger.debug("sync_trace", "invso");
			if (YSApplication.isErpVersion()) {
				// if no SO's right, cancel SO's synch.
				if (!UserRightManager.getInstance().canQuery("SO")) {
					return;
				}
			}
			SynchManager.synchInvSoBg(false, false,
					new BaseScheduler<InvSo>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							// Clears the inventory, contact and SO-list bits together; no
							// broadcast follows.
							SynchManager
									.updateUnsyncData(SynchManager.BIT_INVENTORY
											| SynchManager.BIT_CONTACK
											| SynchManager.BIT_SO_LIST);
						}
					});
		}
	}

	/**
	 * Receipt step, entered from the contact step; in ERP it needs the RECEIPT query right.
	 */
	public void startReceiptBg() {
		synchronized (LOCK_RECEIPT) {
			if (YSApplication.isErpVersion()) {
				// if no RECEIPT's right, cancel RECEIPT's synch.
				if (!UserRightManager.getInstance().canQuery("RECEIPT")) {
					return;
				}
			}

			SynchManager.synchReceiptBg(new BaseScheduler<Receipt>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					// Marks contacts and receipts as synced together, whatever resultCode reports.
					SynchManager.updateUnsyncData(SynchManager.BIT_CONTACK
							| SynchManager.BIT_RECEIPT);
				}
			}, false);
		}
	}

	/**
	 * Payment step, entered from the contact step; in ERP it needs the PAYMENT query right.
	 */
	public void startPaymentBg() {
		synchronized (LOCK_PAYMENT) {
			if (YSApplication.isErpVersion()) {
				// if no PAYMENT's right, cancel PAYMENT's synch.
				if (!UserRightManager.getInstance().canQuery("PAYMENT")) {
					return;
				}
			}

			SynchManager.synchPaymentBg(new BaseScheduler<Payment>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					// Marks contacts and payments as synced together, whatever resultCode reports.
					SynchManager.updateUnsyncData(SynchManager.BIT_CONTACK
							| SynchManager.BIT_PAYMENT);
				}
			}, false);
		}
	}

	/**
	 * Inbound invoice step, reached through inventory and contacts; in ERP it needs the IO query
	 * right.
	 */
	public void startInvoiinBg() {
		synchronized (LOCK_INVOIIN) {
			if (YSApplication.isErpVersion()) {
				// if no INVOI_IN's right, cancel INVOI_IN's synch.
				if (!UserRightManager.getInstance().canQuery(
								"IO")) {
					return;
				}
			}

			SynchManager.synchInvoiinBg(new BaseScheduler<InvoiinItem>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					// Clears the inventory and inbound-invoice bits, not the contact bit.
					SynchManager.updateUnsyncData(SynchManager.BIT_INVENTORY
							| SynchManager.BIT_INVOIIN);
				}
			}, false);
		}
	}

	/**
	 * Outbound invoice step, reached through inventory and contacts; in ERP it needs the OO query
	 * right.
	 */
	public void startInvoioutBg() {
		synchronized (LOCK_INVOIOUT) {
			if (YSApplication.isErpVersion()) {
				// if no INVOI_OUT's right, cancel INVOI_OUT's synch.
				if (!UserRightManager.getInstance().canQuery(
								"OO")) {
					return;
				}
			}

			SynchManager.synchInvoioutBg(new BaseScheduler<InvoioutItem>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					// Clears the inventory and outbound-invoice bits, not the contact bit.
					SynchManager.updateUnsyncData(SynchManager.BIT_INVENTORY
							| SynchManager.BIT_INVOIOUT);
				}
			}, false);
		}
	}

	// 上传其它入库
	public void startOtherInBg() {
		// Reached from the contact step for TYPE_OTHERIN; in ERP the QTSR query right is required.
		synchronized (LOCK_OTHERIN) {
			if (YSApplication.isErpVersion()) {
				if (!UserRightManager.getInstance().canQuery("QTSR")) {
					return;
				}
			}
			SynchManager.synchOtherInBg(
					new BaseScheduler<OtherIn>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {

						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							// Only BIT_OTHERIN is cleared, even though the chain passed through
							// the contact step.
							SynchManager
									.updateUnsyncData(SynchManager.BIT_OTHERIN);
						}
					}, false);
		}
	}

	// 上传其它出库
	public void startOtherExBg() {
		// Reached from the contact step for TYPE_OTHEREX; in ERP the QTZC query right is required,
		// and the callback clears only BIT_OTHEREX.
		synchronized (LOCK_OTHEREX) {
			if (YSApplication.isErpVersion()) {
				// if no OTHEREX's right, cancel OTHEREX's synch.
				if (!UserRightManager.getInstance().canQuery("QTZC")) {
					return;
				}
			}

			SynchManager.synchOtherExBg(
					new BaseScheduler<OtherEx>() {
						@Override
						public void onUploadCompleted(List execSuccess, List execFailed) {
						}

						@Override
						public void onSynchrnzCompleted(int resultCode,
								String errMsg) {
							SynchManager
									.updateUnsyncData(SynchManager.BIT_OTHEREX);
						}
					}, false);
		}
	}

	/**
	 * Transfer step, reached directly from the inventory step for TYPE_TRANSFER; in ERP it needs
	 * the TF query right.
	 */
	public void startTransferBg() {
		synchronized (LOCK_TRANSFER) {
			Logger.debug("sync_trace", "transfer");
			if (YSApplication.isErpVersion()) {
				// if no TRANSFER's right, cancel TRANSFER's synch.
				if (!UserRightManager.getInstance().canQuery("TF")) {
					return;
				}
			}

			SynchManager.syncTransferBg(new BaseScheduler<Transfer>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					// Clears the inventory and location bits, then sends the same action string as
					// the ERP sales step, so listeners for that action also run when a transfer
					// sync completes.
					SynchManager.updateUnsyncData(SynchManager.BIT_INVENTORY
							| SynchManager.BIT_LOCATION);
					Intent intent = new Intent(
							"broadcast_invsa_detail_sync_finish");
					context.sendBroadcast(intent);
				}
			}, false);
		}
	}

	/**
	 * Location master data: no rights check and no chaining; its callback clears BIT_LOCATION.
	 */
	public void startLocationBg() {
		synchronized (LOCK_LOCATION) {
			Logger.debug("sync_trace", "location");
			SynchManager.synchLocationBg(new BaseScheduler<Location>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					SynchManager.updateUnsyncData(SynchManager.BIT_LOCATION);
				}
			}, false);
		}
	}

	/**
	 * Unit master data: no rights check and no chaining; its callback clears BIT_UNIT.
	 */
	public void startUnitBg() {
		synchronized (LOCK_UNIT) {
			Logger.debug("sync_trace", "unit");
			SynchManager.synchUnitBg(new BaseScheduler<UnitType>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {
					SynchManager.updateUnsyncData(SynchManager.BIT_UNIT);
				}
			}, false);
		}
	}

	/**
	 * Assist sync with no rights check; its completion callback is empty, so no unsync bit is
	 * cleared, and this SynchManager call takes only the scheduler.
	 */
	public void startAssistBg() {
		synchronized (LOCK_ASSIST) {
			SynchManager.synchAssistBg(new BaseScheduler<Assist>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {
				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {

				}
			});
		}
	}

	/**
	 * Settlement-account sync with no rights check and empty callbacks, so it clears no bit and
	 * starts nothing after it.
	 */
	public void startSettAcctBg() {
		synchronized (LOCK_SETTACCT) {
			SynchManager.synchSettAcctBg(new BaseScheduler<SettAcct>() {
				@Override
				public void onUploadCompleted(List execSuccess, List execFailed) {

				}

				@Override
				public void onSynchrnzCompleted(int resultCode, String errMsg) {

				}
			}, false);
		}
	}
}
