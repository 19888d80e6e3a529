/*
 * Exchanges bytes with one attached USB device through bulk transfers on its interface 0, writing
 * to endpoint 0 and by default reading from endpoint 1. A constructor picks the device. connect
 * then asks for permission once through mUsbReceiver and opens a UsbDeviceConnection. read, write
 * and readDataToString use that connection with mTimeOut per transfer, and disconnect closes it
 * and unregisters the receiver. connect and mUsbReceiver share device, des_dev and
 * mPermissionRequestPending, so connect has to run off the main thread while the broadcast arrives
 * on it. The expected order is construct, connect, any number of reads and writes, then
 * disconnect.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class USBConnect implements DeviceConnect {
    /**
     * Overall deadline in milliseconds for one readDataToString call, counted from its start.
     */
    public static final int READTIMEOUT = 90000;// 1.5 minutes
    public static final int POS_SUCCESS = 1000;
    public UsbManager mUsbManager;
    public UsbAccessory mAccessory;
    public static final int ERR_PROCESSING = 1001;
    /**
     * Chunk size in bytes for write(byte[]). Longer arrays are split into transfers of this size
     * plus one remainder transfer.
     */
    private static final int WRITEBYTEMAX = 4096;
    /**
     * Charset name used by write(String). A null or empty value is replaced by GBK on the next
     * such call.
     */
    private String mDecode_type = null;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Holds the device found by a vendor scan, or the one carried by a granted permission
     * broadcast. connect copies it into des_dev on its first call that has a device.
     */
    private UsbDevice device = null;
    /**
     * The device that openDevice, read and write actually use. Once connect sets it, nothing in
     * this class reassigns it.
     */
    private UsbDevice des_dev = null;
    private Context mActivity;
    /**
     * The open connection from connect, or null before it and after disconnect. write returns
     * without sending while it is null.
     */
    private UsbDeviceConnection connection = null;
    /**
     * Timeout in milliseconds passed to every bulkTransfer in read and write.
     */
    protected int mTimeOut = 3000;
    protected int mTimeAfterRead = 100; // wait time after read
    /**
     * Pause in milliseconds after write(String) has sent its bytes.
     */
    protected int mTimeAfterWrite = 200; // wait time after write
    private PendingIntent mPermissionIntent;
    /**
     * connect sets this before requesting permission, and mUsbReceiver clears it on the main
     * thread. It is volatile so that connect's polling loop sees the clear.
     */
    private volatile boolean mPermissionRequestPending;
    /**
     * Stays true until connect has fixed des_dev. It also gates the rescan at the start of
     * connect.
     */
    private boolean request_flag = true;

    /**
     * Picks the first attached device whose vendor ID is 0x154f or 0x03f0. device stays null when
     * no attached device matches.
     */
    public USBConnect(Context activity) {
        mActivity = activity;
        mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice candidate = iterator.next();
            if (candidate.getVendorId() == 0x154f || candidate.getVendorId() == 0x03f0) {
                device = candidate;
                break;
            }
        }
    }

    /**
     * Selects the first attached device that matches both IDs, in the iteration order of
     * getDeviceList. If none matches, device stays null, and connect's rescan then looks for the
     * fixed vendor IDs of the other constructor, not these IDs.
     */
    public USBConnect(Context context, int vendoredID, int productID) {
        mActivity = context;
        mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice candidate = iterator.next();
            if (candidate.getVendorId() == vendoredID && candidate.getProductId() == productID) {
                device = candidate;
                break;
            }
        }
    }

    @Override
    public void connect() throws IOException {
        // The scan is repeated only while nothing is selected, no permission has been requested
        // yet and no target is fixed. With no matching device it throws IOException.
        if (device == null && request_flag && des_dev == null) {
            // Rescans with the same two vendor IDs as the one-argument constructor.
            mUsbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            while (iterator.hasNext()) {
                UsbDevice candidate = iterator.next();
                if (candidate.getVendorId() == 0x154f || candidate.getVendorId() == 0x03f0) {
                    device = candidate;
                    break;
                }
            }

            if (device == null) {
                Log.i("Error", new String("no usb device found"));
                throw new IOException();
            }
        }

        // Each call creates the permission intent and registers mUsbReceiver. The failure paths
        // below and disconnect are the only places that unregister it.
        mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        mActivity.registerReceiver(mUsbReceiver, filter);
        // Permission is requested at most once per instance, and only when the device lacks it.
        // The first call fixes des_dev to the selected device and clears request_flag, so later
        // calls reopen that same device without a new request.
        if (request_flag) {
            if (device != null) {
                des_dev = device;
                if (!mUsbManager.hasPermission(device)) {
                    mPermissionRequestPending = true;
                    mUsbManager.requestPermission(device, mPermissionIntent);
                }
                request_flag = false;
            }
        }
        if (des_dev == null) {
            Log.i("Error", new String("usbdevice is null"));
            mActivity.unregisterReceiver(mUsbReceiver);
            throw new IOException();
        }
        // openDevice waits for the reply broadcast to a permission request, which mUsbReceiver
        // gets on the main thread, so connect is called from another thread. A refused
        // permission leaves a null connection, which surfaces as IOException.
        while (mPermissionRequestPending) {
            android.os.SystemClock.sleep(100);
        }
        // When permission was already held, no request was sent and the wait above ends at once,
        // so the device is opened directly.
        connection = mUsbManager.openDevice(des_dev);
        if (connection == null) {
            Log.i("Error", new String("usb connection is null"));
            mActivity.unregisterReceiver(mUsbReceiver);
            throw new IOException();
        }
    }

    @Override
    public void DecodeType(String name) {
        mDecode_type = name;
    }

    /*
     * *****************************************************************************
     * function:read(read data from usb return datalength if read data from usb
     * success,else return 0)
     * ****************************************************************************
     */
    @Override
    public int read(byte[] data) {
        return read(data, 1);
    }

    /**
     * Reads one bulk transfer from the given endpoint index of interface 0 into data. The transfer
     * lands in a scratch array of data.length bytes, and only the bytes received are copied, so
     * the part of data past the returned count keeps its old contents. A null data or no selected
     * device returns 0 without touching the device.
     */
    public int read(byte[] data, int endPoint) {
        byte[] data_tmp;
        int i;
        int bytesRead = 0;
        if ((data == null) || (des_dev == null) || (connection == null && endPoint > 0 && endPoint < 3)) {
            return bytesRead;
        }
        UsbInterface usbInterface = des_dev.getInterface(0);
        UsbEndpoint usbEndint = usbInterface.getEndpoint(endPoint);

        // With force set to true the interface can be claimed even while a kernel driver holds it.
        // The claim is repeated on every call.
        connection.claimInterface(usbInterface, true);
        data_tmp = new byte[data.length];
        String TAG = "read";

        if (endPoint == 1) {
            bytesRead = connection.bulkTransfer(usbEndint, data_tmp, data.length, mTimeOut);
            Log.i(TAG, new String(data_tmp));
        } else {
            // the first transfer's result is discarded
            bytesRead = connection.bulkTransfer(usbEndint, data_tmp, data.length, mTimeOut);
            bytesRead = connection.bulkTransfer(usbEndint, data_tmp, data.length, mTimeOut);
            Log.i(TAG, new String(data_tmp));
        }

        // bulkTransfer returns a negative value on failure or timeout, and that is reported as 0
        // bytes.
        if (bytesRead > 0) {
            for (i = 0; i < bytesRead; i++) {
                data[i] = data_tmp[i];
            }
        } else {
            bytesRead = 0;
            Log.i(TAG, new String("read fail"));
        }
        return bytesRead;
    }

    /*
     * *****************************************************************************
     * function:readDataToString(read at most data until data.length fixedstr
     * from usb return datalength if read data from usb success,else return 0)
     * ****************************************************************************
     */
    @Override
    public int readDataToString(byte[] data, String fixedstr) {
        // Polls read until fixedstr shows up in the accumulated text or READTIMEOUT (90000 ms)
        // passes. The 200 ms pause follows only non-empty reads; an empty read retries after its
        // own mTimeOut wait. Returns the length up to and including fixedstr, and anything after
        // it is dropped. Example: accumulated "STATUS=1;END" with fixedstr "END" gives datapos 9,
        // so 12 bytes are copied, provided data.length is at least 12.
        String strdata = new String();
        int i;
        // read(temp) asks for up to 10240 bytes per transfer, regardless of data.length.
        byte[] temp = new byte[10240];
        int maxlen = data.length;
        int len = 0;

        StringBuffer sb = new StringBuffer();
        String content;

        long timedelay = System.currentTimeMillis() + READTIMEOUT;

        while (System.currentTimeMillis() < timedelay) {
            java.util.Arrays.fill(temp, (byte) 0);
            len = read(temp);
            if (len > 0) {
                // Only the len bytes just received are decoded, with the platform default charset,
                // and appended to the text gathered so far.
                sb.append(new String(temp, 0, len));
                content = sb.toString();

                strdata = content;

                if (content.indexOf(fixedstr) >= 0) {
                    break;
                }

                android.os.SystemClock.sleep(200);
            }
        }

        int fixlen = fixedstr.length();
        int datalen = 0;
        int datapos = 0;

        datapos = strdata.indexOf(fixedstr);
        java.util.Arrays.fill(temp, (byte) 0);
        // The result is re-encoded from the decoded text with the default charset. The count
        // returned is the byte length of that encoding, which matches the raw bytes for ASCII
        // replies.
        temp = strdata.getBytes();
        // A missing marker yields 0. So does a result longer than data.
        if (datapos < 0) {
            return 0;
        } else if (strdata.substring(0, datapos + fixlen).getBytes().length > maxlen) {
            return 0;
        } else {
            datalen = strdata.substring(0, datapos + fixlen).getBytes().length;
            for (i = 0; i < datalen; i++) {
                data[i] = temp[i];
            }
        }
        return datalen;
    }

    /*
     * data longer than WRITEBYTEMAX is sent in chunks
     */
    @Override
    public void write(byte[] data) {
        // Sends data to endpoint 0 of interface 0, and returns without doing anything when there
        // is no device, no connection or no data. Example: 10000 bytes give k = 2 full chunks of
        // 4096 (bytes 0 to 8191) and len = 1808 remainder bytes, which go out in a third transfer.
        String TAG = "write";

        if ((des_dev == null)
                || (connection == null)
                || (data == null))
            return;

        UsbInterface usbInterface = des_dev.getInterface(0);
        UsbEndpoint usbEndint = usbInterface.getEndpoint(0);
        connection.claimInterface(usbInterface, true);
        byte[] data_tmp = new byte[data.length];
        java.util.Arrays.fill(data_tmp, (byte) 0);
        System.arraycopy(data, 0, data_tmp, 0, data.length);

        // An array of exactly WRITEBYTEMAX bytes takes the single-transfer branch.
        if (data_tmp.length > WRITEBYTEMAX) {
            int k, pos = 0, len;
            byte[] tmp = new byte[WRITEBYTEMAX];
            java.util.Arrays.fill(tmp, (byte) 0);
            k = data_tmp.length / WRITEBYTEMAX;
            len = data_tmp.length % WRITEBYTEMAX;
            for (int i = 0; i < k; i++) {
                pos = 0 + i * WRITEBYTEMAX;
                System.arraycopy(data_tmp, pos, tmp, 0, WRITEBYTEMAX);
                connection.bulkTransfer(usbEndint, tmp, tmp.length, mTimeOut);
                Log.i(TAG, new String(tmp));
            }
            if (len != 0) {
                for (int j = 0; j < len; j++) {
                    tmp[j] = data_tmp[k * WRITEBYTEMAX + j];
                }
                // Past index len, tmp still holds bytes from the last full chunk, but only the
                // first len bytes are sent.
                connection.bulkTransfer(usbEndint, tmp, len, mTimeOut);
                Log.i(TAG, new String(tmp));

            }
        } else {
            connection.bulkTransfer(usbEndint, data_tmp, data.length, mTimeOut);
            Log.i(TAG, new String(data_tmp));
        }
    }

    @Override
    public void write(String data) throws IOException {
        String TAG = "write";
        // The GBK fallback is stored in mDecode_type, so it stays for later calls. An unknown
        // charset name or an interrupted sleep becomes a bare IOException.
        if ((mDecode_type == null) || (mDecode_type.length() == 0)) {
            mDecode_type = "GBK";
        }
        try {
            write(data.getBytes(mDecode_type));
            Thread.sleep(mTimeAfterWrite);
            Log.i(TAG, data);
        } catch (Exception e) {
            Log.i("Error", new String("USB write Io Error!"));
            throw new IOException();
        }
    }

    /*
     * close connection
     */
    @Override
    public void disconnect() throws IOException {
        // Acts only while a connection is open, so a repeated call does nothing. After a
        // successful connect, this is the only path that unregisters the receiver.
        try {
            Context context = mActivity;
            if (connection != null) {
                connection.close();
                connection = null;
                context.unregisterReceiver(mUsbReceiver);
            }
        } catch (Exception e) {
            Log.i("Error", new String("usb disconnect Io Error!"));
            throw new IOException();
        }
    }

    /*
     * *****************************************************************************
     * function:USBmUsbReceiver
     * ****************************************************************************
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // Handles the reply to connect's permission request. A grant stores the device from the
        // intent in device. A grant and a refusal both clear mPermissionRequestPending, which
        // releases connect's wait.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    }
                    mPermissionRequestPending = false;
                }
            } else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                if (accessory != null) {
                    accessory.equals(mAccessory);
                }
            }
        }
    };

    /**
     * Zero is accepted and negative values throw. The new value applies from the next bulkTransfer
     * on.
     */
    @Override
    public void setTimeout(int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        mTimeOut = timeout;
    }

    @Override
    public void setWaitTimeAfterRead(int milliSeconds) {
        if (milliSeconds < 0) {
            throw new IllegalArgumentException();
        }
        mTimeAfterRead = milliSeconds;
    }

    @Override
    public void setWaitTimeAfterWrite(int milliSeconds) {
        if (milliSeconds < 0) {
            throw new IllegalArgumentException();
        }
        mTimeAfterWrite = milliSeconds;
    }
}
