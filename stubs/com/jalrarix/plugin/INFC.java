// Stand-in for the card-terminal SDK interface com.jalrarix.plugin.INFC (not served).
package com.jalrarix.plugin;

import android.nfc.Tag;
import android.os.RemoteException;

/**
 * Receives an NFC tag read by the terminal; true when the tag was taken.
 */
public interface INFC {
    boolean onGetNFCTag(Tag tag) throws RemoteException;
}
