/*
 * Hosts plugin objects in an Android service and routes each binder call to the plugin registered
 * under the call's session id. A request starts with a flag choosing byte-array or Parcel
 * encoding, then a session id and a task id, then the command. A command whose first parameter is
 * "init" first creates a plugin via newPosPlugin and files it in a shared list, replacing entries
 * with the same session id or instance id. Every command, init included, is then run by the listed
 * plugin, and the result is written back behind the same flag, session id and task id.
 */
package com.jalrarix.plugin.impl;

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
import com.jalrarix.poscore.Cmd;
import com.jalrarix.poscore.util.VM;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 插件设计。
 * 
 * 1. 插件的内置逻辑通过实现 {@link APosPlugin} 抽象类来实现.<br>
 * 2. {@link APosPluginService} 接收指令并交给插件对象处理<br>
 *
 */
public abstract class APosPluginService extends Service
{
    private final String TAG = this.getClass().getSimpleName();


    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.d(TAG, "onBind================");
        return this.new MyBinder(intent);
    }

    /**
     * 自定义的MyBinder类
     */
    class MyBinder extends Binder
    {
        MyBinder(Intent intent)
        {

        }

        /**
         * 权限检查
         */
        private void checkPermission(final String perm) throws RemoteException
        {
            if (!VM.checkPermission(APosPluginService.this, perm))
            {
                throw new RemoteException("Permission check err:" + perm);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Checked before anything is read, so a caller lacking this permission gets a
            // RemoteException and no plugin code runs.
            checkPermission("com.jalrarix.cashiercoreapp.plugin");

            boolean retVal = false;
            // 0x12345679 passes the rest of the parcel to onTransact2, 0x12345678 reads a
            // length-prefixed byte array here, and any other value is rejected.
            final int flag = data.readInt();
            if (flag == 0x12345679)
            {//Parcel序列化
                retVal = onTransact2(code, data, reply, flag);
            }
            else if (flag == 0x12345678)
            {//byte[]方式
                final int sid = data.readInt();
                final int tid = data.readInt();
                System.out.println(this.getClass() + ".onTransact sid=" + sid + " tid=" + tid);
                final int len = data.readInt();
                // Lengths outside 0 to 30000 inclusive are refused before allocating;
                // readByteArray also fails if the sent array's length differs from len, which the
                // catch below reports as a RemoteException.
                if (len < 0 || len > 30000)
                {
                    throw new RemoteException("len error:" + len);
                }

                final byte[] b = new byte[len];
                byte[] rb;
                try
                {
                    data.readByteArray(b);

                    // For init, the plugin is created and registered before the lookup below, so
                    // the init command itself is then executed by the new plugin.
                    Cmd cmd = new Cmd(b);
                    //是否是第一条指令
                    if ("init".equals((String) cmd.params[0]))
                    {
                        // Init's second parameter is an array whose first element is a config map;
                        // its keys ending in 1100 and 1101 give the package and class handed to
                        // the factory, and 2506 gives the instance id.
                        Object[] os = (Object[]) cmd.params[1];
                        HashMap hm = (HashMap) os[0];
                        System.out.println("plugin init ps:" + hm);
                        String pkgName = (String) hm.get(PosConfig.Name_EX + "1100");
                        String className = (String) hm.get(PosConfig.Name_EX + "1101");
                        PosApiFactory.setDefaultServiceInfo(pkgName, className);

                        // lastSessionID and the factory defaults are set before newPosPlugin runs,
                        // so a plugin that calls getPosApi while being created already targets
                        // this session.
                        lastSessionID = sid;
                        APosPlugin serv = newPosPlugin();

                        synchronized (list)
                        {
                            String insID = (String) hm.get(PosConfig.Name_EX + "2506");
                            // Backward iteration keeps indexes valid while removing; an entry is
                            // dropped if it shares the session id or the instance id, e.g. with
                            // ("A",5) listed, both init ("A",7) and init ("B",5) remove it.
                            for (int i = list.size() - 1; i >= 0; i--)
                            {
                                Item iv = list.get(i);
                                if (iv.isSame(insID, sid))
                                {
                                    list.remove(i);
                                    System.out.println("remove:insID=" + insID + " sid=" + sid);
                                }
                            }

                            Item item = new Item(insID, sid, serv);
                            // The new entry goes to the front, and the lookup below returns the
                            // first session match.
                            list.add(0, item);
                        }// end sync
                    }// end if

                    Item item;
                    synchronized (list)
                    {
                        item = null;
                        for (Item v : list)
                        {
                            // Only the session id is used here, so a command whose session never
                            // had an init fails with plugin not found.
                            if (v.sessionID == sid)
                            {
                                item = v;
                                break;
                            }
                        }
                    }
                    if (item == null)
                    {
                        throw new RemoteException("plugin not found:" + sid);
                    }

                    System.out.println("set threadLocal====");
                    rb = item.serv.doCmd(cmd).toByteArray();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Every failure here, the plugin-not-found case included, reaches the caller
                    // as a new RemoteException carrying only the message.
                    throw new RemoteException(e.getMessage());
                }

                // The reply mirrors the request layout: flag, session id, task id, length, bytes,
                // so the caller can match it to its task.
                reply.writeInt(0x12345678);
                reply.writeInt(sid);
                reply.writeInt(tid);
                reply.writeInt(rb.length);
                reply.writeByteArray(rb);
                retVal = true;
            }
            else
            {
                throw new RemoteException("flag error:" + flag);
            }
            return retVal;
        }


    }

    /**
     * Parcel-encoded counterpart of the byte-array branch: the Cmd is read directly from the
     * parcel, init and lookup follow the same rules, and the result Cmd writes itself into the
     * reply.
     */
    private boolean onTransact2(int code, Parcel data, Parcel reply, int flag) throws RemoteException
    {
        final int sid = data.readInt();
        final int tid = data.readInt();
        System.out.println(this.getClass() + ".onTransact2 sid=" + sid + " tid=" + tid);

        Cmd b;
        Cmd rb;
        try
        {
            b = new Cmd(data);
            //是否是第一条指令
            if ("init".equals((String) b.params[0]))
            {
                Object[] os = (Object[]) b.params[1];
                HashMap hm = (HashMap) os[0];
                System.out.println("plugin init ps:" + hm);
                String pkgName = (String) hm.get(PosConfig.Name_EX + "1100");
                String className = (String) hm.get(PosConfig.Name_EX + "1101");
                PosApiFactory.setDefaultServiceInfo(pkgName, className);

                lastSessionID = sid;
                APosPlugin serv = newPosPlugin();

                synchronized (list)
                {
                    String insID = (String) hm.get(PosConfig.Name_EX + "2506");
                    for (int i = list.size() - 1; i >= 0; i--)
                    {
                        Item iv = list.get(i);
                        if (iv.isSame(insID, sid))
                        {
                            list.remove(i);
                            System.out.println("remove:insID=" + insID + " sid=" + sid);
                        }
                    }

                    Item item = new Item(insID, sid, serv);
                    list.add(0, item);

                }// end sync
            }// end if

            Item item;
            synchronized (list)
            {
                item = null;
                for (Item v : list)
                {
                    if (v.sessionID == sid)
                    {
                        item = v;
                        break;
                    }
                }
            }
            if (item == null)
            {
                throw new RemoteException("plugin not found:" + sid);
            }

            System.out.println("set threadLocal====");
            rb = item.serv.doCmd(b);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RemoteException(e.getMessage());
        }

        reply.writeInt(0x12345679);
        reply.writeInt(sid);
        reply.writeInt(tid);
        rb.toParcel(reply);
        return true;
    }

    /**
     * Set by each init; volatile so getPosApi and getPosApi2 on other threads see the latest
     * value.
     */
    private volatile int lastSessionID;

    private class Item
    {
        final int sessionID;
        final String insID;
        final IpcProxyServer serv;

        public Item(String insID, int sid, APosPlugin serv)
        {
            // Null becomes an empty string so equals needs no null check; two inits without an
            // instance id therefore match each other.
            this.insID = insID == null ? "" : insID;
            this.sessionID = sid;
            this.serv = new IpcProxyServer(serv, APosPlugin.class);
        }

        public boolean isSame(String insID, int sessionID)
        {
            String s = insID == null ? "" : insID;
            return (this.sessionID == sessionID) || this.insID.equals(s);
        }
    }

    /**
     * Static, so shared by all instances of every subclass in the process; each access in this
     * class holds its lock.
     */
    private static final ArrayList<Item> list = new ArrayList<Item>();

    /**
     * 生成插件对象
     */
    public abstract APosPlugin newPosPlugin();

    //获取调用父机接口的代理
    public synchronized IPosApi getPosApi()
    {
        // Task id is fixed at 100, and the session id is that of the latest init on this instance.
        return PosApiFactory.newInstance(this, this.lastSessionID, 100);
    }

    //获取调用父机接口的代理
    public synchronized IPosApi getPosApi2()
    {
        return PosApiFactory.newInstance2(this, this.lastSessionID, 100);
    }

}
