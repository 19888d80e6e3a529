// Stand-in for the POS device SDK interface com.dorsaza.upos.uapi.emv.EmvHandler (not served):
// the device's EMV kernel service, as EmvHandlerStub serves it.
package com.dorsaza.upos.uapi.emv;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Calls of the EMV kernel service (kernel set-up, AID and CA public key tables, cryptograms and
 * listeners). Each call has the transaction code that EmvHandlerStub and EmvHandlerProxy share.
 */
public interface EmvHandler extends IInterface {
    int initialize(Bundle config, BinderInterfaceHelper listener) throws RemoteException;

    int initialize(Bundle config) throws RemoteException;

    int loadAidParams(List<EmvAidPara> aids) throws RemoteException;

    int loadCapkParams(List<EmvCapk> capks) throws RemoteException;

    List<EmvAidPara> getAidParams() throws RemoteException;

    List<EmvCapk> getCapkParams() throws RemoteException;

    byte[] calculateCryptogram(byte[] data, int type) throws RemoteException;

    int verifyCertificate(byte[] certificate, byte[] issuerKey) throws RemoteException;

    int registerListener(int event, BinderInterfaceHelper listener) throws RemoteException;

    int getStatus() throws RemoteException;

    int unregisterListener(BinderInterfaceHelper listener, int event) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setDebugEnabled(boolean enabled) throws RemoteException;

    void setTraceEnabled(boolean enabled) throws RemoteException;

    void configure(int item, Bundle value) throws RemoteException;

    void addAidParam(EmvAidPara aid) throws RemoteException;

    void addCapkParam(EmvCapk capk) throws RemoteException;

    void setPreferredLanguage(String language) throws RemoteException;
}
