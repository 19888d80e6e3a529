/*
 * Carries an NFC tag across a binder in both directions: Stub is the calling side, which writes
 * the Tag and reads back an int, and the outer abstract class is the receiving binder, which
 * unpacks the Tag and passes it to the subclass's onGetNFCTag. Both sides identify the call by the
 * transaction code "tag".hashCode() and encode the boolean result as 1 or 0.
 */
package com.jalrarix.plugin.impl;

import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.jalrarix.plugin.INFC;

public abstract class PluginNFCListener extends Binder implements INFC
{
    public static class Stub implements INFC
    {
        private IBinder remoteServer;

        public Stub(IBinder p)
        {
            this.remoteServer = p;
        }

        @Override
        public boolean onGetNFCTag(android.nfc.Tag tag) throws android.os.RemoteException
        {
            android.os.Parcel _data = android.os.Parcel.obtain();
            android.os.Parcel _reply = android.os.Parcel.obtain();
            boolean _result;
            try
            {
                _data.writeParcelable(tag, 0);
                // Flags 0 makes this a synchronous call, so the reply is ready when transact
                // returns; any value other than 1 is read as false.
                this.remoteServer.transact("tag".hashCode(), _data, _reply, 0);
                _result = _reply.readInt() == 1;
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
            return _result;
        }
    }


    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        boolean retVal = false;
        try
        {
            if (code == "tag".hashCode())
            {
                Tag tag = (Tag) data.readParcelable(getClass().getClassLoader());
                boolean r = onGetNFCTag(tag);
                if (r)
                {
                    reply.writeInt(1);
                }
                else
                {
                    reply.writeInt(0);
                }
                retVal = true;
            }
            else
            {
                // Unknown codes go through the catch below like any other failure, so the caller
                // receives 0 and sees false rather than an error.
                throw new RemoteException("not call the onGetNFCTag");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            System.out.println("plugin:" + e.getMessage());
            reply.writeInt(0);
            retVal = true;
        }
        return retVal;
    }



}
