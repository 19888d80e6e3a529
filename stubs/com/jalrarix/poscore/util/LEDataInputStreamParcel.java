// Stand-in for the card-terminal SDK class com.jalrarix.poscore.util.LEDataInputStreamParcel (not served):
// reads what LEDataOutputStreamParcel writes.
package com.jalrarix.poscore.util;

import android.os.Parcel;

import com.jalrarix.pay.UnionPay.Card;
import com.jalrarix.pay.UnionPay.TradingItem;
import com.jalrarix.prepaid.CardSource;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads tagged values from a Parcel at its current position: the inverse of
 * {@link LEDataOutputStreamParcel}.
 */
public class LEDataInputStreamParcel {
    private final Parcel parcel;

    public LEDataInputStreamParcel(Parcel parcel) {
        this.parcel = parcel;
    }

    public int readInt() {
        return parcel.readInt();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object readObject() {
        int tag = parcel.readInt();
        int n;
        switch (tag) {
            case 0:
                return null;
            case 1:
                return parcel.readInt();
            case 2:
                return parcel.readLong();
            case 3:
                return parcel.readString();
            case 4:
                parcel.readInt();
                return parcel.createByteArray();
            case 5: {
                n = parcel.readInt();
                short[] a = new short[n];
                for (int i = 0; i < n; i++) a[i] = (short) parcel.readInt();
                return a;
            }
            case 6:
                parcel.readInt();
                return parcel.createIntArray();
            case 7:
                parcel.readInt();
                return parcel.createLongArray();
            case 8: {
                n = parcel.readInt();
                Vector v = new Vector(n);
                for (int i = 0; i < n; i++) v.addElement(readObject());
                return v;
            }
            case 9: {
                n = parcel.readInt();
                Hashtable h = new Hashtable();
                for (int i = 0; i < n; i++) {
                    String k = parcel.readString();
                    Object v = readObject();
                    if (k != null && v != null) h.put(k, v);
                }
                return h;
            }
            case 10: {
                n = parcel.readInt();
                Object[] a = new Object[n];
                for (int i = 0; i < n; i++) a[i] = readObject();
                return a;
            }
            case 11:
                return parcel.readInt() != 0;
            case 12:
                parcel.readInt();
                return parcel.createBooleanArray();
            case 15: {
                n = parcel.readInt() & 0xFF;
                ParamMap pm = new ParamMap();
                for (int i = 0; i < n; i++) {
                    String k = parcel.readString();
                    pm.put(k, readObject());
                }
                return pm;
            }
            case 16:
                parcel.readInt();
                return parcel.createCharArray();
            case 21: {
                n = parcel.readInt();
                HashMap m = new HashMap();
                for (int i = 0; i < n; i++) {
                    Object k = readObject();
                    m.put(k, readObject());
                }
                return m;
            }
            case 30:
                return new Card((HashMap<String, String>) readObject());
            case 31:
                return new TradingItem((HashMap<String, Object>) readObject());
            case 32:
                return parcel.readParcelable(getClass().getClassLoader());
            case 33:
                return new CardSource((HashMap<String, Object>) readObject());
            case 34:
                return parcel.readStrongBinder();
            default:
                throw new RuntimeException("未知的数据类型:" + tag);
        }
    }
}
