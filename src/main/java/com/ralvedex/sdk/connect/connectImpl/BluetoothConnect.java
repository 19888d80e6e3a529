/*
 * Sends data to a printer over a Bluetooth RFCOMM socket and reads its replies under a timeout.
 * connect opens the socket and its two streams, which write, read and disconnect then use, so
 * connect must run first. read hands the blocking stream read to a ReadThread that fills the
 * shared fields mTempData, mReadbyte and mBExceptionBoolean, then polls until that thread ends or
 * mTimeout passes. A thread still running at timeout is kept in mPendingThread, so the next read
 * waits on it rather than starting a second read. readDataToString repeats read until a keyword
 * appears or READTIMEOUT passes.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 手持蓝牙连接
 */
public class BluetoothConnect implements DeviceConnect {

	/*
	 * 蓝牙通道名称
	 */
	private static final UUID uuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Overall limit in milliseconds for readDataToString, so a keyword search can run for up to 90
	 * seconds.
	 */
	public static final int READTIMEOUT = 90000;

	/*
	 * BluetoothAdapter对象
	 */
	private BluetoothAdapter mAdapter = null;
	/*
	 * BluetoothDevice对象
	 */
	private BluetoothDevice mDevice = null;
	/*
	 * BluetoothSocket对象用来连接
	 */
	private BluetoothSocket mSocket = null;
	/*
	 * 读取流
	 */
	private InputStream mInputStream = null;
	/*
	 * 写入流
	 */
	private OutputStream mOutputStream = null;
	/*
	 * 读取超时定义
	 */
	private int mTimeout = 3000;
	/*
	 * 读取之后休息的时间。默认100
	 */
	protected int mTimeAfterRead = 100;
	/*
	 * 写完之后休息的时间。默认200
	 */
	protected int mTimeAfterWrite = 200;

	/*
	 * 读取方法用的临时数据
	 */
	private byte[] mTempData = null;
	/*
	 * 读取方法用的临时数据
	 */
	private int mReadbyte = 0;
	/*
	 * Boolean类型异常
	 */
	private Boolean mBExceptionBoolean = false;
	/*
	 * 编码类型
	 */
	private String mDecode_type = null;
	/*
	 * 超时后仍在读取的线程，下次读取时继续等待它
	 */
	private ReadThread mPendingThread = null;

	/**
	 * 自定义读取线程类
	 */
	private class ReadThread extends Thread {
		@Override
		public void run() {
			super.run();

			// A new 2048-byte buffer on each run means one read never yields more than 2048 bytes,
			// whatever the size of the caller's array.
			mTempData = new byte[2048];
			mReadbyte = 0;
			mBExceptionBoolean = false;

			try {
				// Blocks until the printer sends data; the count and buffer are picked up by read
				// only after this thread has finished.
				mReadbyte = mInputStream.read(mTempData);
				Log.i("Blue", new String(mTempData));

			} catch (IOException e) {
				mBExceptionBoolean = true;
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param localAdapter
	 *            本地蓝牙对象
	 * @param localMAC
	 *            目标设备地址
	 */
	public BluetoothConnect(BluetoothAdapter localAdapter, String localMAC) {
		mAdapter = localAdapter;
		// The device is only looked up here; no connection exists until connect is called.
		mDevice = mAdapter.getRemoteDevice(localMAC);
	}

	@Override
	public void connect() throws IOException {
		// The streams are taken before connecting, and if connect fails the socket is closed and
		// the same exception is rethrown.
		mSocket = mDevice.createRfcommSocketToServiceRecord(uuid);
		mInputStream = mSocket.getInputStream();
		mOutputStream = mSocket.getOutputStream();
		try {
			mSocket.connect();
		} catch (IOException e) {
			mSocket.close();
			throw e;
		}
	}

	@Override
	public void DecodeType(String decode_type) {
		mDecode_type = decode_type;
	}

	/*
	 * 重写父类方法
	 *
	 * @ByteData byte数组打印数据
	 */
	@Override
	public void write(byte[] ByteData) throws IOException {
		if (ByteData != null) {

			try {
				mOutputStream.write(ByteData);
				// The pause is one millisecond per five bytes, at least one; 1000 bytes sleeps 200
				// ms and 3 bytes sleeps 1 ms.
				int ii = ByteData.length / 5;
				if (ii == 0) {
					ii = 1;
				}
				try {
					Thread.sleep(ii);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Log.i("write", new String(ByteData));
			} catch (Exception e) {
				Log.i("write", new String("bluetooth write Io Error!"));
				// Any failure, including a write before connect, is rethrown as a plain
				// IOException.
				throw new IOException();
			}
		}
	}

	/*
	 * 重写父类方法
	 *
	 * @StringData String类型打印数据
	 */
	@Override
	public void write(String StringData) throws IOException {
		if (StringData != null) {
			try {
				// Encodes with the charset name set through DecodeType; if it was never set,
				// getBytes fails and the caller gets an IOException. The pause that follows is
				// counted in characters, not bytes.
				mOutputStream.write(StringData.getBytes(mDecode_type));
				int iiString = StringData.length() / 5;
				if (iiString == 0) {
					iiString = 1;
				}
				try {
					Thread.sleep(iiString);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				Log.i("write", StringData);
			} catch (Exception e) {
				Log.i("Error", new String("bluetooth write Io Error!"));
				throw new IOException();
			}
		}
	}

	@Override
	public void disconnect() throws IOException {
		try {
			mOutputStream.close();
			mInputStream.close();
			mSocket.close();
		} catch (Exception e) {
			Log.i("Error", new String("bluetooth disconnect Io Error!"));
			throw new IOException();
		}
	}

	@Override
	public void setTimeout(int localTimeout) {
		if (localTimeout < 0)
			throw new IllegalArgumentException();
		mTimeout = localTimeout;
	}

	@Override
	public void setWaitTimeAfterRead(int localWaitTimeAfterRead) {
		if (localWaitTimeAfterRead < 0)
			throw new IllegalArgumentException();
		mTimeAfterRead = localWaitTimeAfterRead;
	}

	@Override
	public void setWaitTimeAfterWrite(int localWaitTimeAfterWrite) {
		if (localWaitTimeAfterWrite < 0)
			throw new IllegalArgumentException();
		mTimeAfterWrite = localWaitTimeAfterWrite;
	}

	/**
	 * 重写父类方法
	 * @param localReadData byte 数组盛放读取的数据
	 * @return 返回int读取的字节数量
	 * @throws InterruptedException
	 */
	@Override
	public int read(byte[] localReadData) throws InterruptedException {
		if (localReadData == null) {
			return 0;
		}

		int needread = localReadData.length;
		Boolean timeout = false;
		// Reuses a thread left over from a timed-out call, so its late data is returned here
		// instead of being lost.
		ReadThread readThread = mPendingThread;
		mPendingThread = null;
		if (readThread == null) {
			readThread = new ReadThread();
			readThread.start();
		}
		// Busy-waits on the current thread, checking the clock until the reader finishes or
		// mTimeout milliseconds pass.
		long time = System.currentTimeMillis();
		// 等待读取线程结束或超时
		while (readThread.isAlive() && System.currentTimeMillis() < time + mTimeout)
			;

		// On timeout the thread is kept for the next call and this call returns 0.
		if (readThread.isAlive()) {
			readThread.interrupt();
			mPendingThread = readThread;
			timeout = true;
		}
		if (!timeout && mBExceptionBoolean) {
			mBExceptionBoolean = false;
			return 0;
		}
		if (!timeout) {
			// Clamps the count to the caller's array; 300 bytes received into a 100-byte array
			// copies 100 and drops the rest.
			if (mReadbyte > needread) {
				mReadbyte = needread;
			}
			if (mReadbyte <= needread) {
				System.arraycopy(mTempData, 0, localReadData, 0, mReadbyte);
				Log.i("Test", new String(localReadData));
			}
		}

		// Sleeps mTimeAfterRead on every path past the null check, timeouts included.
		Thread.sleep(mTimeAfterRead);
		return timeout ? 0 : mReadbyte;
	}

	/**
	 * 循环读取数据直到出现关键字或超时，并把关键字及之前的数据拷贝到readData
	 * @param readData 盛放读取数据的数组
	 * @param keyword 结束关键字
	 * @return 拷贝的字节数，未找到关键字或数组不够大时返回0
	 * @throws InterruptedException
	 */
	@Override
	public int readDataToString(byte[] readData, String keyword) throws InterruptedException {
		String str = new String();
		int keyIndex = 0;
		int readSum = 0;
		// Each read can wait up to mTimeout, and a 200 ms pause follows each chunk that does not
		// yet contain the keyword.
		byte[] readByte = new byte[10240];
		int byteCount = readData.length;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		long readTime = System.currentTimeMillis() + READTIMEOUT;
		while (System.currentTimeMillis() < readTime) {
			Arrays.fill(readByte, (byte) 0);
			int read = read(readByte);
			if (read > 0) {
				buffer.write(readByte, 0, read);
				str = new String(buffer.toByteArray());
				if(str.indexOf(keyword) >= 0){
					break;
				}
				SystemClock.sleep(200);
			}
		}
		// Both values are byte lengths in the platform charset, so the copy count matches strByte
		// even when the text holds multibyte characters.
		keyIndex = keyword.getBytes().length;
		int readIndex = str.indexOf(keyword);
		if (readIndex >= 0) {
			readIndex = str.substring(0, readIndex).getBytes().length;
		}
		Arrays.fill(readByte, (byte) 0);
		byte[] strByte = str.getBytes();
		// The keyword-inclusive prefix must fit. For example, "OK" at index 10 copies 12 bytes
		// when readData is 12 long, but nothing when it is 11.
		if(readIndex >= 0 && (keyIndex+readIndex <= byteCount)){
			readSum = keyIndex+readIndex;
			for (int i = 0; i < readSum; i++) {
				readData[i] = strByte[i];
			}
		}

		// Returns 0 when the keyword never arrived or the prefix does not fit in readData.
		return readSum;
	}

}
