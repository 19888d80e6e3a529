package com.dornemex.youshang.android.scm.ui.print.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙打印机列表适配器：每行显示设备名称和地址，默认打印机（构造时传入的地址）在地址后加 ✓。
 */
public class PrinterDeviceAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String defaultAddress;
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    public PrinterDeviceAdapter(Context context, String defaultAddress) {
        this.inflater = LayoutInflater.from(context);
        this.defaultAddress = defaultAddress;
    }

    public void setDeviceList(List<BluetoothDevice> deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public int getCount() {
        return deviceList == null ? 0 : deviceList.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = getItem(position);
        String address = device.getAddress();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                !TextUtils.isEmpty(defaultAddress) && defaultAddress.equals(address) ? address + " ✓" : address);
        return convertView;
    }
}
