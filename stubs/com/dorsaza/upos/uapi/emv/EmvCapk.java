// Stand-in for the POS device SDK class com.dorsaza.upos.uapi.emv.EmvCapk (not served).
package com.dorsaza.upos.uapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One certification-authority public key of the EMV kernel's CAPK table, parcelled as its TLV bytes.
 */
public class EmvCapk implements Parcelable {
    private final byte[] tlv;

    public EmvCapk(byte[] tlv) {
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

    public static final Creator<EmvCapk> CREATOR = new Creator<EmvCapk>() {
        @Override
        public EmvCapk createFromParcel(Parcel in) {
            return new EmvCapk(in.createByteArray());
        }

        @Override
        public EmvCapk[] newArray(int size) {
            return new EmvCapk[size];
        }
    };
}
