// Stand-in for the card terminal's payment service (the terminal app's bound service, no library
// class), at the component BinderCommClient binds to. It approves or declines card sales by
// amount, voids them, reports the card balance and settles the batch, as PosCore asks.
package com.jalrarix.cashiercoreapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.poscore.Cmd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The terminal service. Its binder speaks PosCore's protocol: 10001 registers the caller's event
 * binder for a session, 100 runs a task (1 init, 3 balance, 4 sale, 5 void, 13 settlement, 99
 * settings) and 10002 runs a settings command (3050 search) while a task waits. Requests come as
 * FLAG, session, task, then the Cmd (length-prefixed bytes, or in the Parcel for the 0x12345679
 * framing); replies echo the header. A task reports its progress to the event binder (1 start,
 * 3 and 4 card read, 5 and 6 host exchange, 2 end) and answers Cmd(2, result map), or
 * Cmd(-12, message, response code) when declined.
 * <p>
 * The inserted card holds a balance (system property {@code terminal.card.balance}, in fen,
 * 1000000 when unset; {@link #insertCard(long)} puts in another card): a sale above it is
 * declined "51", a sale of 0 is declined "13", a void of an unknown or already voided sale is
 * declined "25" or "12". Sales and voids are kept for the
 * settlement of the batch.
 */
public class CoreAppService extends Service {
    private static final int FLAG = 0x12345678;
    private static final int FLAG2 = 0x12345679;
    private static final String PAN = "6222021234567890123";
    private static final Terminal TERMINAL = new Terminal();

    @Override
    public IBinder onBind(Intent intent) {
        return TERMINAL;
    }

    /** The customer puts a card holding balanceFen (in fen) into the terminal. */
    public static void insertCard(long balanceFen) {
        synchronized (TERMINAL) {
            TERMINAL.balance = balanceFen;
        }
    }

    /**
     * The terminal's journal of the open batch, one line per approved transaction: "消费" (sale) or
     * "撤销" (void), the masked card number, the trace number and the amount in fen, comma-separated.
     */
    public static List<String> journal() {
        synchronized (TERMINAL) {
            return new ArrayList<String>(TERMINAL.batchLines);
        }
    }

    /** One sale of the batch. */
    private static final class Sale {
        final long amount;
        final String trace;
        final String refNo;
        boolean voided;

        Sale(long amount, String trace, String refNo) {
            this.amount = amount;
            this.trace = trace;
            this.refNo = refNo;
        }
    }

    private static final class Terminal extends Binder {
        private final Map<Integer, IBinder> eventBinders = new HashMap<Integer, IBinder>();
        private final Map<String, Sale> sales = new LinkedHashMap<String, Sale>();
        private final List<String> batchLines = new ArrayList<String>();
        private long balance = Long.getLong("terminal.card.balance", 1000000L);
        private int trace;
        private int batch = 1;
        private String merchantNo;
        private String terminalNo;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int flag = data.readInt();
            if (flag != FLAG && flag != FLAG2) {
                throw new RemoteException("flag error:" + flag);
            }
            int sid = data.readInt();
            int tid = data.readInt();
            Cmd answer;
            if (code == 10001) {
                IBinder cb = flag == FLAG ? data.readStrongBinder() : (IBinder) new Cmd(data).params[0];
                synchronized (this) {
                    eventBinders.put(sid, cb);
                }
                answer = new Cmd(0);
            } else {
                Cmd cmd;
                if (flag == FLAG) {
                    byte[] b = new byte[data.readInt()];
                    data.readByteArray(b);
                    cmd = new Cmd(b);
                } else {
                    cmd = new Cmd(data);
                }
                answer = code == 10002 ? setting(cmd) : task(sid, tid, cmd);
            }
            reply.writeInt(flag);
            reply.writeInt(sid);
            reply.writeInt(tid);
            if (flag == FLAG2) {
                answer.toParcel(reply);
            } else if (code != 10001) {
                byte[] rb = answer.toByteArray();
                reply.writeInt(rb.length);
                reply.writeByteArray(rb);
            }
            return true;
        }

        /** Sends one event of the running task to the caller's event binder. */
        private void event(int sid, int tid, int type, Object... params) {
            IBinder cb;
            synchronized (this) {
                cb = eventBinders.get(sid);
            }
            if (cb == null) {
                return;
            }
            Parcel d = Parcel.obtain();
            Parcel r = Parcel.obtain();
            try {
                byte[] b = new Cmd(type, params).toByteArray();
                d.writeInt(FLAG);
                d.writeInt(sid);
                d.writeInt(tid);
                d.writeInt(b.length);
                d.writeByteArray(b);
                cb.transact(10000, d, r, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                d.recycle();
                r.recycle();
            }
        }

        @SuppressWarnings("unchecked")
        private Cmd task(int sid, int tid, Cmd cmd) {
            switch (cmd.cmdType) {
                case 1: {
                    Map<String, String> config = (Map<String, String>) cmd.params[0];
                    synchronized (this) {
                        merchantNo = config.get(PosConfig.Name_MerchantNo);
                        terminalNo = config.get(PosConfig.Name_TerminalNo);
                    }
                    return new Cmd(2, new HashMap<String, String>());
                }
                case 3: {
                    event(sid, tid, 1);
                    event(sid, tid, 3);
                    HashMap<String, String> r = new HashMap<String, String>();
                    synchronized (this) {
                        r.put("BalancAmount", Long.toString(balance));
                        r.put("BalancAmount.str", String.format(Locale.ROOT, "%d.%02d", balance / 100, balance % 100));
                    }
                    event(sid, tid, 2);
                    return new Cmd(2, r);
                }
                case 4:
                    return sale(sid, tid, (String) cmd.params[0],
                            cmd.params.length > 1 ? (Map<String, String>) cmd.params[1] : null);
                case 5:
                    return voidSale(sid, tid, (String) cmd.params[0],
                            cmd.params.length > 1 ? (Map<String, String>) cmd.params[1] : null);
                case 13:
                    return settle();
                case 99:
                    event(sid, tid, 8);
                    return new Cmd(2, new HashMap<String, String>());
                default:
                    return new Cmd(-8, "交易未实现:" + cmd.cmdType);
            }
        }

        private Cmd sale(int sid, int tid, String amountText, Map<String, String> ext) {
            long amount = Long.parseLong(amountText);
            event(sid, tid, 1);
            event(sid, tid, 3);
            event(sid, tid, 4, mask());
            event(sid, tid, 5);
            Cmd answer;
            synchronized (this) {
                if (amount <= 0) {
                    answer = new Cmd(-12, "交易金额错误", "13");
                } else if (amount > balance) {
                    answer = new Cmd(-12, "余额不足", "51");
                } else {
                    balance -= amount;
                    HashMap<String, String> r = approved(amount, ext);
                    sales.put(r.get("RetrievalReferenceNumber"),
                            new Sale(amount, r.get("SystemTraceAuditNumber"), r.get("RetrievalReferenceNumber")));
                    batchLines.add("消费," + mask() + "," + r.get("SystemTraceAuditNumber") + "," + amount);
                    answer = new Cmd(2, r);
                }
            }
            event(sid, tid, 6);
            event(sid, tid, 2);
            return answer;
        }

        private Cmd voidSale(int sid, int tid, String refNo, Map<String, String> ext) {
            event(sid, tid, 1);
            event(sid, tid, 3);
            event(sid, tid, 5);
            Cmd answer;
            synchronized (this) {
                Sale sale = sales.get(refNo);
                if (sale == null) {
                    answer = new Cmd(-12, "原交易不存在", "25");
                } else if (sale.voided) {
                    answer = new Cmd(-12, "原交易已撤销", "12");
                } else {
                    sale.voided = true;
                    balance += sale.amount;
                    HashMap<String, String> r = approved(sale.amount, ext);
                    batchLines.add("撤销," + mask() + "," + r.get("SystemTraceAuditNumber") + "," + sale.amount);
                    answer = new Cmd(2, r);
                }
            }
            event(sid, tid, 6);
            event(sid, tid, 2);
            return answer;
        }

        /** The result fields of an approved transaction; the caller's "outNo" comes back. */
        private HashMap<String, String> approved(long amount, Map<String, String> ext) {
            trace++;
            Date now = new Date();
            String traceNo = String.format(Locale.ROOT, "%06d", trace);
            String refNo = new SimpleDateFormat("HHmmss", Locale.ROOT).format(now) + traceNo;
            HashMap<String, String> r = new HashMap<String, String>();
            r.put("PrimaryAccountNumber", mask());
            r.put("AmounOfTransactions", String.format(Locale.ROOT, "%012d", amount));
            r.put("SystemTraceAuditNumber", traceNo);
            r.put("RetrievalReferenceNumber", refNo);
            r.put("BatchNumber", String.format(Locale.ROOT, "%06d", batch));
            r.put("LocalDateOfTransaction", new SimpleDateFormat("MMdd", Locale.ROOT).format(now));
            r.put("LocalTimeOfTransaction", new SimpleDateFormat("HHmmss", Locale.ROOT).format(now));
            r.put("CardAcceptorIdentificationCode", merchantNo);
            r.put("CardAcceptorTerminalIdentification", terminalNo);
            r.put("ResponseCode", "00");
            if (ext != null && ext.get("outNo") != null) {
                r.put("outNo", ext.get("outNo"));
            }
            r.put("Field47", "商户号:" + merchantNo + "\n终端号:" + terminalNo + "\n卡号:" + mask()
                    + "\n凭证号:" + traceNo + "\n参考号:" + refNo
                    + String.format(Locale.ROOT, "\n金额:%d.%02d\n", amount / 100, amount % 100));
            return r;
        }

        /** Settles the batch: totals and the list of its transactions, then a new batch. */
        private synchronized Cmd settle() {
            long saleAmount = 0;
            int saleCount = 0;
            long voidAmount = 0;
            int voidCount = 0;
            for (Sale s : sales.values()) {
                saleAmount += s.amount;
                saleCount++;
                if (s.voided) {
                    voidAmount += s.amount;
                    voidCount++;
                }
            }
            HashMap<String, String> r = new HashMap<String, String>();
            r.put("XiaoFeiAmount", Long.toString(saleAmount));
            r.put("XiaoFeiCount", Integer.toString(saleCount));
            r.put("XiaoFeiCheXiaoAmount", Long.toString(voidAmount));
            r.put("XiaoFeiCheXiaoCount", Integer.toString(voidCount));
            r.put("YuShouQuanWanChengQingQiuAmount", "0");
            r.put("YuShouQuanWanChengQingQiuCount", "0");
            r.put("YuShouQuanWanChengCheXiaoAmount", "0");
            r.put("YuShouQuanWanChengCheXiaoCount", "0");
            r.put("totalAmount", Long.toString(saleAmount - voidAmount));
            r.put("totalCount", Integer.toString(saleCount + voidCount));
            r.put("PiJieSuan_total", Long.toString(saleAmount - voidAmount));
            StringBuilder list = new StringBuilder();
            for (String line : batchLines) {
                list.append(line).append('\n');
            }
            r.put("PiJieSuan_list", list.toString());
            sales.clear();
            batchLines.clear();
            batch++;
            return new Cmd(2, r);
        }

        /** Settings commands sent during a task: 3050 looks a sale up by its reference number. */
        @SuppressWarnings("unchecked")
        private synchronized Cmd setting(Cmd cmd) {
            if (cmd.cmdType == 3050) {
                Map<String, String> q = (Map<String, String>) cmd.params[0];
                Sale s = sales.get(q.get("RetrievalReferenceNumber"));
                HashMap<String, String> r = new HashMap<String, String>();
                if (s != null) {
                    r.put("RetrievalReferenceNumber", s.refNo);
                    r.put("SystemTraceAuditNumber", s.trace);
                    r.put("AmounOfTransactions", String.format(Locale.ROOT, "%012d", s.amount));
                    r.put("orderStauts", s.voided ? "2" : "1");
                } else {
                    r.put("orderStauts", "0");
                }
                return new Cmd(0, r);
            }
            return new Cmd(-8, "交易未实现:" + cmd.cmdType);
        }

        private static String mask() {
            return PAN.substring(0, 6) + "******" + PAN.substring(PAN.length() - 4);
        }
    }
}
