/*
 * Builds a little-endian byte image in a growable array. buf holds the bytes and len marks how
 * many are valid, so every write first checks capacity, calls newSize when space is short, then
 * stores bytes at len and advances it. writeObject adds a self-describing format: each value
 * starts with a one-byte type tag followed by its payload, and containers recurse into writeObject
 * for their elements. Results leave through toByteArray, which copies the first len bytes, or
 * through writeTo, and reset rewinds len so the same array is reused.
 */
package com.jalrarix.poscore.util;

import com.jalrarix.pay.UnionPay.Card;
import com.jalrarix.pay.UnionPay.TradingItem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * 小端数据流.
 */
public class LEDataOutputStream {
    /**
     * buf is public and is usually longer than the data; only the first len bytes are meaningful,
     * and newSize may replace the array, so a reference held outside can go stale.
     */
    public byte[] buf;// 数据
    /**
     * Write position and byte count at once; every write appends at this index.
     */
    private int len;// 当前的长度

    /**
     * size is only the starting capacity; the array grows on demand.
     */
    public LEDataOutputStream(int size) {
        buf = new byte[size];
    }

    public LEDataOutputStream() {
        this(1024);
    }

    /**
     * 512个字节分割
     */
    public void align512() {
        // Rounds len up to the next multiple of 512. For example, len 513 gives 512/512+1 = 2
        // pages, so 1024, and len 512 stays 512. len 0 gives -1/512+1 = 1 under Java's truncating
        // division, so 512.
        int c = (len - 1) / 512 + 1;// 页数
        c *= 512;// 新的长度
        // The padding bytes between the old and the new len are not written here; they keep
        // whatever the array already holds, which is zeros in a fresh array or older data after
        // reset.
        if (c > buf.length)// 不够则新的大小
            newSize(c);
        // 最后设置长度
        len = c;
    }

    public int bufSize() {
        return buf.length;
    }

    /**
     * Grows to twice the current length, or to minSize if doubling is still too small. With 1024
     * bytes, needing 1500 gives 2048 and needing 3000 gives 3000. The whole old array is copied,
     * not just the first len bytes.
     */
    private void newSize(int minSize) {
        // 增长2倍
        int newCapacity = buf.length * 2;
        if (newCapacity < minSize)
            newCapacity = minSize;

        byte[] bnew = buf;
        // 拷贝到新生成的数组
        buf = new byte[newCapacity];
        System.arraycopy(bnew, 0, buf, 0, bnew.length);
    }

    /**
     * Keeps the array and its contents; later writes overwrite from index 0.
     */
    public void reset() {
        len = 0;
    }

    public int size() {
        return len;
    }

    /**
     * Copies exactly len bytes, so the result leaves out the spare capacity.
     */
    public byte[] toByteArray() {
        byte[] b = new byte[len];
        System.arraycopy(buf, 0, b, 0, len);
        return b;
    }

    /**
     * Grows only when the appended array would pass the end; len then advances by b.length.
     */
    public void write(byte[] b) {
        if (len + b.length > buf.length)
            newSize(len + b.length);
        System.arraycopy(b, 0, buf, len, b.length);
        len += b.length;
    }

    /**
     * Appends lena bytes taken from b starting at off.
     */
    public void write(byte[] b, int off, int lena) {
        if (len + lena > buf.length)
            newSize(len + lena);
        System.arraycopy(b, off, buf, len, lena);
        len += lena;
    }

    /**
     * ----------------------------------------------
     */
    public void writeBoolean(boolean b) {
        if (buf.length < len + 1)
            newSize(len + 1);
        buf[len++] = (byte) (b ? 1 : 0);
    }

    public void writeByte(int v) {
        if (buf.length < len + 1)
            newSize(len + 1);
        buf[len++] = (byte) v;
    }

    /**
     * Writes the least significant byte first, so 0x12345678 becomes 78 56 34 12.
     */
    public void writeInt(int v) {
        int len = this.len;
        if (buf.length < len + 4)
            newSize(len + 4);
        // Read after the capacity check because newSize replaces this.buf; a copy taken earlier
        // would write into the discarded array.
        byte[] buf = this.buf;
        buf[len++] = (byte) (v >>> 0);
        buf[len++] = (byte) (v >>> 8);
        buf[len++] = (byte) (v >>> 16);
        buf[len++] = (byte) (v >>> 24);
        this.len = len;
    }

    /**
     * Overwrites four bytes at offsetThis, in the same order as writeInt, without growing the
     * array or changing len, so offsetThis+4 must not exceed buf.length. This lets a value be
     * filled in after later data has been written.
     */
    public void setInt(int offsetThis, int v) {
        byte[] buf = this.buf;
        buf[offsetThis++] = (byte) (v >>> 0);
        buf[offsetThis++] = (byte) (v >>> 8);
        buf[offsetThis++] = (byte) (v >>> 16);
        buf[offsetThis++] = (byte) (v >>> 24);
    }

    /**
     * Eight bytes, lowest first, the same byte order as writeInt.
     */
    public void writeLong(long v) {
        int len = this.len;
        if (buf.length < len + 8)
            newSize(len + 8);
        byte[] buf = this.buf;
        buf[len++] = (byte) (int) (v >>> 0);
        buf[len++] = (byte) (int) (v >>> 8);
        buf[len++] = (byte) (int) (v >>> 16);
        buf[len++] = (byte) (int) (v >>> 24);
        buf[len++] = (byte) (int) (v >>> 32);
        buf[len++] = (byte) (int) (v >>> 40);
        buf[len++] = (byte) (int) (v >>> 48);
        buf[len++] = (byte) (int) (v >>> 56);
        this.len = len;
    }

    // 支持基本数据类型和 String byte[] short[] int[] long[] Vector Hashtable 的序列化 ParamMap
    final public void writeObject(Object ovar) {
        // 扩容到可以写1个最大的long类
        if (buf.length < len + 8)
            newSize(len + 8);
        // -------------------------------------------------
        final int writeNull = 0;
        // The tags below are the first byte of each encoded value, and a reader must use the same
        // numbers. The 8-byte reservation made above lets each branch store its tag straight into
        // buf[len++] without another check.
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

        // -------------------------------------------------
        if (ovar == null) {
            // null is only the tag byte 0, with no payload.
            buf[len++] = writeNull;
        } else if (ovar instanceof String) {
            // Tag 3, then the writeString encoding, so "ab" becomes 03 02 61 00 62 00.
            buf[len++] = writeString;
            writeString((String) ovar);
        } else if (ovar instanceof Integer) {
            buf[len++] = writeInt;
            writeInt(((Integer) ovar).intValue());
        } else if (ovar instanceof Long) {
            buf[len++] = writeLong;
            writeLong(((Long) ovar).longValue());
        }
        // -------------
        else if (ovar instanceof byte[]) {
            // Tag, then a 4-byte length, then the raw bytes.
            buf[len++] = writeByteArray;
            byte ar[] = (byte[]) ovar;
            writeInt(ar.length);
            write(ar);
        } else if (ovar instanceof short[]) {
            // Each element takes two bytes through writeShort.
            buf[len++] = writeShortArray;
            int i, n;
            short ar[] = (short[]) ovar;
            n = ar.length;
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeShort(ar[i]);
            }
        } else if (ovar instanceof int[]) {
            buf[len++] = writeIntArray;
            int i, n;
            int ar[] = (int[]) ovar;
            n = ar.length;
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeInt(ar[i]);
            }
        } else if (ovar instanceof long[]) {
            buf[len++] = writeLongArray;
            int i, n;
            long ar[] = (long[]) ovar;
            n = ar.length;
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeLong(ar[i]);
            }
        }
        // ---------------------成员为引用类型，容器 3类
        else if (ovar instanceof Vector) {
            // Vector is tested before Object[]. It is written as a 4-byte count, then each element
            // as its own tagged value.
            buf[len++] = writeVector;
            int i;
            Vector obj = (Vector) ovar;
            int n = obj.size();
            // 个数
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeObject(obj.elementAt(i));
            }
        } else if (ovar instanceof Hashtable) {
            // Hashtable keys go through writeString with no tag, so every key must be a String or
            // the cast throws ClassCastException; the values are tagged.
            buf[len++] = writeHashtable;
            Hashtable obj = (Hashtable) ovar;
            // 个数
            writeInt(obj.size());

            Enumeration e1 = obj.keys();
            while (e1.hasMoreElements()) {
                String k = (String) e1.nextElement();
                Object valuev = obj.get(k);
                writeString(k);
                writeObject(valuev);
            }
        } else if (ovar instanceof Object[]) {
            // Every reference array not matched above lands here, String[] included, and each
            // element is written as its own tagged value.
            buf[len++] = writeAnyArray;
            int i, n;
            Object[] ar = (Object[]) ovar;
            n = ar.length;
            writeInt(n);
            for (i = 0; i < n; i++) {
                writeObject(ar[i]);
            }
        } else if (ovar instanceof Boolean) {
            buf[len++] = writeBoolean;
            // No capacity check is needed here, because the reservation at the start covers both
            // the tag byte and this value byte.
            buf[len++] = (byte) (!((Boolean) ovar).booleanValue() ? 0 : 1);
        } else if (ovar instanceof boolean[]) {
            buf[len++] = writeBooleanArray;
            int i, n;
            boolean ar[] = (boolean[]) ovar;
            n = ar.length;
            // After the tag come the 4-byte count and n bytes, one per element, each 0 or 1.
            writeInt(n);
            // writeInt already grew the array for the count; this check covers the n element bytes
            // stored directly.
            if (buf.length < len + n)
                newSize(len + n);
            for (i = 0; i < n; i++) {
                buf[len++] = (ar[i] ? (byte) 1 : 0);
            }
        }
        // -------------
        else if (ovar instanceof ParamMap) {
            // Writes only the first size() slots of keyBuf and valueBuf. The count is a single
            // byte from writeByte, not the 4-byte count the other containers use.
            buf[len++] = writeParamMap;
            int i, n;
            ParamMap pm = (ParamMap) ovar;
            n = pm.size();
            String[] keys = pm.keyBuf();
            Object[] values = pm.valueBuf();
            writeByte(n);
            for (i = 0; i < n; i++) {
                writeString(keys[i]);
                writeObject(values[i]);
            }
        }
        // -------------
        else if (ovar instanceof char[]) {
            buf[len++] = writeCharArray;
            char ar[] = (char[]) ovar;
            int n = ar.length;
            // Grows once for the 4-byte count plus 2 bytes per char, so neither the writeInt nor
            // the loop below needs another check.
            final boolean newGrow = len + n * 2 + 4 > buf.length;
            if (newGrow) // 如果缓冲区不够大，则需要扩容
                newSize(len + n * 2 + 4);// 长度占4字节，每个char占2字节
            writeInt(ar.length);

            // 每个char按小端序写两个字节
            int _len = len;
            // These local copies are taken after any growth, so they refer to the current array.
            byte[] _buf = buf;
            for (int i = 0; i < n; i++) {
                int v = ar[i];
                _buf[_len++] = (byte) (v >>> 0);
                _buf[_len++] = (byte) (v >>> 8);
            }
            len = _len;
        } else if (ovar instanceof HashMap<?, ?>) {
            // Unlike Hashtable keys, HashMap keys go through writeObject, so they carry tags and
            // may be any supported type.
            buf[len++] = writeHashMap;
            HashMap<?, ?> obj = (HashMap<?, ?>) ovar;
            // 个数
            writeInt(obj.size());

            Set<?> e1 = obj.keySet();
            for (Object k : e1) {
                Object valuev = obj.get(k);
                writeObject(k);
                writeObject(valuev);
            }
        } else if (ovar instanceof Card) {// 输出卡
            // Card (tag 30) and TradingItem (tag 31) are written as the tag followed by the full
            // tagged encoding of their toMap() result.
            buf[len++] = writeCard;
            writeObject(((Card) ovar).toMap());
        } else if (ovar instanceof TradingItem) {// 交易记录
            buf[len++] = writeTraItem;
            writeObject(((TradingItem) ovar).toMap());
        } else {
            // The throw happens before any tag is written for this value, but bytes already
            // written by enclosing containers stay in buf and len is not rolled back.
            throw new RuntimeException("未知的数据类型:" + ovar.getClass().getName());
        }
    }

    /**
     * Low 16 bits, low byte first.
     */
    public void writeShort(int v) {
        if (buf.length < len + 2)
            newSize(len + 2);
        buf[len++] = (byte) (v >>> 0);
        buf[len++] = (byte) (v >>> 8);
    }

    /**
     * 长度不小于255时先写0xff再写int长度，否则用一个字节表示长度
     */
    public void writeString(String v) {
        // null writes a single 0 byte, the same byte that an empty string's length produces.
        if (v == null) {
            if (buf.length < len + 1)
                newSize(len + 1);
            buf[len++] = 0;
            return;
        }
        int n = v.length();
        // Reserves the worst case: 5 length bytes plus 2 bytes per char.
        if (buf.length < len + 5 + (n << 1))
            newSize(len + 5 + (n << 1));
        int _len = len;
        byte[] _buf = buf;
        // Lengths 0 to 254 fit in one byte. Lengths of 255 and up use the 0xff marker plus a
        // 4-byte length, so 300 chars start with ff 2c 01 00 00.
        if (n >= 0xff) {
            // 长度不小于255时先写0xff，下一个int为长度
            _buf[_len++] = (byte) 0xff;
            _buf[_len++] = (byte) (n >>> 0);
            _buf[_len++] = (byte) (n >>> 8);
            _buf[_len++] = (byte) (n >>> 16);
            _buf[_len++] = (byte) (n >>> 24);

        } else {
            _buf[_len++] = (byte) (n);
        }
        // 写成utf-16 + 小端序

        for (int i = 0; i < n; i++) {
            // Each UTF-16 code unit is written as two bytes, low byte first, so a surrogate pair
            // goes out as two units.
            int v2 = v.charAt(i);
            _buf[_len++] = (byte) (v2 >>> 0);
            _buf[_len++] = (byte) (v2 >>> 8);
        }
        this.len = _len;
    }

    /**
     * Writes only the valid bytes; the stream is neither flushed nor closed here.
     */
    public void writeTo(OutputStream stream) throws IOException {
        stream.write(buf, 0, len);
    }
}
