/*
 * Routes print requests to the right channel. Plain text goes to a USB printer, a Bluetooth
 * receipt printer or, in partner mode, the POS app. Sales documents go to label printing after the
 * user picks a method, and POS trade requests go to a bonded Bluetooth POS device. print stores
 * the data, type and activity in the singleton's fields and then picks a path. Paths that wait on
 * Bluetooth enabling, dialogs or connections read those fields again when they resume, so a newer
 * print call changes what a pending path sends, and dispatchPrint continues the Bluetooth paths
 * once the adapter is on.
 */
package com.dornemex.youshang.android.scm.common.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dornemex.youshang.task.TaskExecutor;
import com.dornemex.youshang.android.sale.business.pay.ttg.PosEncryptor;
import com.dornemex.youshang.android.sale.business.pay.ttg.SignatureUtils;
import com.dornemex.youshang.android.sale.business.pay.newpos.PosPayLauncher;
import com.dornemex.youshang.android.sale.business.pay.pos.PosUtils;
import com.dornemex.youshang.android.sale.common.session.PosSettings;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeRequest;
import com.dornemex.youshang.android.sale.model.pay.newpos.PosTradeResponse;
import com.dornemex.youshang.android.sale.ui.setting.PrintMethodSelectDialog;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.common.event.ErrorCodeNotifier;
import com.dornemex.youshang.android.scm.common.print.bluetooth.BluetoothPrintManager;
import com.dornemex.youshang.android.scm.common.print.usb.UsbPrintManager;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.print.PrintSetting;
import com.dornemex.youshang.android.scm.model.print.printlabel.PrintLabelSetting;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.print.PrinterSelectFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 打印分发类
 */
@SuppressWarnings("ALL")
public class PrintDispatcher {

    private static PrintDispatcher instance;

    /**
     * Replaced only when print receives a different activity; sameActivity records whether the
     * last call reused it.
     */
    private BaseFragmentActivity activity;
    /**
     * Each type keeps its own field, so a call of one type leaves the other types' last values in
     * place.
     */
    private InvSa invSa;
    private String content;
    private PosTradeRequest posRequest;

    private PrinterSelectFragment selectFragment;
    /**
     * Set on every accepted print call and read by dispatchPrint to choose text or POS Bluetooth
     * printing.
     */
    private int printType;
    /** 是否打印的同一个Activity */
    private boolean sameActivity = false;
    /**
     * Reused across calls from the same activity and rebuilt when the activity changes.
     */
    private PrintMethodSelectDialog selectDialog;

    private PrintDispatcher() {
    }

    public static PrintDispatcher getInstance() {
        if (instance == null) {
            synchronized (PrintDispatcher.class) {
                if (instance == null) {
                    instance = new PrintDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Prints the bill's product labels when the label setting is on and its time is this one ("a":
     * when the bill is first saved, before it is paid; "b": once it is settled).
     */
    public void printLabels(BaseFragmentActivity activity, InvSa invSa, String time) {
        PrintLabelSetting labelSetting = ReceiptPrinter.loadLabelSetting();
        // time must be non-null since equals is called on it; a null saved time simply never
        // matches.
        if (labelSetting.isPrintOpen && time.equals(labelSetting.time)) {
            print(activity, invSa, 1);
        }
    }

    /**
     * @param activity Context
     * @param data     打印对象或String对象
     * @param type     打印类型，0-纯文字，1-传入InvSa对象由打印对象转换为打印内容，2- POS打印
     */
    public void print(BaseFragmentActivity activity, Object data, int type) {
        // Unknown types return before any field changes; data must match the type, or the casts
        // throw ClassCastException.
        if (activity == null || data == null) {
            return;
        }
        if (type == 0) {
            this.content = (String) data;
        } else if (type == 2) {
            this.posRequest = (PosTradeRequest) data;
        } else if (type == 1) {
            this.invSa = (InvSa) data;
        } else {
            return;
        }
        // Compared before the field is replaced, so sameActivity tells whether this call comes
        // from the activity stored by the previous call.
        if (activity.equals(this.activity)) {
            sameActivity = true;
        }else{
            sameActivity = false;
            this.activity = activity;
        }
        this.printType = type;

        // Partner mode sends text content through the POS app; other types use the normal paths.
        if (PosSettings.getInstance().isPartner() && printType == 0) {
            printByPos();
        } else {
            if (printType == 0) {
                //文字类，检查默认打印机

                final PrintSetting setting = ReceiptPrinter.loadPrintSetting();
                // printMethod 1 selects the USB printer; any other value, or no saved setting,
                // goes through Bluetooth.
                if (printType == 0 && setting != null && setting.printMethod == 1) {
                    UsbPrintManager.getInstance().start(new UsbPrintManager.UsbPrintCallback() {
                        @Override
                        public void onConnected() {
                            // content is read when the callback fires, so it is the latest text
                            // passed to print.
                            UsbPrintManager.getInstance().print(content);
                        }

                        @Override
                        public void onFailed() {
                            PrintDispatcher.this.activity.showToast(PrintDispatcher.this.activity.getString(R.string.print_connect_null));
                        }

                        @Override
                        public void onPermissionPending() {
                            // While USB permission is pending, only a tip is shown, and printing
                            // does not resume from this callback.
                            showCancelTip(setting);
                        }
                    });
                } else {
                    ensureBluetoothAndPrint();
                }

            } else if (printType == 1) {
                //开票类，用户选择打印机
                showPrinterSelectDialog();
            } else if (printType == 2) {
                //pos打印
                ensureBluetoothAndPrint();
            }
        }
    }

    private void showCancelTip(PrintSetting setting) {
        // Shows the tip only while the stored activity is still alive.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.showToast(activity.getString(R.string.sale_default_print_method_cancel_tip));
    }

    /**
     * 确认蓝牙开启之后执行打印操作
     */
    private void ensureBluetoothAndPrint() {
        //检查蓝牙是否可用
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            // With no Bluetooth adapter at all, the request ends with a toast.
            activity.showToast(activity.getString(R.string.bluetooth_adapter_null));
        } else {
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                dispatchPrint();
            } else {
                // When Bluetooth is off, enabling is requested with code 10010 and this call ends;
                // the stored content, request and type remain for a later dispatchPrint.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 10010);
            }
        }
    }

    /**
     * Sends the text to the POS app as JSON with keys printType "text" and printdata, encrypted by
     * PosEncryptor with this package's signature hash and launched with code 4390; any failure is
     * only logged.
     */
    private void printByPos() {
        Map<String, Object> map = new HashMap<>();
        map.put("printType", "text");
        map.put("printdata", content);
        try {
            Gson gson = new Gson();
            String signature = SignatureUtils.getSignatureHash(activity, activity.getPackageName());
            String data = PosEncryptor.encrypt(gson.toJson(map), signature);
            PosPayLauncher.launchPayApp(activity, data, 4390); // 打印
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示打印机选择弹框
     */
    private void showPrinterSelectDialog() {
        // The listener reads the activity and invSa fields when a method is picked, so a reused
        // dialog still prints the latest document; methods are reloaded on every show.
        if (selectDialog == null || !sameActivity) {
            selectDialog = new PrintMethodSelectDialog(activity, new PrintMethodSelectDialog.MethodSelectListener() {
                @Override
                public void onMethodSelected(String printMethod) {
                    LabelPrintManager.getInstance().print(activity, invSa, printMethod);
                }
            });
        }
        selectDialog.loadPrintMethods();
        selectDialog.show();
    }

    private static final String TAG_PRINTER_SELECT_DIALOG = "TAG_PRINTER_SELECT_DIALOG";

    /**
     * 打印分发
     */
    public void dispatchPrint() {
        // Type 1 does nothing here because labels go through the method dialog instead.
        if (printType == 0) {
            printToBluetoothDevice();
        } else if (printType == 2) {
            printViaBondedPrinter();
        }
    }

    /**
     * 打印给蓝牙打印机
     */
    private void printToBluetoothDevice() {
        // With no saved default printer, the user picks one from a dialog-mode fragment that is
        // created once and shown again on later calls.
        BluetoothDevice device = ReceiptPrinter.findDefaultPrinter();
        if (device == null) {
            if (selectFragment == null) {
                selectFragment = new PrinterSelectFragment();
                Bundle args = new Bundle();
                args.putBoolean("KEY_DIALOG_MODE", true);
                selectFragment.setArguments(args);
                selectFragment.setDeviceSelectCallback(new PrinterSelectFragment.DeviceSelectCallback() {
                    @Override
                    public void onDeviceSelected(final BluetoothDevice device) {
                        connectAndPrint(device);
                    }
                });
            }

            selectFragment.show(activity.getSupportFragmentManager(), TAG_PRINTER_SELECT_DIALOG);
        } else {
            connectAndPrint(device);
        }
    }

    /**
     * On connection the current text is printed and the device address saved as the default, so
     * the next text print skips the picker; on failure the saved default is overwritten with an
     * empty address.
     */
    private void connectAndPrint(final BluetoothDevice device) {
        BluetoothPrintManager.getInstance().connect(device, this.content, true, new BluetoothPrintManager.BluetoothPrintCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onConnected() {
                BluetoothPrintManager.getInstance().print(content);
                ReceiptPrinter.saveDefaultPrinter(device.getAddress());
            }

            @Override
            public void onFailed() {
                activity.showToast(activity.getString(R.string.print_connect_null));
                ReceiptPrinter.saveDefaultPrinter("");
            }

            @Override
            public void onResult(PosTradeResponse response) {
            }

            @Override
            public void onTradeNo(String desc) {
            }
        });
    }

    /**
     * 打印给已配对的POS打印机
     */
    private void printViaBondedPrinter() {
        // The POS device is the bonded device whose name equals the serial number; a missing
        // serial and a missing device each post their own code and stop.
        String posSn = PosUtils.getPosSn();
        if (TextUtils.isEmpty(posSn)) {
            ErrorCodeNotifier.post(1011005);
        } else {
            BluetoothDevice device = null;
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (bondedDevices != null) {
                for (BluetoothDevice dev : bondedDevices) {
                    if (posSn.equals(dev.getName())) {
                        device = dev;
                        break;
                    }
                }
            }

            if (device == null) {
                ErrorCodeNotifier.post(1011006);
            } else {
                // Each stage of connecting and trading posts a code through ErrorCodeNotifier,
                // with the response or description attached where there is one.
                BluetoothPrintManager.getInstance().connect(device, posRequest, false, new BluetoothPrintManager.BluetoothPrintCallback() {
                    @Override
                    public void onStart() {
                        ErrorCodeNotifier.post(1011000);
                    }

                    @Override
                    public void onConnected() {
                        ErrorCodeNotifier.post(1011001);
                        // The trade runs on the task executor rather than inside the
                        // connection callback, as it does when the socket was already connected.
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // posRequest is read when the task runs, so it is the latest POS
                                // request stored by print.
                                BluetoothPrintManager.getInstance().handleTrade(posRequest);
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        ErrorCodeNotifier.post(1011002);
                        BluetoothPrintManager.release();
                    }

                    @Override
                    public void onResult(PosTradeResponse response) {
                        ErrorCodeNotifier.post(1011004, response);
                    }

                    @Override
                    public void onTradeNo(String desc) {
                        ErrorCodeNotifier.post(1011003, desc);
                    }
                });
            }
        }
    }

    /**
     * Sends a fixed cash-drawer command string through the USB print manager; connection failures
     * and pending permission are ignored without notice.
     */
    public void openCashbox() {
        UsbPrintManager.getInstance().start(new UsbPrintManager.UsbPrintCallback() {
            @Override
            public void onConnected() {
                UsbPrintManager.getInstance().print("PRINT_CONTENT_OPEN_CASHBOX");
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onPermissionPending() {
            }
        });
    }

    /**
     * Drops the singleton so the next getInstance builds one without the cached activity, data,
     * dialog or fragment; callers still holding the old instance keep using it.
     */
    public static void reset(){
        instance = null;
    }
}
