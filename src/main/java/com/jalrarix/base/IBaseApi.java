package com.jalrarix.base;

import android.nfc.Tag;

/**
 * Calls into the POS base service. PosBaseApi reaches an implementation either through IpcProxy or
 * through one passed to its constructor.
 */
public interface IBaseApi {
    /**
     * Algorithm flags occupy bits 4–5 and the DES mode values occupy bits 0–1, so the two fit in
     * one int without overlap. For example, Algthflag_AES | DES_CBC_ENCRYPT = 0x10 | 3 = 0x13.
     */
    public static final int Algthflag_AES = 1 << 4;
    public static final int Algthflag_DES = 0 << 4;
    public static final int Algthflag_SM4 = 2 << 4;
    public static final int DES_CBC_DECRYPT = 2;
    public static final int DES_CBC_ENCRYPT = 3;
    public static final int DES_MODE_DECRYPT = 0;
    public static final int DES_MODE_ENCRYPT = 1;

    /**
     * Key-type codes. PosBaseApi passes PED_TAK for MAC keys, PED_TPK for PIN keys, and PED_TEK or
     * PED_TDK for encrypt or decrypt keys as the third argument of writeWorkKey.
     */
    public static final int PED_TAK = 4;
    public static final int PED_TDK = 5;
    public static final int PED_TEK = 6;
    public static final int PED_TLK = 1;
    public static final int PED_TMK = 2;
    public static final int PED_TPK = 3;
    public static final int PED_TTK = 9;

    /**
     * 计算DES
     *
     * @param keyGID
     * @param keyID
     * @param aDataByteArray
     */
    public byte[] calcDES(int keyGID, int keyID, byte[] aDataByteArray) ;
    /**
     * 获取MAC密钥计算MAC
     *
     * @param keyGID
     * @param keyID
     * @param aDataByteArray 源数据
     */
    public byte[] calcMAC(int keyGID, int keyID, byte[] aDataByteArray) ;
    /**
     * 清除密钥
     */
    public void clearKey() ;
    /**
     * 清除工作密钥
     */
    public void clearWorkKey() ;
    /**
     * 删除密钥
     *
     * @param keyGID
     * @param keyID
     */
    public void deleteKey(int keyGID, int keyID) ;
    public String doARPC(String issData, String pangengline, String spcialData) ;

    public String doPBOC(Tag tag, String amount, String otherAmount,
                         String strAllTLVs);
    /**
     * 密钥是否已经存在
     *
     * @param aGID
     * @param aKeyID
     */
    public boolean existsKey(int aGID, int aKeyID);

    /**
     * 获取设备信息
     *
     */
    public void getDeviceInfo();

    /**
     * 获取电子现金余额
     *
     * @param tag
     */
    public String getEcBalance(Tag tag) ;

    /**
     * 获取具体密钥指数
     *
     * @param aGID
     * @param aKeyID
     */
    public int getKeyIndex(int aGID, int aKeyID);

    /**
     * 获取 PIN
     */
    public byte[] getPin(int keyGID, int keyID, String acctTxt, String pinLenRange) ;
    /**
     * 获取pos机号批次号
     *
     */
    public void getPosBatchAndSystemNum();
    public void setPosBatchAndSystemNum(String sn, String bn,boolean isbin);
    public void setAIDs(String[] aids);
    public void setRIDs(String[] rids);

    /**
     * 写工作密钥
     *
     * @param byTMKIndx
     * @param keyGID
     * @param keyID
     * @param btKey
     * @param KCV
     */
    public void writeWorkKey(int byTMKIndx, int keyGID, int keyID, byte[] btKey, byte[] KCV);

    /**
     * 写主密钥
     *
     * @param keyGID
     * @param keyID
     * @param btKey
     * @param KCV
     */
    public void writeMainKey(int keyGID, int keyID, byte[] btKey, byte[] KCV);

    /**
     * 写保护密钥
     *
     * @param aKeyID
     * @param aKeyBuf
     */
    public void writeProtectKey(int aKeyID, byte[] aKeyBuf);
    /**
     * PBOC结束
     */
    public void stopPBOC();
    public void stopPboc();
    public String ec(Tag tag, String amount, String otherAmount, String strAllTLVs);

    public String encryptTD(int byTMKIndx, int keyGID, String dataBuf) ;
}
