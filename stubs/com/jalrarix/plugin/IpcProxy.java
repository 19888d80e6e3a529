// Stand-in for the card-terminal SDK class com.jalrarix.plugin.IpcProxy (not served): client side of the
// SDK's interface calls over a command bridge.
package com.jalrarix.plugin;

import com.jalrarix.poscore.Cmd;
import com.jalrarix.poscore.ICmdBridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an interface whose calls travel over an {@link ICmdBridge}: each call is sent as
 * {@code Cmd(0, methodName, args)} and {@link IpcProxyServer} on the other side answers
 * {@code Cmd(0, result)}, or a negative Cmd that is thrown here as its exception.
 */
public class IpcProxy {

    @SuppressWarnings("unchecked")
    public static <T> T as(final String name, Class<T> cls, final ICmdBridge bridge) {
        return (T) Proxy.newProxyInstance(IpcProxy.class.getClassLoader(), new Class<?>[]{cls},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            if ("equals".equals(method.getName())) {
                                return proxy == args[0];
                            }
                            return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : name;
                        }
                        synchronized (bridge) {
                            if (bridge.isClosed()) {
                                bridge.open();
                            }
                            Cmd reply = bridge.sendCmd(new Cmd(0, method.getName(),
                                    args == null ? new Object[0] : args));
                            if (reply.cmdType < 0) {
                                throw reply.getException();
                            }
                            return reply.params != null && reply.params.length > 0 ? reply.params[0] : null;
                        }
                    }
                });
    }
}
