/*
 * Shows a Bluetooth printer picker with two lists, one for devices already paired with the phone
 * and one for unpaired devices. A broadcast receiver turns discovery and pairing broadcasts into
 * messages for a handler on the main thread, which files each found device into the matching list
 * and refreshes both list views. Tapping a paired device saves it as the default printer, tells
 * the callback and closes. Tapping an unpaired device starts pairing, and a later BOND_BONDED
 * broadcast tells the callback and closes. Refresh empties both lists and restarts discovery after
 * a short delay.
 */
package com.dornemex.youshang.android.scm.ui.print;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.youshang.android.sale.ui.widget.CustomActionBar;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.print.ReceiptPrinter;
import com.dornemex.youshang.android.scm.common.print.bluetooth.BluetoothPrintManager;
import com.dornemex.youshang.android.scm.ui.base.BaseDialogFragment;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.print.adapter.PrinterDeviceAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：选择蓝牙打印机
 */

public class PrinterSelectFragment extends BaseDialogFragment implements CustomActionBar.OnActionBarClickListener {

    private final String TAG = PrinterSelectFragment.class.getSimpleName();

    private CustomActionBar customActionBar;
    private ListView list_bonded;// 已配对蓝牙
    private ListView list_unbond;// 未配对蓝牙
    private TextView tv_state;// 蓝牙配对状态


    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Delay in milliseconds between cancelling a running scan and starting a new one in
     * refreshBluetoothDevice.
     */
    private final int DEFAULT_WAIT_TIME = 1000;//  发现设备 1秒


    /**
     * Message codes for PrinterHandler; the receiver posts DISCOVERY_START, BOND_STATE_CHANGE,
     * DEVICE_FOUND and DISCOVERY_FINISH, while DISCOVERY_START_DELAY and REFRESH_LIST_VIEW are
     * posted from inside the fragment.
     */
    public final static int EVENT_BLUETOOTH_DISCOVERY_START_DELAY = 10;// 延时开始发现蓝牙
    public final static int EVENT_BLUETOOTH_DISCOVERY_START = 11;// 准备发现蓝牙
    public final static int EVENT_BLUETOOTH_BOND_STATE_CHANGE = 12;// 蓝牙设备配对状态改变
    public final static int EVENT_BLUETOOTH_DEVICE_FOUND = 13;// 发现蓝牙设备
    public final static int EVENT_BLUETOOTH_DISCOVERY_FINISH = 14;// 发现蓝牙完成
    public final static int EVENT_REFRESH_LIST_VIEW = 20;// 刷新列表


    /**
     * Created in onCreate, so it exists before onCreateView registers the receiver; onDestroy
     * drops every pending message.
     */
    private PrinterHandler mHandler;

    /**
     * Bound to the main looper, so every list change and view update from a broadcast runs on the
     * main thread, in the order the messages were posted.
     */
    @SuppressLint("HandlerLeak")
    class PrinterHandler extends Handler {

        public PrinterHandler() {
            super(Looper.getMainLooper());// 绑定主线程消息队列
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case EVENT_BLUETOOTH_DISCOVERY_START_DELAY:
                    // Posted with a delay by refreshBluetoothDevice; the state label is updated at
                    // once here, and ACTION_DISCOVERY_STARTED from the receiver sets the same text
                    // again.
                    mBluetoothAdapter.startDiscovery();
                    sendEmptyMessage(EVENT_BLUETOOTH_DISCOVERY_START);
                    break;
                case EVENT_BLUETOOTH_DISCOVERY_START:
                    tv_state.setText(getString(R.string.bluetooth_discovery));
                    Logger.debug(TAG, "start to discovery...");
                    break;
                case EVENT_BLUETOOTH_BOND_STATE_CHANGE:// 配对状态改变
                    // arg1 is the bond state the receiver read from the device, and obj is the
                    // device itself.
                    int bondState = msg.arg1;
                    Logger.debug(TAG, "state change : " + bondState);
                    if (bondState == BluetoothDevice.BOND_NONE) {// 未配对
                        Logger.debug(TAG, "state bond none");
                        tv_state.setText("");
                        Toast.makeText(mContext, getString(R.string.bluetooth_device_pair_fail), Toast.LENGTH_SHORT).show();
                    } else if (bondState == BluetoothDevice.BOND_BONDING) {// 配对中
                        tv_state.setText(getString(R.string.bluetooth_pairing));
                        Logger.debug(TAG, "state bonding");
                    } else if (bondState == BluetoothDevice.BOND_BONDED) {// 已经配对
                        Logger.debug(TAG, "state bonded");
                        tv_state.setText("");
                        Toast.makeText(mContext, getString(R.string.bluetooth_device_pair_success), Toast.LENGTH_SHORT).show();
                        // 自动隐藏软键盘
                        ((BaseFragmentActivity) getActivity()).hideSoftInput();
                        // This path reports the newly paired device but, unlike a tap on the
                        // paired list, does not save it as the default printer.
                        if (mCallback != null) {
                            mCallback.onDeviceSelected((BluetoothDevice) msg.obj);
                        }
                        // Shown as a full activity, the host is finished; shown as a dialog, only
                        // the dialog closes.
                        if (getActivity() instanceof PrinterSelectActivity) {
                            getActivity().finish();
                        } else {
                            dismiss();
                        }
                    }
                    break;
                case EVENT_BLUETOOTH_DEVICE_FOUND:
                    if (msg.obj != null) {
                        Intent intent = (Intent) msg.obj;
                        // obj carries the whole ACTION_FOUND intent, so the device is read from it
                        // here on the main thread.
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            Logger.debug(TAG, "found device name = " + device.getName() + ", address = " + device.getAddress());
                            // A device joins a list only once per address, and only if it has a
                            // name. A device in BOND_BONDING goes into neither list. The refresh
                            // is posted even when nothing was added.
                            if (BluetoothDevice.BOND_BONDED == device.getBondState() && isNewBluetoothDevice(mBondedDeviceList, device)) {
                                // 找到已经配对的设备
                                mBondedDeviceList.add(device);
                            } else if (BluetoothDevice.BOND_NONE == device.getBondState() && isNewBluetoothDevice(mUnBondDeviceList, device)) {
                                // 找到未配对的设备
                                mUnBondDeviceList.add(device);
                            }
                            sendEmptyMessage(EVENT_REFRESH_LIST_VIEW);
                        }
                    }
                    break;
                case EVENT_BLUETOOTH_DISCOVERY_FINISH:
                    tv_state.setText(getString(R.string.bluetooth_discovery_finish));
                    break;
                case EVENT_REFRESH_LIST_VIEW:
                    refreshListView();
                    break;
            }
        }
    }


    /**
     * Both lists belong to the fragment; the adapters are given these same instances, and they are
     * changed only on the main thread.
     */
    private List<BluetoothDevice> mBondedDeviceList = new ArrayList<>();// 已配对蓝牙设备列表
    private List<BluetoothDevice> mUnBondDeviceList = new ArrayList<>();// 未配对蓝牙设备列表

    private PrinterDeviceAdapter mAdapterBonded;// 已配对蓝牙设备适配器
    private PrinterDeviceAdapter mAdapterUnBond;// 未配对蓝牙设备适配器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new PrinterHandler();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_printer_select, container, false);
        // Registered before the adapter check, so onDestroy can always unregister it, even when
        // Bluetooth is missing.
        getContext().registerReceiver(mReceiver, getBluetoothIntentFilter());
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getContext(), "your phone is not support bluetooth", Toast.LENGTH_LONG).show();
            // A null view means initView never runs, so the list views, adapters and state label
            // stay null.
            view = null;
        } else {
            initView(view);
            // enable() returns before the radio is on. The 500 ms sleep blocks the main thread to
            // give it time; if it is still off afterwards, no scan starts until the user
            // refreshes.
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.startDiscovery();
            }
        }
        return view;
    }

    @Override
    protected boolean uiHandlerCallback(Message msg) {
        return super.uiHandlerCallback(msg);
    }

    @Override
    protected void initView(View view) {
        customActionBar = (CustomActionBar) view.findViewById(R.id.custom_actionbar);
        list_bonded = (ListView) view.findViewById(R.id.list_bonded);
        list_unbond = (ListView) view.findViewById(R.id.list_unbond);
        tv_state = (TextView) view.findViewById(R.id.tv_state);

        Bundle bundle = getArguments();
        // getDialog() is used only when the argument marks dialog mode; then the dialog title is
        // removed and the custom action bar supplies the refresh and back buttons.
        if (bundle != null && bundle.getBoolean("KEY_DIALOG_MODE")) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            customActionBar.setOnCustomActionBarClickListener(this);
            customActionBar.setVisibility(View.VISIBLE);
        }

        // The paired-list adapter gets the saved default printer's address, or null when there is
        // none; the unpaired adapter always gets null.
        BluetoothDevice device = ReceiptPrinter.findDefaultPrinter();
        String address = null;
        if (device != null) {
            mAdapterBonded = new PrinterDeviceAdapter(mContext, device.getAddress());
        } else {
            mAdapterBonded = new PrinterDeviceAdapter(mContext, address);
        }

        mAdapterUnBond = new PrinterDeviceAdapter(mContext, address);

        list_bonded.setAdapter(mAdapterBonded);
        list_unbond.setAdapter(mAdapterUnBond);

        list_bonded.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "click bonded device list : " + position);
                // A null entry is not saved, but it is still passed to the callback.
                if (mBondedDeviceList.get(position) != null) {
                    ReceiptPrinter.saveDefaultPrinter(mBondedDeviceList.get(position).getAddress());
                }
                if (mCallback != null) {
                    mCallback.onDeviceSelected(mBondedDeviceList.get(position));
                }
                if (getActivity() instanceof PrinterSelectActivity) {
                    getActivity().finish();
                } else {
                    dismiss();
                }
            }
        });

        list_unbond.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug(TAG, "click unbond device list : " + position);
                // Stops the scan before bonding starts; the result comes back later as
                // ACTION_BOND_STATE_CHANGED.
                if (mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                // Pairing starts with a null pin; success or failure is handled under
                // EVENT_BLUETOOTH_BOND_STATE_CHANGE.
                BluetoothPrintManager.getInstance().setPin(mUnBondDeviceList.get(position), null);
            }
        });

        refreshListView();

    }

    @Override
    public void onRightClick() {
        refreshBluetoothDevice();
    }

    @Override
    public void onBackClick() {
        dismiss();
    }

    /**
     * Gives the adapters the same list objects again, then redraws; it is called after every
     * change to either list.
     */
    private void refreshListView() {
        mAdapterBonded.setDeviceList(mBondedDeviceList);
        mAdapterUnBond.setDeviceList(mUnBondDeviceList);
        mAdapterBonded.notifyDataSetChanged();
        mAdapterUnBond.notifyDataSetChanged();
    }


    /**
     * 获取蓝牙过滤器
     *
     * @return IntentFilter
     */
    private IntentFilter getBluetoothIntentFilter() {
        // ACTION_STATE_CHANGED is registered, but the receiver does nothing with it.
        IntentFilter filter = new IntentFilter();

        // 开始查找
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // 状态改变
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 查找结束
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // 远程设备的配对状态
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 远程设备
        filter.addAction(BluetoothDevice.ACTION_FOUND);

        return filter;
    }

    /**
     * 是否是新的蓝牙设备，检查地址是否已经在给定列表中
     */
    private boolean isNewBluetoothDevice(List<BluetoothDevice> list, BluetoothDevice device) {
        // A device with an empty name or address counts as not new, so it is never listed. For
        // example, if ACTION_FOUND arrives twice for the same address, the first call returns true
        // and the second returns false.
        if (list == null || device == null || TextUtils.isEmpty(device.getAddress()) || TextUtils.isEmpty
                (device.getName())) {
            return false;
        }
        for (BluetoothDevice one : list) {
            if (!TextUtils.isEmpty(one.getAddress()) && one.getAddress().equals(device.getAddress())) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // 刷新菜单项
        if (itemId == 110) {
            refreshBluetoothDevice();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties both lists and views at once, stops any scan and schedules the restart; a tap at 0
     * ms starts discovery at about 1000 ms. Without an adapter, the lists are only cleared.
     */
    private void refreshBluetoothDevice() {
        mBondedDeviceList.clear();
        mUnBondDeviceList.clear();
        refreshListView();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mHandler.sendEmptyMessageDelayed(EVENT_BLUETOOTH_DISCOVERY_START_DELAY, DEFAULT_WAIT_TIME);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the scan and unregistering the receiver stops new broadcasts; removing
        // messages afterwards also drops a pending delayed restart.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only forwards broadcasts to mHandler, so every list change and view update happens in the
     * handler.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                mHandler.sendMessage(mHandler.obtainMessage(EVENT_BLUETOOTH_DEVICE_FOUND, intent));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 开始搜索
                mHandler.sendEmptyMessage(EVENT_BLUETOOTH_DISCOVERY_START);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 配对状态改变
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // The bond state is read from the device when the broadcast arrives and
                    // travels as arg1.
                    int state = device.getBondState();
                    mHandler.sendMessage(mHandler.obtainMessage(EVENT_BLUETOOTH_BOND_STATE_CHANGE, state, 0, device));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mHandler.sendEmptyMessage(EVENT_BLUETOOTH_DISCOVERY_FINISH);
            }
        }
    };

    /**
     * Optional listener, called when a paired device is tapped or after pairing succeeds; when it
     * is null, the picker just closes.
     */
    private DeviceSelectCallback mCallback;

    public void setDeviceSelectCallback(DeviceSelectCallback callback) {
        this.mCallback = callback;
    }

    public interface DeviceSelectCallback {
        void onDeviceSelected(BluetoothDevice device);
    }

}
