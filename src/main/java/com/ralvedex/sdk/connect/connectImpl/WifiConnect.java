/*
 * Carries bytes over a plain TCP socket to a device at a given IP and port, and offers static
 * helpers that check or switch Wi-Fi and find devices by UDP broadcast. connect opens the socket,
 * applies mTimeOut as its read timeout and caches the two streams. write, read, readDataToString
 * and disconnect all work on those cached streams, so they belong between connect and disconnect.
 * readDataToString is built on read and polls it until a marker string arrives. searchDevice runs
 * searchPort twice with two different query strings and merges the replies by IP, after dropping
 * second-pass replies whose MAC was already seen.
 */
package com.ralvedex.sdk.connect.connectImpl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class WifiConnect implements DeviceConnect {
    protected Socket mSocket = null;
    protected int mPort = 9100;
    protected String mIP = null;
    protected OutputStream mOutputStream = null;
    protected InputStream mInputStream = null;
    /**
     * Read timeout in milliseconds. It is applied to the socket only inside connect, so changing
     * it later does not affect an open socket.
     */
    protected int mTimeOut = 3000;
    /**
     * Pause in milliseconds after every read, including each poll inside readDataToString.
     */
    protected int mTimeAfterRead = 100; // wait time after read
    /**
     * Pause after write(String); write(byte[]) does not wait.
     */
    protected int mTimeAfterWrite = 100; // wait time after write
    private boolean ThreadFlg = false;
    /**
     * Charset name for write(String). There is no default here, so DecodeType must be given a
     * valid name first; otherwise getBytes throws and write(String) reports IOException.
     */
    private String mDecode_type = null;
    /**
     * Deadline in milliseconds for one readDataToString call.
     */
    public static final int READTIMEOUT = 90000;// 1.5 minutes
    public static final int WRITEBYTEMAX = 4096;
    /**
     * Deadline in milliseconds for collecting replies in one searchPort call.
     */
    public static final int SEARCHTIOMEOUT = 8000;
    /**
     * Capacity of each search result array, and the most devices searchDevice returns.
     */
    public static final int printer_num_max = 20;

    /************************************************
     * function:WifiConnect init
     ************************************************/
    public WifiConnect(String ip, int port) {
        // Only stores the address. No network activity happens until connect.
        mIP = ip;
        mPort = port;
    }

    @Override
    public void DecodeType(String name) {
        mDecode_type = name;
    }

    /************************************************
     * function:是否打开
     ************************************************/
    public static boolean isWiFiActive(Context context) {
        // Returns true as soon as any network whose type name is exactly WIFI reports connected.
        // Returns false when the service or its list is null.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // 只要有一个wifi连接就算    局域网
                // 不用每个都判断
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /************************************************
     * function:打开或关闭wifi连接
     ************************************************/
    public static void toggleWiFi(Context context, boolean enabled) {
        // Calls the system WifiManager directly, and its boolean result is not passed on.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    /************************************************
     * function:搜索设备
     ************************************************/
    public static Map<String, String> searchDevice() {
        // Both search passes block in turn, each for about SEARCHTIOMEOUT plus up to one 3000 ms
        // receive wait, so the call takes many seconds and belongs off the main thread.
        Map<String, String> result = new HashMap<String, String>();
        SearchPortInfo[] broadcastInfos = new SearchPortInfo[printer_num_max];
        SearchPortInfo[] altInfos = new SearchPortInfo[printer_num_max];
        int i;

        for (i = 0; i < printer_num_max; i++) {
            // Every slot must hold an object, because searchPort writes into prtInfos[num] without
            // allocating.
            broadcastInfos[i] = new SearchPortInfo();
            altInfos[i] = new SearchPortInfo();
        }

        int broadCastCount = searchPort(broadcastInfos, printer_num_max, 1);
        int altCount = searchPort(altInfos, printer_num_max, 2);

        for (i = 0; i < broadCastCount; i++) {
            result.put(broadcastInfos[i].GetIPAddress(), broadcastInfos[i].GetPrtName());
        }

        // Second-pass replies are added only while there are fewer than printer_num_max entries,
        // and a reply whose MAC matches a first-pass reply is skipped. Example: 3 first-pass and 4
        // second-pass devices with 2 shared MACs give 5 entries. Because result is keyed by IP,
        // two replies with one IP leave a single entry.
        if (broadCastCount < printer_num_max) {
            for (i = 0; i < altCount; i++) {
                boolean isSame = false;
                for (int j = 0; j < broadCastCount; j++) {
                    isSame = broadcastInfos[j].GetMACAddress().equals(altInfos[i].GetMACAddress());
                    if (isSame) {
                        break;
                    }
                }
                if (!isSame) {
                    broadCastCount++;
                    result.put(altInfos[i].GetIPAddress(), altInfos[i].GetPrtName());

                    if (broadCastCount >= printer_num_max) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /************************************************
     * function:搜索端口
     ************************************************/
    public static synchronized int searchPort(SearchPortInfo[] prtInfos, int count, int flag) {
        // Fills prtInfos[0..num-1] with replies that have distinct MACs and returns num, which is
        // at most count. flag 1 and flag 2 select the two query strings, and any other flag
        // returns 0 at once. The method is static synchronized, so concurrent searches run one
        // after the other.
        DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            return 0;
        }

        String sendStr;
        String recStr;
        byte[] sendData;
        byte[] recBuf = new byte[1024];
        int num = 0;
        DatagramPacket sendPck;

        if (flag == 1) {
            sendStr = new String("BG");
        } else if (flag == 2) {
            sendStr = new String("B[]G");
        } else {
            return 0;
        }

        sendData = sendStr.getBytes();

        InetAddress broadcast = null;
        long timeDelay = System.currentTimeMillis() + SEARCHTIOMEOUT;
        boolean isSame = false;
        // broadcast the query and collect replies until count devices are found or the search times out
        searching:
        while (num < count) {
            try {
                broadcast = InetAddress.getByName("255.255.255.255");
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }

            // Each outer pass resends the query as a broadcast to UDP port 3000.
            sendPck = new DatagramPacket(sendData, sendData.length, broadcast, 3000);
            try {
                socket.send(sendPck);
            } catch (IOException e) {
                e.printStackTrace();
                // A send failure ends the search with 0, even if some slots were already filled.
                num = 0;
                break;
            }

            DatagramPacket recPck = new DatagramPacket(recBuf, recBuf.length);
            try {
                // Each receive waits at most 3000 ms. A timeout throws, and the code below treats
                // it as no reply.
                socket.setSoTimeout(3000);
            } catch (SocketException e) {
                e.printStackTrace();
                num = 0;
                break;
            }

            while (true) {
                boolean received = true;
                try {
                    socket.receive(recPck);
                } catch (IOException e) {
                    e.printStackTrace();
                    received = false;
                }

                if (received && recPck.getLength() != 0) {
                    recStr = new String(recBuf, 0, recPck.getLength());
                    char[] arrCh = recStr.toCharArray();

                    if (recStr.length() >= 1) {
                        // A reply is parsed into the next free slot, prtInfos[num]. Each field
                        // runs from its tag to the next ';' after it, so IP:a;DEVICENAME:b;MAC:c;
                        // yields a, b and c. A tag with no ';' after it leaves that field unset.
                        prtInfos[num].SetAllinfo(recStr);

                        int start = recStr.indexOf("IP:");
                        if (start >= 0) {
                            for (int i = start; i < arrCh.length; i++) {
                                if (arrCh[i] == ';') {
                                    prtInfos[num].SetIPAddress(recStr.substring(start + 3, i));
                                    break;
                                }
                            }
                        }

                        start = recStr.indexOf("DEVICENAME:");
                        if (start >= 0) {
                            for (int i = start; i < arrCh.length; i++) {
                                if (arrCh[i] == ';') {
                                    prtInfos[num].SetPrtName(recStr.substring(start + 11, i));
                                    break;
                                }
                            }
                        }

                        start = recStr.indexOf("MAC:");
                        if (start >= 0) {
                            for (int i = start; i < arrCh.length; i++) {
                                if (arrCh[i] == ';') {
                                    prtInfos[num].SetMACAddress(recStr.substring(start + 4, i));
                                    break;
                                }
                            }
                        }
                        // A reply whose MAC matches an earlier slot leaves num unchanged, so the
                        // next reply overwrites that slot.
                        isSame = false;
                        for (int j = 0; j < num; j++) {
                            isSame = prtInfos[j].GetMACAddress().equals(prtInfos[num].GetMACAddress());
                            if (isSame) {
                                break;
                            }
                        }
                        if (!isSame) {
                            num++;
                            // After a new device, the loop goes straight back to receive without
                            // resending. Once num reaches count, it falls through to the path
                            // below, which ends the search.
                            if (num < count) {
                                continue;
                            }
                        }
                    }
                }

                // After an empty, duplicate or timed-out reply, the loop pauses 100 ms, then
                // either stops at the deadline or resends. The deadline is checked only here, so a
                // search can run past SEARCHTIOMEOUT by up to one receive wait.
                android.os.SystemClock.sleep(100);

                if (timeDelay < System.currentTimeMillis()) {
                    break searching;
                }
                continue searching;
            }
        }
        socket.close();
        return num;
    }

    /************************************************
     * function:连接
     ************************************************/
    @Override
    public void connect() throws IOException {
        // Opens the TCP connection, then sets the read timeout and caches both streams. Any
        // failure, including an unresolvable host, is replaced by a bare IOException and only
        // logged.
        try {
            mSocket = new Socket(mIP, mPort);
            mSocket.setSoTimeout(mTimeOut);
            mOutputStream = mSocket.getOutputStream();
            mInputStream = mSocket.getInputStream();

        } catch (Exception e) {
            Log.i("Error", new String("wifi connect Io Error!"));
            throw new IOException();
        }
    }

    /*
     * *****************************************************************************
     * function:write(write data to OutPut, in chunks of at most WRITEBYTEMAX)
     * ****************************************************************************
     */
    @Override
    public void write(byte[] data) throws IOException {
        // Sends data in WRITEBYTEMAX chunks, flushing after each. Example: 10000 bytes go out as
        // two 4096-byte writes, then a 1808-byte array holding bytes 8192 to 9999. Null data does
        // nothing. A call before connect fails on the null stream and surfaces as IOException.
        String TAG = "write";

        if (data == null) {
            return;
        }
        try {
            int k, pos = 0, len;
            byte[] tmp;
            byte[] data_tmp = new byte[data.length];
            java.util.Arrays.fill(data_tmp, (byte) 0);
            System.arraycopy(data, 0, data_tmp, 0, data.length);

            if (data_tmp.length > WRITEBYTEMAX) {
                tmp = new byte[WRITEBYTEMAX];
                java.util.Arrays.fill(tmp, (byte) 0);
                k = data_tmp.length / WRITEBYTEMAX;
                len = data_tmp.length % WRITEBYTEMAX;
                for (int i = 0; i < k; i++) {
                    pos = 0 + i * WRITEBYTEMAX;
                    System.arraycopy(data_tmp, pos, tmp, 0, WRITEBYTEMAX);
                    mOutputStream.write(tmp);
                    mOutputStream.flush();
                    Log.i(TAG, new String(tmp));
                }

                if (len != 0) {
                    // The remainder gets its own array of exactly len bytes, because
                    // OutputStream.write(byte[]) sends the whole array.
                    tmp = new byte[len];
                    for (int j = 0; j < len; j++) {
                        tmp[j] = data_tmp[k * WRITEBYTEMAX + j];
                    }
                    mOutputStream.write(tmp);
                    mOutputStream.flush();
                    Log.i(TAG, new String(tmp));
                }
            } else {
                mOutputStream.write(data_tmp);
                mOutputStream.flush();
                Log.i(TAG, new String(data_tmp));
            }
        } catch (SocketTimeoutException e) {
            throw new SocketTimeoutException();
        } catch (Exception e) {
            throw new IOException();
        }
    }

    /************************************************
     * function:write(write data to OutPut)
     ************************************************/
    @Override
    public void write(String data) throws IOException {
        // Encodes the whole string with mDecode_type and sends it in one write without chunking,
        // then waits mTimeAfterWrite. Null data is ignored.
        String TAG = "write";

        if (data != null) {
            try {
                mOutputStream.write(data.getBytes(mDecode_type));
                mOutputStream.flush();
                Thread.sleep(mTimeAfterWrite);
                Log.i(TAG, data);
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (InterruptedException e) {
                throw new IOException();
            } catch (Exception e) {
                throw new IOException();
            }
        }
    }

    /*
     * *****************************************************************************
     * function:read(read data from InPut return datalength if read data from
     * InPut success,else return 0)
     * ****************************************************************************
     */
    @Override
    public int read(byte[] data) throws IOException {
        // One blocking read of at most 2048 bytes and at most data.length bytes, all of which
        // are copied out. End of stream gives -1, which makes arraycopy throw
        // and surfaces as IOException.
        byte temp[] = new byte[2048];
        String TAG = "read";
        int dataLen = 0;
        if (data != null) {
            int dataLimit = data.length;
            try {
                // A socket read timeout arrives here as SocketTimeoutException and is rethrown as
                // a new one. readDataToString does not catch it, so its polling also stops at the
                // first timeout.
                dataLen = mInputStream.read(temp, 0, Math.min(temp.length, dataLimit));
                Thread.sleep(mTimeAfterRead);
                Log.i(TAG, new String(temp));
                Log.i(TAG, String.format("ReadBytes = %d", dataLen));
                if (dataLen <= dataLimit) {
                    System.arraycopy(temp, 0, data, 0, dataLen);
                } else {
                    dataLen = 0;
                    Log.i(TAG, new String("read fail"));
                }
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (InterruptedException e) {
                throw new IOException();
            } catch (Exception e) {
                throw new IOException();
            }
        }
        return dataLen;
    }

    /*
     * *****************************************************************************
     * function:readDataToString(read at most data until data.length fixedStr
     * from InPut return datalength if read data from InPut success,else return 0)
     * ****************************************************************************
     */
    @Override
    public int readDataToString(byte[] data, String fixStr) throws IOException {
        // Collects read results until fixStr appears in the accumulated text or READTIMEOUT
        // passes, then copies everything up to and including fixStr into data and returns its byte
        // length. Each read asks for at most 2048 bytes and sleeps mTimeAfterRead, and a non-empty
        // read without the marker adds a 200 ms pause. A read timeout or failure propagates as an
        // exception instead of ending the loop quietly. Example: receiving ABC and then DEF;OK
        // with fixStr OK gives pos 7, so 9 bytes are copied.
        String readData = new String();
        int i;
        byte[] tempData = new byte[10240];
        int dataMaxLen = data.length;

        int readLen = 0;

        StringBuffer stringBuff = new StringBuffer();
        String tempStr;

        long timeDelay = System.currentTimeMillis() + READTIMEOUT;
        while (System.currentTimeMillis() < timeDelay) {
            java.util.Arrays.fill(tempData, (byte) 0);
            readLen = read(tempData);

            if (readLen > 0) {
                // Only the readLen bytes just received are decoded, with the platform default
                // charset.
                stringBuff.append(new String(tempData, 0, readLen));
                tempStr = stringBuff.toString();
                readData = tempStr;

                if (tempStr.indexOf(fixStr) >= 0) {
                    break;
                }
                SystemClock.sleep(200);
            }
        }

        int fixStrLen = fixStr.length();
        int readStrLen = 0;
        int pos = 0;

        pos = readData.indexOf(fixStr);
        java.util.Arrays.fill(tempData, (byte) 0);
        // Lengths are byte counts of the text re-encoded with the default charset. They equal the
        // received bytes for ASCII data.
        tempData = readData.getBytes();
        if (pos < 0) {
            return 0;
        } else if (readData.substring(0, pos + fixStrLen).getBytes().length > dataMaxLen) {
            return 0;
        } else {
            readStrLen = readData.substring(0, pos + fixStrLen).getBytes().length;
            for (i = 0; i < readStrLen; i++) {
                data[i] = tempData[i];
            }
        }
        return readStrLen;
    }

    /*
     * *****************************************************************************
     * function:disconnect
     * ****************************************************************************
     */
    @Override
    public void disconnect() throws IOException {
        // Closes the output stream, the input stream and then the socket. Any failure, including a
        // call before connect, becomes IOException and leaves the remaining closes undone.
        try {
            mOutputStream.close();
            mInputStream.close();
            mSocket.close();
        } catch (Exception e) {
            Log.i("Error", new String("wifi disconnect Io Error!"));
            throw new IOException();
        }
    }

    /**
     * Negative values throw. The value reaches the socket only at the next connect.
     */
    @Override
    public void setTimeout(int timeout) {
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        mTimeOut = timeout;
    }

    /**
     * Applies to the sleep after each read, starting with the next call.
     */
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

    private class ReadInput extends Thread {

        private int len;
        private boolean isread = false;
        private byte[] temp = new byte[1024];

        @Override
        public void run() {
            super.run();
            ThreadFlg = true;
            try {
                len = mInputStream.read(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isread = true;
            ThreadFlg = false;
        }

        public boolean isread() {
            return isread;
        }

        public int getlen() {
            return len;
        }

        public byte[] gettemp() {
            return temp;
        }
    }
}
