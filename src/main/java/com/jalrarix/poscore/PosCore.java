/*
 * Drives transactions on a remote service through an ICmdBridge. Each public transaction method
 * checks its input, wraps a numeric command and its arguments in a Cmd, and passes it to doWork.
 * On first use doWork opens the bridge and sends an init command, allows only one task at a time,
 * and turns the reply map into a PosResult subclass. While a task runs, the remote side calls
 * ServerBinder, whose transactions must carry the current session and task IDs; their events go to
 * that task's IPosCallBack. Setting commands go out at once during a task, or otherwise inside a
 * setting task, while a few methods call sendCmd(10002, …) directly outside any task.
 */
package com.jalrarix.poscore;

import android.content.Context;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.pay.UnionPay.TradingItem;
import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.cmdbridge.BinderCommClient;
import com.jalrarix.poscore.e.PosInTaskException;
import com.jalrarix.poscore.e.PosTaskInfoException;
import com.jalrarix.poscore.util.RAN;
import com.jalrarix.prepaid.CardSource;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PosCore {
	/**
	 * Holds a reply map from doWork. init copies four known keys into fields and keeps the whole
	 * map in exInfo for get and for subclass fields. A key missing from the map leaves its field
	 * null.
	 */
	public static class PosResult {
		public String primaryAccountNumber;// 卡号
		public String amounOfTransactions;// 金额
		public String systemTraceAuditNumber;// 凭证号
		public String retrievalReferenceNumber;// 参考号
		public HashMap<String, String> exInfo;

		public String toString() {
			return "卡号:" + primaryAccountNumber + "\n" + "金额:" + amounOfTransactions + "\n" + "凭证号:"
					+ systemTraceAuditNumber + "\n" + "参考号:" + retrievalReferenceNumber;
		}

		public String get(String key) {
			// exInfo is set only by init, so calling get before init throws NullPointerException.
			// A key not found as given is looked up again in the form returned by
			// TradingItem.fixName.
			String value = exInfo.get(key);
			if (value == null)
				value = exInfo.get(TradingItem.fixName(key));
			return value;
		}

		public void init(HashMap<String, String> params) {
			primaryAccountNumber = params.get("PrimaryAccountNumber");
			amounOfTransactions = params.get("AmounOfTransactions");
			systemTraceAuditNumber = params.get("SystemTraceAuditNumber");
			retrievalReferenceNumber = params.get("RetrievalReferenceNumber");
			// The map is kept by reference, so later changes to it show through get.
			this.exInfo = params;
		}
	}

	public static class RXiaoFei extends PosResult {

	}

	public static class RChaXunYuE extends PosResult {
		public String amount;
		public String amountStr;
		public String balanc;

		/**
		 * Returns null when the reply had no "BalancAmount.str" entry.
		 */
		public String toString() {
			return amountStr;
		}

		public void init(HashMap<String, String> params) {
			super.init(params);
			amount = params.get("BalancAmount");
			amountStr = params.get("BalancAmount.str");
			balanc = params.get("Balanc");
		}
	}

	public static class RXiaoFei_WX_ZFB extends PosResult {
		public int orderStauts;
		public void init(HashMap<String, String> params){
			super.init(params);
			// orderStauts stays 0 when the key is missing or is not an integer. For example, "3"
			// gives 3, while "x" prints a stack trace and leaves 0.
			String orderStatus_V = params.get("orderStauts");
			if(orderStatus_V!=null){
				try{
					orderStauts = Integer.parseInt(orderStatus_V);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	public static class RXiaoFeiCheXiao extends PosResult {

	}

	public static class RTuiHuo extends PosResult {

	}

	public static class RYuShouQuan extends PosResult {

	}

	public static class RYuShouQuanCheXiao extends PosResult {

	}

	public static class RYuShouQuanWanCheng extends PosResult {

	}

	public static class RYuShouQuanWanChengCheXiao extends PosResult {

	}

	public static class RPiJieSua extends PosResult {
		public String total;
		public String[] list;

		public String toString() {
			return "";
		}

		public void init(HashMap<String, String> params) {
			super.init(params);
			total = params.get("PiJieSuan_total");
			// A missing list becomes "", which split turns into a one-element array holding "". A
			// value of "a\nb" gives {"a", "b"}.
			String list_s = params.get("PiJieSuan_list");
			if (list_s == null)
				list_s = "";
			list = list_s.split("\n");
		}
	}

	public static class R_Cash extends PosResult {
		public int orderStauts;
		public String orderNo;

		public void init(HashMap<String, String> params) {
			super.init(params);
			// Parsed the same way as in RXiaoFei_WX_ZFB: a missing or non-integer value leaves 0.
			String orderStatus_V = params.get("orderStauts");
			if (orderStatus_V != null) {
				try {
					orderStauts = Integer.parseInt(orderStatus_V);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			this.orderNo = params.get("orderNo");
		}
	}

	/**
	 * Runs one command as a task and returns its reply map. The order is: wait for another API
	 * call (onEnter), open and init the bridge if it is closed (init_), claim the in-work flag,
	 * send, and check the reply (waitEnd).
	 */
	private HashMap<String, String> doWork(Cmd cmd, IPosCallBack callback) {
		try {
			// With EX_5001 set, a second caller waits here. The outer finally calls onExit even
			// when init_ or checkInWork throws, so that caller is always released.
			onEnter();
			try {
				// init_ runs before checkInWork. Opening the bridge and sending the init command
				// are therefore not guarded by the inWork flag at this point.
				init_(callback);
				checkInWork();
				try {
					this.callback = callback;
					// The pre-incremented taskID goes to the bridge and is also checked by
					// ServerBinder.onTransact, so callbacks tagged with an earlier task are
					// rejected.
					cmdBridge.setTaskID(++taskID);
					return waitEnd(sendAndRead(cmd));
				} catch (PosTaskException ex) {
					// Task errors leave the bridge open. Communication errors close it, so the
					// next call reopens it and sends the init command again through init_.
					throw ex;
				} catch (PosCommException ex) {
					close();
					throw ex;
				} catch (IOException ex) {
					ex.printStackTrace();
					close();
					// A raw IOException closes the bridge and reaches the caller as a
					// PosCommException.
					throw new PosCommException("POS服务通信失败,请重试.");
				} finally {
					// Clearing inWork even on failure keeps the next call from getting
					// PosInTaskException. Nulling the callback makes doEvent drop any late events.
					clearWorkFlag();
					this.callback = null;
				}
			} finally {
				onExit();
			}
		} catch (Throwable ex) {
			// Any Throwable, checked or not, reaches the caller unwrapped, although doWork
			// declares no exceptions. The return type of rethrow only lets this line be written as
			// a throw.
			throw rethrow(ex);
		}
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so no cast is checked at run time.
		throw (T) thrown;
	}

	public static final int VAS_PROTOCAL_URL = 0;
	public static final int VAS_PROTOCAL_FULL = 1;

	public static final int VAS_MODE_VAS = 0x1;
	public static final int VAS_MODE_DUAL = 0x2;
	public static final int VAS_MODE_SINGLE = 0x3;
	public static final int VAS_MODE_PAYMENT = 0x4;

	/**
	 * Set only from EX_5001. When true, onEnter and onExit make overlapping API calls wait for
	 * each other.
	 */
	private boolean isSynchronized;
	private volatile boolean inApi;
	private final HashMap<String, String> initParams;

	/**
	 * With this constructor, isSynchronized and isVer2 stay false, and the init command carries an
	 * empty map.
	 */
	public PosCore(ICmdBridge cmdBridge) {
		this.cmdBridge = cmdBridge;
		initParams = new HashMap<String, String>();
	}

	public PosCore(ICmdBridge bridge, HashMap<String, String> initParams) {
		if (initParams == null)
			initParams = new HashMap<String, String>();
		// For example, {"EX_5001":"1"} turns on waiting. Any other value, or a missing key, leaves
		// it off.
		isSynchronized = "1".equals(initParams.get("EX_5001"));
		if ("1".equals(initParams.get("EX_4102"))) {
			isVer2 = true;
		}
		// The bridge is replaced by toVer2() only when isVer2 is set and the bridge is a
		// BinderCommClient. Otherwise it is used as given.
		cmdBridge = isVer2 && bridge instanceof BinderCommClient ? ((BinderCommClient) bridge).toVer2()
				: bridge;
		this.initParams = initParams;
	}

	/**
	 * Errors are printed and swallowed, so close can run inside catch blocks without hiding the
	 * exception being rethrown.
	 */
	private void close() {
		try {
			cmdBridge.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean isVer2;
	private ServerBinder binder;
	private final ICmdBridge cmdBridge;

	/**
	 * Opens a session the same way init_ does, but without the main-thread check and without
	 * sending the init command. It does nothing while the bridge is open.
	 */
	private void connectionPlugin(IPosCallBack callback) throws IOException {
		if (cmdBridge.isClosed()) {
			if (downlaodApp < 3) {
				downlaodApp++;
			}
			this.callback = callback;
			// A new sessionID for each open makes ServerBinder reject callbacks from an earlier
			// session.
			sessionID = RAN.nextInt();
			taskID++;
			cmdBridge.setSessionID(sessionID);
			cmdBridge.setTaskID(taskID);
			cmdBridge.open();
			binder = new ServerBinder(null);
			cmdBridge.initBinder(sessionID, binder);
		}
	}

	/**
	 * On an open bridge, it only rejects calls made on the main looper thread. On a closed bridge,
	 * it opens a session, registers a new ServerBinder and waits for the reply to the init
	 * command.
	 */
	private void init_(IPosCallBack callback) throws Exception {
		if (!cmdBridge.isClosed()) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				throw new PosTaskInfoException("不能在主线程中调用");
			}
		} else if (cmdBridge.isClosed()) {
			try {
				// downlaodApp is capped at 3: a value of 2 becomes 3 and then stays there.
				if (downlaodApp < 3) {
					downlaodApp++;
				}
				this.callback = callback;
				sessionID = RAN.nextInt();
				taskID++;
				cmdBridge.setSessionID(sessionID);
				cmdBridge.setTaskID(taskID);
				cmdBridge.open();
				binder = new ServerBinder(null);
				cmdBridge.initBinder(sessionID, binder);
				// The init command carries initParams. waitEnd accepts only a reply of type 2 and
				// throws otherwise.
				waitEnd(sendAndRead(new Cmd(1, initParams)));
			} catch (Exception ex) {
				// Any failure during open or init closes the bridge before rethrowing, so the next
				// call starts a new session.
				close();
				throw ex;
			}
		}
	}

	/**
	 * volatile because ServerBinder reads it on the binder thread while the task thread sets and
	 * clears it.
	 */
	private volatile IPosCallBack callback;
	private int sessionID;
	private int taskID;

	/**
	 * Claims the in-work flag before init_, so init cannot run alongside a task. The flag is
	 * released in finally.
	 */
	public void init(IPosCallBack callback) throws Exception {
		checkInWork();
		try {
			init_(callback);
		} finally {
			clearWorkFlag();
		}
	}

	private volatile boolean inWork;

	/**
	 * synchronized makes the test and the set one atomic step. A second caller gets
	 * PosInTaskException instead of both proceeding.
	 */
	private synchronized void checkInWork() throws PosInTaskException {
		if (inWork)
			throw new PosInTaskException();
		else
			inWork = true;
	}

	private synchronized void clearWorkFlag() {
		inWork = false;
	}

	public void qianDao(String merchantCode, IPosCallBack callback) {
		// The reply map is discarded; only errors reach the caller.
		doWork(new Cmd(2, merchantCode), callback);
	}

	public void qianTui(String merchantCode, IPosCallBack callback) {
		doWork(new Cmd(10, merchantCode), callback);
	}

	public RChaXunYuE chaXunYuE(IPosCallBack callback) {
		HashMap<String, String> params = doWork(new Cmd(3), callback);
		RChaXunYuE result = new RChaXunYuE();
		result.init(params);
		return result;
	}

	public RChaXunYuE chaXunYuE_EC(IPosCallBack callback) {
		HashMap<String, String> params = doWork(new Cmd(16), callback);
		RChaXunYuE result = new RChaXunYuE();
		result.init(params);
		return result;
	}

	public HashMap<String, String> custom(String funName, HashMap<String, String> params, IPosCallBack callback) {
		// The map is wrapped as a one-element array, so both overloads send an Object[] after the
		// function name.
		return doWork(new Cmd(98, funName, new Object[] { params }), callback);
	}

	public HashMap<String, String> custom(String funName, Object[] params, IPosCallBack callback) {
		return doWork(new Cmd(98, funName, params), callback);
	}

	/**
	 * Each call on the returned proxy becomes custom(methodName, args, callback). Because of the
	 * Proxy rules, the interface must be visible from IpcProxy's class loader, and a method whose
	 * return type cannot hold the HashMap reply fails with ClassCastException.
	 */
	public <T> T makeCustomApi(Class<T> apiInterface, IPosCallBack callback) {
		MyInvocationHandler handler = new MyInvocationHandler(callback);

		ClassLoader classLoader = IpcProxy.class.getClassLoader();

		T proxy = (T) Proxy.newProxyInstance(classLoader, new Class<?>[] { apiInterface }, handler);
		return proxy;

	}

	private class MyInvocationHandler implements InvocationHandler {
		private final IPosCallBack callback;

		public MyInvocationHandler(IPosCallBack callback) {
			this.callback = callback;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String funName = method.getName();
			// Calls to toString, hashCode and equals also come here, so they are sent as custom
			// commands too.
			return PosCore.this.custom(funName, args, callback);
		}

	}

	/**
	 * Accepts only non-negative integer strings. "100" passes; "-5" and "12.50" both throw, the
	 * latter because the parse fails and the value stays -1.
	 */
	private static void checkAmount(String amount) {
		long amount_l = -1l;
		try {
			amount_l = Long.parseLong(amount);
		} catch (Exception ex) {
		}
		if (amount_l < 0) {
			throw new RuntimeException("金额格式错误:" + amount);
		}
	}

	public RXiaoFei xiaoFei(String amount, IPosCallBack callback) {
		// Validation comes before doWork, so a bad amount fails without opening the bridge or
		// claiming the task.
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(new Cmd(4, amount), callback);
		result.init(params);
		return result;
	}

	public RXiaoFei xiaoFei(String amount, HashMap<String, String> extMap, IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(new Cmd(4, amount, extMap), callback);
		result.init(params);
		return result;
	}

	public RXiaoFei chongZhi(String amount, HashMap<String, String> extMap, IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(new Cmd(22, amount, extMap), callback);
		result.init(params);
		return result;
	}

	public RXiaoFei xiaoFei_EC(String amount, IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(new Cmd(17, amount), callback);
		result.init(params);
		return result;
	}

	public RXiaoFei_WX_ZFB xiaoFei_WX_ZFB(String amount, String type, IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei_WX_ZFB result = new RXiaoFei_WX_ZFB();
		HashMap<String, String> params = doWork(new Cmd(12, amount, type),
				callback);
		result.init(params);
		return result;
	}

	public RXiaoFei xiaoFei_UnionWallet(String amount, String type, IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(new Cmd(23, amount, type),
				callback);
		result.init(params);
		return result;
	}

	public RXiaoFei xiaoFei_UnionWallet(String amount, String type, HashMap<String, String> extMap,
			IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei result = new RXiaoFei();
		HashMap<String, String> params = doWork(
				new Cmd(23, amount, type, extMap), callback);
		result.init(params);
		return result;
	}

	public RXiaoFei_WX_ZFB xiaoFei_WX_ZFB(String amount, String type, HashMap<String, String> extMap,
			IPosCallBack callback) {
		checkAmount(amount);
		RXiaoFei_WX_ZFB result = new RXiaoFei_WX_ZFB();
		HashMap<String, String> params = doWork(new Cmd(12, amount, type, extMap),
				callback);
		result.init(params);
		return result;
	}

	public RXiaoFei_WX_ZFB chaXun_WX_ZFB(String orderNo, IPosCallBack callback) {
		// Passes a null extMap, so the Cmd always has the same argument positions.
		return chaXun_WX_ZFB(orderNo, null, callback);
	}

	public RXiaoFei_WX_ZFB chaXun_WX_ZFB(String orderNo, HashMap<String, String> extMap, IPosCallBack callback) {
		RXiaoFei_WX_ZFB result = new RXiaoFei_WX_ZFB();
		HashMap<String, String> params = doWork(new Cmd(15, orderNo, extMap),
				callback);
		result.init(params);
		return result;
	}

	/**
	 * Sent straight through sendCmd(10002, …). It skips doWork, so it makes no init, no in-work
	 * check and no taskID change. A negative reply type means the reply carries an exception.
	 */
	public void setXiaoFeiAmount(String amount) throws Exception {
		checkAmount(amount);
		Cmd cmd = new Cmd(2001, amount);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
	}

	public void setTradingParams(HashMap<String, String> params) throws Exception {
		Cmd cmd = new Cmd(3007, params);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
	}

	public boolean setTradingCard(CardSource card) throws Exception {
		Cmd cmd = new Cmd(3070, card);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
		// The reply's first parameter must be a Boolean. A null value throws NullPointerException
		// on unboxing, and any other type throws ClassCastException.
		return (Boolean) cmd.params[0];
	}

	public void setTradingElectronicSignature(String path) throws Exception {
		Cmd cmd = new Cmd(3071, path);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
	}

	public RXiaoFeiCheXiao xiaoFeiCheXiao(String orderNo, IPosCallBack callback) {
		return xiaoFeiCheXiao(orderNo, null, callback);
	}

	public RXiaoFeiCheXiao xiaoFeiCheXiao(String orderNo, HashMap<String, String> extMap, IPosCallBack callback) {
		RXiaoFeiCheXiao result = new RXiaoFeiCheXiao();

		HashMap<String, String> params = doWork(new Cmd(5, orderNo, extMap),
				callback);
		result.init(params);
		return result;
	}

	public RXiaoFeiCheXiao xiaoFeiCheXiao_UnionWallet(String orderNo, IPosCallBack callback) {
		return xiaoFeiCheXiao_UnionWallet(orderNo, null, callback);
	}

	public RXiaoFeiCheXiao xiaoFeiCheXiao_UnionWallet(String orderNo, HashMap<String, String> extMap,
			IPosCallBack callback) {
		RXiaoFeiCheXiao result = new RXiaoFeiCheXiao();
		HashMap<String, String> params = doWork(
				new Cmd(24, orderNo, extMap), callback);
		result.init(params);
		return result;
	}

	public RTuiHuo tuiHuo(String zhengPingHao, String canKaoHao, IPosCallBack callback) {
		// Only the two-argument forms with extMap build the Cmd; here extMap is null.
		return tuiHuo(zhengPingHao, canKaoHao, null, callback);
	}

	public RTuiHuo tuiHuo(String zhengPingHao_t, String canKaoHao, HashMap<String, String> extMap,
			IPosCallBack callback) {
		RTuiHuo result = new RTuiHuo();
		HashMap<String, String> params = doWork(new Cmd(6, zhengPingHao_t, canKaoHao, extMap),
				callback);
		result.init(params);
		return result;
	}

	public RTuiHuo tuiHuo_WX_ZFB(String orderNo, String refundAmount, IPosCallBack callback) {
		return tuiHuo_WX_ZFB(orderNo, refundAmount, null, callback);
	}

	public RTuiHuo tuiHuo_WX_ZFB(String orderNo, String refundAmount, HashMap<String, String> extMap,
			IPosCallBack callback) {
		// Only refundAmount is validated; orderNo is passed as given.
		checkAmount(refundAmount);
		RTuiHuo result = new RTuiHuo();
		HashMap<String, String> params = doWork(new Cmd(14, orderNo, refundAmount, extMap),
				callback);
		result.init(params);
		return result;
	}

	public RYuShouQuan yuShouQuan(String amount, IPosCallBack callback) {
		return yuShouQuan(amount, null, callback);
	}

	public RYuShouQuan yuShouQuan(String amount, HashMap<String, String> extMap, IPosCallBack callback) {
		RYuShouQuan result = new RYuShouQuan();
		// Unlike xiaoFei, the amount is not checked before sending.
		HashMap<String, String> params = doWork(new Cmd(7, amount, extMap), callback);
		result.init(params);
		return result;
	}

	public RYuShouQuanCheXiao yuShouQuanCheXiao(String amount, IPosCallBack callback) {
		return yuShouQuanCheXiao(amount, null, callback);
	}

	public RYuShouQuanCheXiao yuShouQuanCheXiao(String amount, HashMap<String, String> extMap, IPosCallBack callback) {
		RYuShouQuanCheXiao result = new RYuShouQuanCheXiao();
		HashMap<String, String> params = doWork(new Cmd(8, amount, extMap), callback);
		result.init(params);
		return result;
	}

	public RYuShouQuanWanCheng yuShouQuanWanCheng(String amount, String orderNo, IPosCallBack callback) {
		return yuShouQuanWanCheng(amount, orderNo, null, callback);
	}

	public RYuShouQuanWanCheng yuShouQuanWanCheng(String amount, String orderNo, HashMap<String, String> extMap,
			IPosCallBack callback) {
		RYuShouQuanWanCheng result = new RYuShouQuanWanCheng();
		HashMap<String, String> params = doWork(new Cmd(9, amount, orderNo, extMap),
				callback);
		result.init(params);
		return result;
	}

	public RYuShouQuanWanChengCheXiao yuShouQuanWanChengCheXiao(String amount, IPosCallBack callback) {
		return yuShouQuanWanChengCheXiao(amount, null, callback);
	}

	public RYuShouQuanWanChengCheXiao yuShouQuanWanChengCheXiao(String amount, HashMap<String, String> extMap,
			IPosCallBack callback) {
		RYuShouQuanWanChengCheXiao result = new RYuShouQuanWanChengCheXiao();
		HashMap<String, String> params = doWork(
				new Cmd(11, amount, extMap), callback);
		result.init(params);
		return result;
	}

	@Deprecated
	public RPiJieSua piJieSuan() {
		RPiJieSua result = new RPiJieSua();
		// Uses the callback field as the task callback. Once an earlier doWork has finished that
		// field is null, and doEvent then drops this task's events.
		HashMap<String, String> params = doWork(new Cmd(13), callback);
		result.init(params);
		return result;
	}

	public RPiJieSua piJieSuan(IPosCallBack callback) {
		RPiJieSua result = new RPiJieSua();
		HashMap<String, String> params = doWork(new Cmd(13), callback);
		result.init(params);
		return result;
	}

	public RPiJieSua piJieSuan(String type) {
		RPiJieSua result = new RPiJieSua();
		// Also takes its callback from the field rather than from a parameter.
		HashMap<String, String> params = doWork(new Cmd(13, type), callback);
		result.init(params);
		return result;
	}
	
	public R_Cash xiaoFei_Cash(String amount, IPosCallBack callback) {
		return xiaoFei_Cash(amount,null,callback);
	}

	public R_Cash xiaoFei_Cash(String amount, HashMap<String, String> extMap, IPosCallBack callback) {

		checkAmount(amount);
		R_Cash result = new R_Cash();
		HashMap<String, String> params = doWork(new Cmd(20, amount, extMap), callback);
		result.init(params);
		return result;
	}

	public R_Cash xiaoFeiCheXiao_Cash(String zhengPingHao, String canKaoHao, IPosCallBack callback) {
		return xiaoFeiCheXiao_Cash(zhengPingHao, canKaoHao, null, callback);
	}

	public R_Cash xiaoFeiCheXiao_Cash(String zhengPingHao_t, String canKaoHao, HashMap<String, String> extMap,
			IPosCallBack callback) {

		// checkAmount is applied to zhengPingHao_t, so it must be a non-negative integer string.
		checkAmount(zhengPingHao_t);
		R_Cash result = new R_Cash();
		HashMap<String, String> params = doWork(new Cmd(21, zhengPingHao_t, canKaoHao, extMap),
				callback);
		result.init(params);
		return result;
	}

	public void stop() {
		// Only closes the bridge; the next task reopens it and sends the init command again
		// through init_.
		close();
	}

	public HashMap<String, String> getParam(String... params) throws Exception {
		ArrayList<String> params_a = new ArrayList<String>();
		// The instanceof test is false only for null, so nulls are dropped: getParam("a", null,
		// "b") asks for {"a", "b"}.
		for (String kv : params) {
			if (kv instanceof String)
				params_a.add(kv);
		}
		Cmd cmd = new Cmd(3001, params_a.toArray(new String[0]), "");
		cmd = doSettingCmd(cmd);
		@SuppressWarnings("unchecked")
		HashMap<String, String> r = (HashMap<String, String>) cmd.params[0];
		return r;
	}

	public void setParam(HashMap<String, String> params) throws Exception {
		// Chosen over the Map overload when the argument's static type is HashMap. The reply is
		// ignored once doSettingCmd has checked it.
		Cmd cmd = new Cmd(3002, params, "");
		cmd = doSettingCmd(cmd);
	}

	public boolean setParam(Map<String, String> cfg) throws Exception {
		Cmd cmd = new Cmd(3002, cfg, "");
		cmd = doSettingCmd(cmd);
		// Returns the reply's Boolean, or false when the reply has no parameters or the first one
		// is not a Boolean.
		if (cmd.params != null && cmd.params.length > 0) {
			if (cmd.params[0] instanceof Boolean) {
				return (boolean) cmd.params[0];
			}
		}
		return false;
	}

	/**
	 * Shared between doSettingCmd on the caller's thread and DefSettingCallback on the binder
	 * thread, hence volatile.
	 */
	private volatile Cmd cmdInSetting;
	private volatile Cmd r_cmdInSetting;

	private Cmd doSettingCmd(Cmd cmdInSetting) throws Exception, IOException {
		Cmd cmd;
		// During a running task the setting command is sent straight away. Otherwise a setting
		// task (Cmd 99) is started, and DefSettingCallback sends the command when event 8 arrives,
		// leaving the reply in r_cmdInSetting; a setting task that ends without event 8 fails.
		if (inWork) {
			cmd = cmdBridge.sendCmd(10002, cmdInSetting);
		} else {
			try {
				this.cmdInSetting = cmdInSetting;
				setting(DefSettingCallback);
				cmd = r_cmdInSetting;
				if (cmd == null) {
					throw new PosTaskInfoException("设置界面已结束,命令未发送");
				}
			} finally {
				// Both are cleared so that neither a stale command nor a stale reply carries into
				// the next setting call.
				r_cmdInSetting = this.cmdInSetting = null;
			}
		}
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
		return cmd;
	}

	/**
	 * Ignores info and every event but 8. Each event 8 that arrives while a command is pending
	 * sends it again and overwrites the stored reply.
	 */
	private final IPosCallBack DefSettingCallback = new IPosCallBack() {

		@Override
		public void onEvent(int eventType, Object[] params) throws IOException {
			switch (eventType) {
			case 8:
				if (cmdInSetting != null) {
					r_cmdInSetting = cmdBridge.sendCmd(10002, cmdInSetting);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onInfo(String info) {

		}
	};

	public void reprint(String type) throws Exception {
		Cmd cmd = new Cmd(3004, type);
		cmd = doSettingCmd(cmd);
	}

	public boolean print(HashMap<String, String> params) throws Exception {
		Cmd cmd = new Cmd(3051, params);
		cmd = doSettingCmd(cmd);
		// doSettingCmd has already made this check; it is repeated here.
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
		// True only when the first reply parameter is a Boolean holding true.
		return cmd.params != null && cmd.params.length > 0 && (cmd.params[0] instanceof Boolean) && (boolean) (Boolean) cmd.params[0];

	}

	public HashMap<String, String> search(HashMap<String, String> params) throws Exception {
		Cmd cmd = new Cmd(3050, params);
		cmd = doSettingCmd(cmd);
		@SuppressWarnings("unchecked")
		HashMap<String, String> r = (HashMap<String, String>) cmd.params[0];
		return r;
	}

	public String searchBatchSettleData(String batchSettleId) throws Exception {
		Cmd cmd = new Cmd(3061, batchSettleId);
		cmd = doSettingCmd(cmd);
		// A null first parameter is returned as null; a non-String one throws ClassCastException.
		String r = (String) cmd.params[0];
		return r;
	}

	public HashMap<String, String> uploadElecSinature(String serialNumber, String picPath) throws Exception {
		Cmd cmd = new Cmd(3010, serialNumber, picPath);
		cmd = doSettingCmd(cmd);
		@SuppressWarnings("unchecked")
		HashMap<String, String> r = (HashMap<String, String>) cmd.params[0];
		return r;
	}

	public void deleteMasterkey() throws Exception {
		Cmd cmd = new Cmd(3009);
		doSettingCmd(cmd);
	}

	public void printContinue(boolean yesOrNo) throws Exception {
		// Sent directly, like setXiaoFeiAmount, and not through a setting task.
		Cmd cmd = new Cmd(3014, yesOrNo);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
	}

	public boolean chongZheng() throws Exception {
		Cmd cmd = new Cmd(3005);
		cmd = doSettingCmd(cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
		// Boolean.TRUE.equals returns false for null or for a non-Boolean value.
		return Boolean.TRUE.equals(cmd.params[0]);
	}

	public boolean needChongZheng() throws Exception {
		Cmd cmd = new Cmd(3006);
		cmd = doSettingCmd(cmd);
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		}
		return Boolean.TRUE.equals(cmd.params[0]);
	}

	public void setting(IPosCallBack callback) {
		// Command 99 runs as an ordinary task; doSettingCmd also uses it to get a window for
		// sending its command.
		doWork(new Cmd(99), callback);
	}

	/**
	 * A reply of type 2 yields its first parameter when that is a HashMap, and null otherwise. A
	 * negative type throws the exception the reply carries; any other type is a format error.
	 */
	private HashMap<String, String> waitEnd(Cmd cmd) throws Exception {
		if (cmd.cmdType == 2) {
			return cmd.params.length > 0 && cmd.params[0] instanceof HashMap ? (HashMap<String, String>) cmd.params[0] : null;
		}
		if (cmd.cmdType < 0) {
			throw cmd.getException();
		} else {
			throw new PosCommException("通信格式异常");
		}
	}

	private Cmd sendAndRead(Cmd cmd) throws IOException {
		// Task commands use the one-argument sendCmd, while direct and setting commands use
		// sendCmd(10002, …).
		return cmdBridge.sendCmd(cmd);
	}

	/**
	 * Clears inApi and wakes every caller waiting in onEnter.
	 */
	private void onExit() {
		if (isSynchronized) {
			synchronized (this) {
				inApi = false;
				notifyAll();
			}
		}
	}

	private void onEnter() {
		if (isSynchronized) {
			synchronized (this) {
				while (inApi) {
					try {
						// The timed wait checks inApi again every 2 s even without a notify. An
						// interrupt returns at once without setting inApi.
						wait(2000);
					} catch (InterruptedException e) {
						return;
					}
				}
				inApi = true;
			}
		}
	}

	/**
	 * Static, so opens by every PosCore instance count toward the same capped value.
	 */
	private static volatile int downlaodApp = 0;

	/**
	 * Receives callbacks for the current task. A request is a marker int, session ID, task ID,
	 * length and bytes; the reply is the marker, a length and the bytes.
	 */
	private class ServerBinder extends Binder {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			int flag = data.readInt();
			// every transaction starts and answers with this marker
			if (flag != 305419896) {
				throw new RemoteException("flag error:" + flag);
			}
			int sid = data.readInt();
			int tid = data.readInt();
			System.out.println(this.getClass() + ".onTransact sid=" + sid +" tid="+tid);
			// Both IDs must match the current values set by init_ or doWork; a callback for
			// another session or task throws.
			if (sid != sessionID || tid != taskID) {
				throw new RemoteException("session err:" + sid + ":" + tid + " need:" + sessionID + ":" + taskID);
			}
			int len = data.readInt();
			// The length is bounded to 0..30000 before the array is allocated.
			if (len < 0 || len > 30000) {
				throw new RemoteException("len error:" + len);
			}
			byte[] bs = new byte[len];
			data.readByteArray(bs);
			byte[] result;
			switch (code) {
			case 10000:
				try {
					// An exception from the callback is returned in the reply as a Cmd built from
					// it, not thrown across the binder.
					doEvent(code, new Cmd(bs));
					result = new Cmd(0).toByteArray();
				} catch (Exception ex) {
					ex.printStackTrace();
					Cmd rst = new Cmd(ex);
					result = rst.toByteArray();
				}
				break;
			default:
				// 10000 is the only code handled here.
				throw new RemoteException("code err:" + code);
			}
			reply.writeInt(305419896);
			reply.writeInt(result.length);
			reply.writeByteArray(result);
			return true;
		}

		/**
		 * The context argument is ignored.
		 */
		ServerBinder(Context context) {

		}

		protected void doEvent(int code, Cmd cmd) throws IOException {
			if (callback != null) {
				// Type 7 carries a String for onInfo; every other type goes to onEvent with its
				// parameters. Without a callback the event is dropped.
				if (cmd.cmdType == 7) {
					callback.onInfo((String) cmd.params[0]);
				} else
					callback.onEvent(cmd.cmdType, cmd.params);
			}
		}
	}

	/**
	 * @param tag NFC Tag object.
	 * @param map HashMap Command parameter object.
	 * @throws Exception command execute exception.
	 * @return String VAS OSE response.
	 */
	public String vasSelectOSE(Tag tag, HashMap<String,String> map) throws Exception {
		// Sent directly outside any task. The result is the "vasOSERespose" entry of the reply
		// map, spelled as the key is written.
		Cmd cmd = new Cmd(3210, tag, map);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0)
			throw cmd.getException();
		return ((HashMap<String,String>) cmd.params[0]).get("vasOSERespose");
	}
	
    /**
     * @param tag NFC Tag object.
     * @param protocal int VAS protocal, VAS_PROTOCAL_URL or VAS_PROTOCAL_FULL
     * @param params String 
     * @param optionalParams String Optional parameters
     * @param parcel String
     * @param vasMode int VAS Mode, VAS_MODE_VAS or VAS_MODE_PAYMENT or VAS_MODE_SINGLE or VAS_MODE_DUAL
     * @param rawNFCData boolean If response with NFC raw data
     * @param map HashMap Command parameter object
     * @throws Exception command execute exception
     * @return String VAS response
     **/
    public String vasGetData(Tag tag, int protocal,String params,String optionalParams,String parcel,int vasMode,boolean rawNFCData,HashMap<String,String> map) throws Exception {
		// The primitive arguments are boxed into the Cmd parameters; the result is read the same
		// way as in vasSelectOSE.
		Cmd cmd = new Cmd(3211, tag, protocal, params, optionalParams, parcel, vasMode, rawNFCData,map);
		cmd = cmdBridge.sendCmd(10002, cmd);
		if (cmd.cmdType < 0)
			throw cmd.getException();
		return ((HashMap<String,String>) cmd.params[0]).get("vasOSERespose");
    }

	public static String getSdkVersion() {
		// Returns a fixed constant; no command is sent.
		return "1.0.20170215.1660";
	}

	public HashMap<String, String> getPluginConfigs() throws Exception {
		// Sent through doSettingCmd, so it opens a setting task when no task is running.
		Cmd cmd = new Cmd(26);
		cmd = doSettingCmd(cmd);
		@SuppressWarnings("unchecked")
		HashMap<String, String> r = (HashMap<String, String>) cmd.params[0];
		return r;
	}
}
