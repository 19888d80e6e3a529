/*
 * Manages one shared Bluetooth RFCOMM link that is used both to send print data and to run POS
 * card trades. Public calls post messages to a PrintHandler bound to a private HandlerThread, so
 * socket creation and printing run off the caller's thread; trades are passed from that handler on
 * to TaskExecutor. The socket, its streams, the handler and the thread are static and shared by
 * the singleton. connect must succeed before print or handleTrade can write, because both check
 * the streams first. Results go back through the BluetoothPrintCallback last passed to connect,
 * and release tears everything down so the next getInstance builds a fresh thread.
 */
package com.dornemex.youshang.android.scm.common.print.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.business.pay.pos.PosResponseParser;
import com.dornemex.youshang.android.sale.business.pay.pos.PosTemplates;
import com.dornemex.youshang.android.sale.business.pay.pos.PosUtils;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeRequest;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeResponse;
import com.dornemex.youshang.android.scm.common.util.CryptoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.UUID;

/**
 * 蓝牙打印管理器
 * 
 */
public class BluetoothPrintManager {

	/**
	 * 日志标签
	 */
	public static final String TAG = BluetoothPrintManager.class.getSimpleName();

	/**
	 * 打印蓝牙回调
	 */
	public interface BluetoothPrintCallback {

		/**
		 * 启动时回调
		 */
		void onStart();

		/**
		 * 连接成功回调
		 */
		void onConnected();

		/**
		 * 连接失败回调
		 */
		void onFailed();

		/**
		 * POS查询/刷卡完成回调
		 *
		 * @param tradeNo
		 */
		void onTradeNo(String tradeNo);

		/**
		 * POS 交易结果回调
		 * 
		 * @param response
		 */
		void onResult(PosTradeResponse response);

	}

	/**
	 * Created lazily by getInstance and cleared by release; each construction also replaces the
	 * static handler and worker thread.
	 */
	private static BluetoothPrintManager instance;

	/**
	 * 连接socket
	 */
	private static BluetoothSocket socket;

	/**
	 * 输出流
	 */
	private static OutputStream outputStream;

	/**
	 * 输入流
	 */
	private static InputStream inputStream;

	/**
	 * 消息handler
	 */
	private static PrintHandler handler;

	/**
	 * 异步工作线程
	 */
	private static HandlerThread handlerThread;

	/**
	 * 打印蓝牙回调
	 */
	private BluetoothPrintCallback callback;

	/**
	 * Name of the BluetoothDevice method that setPin looks up by reflection, together with
	 * createBondMethod below.
	 */
	private String setPinMethod = "setPin";

	private String createBondMethod = "createBond";

	/**
	 * Parsed once at class load and passed to the service-record socket factories in
	 * connectSocket, which use it only on the isSecure path.
	 */
	private static final UUID SERVICE_UUID;
	static {
		SERVICE_UUID = UUID.fromString("");
	}

	final String[] placeholders = new String[14];

	/**
	 * 空模板
	 */
	public final byte[][] commandBuffers = new byte[][] {};
	{
		placeholders[0] = "";
		placeholders[1] = "";
		placeholders[2] = "";
		placeholders[3] = "";
		placeholders[4] = "";
		placeholders[5] = "";
		placeholders[6] = "";
		placeholders[7] = "";
		placeholders[8] = "";
		placeholders[9] = "";
		placeholders[10] = "";
		placeholders[11] = "";
		placeholders[12] = "";
		placeholders[13] = "";
	}

	/**
	 * 构造器
	 */
	private BluetoothPrintManager() {
		// The thread must be started before getLooper is called, because its looper exists only
		// once the thread runs; getLooper waits until it is ready.
		handlerThread = new HandlerThread("bluetooth");
		handlerThread.start();
		handler = new PrintHandler(handlerThread.getLooper());
	}

	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static BluetoothPrintManager getInstance() {
		// Double-checked creation: the outer test skips the lock on the common path, and the inner
		// test stops two threads that both saw null from building two managers and two worker
		// threads.
		if (instance == null) {
			synchronized (BluetoothPrintManager.class) {
				if (instance == null) {
					instance = new BluetoothPrintManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 设置PIN码并发起配对
	 */
	public void setPin(BluetoothDevice device, String pin) {
		// A null device does nothing. The two reflective calls sit in separate try blocks, so a
		// failed or skipped PIN (an empty PIN skips it) still lets the bond request go ahead.
		if (device != null) {
			try {
				if (!TextUtils.isEmpty(pin)) {
					// getDeclaredMethod searches only the device's own runtime class, while
					// createBond below uses getMethod, which also finds inherited public methods;
					// the PIN is sent as its platform-default bytes.
					device.getClass().getDeclaredMethod(setPinMethod, byte[].class)
							.invoke(device, new Object[] { pin.getBytes() });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				device.getClass().getMethod(createBondMethod).invoke(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 连接
	 * 
	 * @param device
	 * @param isSecure
	 * @param callback
	 */
	@SuppressLint("NewApi") 
	public void connect(BluetoothDevice device, Object data, boolean isSecure,
			BluetoothPrintCallback callback) {
		// Any null argument makes the call return at once without invoking any callback.
		if (device == null || data == null || callback == null)
			return;
		// The callback is kept for connectSocket and handleTrade, which use it on other threads;
		// onStart fires on the caller's thread.
		this.callback = callback;
		this.callback.onStart();

		try {
			// With a live socket no reconnect happens and isSecure picks the operation: false
			// queues data as a trade, so it must then be a PosTradeRequest for the cast in
			// PrintHandler, and true queues it as print data.
			if (socket != null && socket.isConnected()) {
				Logger.log(TAG, "already connected");
				if (!isSecure) {
					handler.sendMessage(handler.obtainMessage(
							PrintHandler.TX_EXEC,
							data));
				} else {
					handler.sendMessage(handler.obtainMessage(
							PrintHandler.PRINT_DATA,
							data));
				}
			} else {
				// Without a live socket only the connection is queued, with arg1 carrying
				// isSecure; data is not queued, so the caller must call connect again after
				// onConnected to act on it.
				Message msg = handler.obtainMessage();
				msg.what = PrintHandler.CONNECT_DEVICE;
				msg.obj = device;
				msg.arg1 = isSecure ? PrintHandler.CREATE_SECURE_RFCOMM 
						: PrintHandler.CREATE_INSECURE_RFCOMM;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.callback.onFailed();
		}
	}

	/**
	 * 连接socket
	 */
	@SuppressLint("NewApi") 
	private void connectSocket(BluetoothDevice device, boolean isSecure) {
		// Runs on the handler thread and reports through the callback saved by connect; with no
		// callback it returns silently.
		if (callback == null) {
			return;
		}

		if(device == null)
			callback.onFailed();

		try {
			Logger.log(TAG, "start to connect");
			// isSecure false makes the socket by calling createRfcommSocket reflectively with a
			// fixed channel; true uses the service-record UUID and picks the insecure factory on
			// API level 10 and above, e.g. SDK_INT 28 takes
			// createInsecureRfcommSocketToServiceRecord.
			if (!isSecure) {
				Method method = device.getClass().getMethod(
						"createRfcommSocket", new Class[] { int.class });
				socket = (BluetoothSocket) method.invoke(device, 11);
			} else {
				if (Build.VERSION.SDK_INT >= 10) {
					socket = device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
				} else {
					socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				}
			}

			// The half-second pause blocks only the handler thread, which delays any messages
			// queued behind this connect.
			Thread.sleep(500);
			if (socket == null) {
				Logger.log(TAG, "mBluetoothSocket = null");
				callback.onFailed();
				return;
			}
			
			// connect blocks until the link is up or throws IOException, which is reported as
			// onFailed; the streams are taken only after it succeeds, so print and handleTrade
			// find them null until a connect has worked.
			socket.connect();
			Logger.log(TAG, "connected = " + socket.isConnected());
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			callback.onConnected();
		} catch (IOException e) {
			callback.onFailed();
			e.printStackTrace();
		} catch (Exception e1) {
			callback.onFailed();
			e1.printStackTrace();
		}
	}

	/**
	 * 释放
	 */
	public static void release() {
		// Static, so it can be called without an instance. Quitting the thread first drops any
		// messages still queued; then the socket and streams are closed and every shared field is
		// nulled so getInstance builds a new manager. An IOException from one close skips the
		// remaining steps.
		try {
			if (handlerThread != null) {
				handlerThread.quit();
				handlerThread = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			instance = null;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打印
	 * 
	 * @param data
	 */
	public void print(Object data) {
		// Runs on the handler thread when queued as PRINT_DATA. Only a String or a byte[] is
		// written; any other type, null data or an unopened stream returns without writing and
		// without a callback.
		Logger.log(TAG, "start to print...");
		try {
			if (data == null || outputStream == null)
				return;

			byte[] buffer = null;
			if (data instanceof String) {
				buffer = ((String) data).getBytes("");
			} else if (data instanceof byte[]) {
				buffer = (byte[]) data;
			} else {
				return;
			}
			outputStream.write(buffer, 0, buffer.length); // 发送打印数据
			outputStream.flush();
			Logger.log(TAG, "print seccess");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log(TAG, "print fail");
			// A write failure tears the whole manager down, so later use must go through
			// getInstance and connect again.
			release();
		}
	}

	/**
	 * 执行POS交易
	 *
	 * 交易类型：3 查询，2 撤销，其他为消费
	 * @param posTradeRequest
	 */
	public synchronized void handleTrade(PosTradeRequest posTradeRequest) {
		// Runs on a TaskExecutor thread and is synchronized, so only one trade at a time uses the
		// shared streams. It returns without any callback when there is no callback or request, or
		// when the fields its trade type needs are missing.
		if (callback == null || posTradeRequest == null)
			return;

		try {
			// 本地流水号
			String localTradeNo = null;

			String outNo = null; // 外部交易号
			String refNo = null; // 参考号码
			String voucherNo = null; // 凭证号
			BigDecimal feeAmount = null;
			// For type 2, outNo is passed through unchecked and may be empty; for a sale, outNo is
			// the current time formatted by DateUtils and the amount is not checked for null.
			if (posTradeRequest.tradeType == 3) { // 查询条件：参考号+交易金额+外部交易号
				if (TextUtils.isEmpty(posTradeRequest.outNo)
						|| TextUtils.isEmpty(posTradeRequest.refNo)
						|| posTradeRequest.amount == null) {
					return;
				}
				outNo = posTradeRequest.outNo;
				refNo = posTradeRequest.refNo;
				feeAmount = posTradeRequest.amount;

			} else if (posTradeRequest.tradeType == 2) { // 撤销条件：凭证号+交易金额+外部交易号
				if (TextUtils.isEmpty(posTradeRequest.voucherNo)
						|| posTradeRequest.amount == null) {
					return;
				}
				outNo = posTradeRequest.outNo; // POS消费单号做为外部交易号
				voucherNo = posTradeRequest.voucherNo;
				refNo = null;
				feeAmount = posTradeRequest.amount;
			} else {
				outNo = DateUtils.formatTimestamp(Calendar.getInstance().getTime());
				feeAmount = posTradeRequest.amount;
			}

			// This check comes after field validation, so a bad request returns silently while a
			// missing connection is reported as onFailed.
			if (inputStream == null || outputStream == null) {
				callback.onFailed();
				return;
			}

			// The trade number reaches the caller through onTradeNo before any bytes are sent, so
			// it is known even if the exchange fails later.
			localTradeNo = outNo;
			callback.onTradeNo(localTradeNo);
			Logger.log(TAG, "发送握手报文...");
			// The fixed handshake frame goes first; the trade frame is built and sent only after
			// the device answers it.
			outputStream.write(PosTemplates.headerFrame, 0, PosTemplates.headerFrame.length);
			outputStream.flush();

			Logger.log(TAG, "发送握手报文结束，开始读取报文...");
			int len = -1;
			StringBuffer buffer = new StringBuffer();
			// Replies arrive in reads of up to 16 bytes, and each one is hex-encoded and appended
			// to buffer until PosUtils.isWellFormed accepts the whole text as a frame.
			byte[] readBuffer = new byte[16];

			// 状态：0 -> 握手阶段；1 -> 已发送交易报文，等待交易结果
			int handshakeStatus = 0;
			// If read returns -1 because the stream has closed, the loop ends with neither
			// onResult nor onFailed.
			while ((len = inputStream.read(readBuffer)) > 0) {
				// bytesToHex encodes all 16 bytes, including leftovers from earlier reads, so only
				// the first 2*len characters are kept; for example a 5-byte read keeps 10
				// characters.
				String tmpStr = CryptoUtils.bytesToHex(readBuffer);
				Logger.log(TAG, "" + tmpStr + " len = " + len);
				// A hex string shorter than two characters per byte read is treated as an error,
				// and the trade ends with a "-1-1" response that carries the local trade number.
				if (tmpStr.length() < 2 * len) {
					callback.onResult(new PosTradeResponse(
						"-1-1", localTradeNo, null, null, null));
					break;
				}
				buffer.append(tmpStr.substring(0, 2 * len));
				// Upper-casing gives isWellFormed and the parser a single letter case to match
				// against.
				String allStr = buffer.toString().toUpperCase();
				Logger.log(TAG, allStr);
				if (PosUtils.isWellFormed(allStr)) {
					PosResponseParser parser = new PosResponseParser();

					// 握手/发送交易报文并解析报文
					if (handshakeStatus == 0) {
						PosTradeResponse posTradeResponse = parser.parseResponse(allStr, null, null);
						if (posTradeResponse != null
								&& "3030".equals(posTradeResponse.returnCode)) { // 握手成功
							handshakeStatus = 1; // 切换状态
							Logger.log(TAG, "握手成功，发送消费报文...");
							byte[] cmd = null; // 待发送的交易报文
							if (posTradeRequest.tradeType == 3) {
								cmd = parser.buildQueryRequest(feeAmount, localTradeNo, refNo);
							} else if (posTradeRequest.tradeType == 2) {
								cmd = parser.buildRefundRequest(feeAmount, voucherNo);
							} else {
								cmd = parser.buildSaleRequest(feeAmount, localTradeNo);
							}
							// The built frame must pass the same isWellFormed test that replies
							// pass; a null or malformed frame ends the trade with "-1-1" before
							// anything is written.
							if (cmd == null
									|| !PosUtils.isWellFormed(CryptoUtils.bytesToHex(cmd))) {
								Logger.log(TAG, "消费报文错误");
								callback.onResult(
									new PosTradeResponse(
										"-1-1",
										localTradeNo,
										null,
										null,
										null));
								break;
							}

							outputStream.write(cmd, 0, cmd.length);
							outputStream.flush();
							Logger.log(TAG, "发送消费/撤销报文成功");
							// Clearing the buffer makes the next well-formed frame hold only the
							// trade result and not the handshake reply as well.
							buffer.delete(0, buffer.length());
						} else {
							Logger.log(TAG, "");
						}
					} else {
						// 使用localTradeNo实际使用Pos消费单号
						callback.onResult(
								parser.parseResponse(allStr, localTradeNo, feeAmount));
						break; // 退出循环
					}
				} else {
					Logger.log(TAG, "读取到的报文不完整，跳过");
				}
			}

			Logger.log(TAG, "communication end");
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailed();
		} catch (Exception e1) {
			e1.printStackTrace();
			callback.onFailed();
		}
	}

	/**
	 * Dispatches queued work on the worker thread. Connecting and printing run here directly, one
	 * after the other, while trades go on to TaskExecutor so their blocking reads do not hold up
	 * this queue.
	 */
	static class PrintHandler extends Handler {
		public PrintHandler(Looper looper) {
			super(looper);
		}

		// arg1：isSecure 为 true
		public static final int CREATE_SECURE_RFCOMM = 1;

		// arg1：isSecure 为 false
		public static final int CREATE_INSECURE_RFCOMM = 2;

		// 连接设备
		public static final int CONNECT_DEVICE = 10;

		// 开始执行POS交易
		public static final int TX_EXEC = 11;

		// 打印数据
		public static final int PRINT_DATA = 12;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CONNECT_DEVICE:{
					// arg1 is turned back into isSecure; any value other than CREATE_SECURE_RFCOMM
					// counts as insecure.
					BluetoothPrintManager.getInstance().connectSocket(
							(BluetoothDevice) msg.obj, msg.arg1 == CREATE_SECURE_RFCOMM
							? true : false);
					break;
				}
				case PRINT_DATA: {
					BluetoothPrintManager.getInstance().print(msg.obj);
					break;
				}
				case TX_EXEC: {
					// The request is held in a final local for the Runnable, and handleTrade's
					// synchronized lets concurrent trades run only one after another.
					final PosTradeRequest request = (PosTradeRequest) msg.obj;
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							BluetoothPrintManager.getInstance().handleTrade(request);
						}
					});
					break;
				}
				default:
					break;
			}
		}
	}
}
