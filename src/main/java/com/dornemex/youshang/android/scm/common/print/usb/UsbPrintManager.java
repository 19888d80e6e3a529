/*
 * Finds a supported USB receipt printer, opens and claims it, and sends text and command bytes to
 * it by bulk transfer. start and print only post messages to a PrintHandler on a private
 * HandlerThread, so device lookup, connection and every transfer run in order on that one thread.
 * The interface, endpoints, connection and callback are static and shared, and nothing is written
 * until findDevice has opened a connection. When permission is missing, the system is asked for it
 * and onPermissionPending is reported, so a later start is needed to connect once permission is
 * granted.
 */
package com.dornemex.youshang.android.scm.common.print.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.scm.YSApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * USB打印连接设备管理器
 * 
 */
public class UsbPrintManager {
	private static final String TAG = UsbPrintManager.class.getSimpleName();
	
	public interface UsbPrintCallback {
		void onConnected();
		
		void onPermissionPending();
		
		void onFailed();
	}
	
	/**
	 * Sent as the parameter byte of command 3 before every text job; nothing in this class changes
	 * it from 0.
	 */
	private static int alignMode = 0;
	
	private static UsbPrintManager instance;
	
	private static PrintHandler handler;
	private static HandlerThread handlerThread;
	
	private static UsbInterface usbInterface;
	private static UsbEndpoint inEndpoint;
	private static UsbEndpoint outEndpoint;
	private static byte[] printBuffer;
	private static UsbManager usbManager;
	
	private static UsbDeviceConnection connection;
	
	private static UsbPrintCallback callback;
	
	/**
	 * 构造器
	 */
	private UsbPrintManager() {
		// HandlerThread
		handlerThread = new HandlerThread("usb");
		handlerThread.start();
		handler = new PrintHandler(handlerThread.getLooper());
	}
	
	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static UsbPrintManager getInstance() {
		if (instance == null) {
			synchronized (UsbPrintManager.class) {
				if (instance == null) {
					instance = new UsbPrintManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 开始
	 * 
	 * @param callback
	 */
	public void start(UsbPrintCallback callback) {
		// The callback is stored statically, so a later start replaces it for every report still
		// to come; handler exists only after the constructor has run, and after release it is null
		// until getInstance builds a new manager.
		UsbPrintManager.callback = callback;
		handler.sendEmptyMessage(PrintHandler.FIND_DEVICE_AND_CONNECT);
	}
	
	/**
	 * 查找设备并连接
	 */
	private static void findDevice() {
		// Runs on the handler thread; without a callback it returns and reports nothing.
		if (callback == null)
			return;
		
		UsbDevice xiaopiaoji = null;
		usbManager = (UsbManager) YSApplication.getAppContext().getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			callback.onFailed();
			return;
		}
		Logger.log(TAG, "" + usbManager.toString());

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Logger.log(TAG, "当前已连接的设备的数量：" + deviceList.size());

		boolean isBuildin = false;
		// Every attached device is checked: one vendor/product pair only marks a built-in device,
		// the listed pairs select a printer, and if several match, the last one iterated wins.
		for (UsbDevice usbDevice : deviceList.values()) {
			int vid = usbDevice.getVendorId();
			int pid = usbDevice.getProductId();
			Logger.log(TAG, "vendorId = " + vid + "  productId = " + pid);
			if (vid == 0x154F && pid == 0x1300) {
				isBuildin = true;
			} else if (vid == 0x6868 && pid == 0x0200 || vid == 0x1A86 && pid == 0x7584 || vid == 0x0485 && pid == 0x7541
					|| vid == 0x6868 && pid == 0x0300 || vid == 0x0416 && pid == 0x5011 || vid == 0x154F && pid == 0x154F
					|| vid == 0x0483 && pid == 0x7540 || vid == 0x1BC3 && pid == 0x0003 || vid == 0x04B8 && pid == 0x0E11
					|| vid == 0x04B8 && pid == 0x0E0F) {
				xiaopiaoji = usbDevice;
				Logger.log(TAG, "找到已适配的设备:" + usbDevice);
			}
		}

		// No matching printer reports onFailed, unless the built-in device was seen, in which case
		// no callback fires. A match reports onConnected if it opened; otherwise
		// onPermissionPending, which also covers a failed open or claim.
		if (xiaopiaoji == null) {
			if (!isBuildin) {
				callback.onFailed();
			}
		} else {
			if (connectDevice(xiaopiaoji)) {
				callback.onConnected();
			} else {
				callback.onPermissionPending();
			}
		}
	}

	/**
	 * 连接设备
	 */
	private static boolean connectDevice(UsbDevice device) {
		if (device == null) {
			Logger.log(TAG, "没有找到相应的slave设备");
			return false;
		}

		boolean rtnState = false;
		Logger.log(TAG, "相应的slave设备的接口数 = " + device.getInterfaceCount());
		// Each interface is logged, and usbInterface ends up holding the last one, e.g. index 1 on
		// a two-interface device.
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInf = device.getInterface(i);
			Logger.log(TAG, "" + i + "" + usbInf);
			Logger.log(TAG, "接口的端点数 = " + usbInf.getEndpointCount());
			usbInterface = usbInf;
		}
		
		//检测出了USB接口
		if (usbInterface != null) {
			// 判断是否有操作该USB设备的权限
			if (usbManager.hasPermission(device)) {
				UsbDeviceConnection conn = usbManager.openDevice(device);
				if (conn != null) {
					boolean claimResult = conn.claimInterface(usbInterface, true);
					if (claimResult) {
						Logger.log(TAG, "");
						connection = conn;
						assignEndpoints(usbInterface);
						rtnState = true;
					} else {
						conn.close();
					}
				}
			} else {
				Logger.log(TAG, "是否有权限？ = " + String.valueOf(usbManager.hasPermission(device)));
				// 主动向用户申请权限
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
						YSApplication.getAppContext(), 
						0, 
						new Intent(UsbReceiver.ACTION_USB_PERMISSION), 
						0);
				usbManager.requestPermission(device, mPermissionIntent);
			}
		} else {
			Logger.log(TAG, "没有找到接口");
		}
		return rtnState;
	}
	
	/**
	 * 查找接口方向
	 */
	private static void assignEndpoints(UsbInterface usbInf) {
		// Keeps the last IN endpoint and the last OUT endpoint of the interface; only the OUT
		// endpoint is used for writes in this class.
		if (usbInf != null) {
			for (int kk = 0; kk < usbInf.getEndpointCount(); kk++) {
				if (usbInf.getEndpoint(kk).getDirection() == UsbConstants.USB_DIR_IN) {
					inEndpoint = usbInf.getEndpoint(kk);
				} else if (usbInf.getEndpoint(kk).getDirection() == UsbConstants.USB_DIR_OUT) {
					outEndpoint = usbInf.getEndpoint(kk);
				}
			}
		}

	}
	
	/**
	 * 打印
	 * 
	 * @param content
	 */
	public void print(String content) {
		// Queued so the transfer runs on the worker thread after any connect message already
		// waiting.
		handler.sendMessage(handler.obtainMessage(
				PrintHandler.PRINT_CONTENT,
				content));
	}
	
	/**
	 * 打印内容
	 * 
	 * @param content
	 */
	private static void printContent(String content) {
		// Empty or null content prints nothing, and the literal PRINT_CONTENT_OPEN_CASHBOX is a
		// marker that sends command 7 instead of text.
		if (!TextUtils.isEmpty(content)) {
			if("PRINT_CONTENT_OPEN_CASHBOX".equals(content)) {
				sendCommand(7);
			} else {
				// Each job sends the mode command, then the text with two fixed bytes in front as
				// one bulk transfer with a 40-second timeout, then the cut command with parameter
				// 1.
				sendCommand(3, alignMode); // FS ! 汉字打印模式
				try {
					byte[] data = new byte[] { (byte) 27, (byte) 64 };
					String messageText = new String(data) + content;
					printBuffer = messageText.getBytes("");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				if (connection != null) {
					int id = connection.bulkTransfer(
							outEndpoint,
							printBuffer,
							printBuffer.length,
							40000);
					Logger.log(TAG, "epoutEndpoint:" + outEndpoint);
					Logger.log(TAG, "" + id);
				}
				
				sendCommand(6, 1); // GS V 切纸
			}
		}

	}
	
	/**
	 * 发送打印命令
	 * 
	 * @param cmd
	 */
	public static boolean sendCommand(int cmd) {
		// Looks up fixed bytes for cmd 0 to 7 and writes them; it returns true whatever writeBytes
		// reports.
		byte[] para = null;
		switch (cmd) {
			case 0:
				para = new byte[] {};
				break;
			case 1:
				para = new byte[] {};
				break;
			case 2:
				para = new byte[] {};
				break;
			case 3:
				para = new byte[] {};
				break;
			case 4:
				para = new byte[] {};
				break;
			case 5:
				para = new byte[] {};
				break;
			case 6:
				para = new byte[] {};
				break;
			case 7:
				para = new byte[] {};
				break;
		}

		writeBytes(para);

		return true;
	}
	
	/**
	 * 发送打印命令：两字节指令加一个参数字节
	 * 
	 * @param cmd
	 * @param bits
	 */
	public static boolean sendCommand(int cmd, int bits) {
		// Builds a three-byte command: two bytes chosen by cmd, then the low eight bits of bits,
		// e.g. sendCommand(6, 1) writes 1D 56 01 and bits 256 becomes 00. An unknown cmd leaves
		// the first two bytes zero, and the method always returns true.
		byte[] para = new byte[3];
		switch (cmd) {
			case 0:
				para[0] = 0x1B;
				para[1] = 0x4A;
				break;
			case 1:
				para[0] = 0x1B;
				para[1] = 0x64;
				break;
			case 2:
				para[0] = 0x1B;
				para[1] = 0x21;
				break;
			case 3:
				para[0] = 0x1C;
				para[1] = 0x21;
				break;
			case 4:
				para[0] = 0x1B;
				para[1] = 0x57;
				break;
			case 5:
				para[0] = 0x1B;
				para[1] = 0x2D;
				break;
			case 6:
				para[0] = 0x1D;
				para[1] = 0x56;
				break;
			case 7:
				para[0] = 0x1B;
				para[1] = 0x4B;
				break;
			case 10:
				para[0] = 0x1B;
				para[1] = 0x33;
				break;
		}

		para[2] = (byte) bits;

		writeBytes(para);
		return true;
	}
	
	/**
	 * 发送打印命令
	 * 
	 * @param data
	 */
	public static boolean writeBytes(byte[] data) {
		// Returns false only when no connection is open. Otherwise the transfer result (bytes
		// sent, or negative on failure, with a 5-second timeout) is only logged, and true is
		// returned either way.
		if (connection == null) {
			return false;
		}
		int ret = connection.bulkTransfer(outEndpoint, data, data.length, 5000);
		
		Logger.log(TAG, "setCommand data：" + toHex(data));
		Logger.log(TAG, "setCommand-ret：" + String.valueOf(ret));

		return true;
	}
	
	/**
	 * 转换为字符串
	 * 
	 * @param buffer
	 * @return
	 */
	public static String toHex(byte[] buffer) {
		// Each byte becomes two uppercase hex digits, high nibble first; the mask after the shift
		// removes sign bits, so (byte) 0xF0 gives "F0" rather than a negative index.
		byte[] bs = new byte[buffer.length * 2]; // 两个字符表示一个字节，所以表示的字节长度是整数据的两倍
		for (int i = 0; i < buffer.length; i++) {
			bs[2 * i] = HEX_CHARS[buffer[i] >> 4 & 0x0f]; // 取出字节的高四位 作为索引得到相应的十六进制标识符
			bs[2 * i + 1] = HEX_CHARS[buffer[i] & 0x0f]; // 取出字节的低四位 作为索引得到相应的十六进制标识符
		}
		return new String(bs);
	}
	
	/**
	 * 十六进制
	 */
	private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();
	
	/**
	 * 释放
	 */
	public static void release() {
		// The connection is closed before the thread quits, and quitting drops any queued
		// transfers. Fields are nulled so getInstance starts a fresh thread; callback, usbManager
		// and printBuffer are left as they are.
		if (connection != null) {
			connection.close();
			connection = null;
		}
		
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		usbInterface = null;
		inEndpoint = null;
		outEndpoint = null;
		instance = null;
	}
	
	/**
	 * 消息处理器
	 */
	static class PrintHandler extends Handler {

		/**
		 * 查找设备并连接
		 */
		public static final int FIND_DEVICE_AND_CONNECT = 100;

		/**
		 * 打印内容
		 */
		public static final int PRINT_CONTENT = 101;
		/**
		 * 构造器
		 * 
		 * @param looper
		 */
		public PrintHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both cases call the static workers directly, so connecting and printing stay in
			// order on this looper.
			switch (msg.what) {
				case FIND_DEVICE_AND_CONNECT: {	
					UsbPrintManager.findDevice();
					break;
				}
				case PRINT_CONTENT: {
					UsbPrintManager.printContent((String) msg.obj);
					break;
				}
				default:
					break;
			}
		}
	}
}
