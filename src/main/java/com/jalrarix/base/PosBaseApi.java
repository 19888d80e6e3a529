/*
 * Gives POS code key loading, PIN, MAC, DES, EMV and track-data operations by forwarding to an
 * IBaseApi. That IBaseApi is either injected or an IpcProxy over a BinderCommClient2 set up from
 * the config map. Shorter overloads fill in defaults for group id and key id: 0 for most methods
 * and -1 for the main-key group. Key writers accept a KCV appended to the key bytes and split it
 * off before forwarding. The AID and RID setters also accept newline-separated text, which is
 * cleaned into a sorted array.
 */
package com.jalrarix.base;

import android.content.Context;
import android.nfc.Tag;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.plugin.IpcProxy;
import com.jalrarix.poscore.cmdbridge.BinderCommClient2;
import com.jalrarix.poscore.util.HEX;

import java.util.Arrays;
import java.util.HashMap;

public class PosBaseApi {

    public static final int DES_CBC = 2;
    public static final int DES_ECB = 0;

    // MAC算法类型
    public static final int MAC_ANSIX9_19 = 0x16;
    public static final int MAC_UNIPAY_CBC = 0x00002712; // 银联CBC算法
    public static final int MAC_UNIPAY_ECB = 0x65; // 银联ECB算法

    /**
     * Every public method ends in a call on this delegate, and the class keeps no other state.
     */
    final IBaseApi base;

    public PosBaseApi(Context context, HashMap<String, String> config) {
        BinderCommClient2 comm;
        // The service's package and class names are used only when both config entries are
        // present.
        String pkgName = config.get(PosConfig.Name_EX + "1100");
        String className = config.get(PosConfig.Name_EX + "1101");
        if (pkgName != null && className != null) {
            comm = new BinderCommClient2("PosBaseApi", context, pkgName, className, 10003);
        } else {
            comm = new BinderCommClient2("PosBaseApi", context, 10003);
        }
        // Built the same way as in MInsKeyApi, only with the tag PosBaseApi and the IBaseApi
        // interface.
        base = IpcProxy.as("PosBaseApi", IBaseApi.class, comm);
    }

    public PosBaseApi(IBaseApi base) {
        this.base = base;
    }

    public void writeProtectKey(final int keyid, final byte[] KeyData) {
        base.writeProtectKey(keyid, KeyData);
    }

    public void writeProtectKey(final byte[] KeyData) {
        writeProtectKey(0, KeyData);
    }

    public void writeMainKey(final int gid, final int keyid, final byte[] KeyData, byte[] KCV) {
        // When KCV is null and the length is not a multiple of 8, the trailing bytes are taken as
        // the KCV. For 20 bytes, size is 16, the key is bytes 0 to 15 and the KCV is bytes 16 to
        // 19. Multiples of 8, including 0, and any call that gives a KCV pass through unchanged; a
        // null KeyData throws.
        if ((KeyData.length & 7) != 0 && KCV == null) {
            int size = KeyData.length & (~7);
            KCV = Arrays.copyOfRange(KeyData, size, KeyData.length);
            base.writeMainKey(gid, keyid, Arrays.copyOf(KeyData, size), KCV);
        } else {
            base.writeMainKey(gid, keyid, KeyData, KCV);
        }
    }

    public void writeMainKey(final int keyid, final byte[] KeyData, byte[] KCV) {
        // The short main-key overloads use group -1, unlike the work-key overloads below, which
        // use 0.
        writeMainKey( -1, keyid, KeyData, KCV);
    }

    public void writeMainKey(final byte[] KeyData, byte[] KCV) {
        writeMainKey( -1, 0, KeyData, KCV);
    }

    public void writeMacKey(final int gid, final int keyid, final byte[] KeyData, byte[] KCV) {
        byte[] _KeyData = KeyData;
        byte[] _KCV = KCV;
        // Same trailing-KCV split as in writeMainKey, done on copies so that KeyData itself is not
        // altered.
        if ((KeyData.length & 7) != 0 && KCV == null) {
            int size = KeyData.length & (~7);
            _KCV = Arrays.copyOfRange(KeyData, size, KeyData.length);
            _KeyData = Arrays.copyOf(KeyData, size);
        }
        // The PIN, encrypt and decrypt key writers repeat this method and differ only in the PED
        // constant passed here: PED_TAK here, and PED_TPK, PED_TEK and PED_TDK there.
        base.writeWorkKey(gid, keyid, IBaseApi.PED_TAK, _KeyData, _KCV);
    }

    public void writeMacKey(final int keyid, final byte[] KeyData, byte[] KCV) {
        writeMacKey(0, keyid, KeyData, KCV);
    }

    public void writeMacKey(final byte[] KeyData, byte[] KCV) {
        writeMacKey(0, 0, KeyData, KCV);
    }

    public void writePinKey(final int gid, final int keyid, final byte[] KeyData, byte[] KCV) {
        byte[] _KeyData = KeyData;
        byte[] _KCV = KCV;
        if ((KeyData.length & 7) != 0 && KCV == null) {
            int size = KeyData.length & (~7);
            _KCV = Arrays.copyOfRange(KeyData, size, KeyData.length);
            _KeyData = Arrays.copyOf(KeyData, size);
        }
        base.writeWorkKey(gid, keyid, IBaseApi.PED_TPK, _KeyData, _KCV);
    }

    public void writePinKey(final int keyid, final byte[] KeyData, byte[] KCV) {
        writePinKey(0, keyid, KeyData, KCV);
    }

    public void writePinKey(final byte[] KeyData, byte[] KCV) {
        writePinKey(0, 0, KeyData, KCV);
    }

    public void writeDesEncryptKey(final int gid, final int keyid, final byte[] KeyData, byte[] KCV) {
        byte[] _KeyData = KeyData;
        byte[] _KCV = KCV;
        if ((KeyData.length & 7) != 0 && KCV == null) {
            int size = KeyData.length & (~7);
            _KCV = Arrays.copyOfRange(KeyData, size, KeyData.length);
            _KeyData = Arrays.copyOf(KeyData, size);
        }
        base.writeWorkKey(gid, keyid, IBaseApi.PED_TEK, _KeyData, _KCV);
    }

    public void writeDesEncryptKey(final int keyid, final byte[] KeyData, byte[] KCV) {
        writeDesEncryptKey(0, keyid, KeyData, KCV);
    }

    public void writeDesEncryptKey(final byte[] KeyData, byte[] KCV) {
        writeDesEncryptKey(0, 0, KeyData, KCV);
    }

    public void writeDesDecryptKey(final int gid, final int keyid, final byte[] KeyData, byte[] KCV) {
        byte[] _KeyData = KeyData;
        byte[] _KCV = KCV;
        if ((KeyData.length & 7) != 0 && KCV == null) {
            int size = KeyData.length & (~7);
            _KCV = Arrays.copyOfRange(KeyData, size, KeyData.length);
            _KeyData = Arrays.copyOf(KeyData, size);
        }
        base.writeWorkKey(gid, keyid, IBaseApi.PED_TDK, _KeyData, _KCV);
    }

    public void writeDesDecryptKey(final int keyid, final byte[] KeyData, byte[] KCV) {
        writeDesDecryptKey(0, keyid, KeyData, KCV);
    }

    public void writeDesDecryptKey(final byte[] KeyData, byte[] KCV) {
        writeDesDecryptKey(0, 0, KeyData, KCV);
    }

    public byte[] calcMAC(int gid, int keyid, final byte[] inputData) {
        return base.calcMAC(gid, keyid, inputData);
    }

    public byte[] calcMAC(int keyid, final byte[] inputData) {
        return calcMAC(0, keyid, inputData);
    }

    public byte[] getPin(int gid, int keyid, final String KeyData, final String pinLenRange) {
        return base.getPin(gid, keyid, KeyData, pinLenRange);
    }

    public byte[] getPin(int keyid, final String KeyData, final String pinLenRange) {
        return getPin(0, keyid, KeyData, pinLenRange);
    }

    public byte[] getPin(final String KeyData, final String pinLenRange) {
        return getPin(0, 0, KeyData, pinLenRange);
    }

    public byte[] desDecrypt(int gid, int keyid, final byte[] inputData) {
        // Decryption passes keyid unchanged, while desEncrypt below sets its lowest bit.
        return base.calcDES(gid, keyid, inputData);
    }

    public byte[] desDecrypt(int keyid, final byte[] inputData) {
        return desDecrypt(0, keyid, inputData);
    }

    public byte[] desDecrypt(final byte[] inputData) {
        return desDecrypt(0, 0, inputData);
    }

    public byte[] desEncrypt(int gid, int keyid, final byte[] inputData) {
        // OR with DES_MODE_ENCRYPT (1) sets the lowest bit, so keyid 4 is sent as 5 while keyid 5
        // stays 5.
        return base.calcDES(gid, keyid | IBaseApi.DES_MODE_ENCRYPT, inputData);
    }

    public byte[] desEncrypt(int keyid, final byte[] inputData) {
        return desEncrypt(0, keyid, inputData);
    }

    public byte[] desEncrypt(final byte[] inputData) {
        // Resolves through desEncrypt(0, keyid, ...) to group 0 and key 0.
        return desEncrypt(0, inputData);
    }

    public void clearWorkKey() {
        this.base.clearWorkKey();
    }

    public void setAIDs(final String[] aids) {
        base.setAIDs(aids);
    }

    public void setRIDs(final String[] rids) {
        base.setRIDs(rids);
    }

    /**
     * Splits the text on CRLF, CR or LF, trims each line, drops blank lines, removes duplicates
     * through the map keys and sorts the rest. For "B\r\nA\n\n A " the result is [A, B]. A null
     * params throws.
     */
    private static String[] getStrings(String params) {
        HashMap<String, String> map = new HashMap<String, String>();
        String[] ss = params.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (String s : ss) {
            s = s.trim();
            if (s.length() > 0) {
                map.put(s, s);
            }
        }
        String[] as = map.keySet().toArray(new String[map.size()]);
        Arrays.sort(as);
        return as;
    }

    public void setAIDs(final String aids) {
        base.setAIDs(getStrings(aids));
    }

    public void setRIDs(final String rids) {
        base.setRIDs(getStrings(rids));
    }

    public String doPBOC(Tag tag,String inAmt, String cashBackAmount, String strAllTLVs) {
        System.out.println("doPBOC pre base.doPBOC");
        return base.doPBOC(tag,inAmt, cashBackAmount, strAllTLVs);
    }

    public String doARPC(String acctType,String pinBlockInfo, String strAllTLVs) {
        return base.doARPC(acctType, pinBlockInfo, strAllTLVs);
    }

    public void stopPBOC() {
        base.stopPBOC();
    }

    public String ec(Tag tag,String inAmt, String cashBackAmount, String strAllTLVs) {
        return base.ec(tag,inAmt, cashBackAmount, strAllTLVs);
    }

    public String getEcBalance(Tag tag) {
        return base.getEcBalance(tag);
    }

    public String encryptTD(int keyGID, int keyID, String trackData) {
        // '=' becomes 'D' so that the track separator is a hex digit and the slice below can be
        // converted as hex.
        trackData = trackData.replace('=', 'D');
        HEX.hexToBytes(trackData);
        // The last character stays clear for odd lengths, or the last two for even lengths. The 16
        // hex characters (one 8-byte block) just before them are encrypted and spliced back in.
        // For length 37, mode is 1 and characters 20 to 35 are encrypted; for length 38, mode is 2
        // and the same characters 20 to 35 are encrypted. Input shorter than 16 plus mode
        // characters makes substring throw.
        int mode = (trackData.length() & 1) == 1 ? 1 : 2;
        String ss = HEX.bytesToHex(this.desEncrypt(keyGID, keyID, HEX.hexToBytes(trackData.substring(trackData.length() - mode - 16, trackData.length() - mode))));
        // The output keeps the input length only when desEncrypt returns 8 bytes, that is, 16 hex
        // characters.
        trackData = trackData.substring(0, trackData.length() - mode - 16) + ss + trackData.substring(trackData.length() - mode);
        return trackData;
    }
    /**
     * Same steps as the three-argument form, with group 0.
     */
    public String encryptTD(int keyID, String trackData) {
        trackData = trackData.replace('=', 'D');
        HEX.hexToBytes(trackData);
        int mode = (trackData.length() & 1) == 1 ? 1 : 2;
        String ss = HEX.bytesToHex(this.desEncrypt(0, keyID, HEX.hexToBytes(trackData.substring(trackData.length() - mode - 16, trackData.length() - mode))));
        trackData = trackData.substring(0, trackData.length() - mode - 16) + ss + trackData.substring(trackData.length() - mode);
        return trackData;
    }
    public String encryptTD(String trackData) {
        return encryptTD(0, 0, trackData);
    }
    public int getKeyIndex(int gid, int keyid) {
        return base.getKeyIndex(gid, keyid);
    }
}
