/*
 * Holds one payment card and derives its account number, track data, serial number and expiry from
 * the raw read result. setCardInfo is the entry point: the type code decides whether the text is
 * magnetic track data, hex TLV chip data parsed by setIcCardData, or a typed number. getInputType
 * and getTerminalCapability turn the stored data and PIN into short codes. toMap and setMap carry
 * only cardInfo, type, PIN and the ex field, so the receiver rebuilds the rest by replaying
 * setCardInfo.
 */
package com.jalrarix.pay.UnionPay;

import com.jalrarix.poscore.util.HEX;
import com.jalrarix.poscore.util.TLV;

import java.util.HashMap;

public class Card implements Cloneable{
    public static final String I_icCardData = "icCardData";
    public static final String I_validityPeriod = "validityPeriod";
    public static final String I_magneticCardData2 = "magneticCardData2";
    public static final String I_magneticCardData3 = "magneticCardData3";
    public static final String I_cardSerialNumber = "cardSerialNumber";
    public static final String I_posInputType = "posInputType";

    private String cardInfo;
    public String id;
    private int cardType;
    public String pin;
    public String exCardInfo;
    public String cardSerialNumber;
    public String magneticCardData2;
    public String magneticCardData3;
    public String icCardData;
    public String validityPeriod;
    private String posInputType;
    public String getCardID(){
        return this.id;
    }
    public String getCardSerialNumber(){
        return cardSerialNumber;
    }
    public String getMagneticCardData2(){
        return magneticCardData2;
    }
    public String getMagneticCardData3(){
        return null;
    }
    public String getIcCardData(){
        return icCardData;
    }

    
    public Card() {
    }

    public Card(int type, String cardInfo, String pin) {
        setCardInfo(type, cardInfo);
        setPin(pin);
    }
    
    public int getCardType() {
        return cardType;
    }

    public String getCardInfo() {
        return cardInfo;
    }

    /**
     * Clears id, expiry and serial number before parsing, so these three hold only what this call
     * finds; for type MAG, "1234567890123456=2512" becomes track "1234567890123456D2512" and id
     * "1234567890123456".
     */
    public void setCardInfo(int cardType, String cardInfo) {
        this.cardType = cardType;
        this.cardInfo = cardInfo;
        this.id = null;
        this.validityPeriod = null;
        this.cardSerialNumber = null;
        if(cardInfo!=null) {
            if(cardType==CardInfoType_MAG) {
                String data = cardInfo.replace('=', 'D');
                this.magneticCardData2 = data;

                int p = data.indexOf('D');
                // With no 'D', or a 'D' as the first character, the whole track string becomes the
                // id.
                if (p > 0) {
                    this.id = data.substring(0, p);
                } else
                    this.id = data;
            } else if(cardType==CardInfoType_ICC) {
                this.setIcCardData(cardInfo);
            } else if(cardType==CardInfoType_PICC) {
                this.setIcCardData(cardInfo);
            } else if(cardType==CardInfoType_Input) {
                // A typed number is taken as the id as is; the other type codes store only type
                // and text.
                id = cardInfo;
            }
        }
    }
    public Card(HashMap<String, String> map){
        setMap(map);
    }
    public void setMap(HashMap<String, String> params) {
        String cardInfo = params.get("cardInfo");
        // parseInt throws NumberFormatException if "cardType" is missing or not numeric, before
        // any field is changed.
        int cardType = Integer.parseInt(params.get("cardType"));
        String pin = params.get("pin");

        setCardInfo(cardType, cardInfo);
        setPin(pin);
        exCardInfo = params.get("ex");
    }
    public HashMap<String, String> toMap() {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("cardInfo", cardInfo);
        map.put("cardType", Integer.toString(cardType));
        map.put("pin", pin);
        map.put("ex", exCardInfo);
        return map;
    }
    
    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Input is hex TLV, optionally followed by a comma and a second hex TLV block; both feed one
     * tag map, but only the first block stays in icCardData. Tag 57, EMV track 2 equivalent data,
     * gives track and id after trailing 'F' padding is stripped.
     */
    private void setIcCardData(String icCardData) {
        this.icCardData = icCardData;

        if(icCardData!=null) {
            String[] a = icCardData.split(",");
            this.icCardData = a[0];
            String data55scpt = a.length<2?"":a[1];
            HashMap<String, String> map = new HashMap<String, String>();
            TLV.anaTag(HEX.hexToBytes(a[0]), map);
            TLV.anaTag(HEX.hexToBytes(data55scpt), map);
            String data = map.get("57");
            data = data.replace('=', 'D');
            while(data.endsWith("F")) {
                data = data.substring(0, data.length()-1);
            };
            this.magneticCardData2 = data;
            int p = data.indexOf('D');
            if(p>0) {
                this.id = data.substring(0,p);
            } else
                this.id = data;

            String sbyte = map.get("5F34");
            if(sbyte!=null)
                this.cardSerialNumber = sbyte;

            // EMV tag 5F24 is the expiry as YYMMDD; only YYMM is kept, so "251231" gives "2512".
            sbyte = map.get("5F24");
            if(sbyte!=null) {
                this.validityPeriod = sbyte.length()>4?sbyte.substring(0,4):sbyte;
            }
            sbyte = map.get("EFA0");
            if(sbyte!=null) {
                this.posInputType = sbyte;
            }
        }
    }

    /**
     * The first part is the EFA0 tag value (or "05") for chip data, "02" for track data and "01"
     * otherwise; "1" is then appended when a PIN is set and "2" when it is not. A chip card
     * without EFA0 and with a PIN gives "051".
     */
    public String getInputType() {
        String type;
        if(icCardData!=null) {
            if(posInputType!=null)
                type=posInputType;
            else
                type = "05";
        } else if(magneticCardData2!=null)
            type = "02";
        else type = "01";

        if(pin!=null) type+="1";
        else type+="2";

        return type;
    }

    /**
     * Gives "6" when the input code starts with 07, 91, 96 or 98, else "5"; "051" gives "5".
     */
    public String getTerminalCapability() {
        String inputType = getInputType();
        return
             !inputType.startsWith("07")
             && !inputType.startsWith("91")
             && !inputType.startsWith("96")
             && !inputType.startsWith("98")
           ?"5":"6";
    }

    public static final int CardInfoType_CustomBase = 10000;
    public static final int CardInfoType_MAG = 1;
    public static final int CardInfoType_ICC = 2;
    public static final int CardInfoType_PICC = 3;
    public static final int CardInfoType_Input = 4;
    public static final int CardInfoType_BLE = 5;
    public static final int CardInfoType_QR = 6;
    public static final int CardInfoType_SOUND = 7;

    /**
     * Shallow copy through Object.clone; the copies share their String fields.
     */
    @Override
    public Card clone() {
        Card rst = null;
        try {
            rst = (Card)super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return rst;
    }
}
