/*
 * Prints product labels for a sales document on a USB label printer, off the UI thread. print
 * stores the calling activity and posts a PrintTask to a handler on a dedicated HandlerThread, so
 * tasks run one at a time in the order they were posted. processTask connects first when the
 * shared connected flag is false, then re-enters itself to print. Once connected, each entry
 * yields one label per unit of quantity, laid out by printLabel from the saved label settings. The
 * printer, chosen font, activity and connection flag are static and shared by every task, and a
 * label error clears the flag so the next task reconnects.
 */
package com.dornemex.youshang.android.scm.common.print;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.business.global.BusinessConfig;
import com.dornemex.youshang.android.scm.common.print.usb.UsbPrintManager;
import com.dornemex.youshang.android.scm.common.util.BigDecimalUtils;
import com.dornemex.youshang.android.scm.common.util.ParseUtils;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.print.printlabel.PrintLabelSetting;
import com.ralvedex.sdk.barcode.BarInstructionImpl.BarPrinter;
import com.ralvedex.sdk.barcode.IBarInstruction.ILabelEdit;
import com.ralvedex.sdk.barcode.enumeration.InstructionType;
import com.ralvedex.sdk.barcode.enumeration.Rotation;
import com.ralvedex.sdk.connect.connectImpl.USBConnect;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

/**
 * 标签打印管理类
 */
public class LabelPrintManager {
    private static final String TAG = LabelPrintManager.class.getSimpleName();

    private static LabelPrintManager instance;
    /**
     * Created once by the private constructor; the handler is bound to this thread's looper, so
     * handleMessage runs on this thread rather than the caller's.
     */
    private static HandlerThread handlerThread;
    private static PrintHandler handler;

    /**
     * Overwritten by every print call and read later on the handler thread for strings and toasts,
     * so a task uses whichever activity posted most recently.
     */
    private static Activity activity;
    /**
     * Set by connectPrinter on each reconnection and reused by later tasks while connected stays
     * true.
     */
    private static BarPrinter printer;
    /**
     * Resolved lazily by loadFontName when a label finds it empty; it stays empty, and is tried
     * again on the next label, when the font query returns null or throws before assignment.
     */
    private static String fontName;

    /**
     * False until a connection succeeds; printLabel resets it on any exception so the next task
     * goes through connectPrinter again.
     */
    private static boolean connected = false;

    /**
     * The thread is started before the handler is built because getLooper needs a started thread
     * to supply a looper.
     */
    private LabelPrintManager() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        handler = new PrintHandler(handlerThread.getLooper());
    }

    public static LabelPrintManager getInstance() {
        if (instance == null) {
            synchronized (UsbPrintManager.class) {
                if (instance == null) {
                    instance = new LabelPrintManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns without queuing only when the activity is null; the task is checked later on the
     * worker thread, where a null invSa is dropped without notice.
     */
    public void print(Activity a, InvSa invSa, String printMethod) {
        if (a == null) {
            return;
        }
        activity = a;
        handler.sendMessage(handler.obtainMessage(1002, new PrintTask(invSa, printMethod)));
    }

    /**
     * 执行打印任务
     */
    private static void processTask(PrintTask task) {
        if (task == null || task.invSa == null) {
            return;
        }

        InvSa invSa = task.invSa;
        // A null method prints as nothing at the end of the info line.
        String printMethod = task.printMethod == null ? "" : task.printMethod;
        // A document with no entries neither prints nor triggers a connection attempt.
        if (invSa.getInvs() == null || invSa.getInvs().isEmpty()) {
            return;
        }

        if (!connected) {
            Logger.info(TAG, "un connect");
            // connectPrinter calls processTask again with this same task once it connects, so that
            // nested call prints it; if the connection fails the task is dropped after a toast.
            connectPrinter(task);
        } else {
            // One timestamp is taken for the whole document, so every label of this task shows the
            // same print time.
            String printTime = DateUtils.formatDateTime(Calendar.getInstance().getTime());
            // The document remark is what the label prints on its number line.
            String invno = invSa.getRemark();
            for (InventrySa invs : invSa.getInvs()) {
                String productPrice = BigDecimalUtils.formatMoney(invs.getTaxPrice());
                // Quantity is rounded to zero decimals and parsed to an int; a quantity of 3
                // prints labels numbered 1/3, 2/3 and 3/3, and zero prints none for that entry.
                int printNum = ParseUtils.parseInt(BigDecimalUtils.roundToPlainString(invs.getQty(), 0));

                StringBuffer productName = new StringBuffer();
                // Falls back to a generic goods string when there is no product or name; otherwise
                // the SKU name follows a slash, so product "Tea" with SKU "Large" gives
                // "Tea/Large".
                if (invs.getProduct() == null || TextUtils.isEmpty(invs.getProduct().getName())) {
                    productName.append(activity.getString(R.string.main_bottom_goods_text));
                } else {
                    productName.append(invs.getProduct().getName());
                    if (invs.getProduct().getTempSku() != null && !TextUtils.isEmpty(invs.getProduct().getTempSku().getName())) {
                        productName.append("/").append(invs.getProduct().getTempSku().getName());
                    }
                }
                for (int i = 1; i <= printNum; i++) {
                    printLabel(productName.toString(), productPrice, i, printNum, printTime, invno, printMethod);
                }
            }
            // printLabel clears connected when a label throws, so this reports a failure that
            // happened during this document's labels.
            if (!connected) {
                ToastUtil.showToast(activity, activity.getString(R.string.sale_printer_label_connect_fail));
            }
        }
    }


    /**
     * 加载打印字体名称
     */
    private static void loadFontName() {
        // With no printer or query interface there is nothing to ask, and fontName keeps its
        // current value.
        if (printer == null || printer.labelQuery() == null) {
            return;
        }
        // Fonts built into the printer; any other name the printer reports is treated as a
        // downloaded font.
        final String[] defaultFonts = {"Z:A.FNT", "Z:B.FNT", "Z:D.FNT", "Z:E6.FNT", "Z:E8.FNT", "Z:E12.FNT", "Z:E24.FNT",
                "Z:F.FNT", "Z:G.FNT", "Z:H6.FNT", "Z:H8.FNT", "Z:H12.FNT", "Z:H24.FNT", "Z:P.FNT", "Z:Q.FNT",
                "Z:R.FNT", "Z:S.FNT", "Z:T.FNT", "Z:U.FNT", "Z:V.FNT", "Z:0.FNT"};
        try {
            Set<String> fontNames = null;
            fontNames = printer.labelQuery().getFontFileName();
            if (fontNames == null) {
                return;
            }
            // 排除内置字体
            for (int i = 0; i < defaultFonts.length; i++) {
                if (fontNames.contains(defaultFonts[i])) {
                    fontNames.remove(defaultFonts[i]);
                }
            }
            Iterator<String> fontIterator = fontNames.iterator();
            // Takes whichever name the set's iterator yields first; when no downloaded font
            // remains, the fixed TTF name is used.
            if (fontIterator.hasNext()) {
                // 目前只用第一个字体
                fontName = fontIterator.next();
            } else {
                fontName = "E:SIMSUN.TTF";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据打印方式连接打印
     */
    private static void connectPrinter(PrintTask task) {
        // Opens a USB connection with GB18030 encoding, builds a BarPrinter over it with the BPLZ
        // instruction set, and on success marks the connection before printing the task.
        try {
            // USB打印
            USBConnect connect = new USBConnect(activity);
            String charset = "GB18030";
            // Set the character encode
            connect.DecodeType(charset);
            connect.connect();

            BarPrinter.BarPrinterBuilder barPrinterBuilder = new BarPrinter.BarPrinterBuilder();
            // Set the USB connection
            barPrinterBuilder.buildDeviceConnenct(connect);
            // Set the printer command (SNBC command)
            String instructionType = InstructionType.BPLZ.toString();
            barPrinterBuilder.buildInstruction(InstructionType.valueOf(instructionType));
            // A null builder result is reported like a failed connection and leaves connected
            // false.
            printer = barPrinterBuilder.getBarPrinter();

            if (printer != null) {
                // Show the prompt message
                if (InstructionType.valueOf(instructionType) != InstructionType.BPLA) {
                    // BPLA model don't query the Printer Name
                    Logger.info(TAG, "Connect to print successful!\r\n "
                            + "The printer's name is " + printer.labelQuery().getPrinterName());
                } else {
                    Logger.info(TAG, "Connect to print successful!");
                }

                connected = true;
                // Re-enters processTask; connected is now true, so it takes the printing branch
                // and does not connect again.
                processTask(task);
            } else {
                connected = false;
                ToastUtil.showToast(activity, activity.getString(R.string.sale_printer_label_connect_fail));
            }
        } catch (Exception e) {
            // Any exception while connecting, including from connect or the printer-name query,
            // ends here, and the task is not retried.
            connected = false;
            ToastUtil.showToast(activity, activity.getString(R.string.sale_printer_label_connect_fail));
            e.printStackTrace();
        }
    }

    /**
     * 打印标签
     */
    private static void printLabel(String productName, String productPrice,
                                   int printIndex, int printTotal,
                                   String printTime, String invno, String printMethod) {

        try {
            // Without a printer or edit interface the label is skipped without notice.
            if (printer != null && printer.labelEdit() != null) {
                if (TextUtils.isEmpty(fontName)) {
                    loadFontName();
                }

                ILabelEdit labelEdit = printer.labelEdit();
                int global_Y = 0;
                // 名称之后各行的行距
                int lineSpace = 60;

                int piece = 1;
                int rows = 5;
                labelEdit.setColumn(piece, rows);
                // The layout below uses a 640 by 300 label, and every text line starts at x=10.
                int lableHeight = 300, lableWidth = 640;
                labelEdit.setLabelSize(lableWidth, lableHeight);
                // 设置简体中文模式
                labelEdit.selectPrinterCodepage(26);

                int marginLeft = 10;


                // Settings are reloaded for every label, so a changed setting takes effect from
                // the next label.
                PrintLabelSetting settings = ReceiptPrinter.loadLabelSetting();

                int fontHeight = 35;

                if (settings.isPrintName) {
                    String name1, name2 = null;
                    // Names longer than 9 characters wrap once: the first 9 go at y=15 and the
                    // rest, however long, at y=65. The info line moves to y=140 and later lines
                    // sit 45 apart at 185, 230 and 275. A 12-character name splits into 9 and 3.
                    if (!TextUtils.isEmpty(productName) && productName.length() > 9) {
                        name1 = productName.substring(0, 9);
                        name2 = productName.substring(9, productName.length());
                        global_Y = 15;

                        // 打印第一行
                        labelEdit.printText(marginLeft, global_Y,
                                fontName, name1,
                                Rotation.Rotation0,
                                36, 36, 0);
                        // 打印第二行
                        global_Y = global_Y + 50;
                        labelEdit.printText(marginLeft, global_Y,
                                fontName, name2,
                                Rotation.Rotation0,
                                36, 36, 0);

                        global_Y = 140;
                        lineSpace = 45;
                    } else {
                        // A short name takes one line at y=15; the info line goes to y=90 and
                        // later lines are 60 apart at 150, 210 and 270.
                        name1 = productName;
                        // 打印一行
                        global_Y = global_Y + 15;
                        labelEdit.printText(marginLeft, global_Y,
                                fontName, name1,
                                Rotation.Rotation0,
                                36, 36, 0);

                        global_Y = 90;
                    }
                } else {
                    global_Y = 90;
                }


                // Count, price, time and method share one line, each enabled part followed by
                // three spaces; count alone reads 数量：2/5 for the second of five labels.
                StringBuffer sb = new StringBuffer();
                if (settings.isPrintCount) {
                    sb.append("数量：").append(printIndex).append("/").append(printTotal).append("   ");
                }
                if (settings.isPrintPrice) {
                    sb.append("\uffe5").append(productPrice).append("   ");
                }
                if (settings.isPrintTime) {
                    sb.append(printTime).append("   ");
                }
                if (settings.isPrintMethod) {
                    sb.append(printMethod);
                }
                // This line is printed even when every part is off, as an empty string.
                labelEdit.printText(marginLeft, global_Y,
                        fontName, sb.toString(),
                        Rotation.Rotation0,
                        fontHeight, fontHeight, 0);
                // The document-number line needs both its own flag and the label time "b"; with
                // time "a" it never prints.
                if (settings.isPrintNo && "b".equals(settings
                        .time)) {
                    global_Y += lineSpace;
                    labelEdit.printText(marginLeft, global_Y,
                            fontName, invno,
                            Rotation.Rotation0,
                            fontHeight, fontHeight, 0);
                }


                if (settings.isPrintAddress) {
                    global_Y += lineSpace;
                    //添加地址打印
                    labelEdit.printText(marginLeft, global_Y,
                            fontName, BusinessConfig.getInstance().getCompanyName(),
                            Rotation.Rotation0,
                            fontHeight, fontHeight, 0);
                }
                if (settings.isPrintContack) {
                    //添加电话号码打印
                    global_Y += lineSpace;
                    labelEdit.printText(marginLeft, global_Y,
                            fontName, BusinessConfig.getInstance().getPhone(),
                            Rotation.Rotation0,
                            fontHeight, fontHeight, 0);
                }
                // Each call sends one composed label, so printLabel runs once per copy.
                printer.labelControl().print(1, 1);
            }

        } catch (Exception e) {
            // A failed label is logged and the next document reconnects; the remaining labels still print.
            connected = false;
            e.printStackTrace();
        }
    }

    /**
     * Print消息处理
     */
    private static class PrintHandler extends Handler {

        private PrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1002, the value print sends, is handled; any other message is ignored.
            switch (msg.what) {
                case 1002:
                    PrintTask task = (PrintTask) msg.obj;
                    processTask(task);
                    break;
            }
        }
    }

    /**
     * Carries one request's document and print method from the caller's thread to the worker
     * thread.
     */
    private static class PrintTask {
        InvSa invSa;
        String printMethod;

        public PrintTask(InvSa invSa, String printMethod) {
            this.invSa = invSa;
            this.printMethod = printMethod;
        }
    }


}
