/*
 * Writes the same tagged value format as the byte-array writer, but into an Android Parcel. Each
 * tag is a Parcel int rather than one byte, and payloads use Parcel's own writers. writeObject
 * dispatches on the runtime type and recurses for containers. It adds Parcelable, CardSource and
 * IBinder, which the byte writer does not handle. The caller owns the Parcel and must read the
 * values back in the same order with the same tags.
 */
package com.jalrarix.poscore.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalrarix.pay.UnionPay.Card;
import com.jalrarix.pay.UnionPay.TradingItem;
import com.jalrarix.prepaid.CardSource;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * 通过Parcel写出数据.
 */
public class LEDataOutputStreamParcel {
    /**
     * Supplied by the caller; this class neither creates nor recycles it.
     */
    private final Parcel parcel;

    public LEDataOutputStreamParcel(Parcel parcel) {
        this.parcel = parcel;
    }

    /**
     * Passes straight to the Parcel, with no tag or count added by this class.
     */
    public void write(byte[] b) {
        parcel.writeByteArray(b);
    }

    public void write(byte[] b, int off, int lena) {
        parcel.writeByteArray(b, off, lena);
    }

    /**
     * ----------------------------------------------
     */
    public void writeBoolean(boolean b) {
        // A boolean takes a whole Parcel int, 1 or 0.
        parcel.writeInt(b ? 1 : 0);
    }

    public void writeByte(int v) {
        // The cast to byte and widening back sign-extend the value, so 200 is written as -56 and
        // only -128 to 127 pass unchanged.
        parcel.writeInt((byte) v);
    }

    public void writeInt(int v) {
        parcel.writeInt(v);
    }

    public void writeLong(long v) {
        parcel.writeLong(v);
    }

    // 支持基本数据类型和 String byte[] short[] int[] long[] Vector Hashtable 的序列化 ParamMap
    final public void writeObject(Object ovar) {
        // -------------------------------------------------
        final int writeNull = 0;
        // Tag numbers match the byte writer for the shared types, while 32 to 34 exist only here;
        // every tag goes out through parcel.writeInt.
        final int writeInt = 1;
        final int writeLong = 2;
        // 类型和参数
        final int writeString = 3;
        final int writeByteArray = 4;
        final int writeShortArray = 5;
        final int writeIntArray = 6;
        final int writeLongArray = 7;
        final int writeVector = 8;
        final int writeHashtable = 9;
        // 类型和参数
        final int writeAnyArray = 10;
        final int writeBoolean = 11;
        final int writeBooleanArray = 12;
        // ----------------------------------
        final int writeParamMap = 15;

        final int writeCharArray = 16;

        final int writeHashMap = 21;
        final int writeCard = 30;
        final int writeTraItem = 31;
        final int writeParcelable = 32;
        final int writeCardSource = 33;
        final int writeAidlObject = 34;

        // -------------------------------------------------
        if (ovar == null) {
            parcel.writeInt(writeNull);
        } else if (ovar instanceof String) {
            parcel.writeInt(writeString);
            writeString((String) ovar);
        } else if (ovar instanceof Integer) {
            parcel.writeInt(writeInt);
            parcel.writeInt((Integer) ovar);
        } else if (ovar instanceof Long) {
            parcel.writeInt(writeLong);
            parcel.writeLong(((Long) ovar).longValue());
        }
        // -------------
        else if (ovar instanceof byte[]) {
            parcel.writeInt(writeByteArray);
            byte ar[] = (byte[]) ovar;
            // The count written here comes before whatever parcel.writeByteArray itself writes, so
            // a reader must consume both.
            parcel.writeInt(ar.length);
            parcel.writeByteArray(ar);
        } else if (ovar instanceof short[]) {
            parcel.writeInt(writeShortArray);
            int i, n;
            short ar[] = (short[]) ovar;
            n = ar.length;
            parcel.writeInt(n);
            for (i = 0; i < n; i++) {
                // Each short takes a full int through writeShort.
                writeShort(ar[i]);
            }
        } else if (ovar instanceof int[]) {
            parcel.writeInt(writeIntArray);
            int ar[] = (int[]) ovar;
            parcel.writeInt(ar.length);
            parcel.writeIntArray(ar);
        } else if (ovar instanceof long[]) {
            parcel.writeInt(writeLongArray);
            long ar[] = (long[]) ovar;
            parcel.writeInt(ar.length);
            parcel.writeLongArray(ar);
        }
        // ---------------------成员为引用类型，容器 3类
        else if (ovar instanceof Vector) {
            parcel.writeInt(writeVector);
            int i;
            Vector obj = (Vector) ovar;
            int n = obj.size();
            // 个数
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeObject(obj.elementAt(i));
            }
        } else if (ovar instanceof Hashtable) {
            parcel.writeInt(writeHashtable);
            Hashtable obj = (Hashtable) ovar;
            // 个数
            writeInt(obj.size());

            Enumeration e1 = obj.keys();
            while (e1.hasMoreElements()) {
                // Keys must be Strings, and they are written with Parcel.writeString without a
                // tag.
                String k = (String) e1.nextElement();
                Object valuev = obj.get(k);
                writeString(k);
                writeObject(valuev);
            }
        } else if (ovar instanceof Object[]) {
            // Reference arrays, including arrays of Parcelable, reach this branch before the
            // Parcelable branch, so each element is encoded on its own.
            parcel.writeInt(writeAnyArray);
            int i, n;
            Object[] ar = (Object[]) ovar;
            n = ar.length;
            parcel.writeInt(n);
            for (i = 0; i < n; i++) {
                writeObject(ar[i]);
            }
        } else if (ovar instanceof Boolean) {
            parcel.writeInt(writeBoolean);
            parcel.writeInt(!((Boolean) ovar).booleanValue() ? 0 : 1);
        } else if (ovar instanceof boolean[]) {
            parcel.writeInt(writeBooleanArray);
            boolean ar[] = (boolean[]) ovar;
            parcel.writeInt(ar.length);
            parcel.writeBooleanArray(ar);
        }
        // -------------
        else if (ovar instanceof ParamMap) {
            parcel.writeInt(writeParamMap);
            int i, n;
            ParamMap pm = (ParamMap) ovar;
            n = pm.size();
            String[] keys = pm.keyBuf();
            Object[] values = pm.valueBuf();
            // The count goes through writeByte, so a size of 130 is written as -126.
            writeByte(n);
            for (i = 0; i < n; i++) {
                writeString(keys[i]);
                writeObject(values[i]);
            }
        }
        // -------------
        else if (ovar instanceof char[]) {
            parcel.writeInt(writeCharArray);
            char ar[] = (char[]) ovar;
            parcel.writeInt(ar.length);
            parcel.writeCharArray(ar);
        } else if (ovar instanceof HashMap<?, ?>) {
            parcel.writeInt(writeHashMap);
            HashMap<?, ?> obj = (HashMap<?, ?>) ovar;
            // 个数
            writeInt(obj.size());

            Set<?> e1 = obj.keySet();
            for (Object k : e1) {
                Object valuev = obj.get(k);
                // HashMap keys are written as tagged values, unlike Hashtable keys.
                writeObject(k);
                writeObject(valuev);
            }
        } else if (ovar instanceof Card) {// 输出卡
            parcel.writeInt(writeCard);
            writeObject(((Card) ovar).toMap());
        } else if (ovar instanceof TradingItem) {// 交易记录
            parcel.writeInt(writeTraItem);
            writeObject(((TradingItem) ovar).toMap());
        } else if (ovar instanceof Parcelable) {// Parcelable
            // Card and TradingItem are tested before this branch, so they still go through
            // toMap(). A CardSource or IBinder that is also Parcelable is written here instead of
            // in its own branch. The flag 0 passes no write flags.
            parcel.writeInt(writeParcelable);
            Parcelable obj = (Parcelable) ovar;
            parcel.writeParcelable(obj, 0);
        } else if (ovar instanceof CardSource) {// 卡源数据
            parcel.writeInt(writeCardSource);
            // Written like Card: the tag, then the tagged encoding of toMap().
            writeObject(((CardSource) ovar).toMap());
        } else if (ovar instanceof IBinder) {// aidl Object
            parcel.writeInt(writeAidlObject);
            // Written as a binder reference through writeStrongBinder, not as a value.
            parcel.writeStrongBinder((IBinder) ovar);
        } else {
            throw new RuntimeException("未知的数据类型:" + ovar.getClass().getName());
        }
    }

    public void writeShort(int v) {
        // Sign-extends to an int, so 40000 is written as -25536.
        parcel.writeInt((short) v);
    }

    public void writeString(String v) {
        // Unlike the byte writer, there is no length byte from this class; Parcel.writeString also
        // accepts null.
        parcel.writeString(v);
    }
}
