/*
 * Exposes a prepaid plugin, built by the subclass, to other processes through a Binder command
 * channel. Each transaction is permission-checked, then checked for a fixed leading marker. Its
 * session and task ids are read, and a Cmd is decoded from the parcel and run by the current
 * IpcProxyServer. An "init" command rebuilds posApi, the plugin and the server before it runs. Any
 * other command sent before the first init leaves the server null, and that failure reaches the
 * caller as a RemoteException. The shared fields are replaced under a lock on the service
 * instance.
 */
package com.jalrarix.prepaid.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.jalrarix.pay.UnionPay.PosConfig;
import com.jalrarix.plugin.APosPlugin;
import com.jalrarix.plugin.IPosApi;
import com.jalrarix.plugin.IpcProxyServer;
import com.jalrarix.plugin.impl.PosApiFactory;
import com.jalrarix.poscore.Cmd;
import com.jalrarix.poscore.util.VM;
import com.jalrarix.prepaid.APrepaidPlugin;

import java.util.HashMap;

public abstract class APosPrepaidPluginService extends Service {
	private final String TAG = this.getClass().getSimpleName();

	private IpcProxyServer server;
	/**
	 * Null until the first "init" transaction; it is written inside the service lock and read
	 * through getPosApi.
	 */
	private volatile IPosApi posApi;
	private APrepaidPlugin plugin;

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind================");
		// Each bind gets its own binder, but all binders share this service's posApi, plugin and
		// server.
		MyBinder binder = new MyBinder(intent);
		return binder;
	}

	public synchronized IPosApi getPosApi() {
		return posApi;
	}

	public abstract APrepaidPlugin newPrepaidPlugin();

	class MyBinder extends Binder{

		MyBinder(Intent intent) {
		}

		private void checkPermission(String perm) throws RemoteException{
			if(!VM.checkPermission(APosPrepaidPluginService.this, perm)){
				throw new RemoteException("Permission check err:"+perm);
			}
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			checkPermission("com.jalrarix.cashiercoreapp.plugin");
			// The header is an int marker followed by sid and tid, and it must be read in that
			// order before Cmd consumes the rest of the parcel.
			int flg = data.readInt();
			if(flg!= 0x12345679){
				throw new RemoteException("flag error");
			}
			int sid = data.readInt();
			int tid = data.readInt();

			System.out.println(getClass()+".onTransact sid="+sid+" tid="+tid);

			Cmd cmd = null;
			try{
				cmd = new Cmd(data);
				
				IpcProxyServer curServer;
				synchronized (APosPrepaidPluginService.this) {
				// Every "init" replaces the previous posApi, plugin and server. params[1] must be
				// an Object[] whose first element is a String map; any other shape fails the cast
				// and is rethrown as a RemoteException.
				if("init".equals((String) cmd.params[0])){
					Object[] init_Params = (Object[])cmd.params[1];
					HashMap<String, String> config = (HashMap<String, String>)init_Params[0];
					PosApiFactory.setDefaultServiceInfo(config.get(PosConfig.Name_EX + "1100")
							, config.get(PosConfig.Name_EX + "1101"));
					PosConfig posConfig = new PosConfig(config);
					posApi = PosApiFactory.newInstance2(APosPrepaidPluginService.this
							, posConfig.getExConfig("1100")
							, posConfig.getExConfig("1101")
							, sid, tid);
					plugin = newPrepaidPlugin();
					server = new IpcProxyServer(plugin, APosPlugin.class);
				}
				// The server is captured under the lock so that doCmd runs outside it, and a later
				// init cannot swap the server out from under this call.
				curServer = server;
				}
				cmd = curServer.doCmd(cmd);
			}catch(Exception e){
				e.printStackTrace();
				throw new RemoteException(e.getMessage());
			}
			// The reply echoes the same marker, sid and tid ahead of the resulting Cmd.
			reply.writeInt(0x12345679);
			reply.writeInt(sid);
			reply.writeInt(tid);
			cmd.toParcel(reply);
			return true;
		}
	}


}
