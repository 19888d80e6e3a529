// Stand-in for the card-terminal SDK class com.jalrarix.poscore.util.LEDataInputStream2 (not served):
// reads what LEDataOutputStream writes.
package com.jalrarix.poscore.util;

import com.jalrarix.pay.UnionPay.Card;
import com.jalrarix.pay.UnionPay.TradingItem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Little-endian reader over a byte array: the inverse of {@link LEDataOutputStream}, value tags
 * included. Reading past the end throws ArrayIndexOutOfBoundsException.
 */
public class LEDataInputStream2 {
    private final byte[] buf;
    private int pos;

    public LEDataInputStream2(byte[] data) {
        this.buf = data;
    }

    private int readByte() {
        return buf[pos++] & 0xFF;
    }

    public int readInt() {
        int v = readByte();
        v |= readByte() << 8;
        v |= readByte() << 16;
        v |= readByte() << 24;
        return v;
    }

    private long readLong() {
        long lo = readInt() & 0xFFFFFFFFL;
        long hi = readInt() & 0xFFFFFFFFL;
        return lo | (hi << 32);
    }

    private short readShort() {
        return (short) (readByte() | (readByte() << 8));
    }

    private char readChar() {
        return (char) (readByte() | (readByte() << 8));
    }

    /** One length byte, or 0xff and an int length; then UTF-16LE chars. A written null reads as "". */
    private String readString() {
        int n = readByte();
        if (n == 0xff) {
            n = readInt();
        }
        char[] c = new char[n];
        for (int i = 0; i < n; i++) {
            c[i] = readChar();
        }
        return new String(c);
    }

    /** One tagged value, with the tags of LEDataOutputStream.writeObject. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object readObject() {
        int tag = readByte();
        int n;
        switch (tag) {
            case 0:
                return null;
            case 1:
                return readInt();
            case 2:
                return readLong();
            case 3:
                return readString();
            case 4: {
                n = readInt();
                byte[] b = new byte[n];
                System.arraycopy(buf, pos, b, 0, n);
                pos += n;
                return b;
            }
            case 5: {
                n = readInt();
                short[] a = new short[n];
                for (int i = 0; i < n; i++) a[i] = readShort();
                return a;
            }
            case 6: {
                n = readInt();
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = readInt();
                return a;
            }
            case 7: {
                n = readInt();
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = readLong();
                return a;
            }
            case 8: {
                n = readInt();
                Vector v = new Vector(n);
                for (int i = 0; i < n; i++) v.addElement(readObject());
                return v;
            }
            case 9: {
                n = readInt();
                Hashtable h = new Hashtable();
                for (int i = 0; i < n; i++) {
                    String k = readString();
                    Object v = readObject();
                    if (v != null) h.put(k, v);
                }
                return h;
            }
            case 10: {
                n = readInt();
                Object[] a = new Object[n];
                for (int i = 0; i < n; i++) a[i] = readObject();
                return a;
            }
            case 11:
                return readByte() != 0;
            case 12: {
                n = readInt();
                boolean[] a = new boolean[n];
                for (int i = 0; i < n; i++) a[i] = readByte() != 0;
                return a;
            }
            case 15: {
                n = readByte();
                ParamMap pm = new ParamMap();
                for (int i = 0; i < n; i++) {
                    String k = readString();
                    pm.put(k, readObject());
                }
                return pm;
            }
            case 16: {
                n = readInt();
                char[] a = new char[n];
                for (int i = 0; i < n; i++) a[i] = readChar();
                return a;
            }
            case 21: {
                n = readInt();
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
            default:
                throw new RuntimeException("未知的数据类型:" + tag);
        }
    }
}
