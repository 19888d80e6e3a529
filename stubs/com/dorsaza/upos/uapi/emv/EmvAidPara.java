// Stand-in for the POS device SDK class com.dorsaza.upos.uapi.emv.EmvAidPara (not served).
package com.dorsaza.upos.uapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One AID parameter set of the EMV kernel's AID table, parcelled as its TLV bytes.
 */
public class EmvAidPara implements Parcelable {
    private final byte[] tlv;

    public EmvAidPara(byte[] tlv) {
        this.tlv = tlv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(tlv);
    }

    public static final Creator<EmvAidPara> CREATOR = new Creator<EmvAidPara>() {
        @Override
        public EmvAidPara createFromParcel(Parcel in) {
            return new EmvAidPara(in.createByteArray());
        }

        @Override
        public EmvAidPara[] newArray(int size) {
            return new EmvAidPara[size];
        }
    };
}
