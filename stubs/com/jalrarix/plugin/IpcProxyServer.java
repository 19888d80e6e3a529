// Stand-in for the card-terminal SDK class com.jalrarix.plugin.IpcProxyServer (not served): server side of
// the calls that IpcProxy sends.
package com.jalrarix.plugin;

import com.jalrarix.poscore.Cmd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Runs the calls that {@link IpcProxy} sends ({@code Cmd(0, methodName, args)}) on an object and
 * answers {@code Cmd(0, result)}, or the Cmd of the exception the call threw.
 */
public class IpcProxyServer {
    private final Object impl;

    /**
     * @param impl the object that serves the calls; it must be a cls (its own public methods,
     *             those of subclasses included, are reachable)
     */
    public IpcProxyServer(Object impl, Class<?> cls) {
        this.impl = cls.cast(impl);
    }

    public Cmd doCmd(Cmd cmd) {
        String name = (String) cmd.params[0];
        Object[] args = (Object[]) cmd.params[1];
        try {
            for (Method m : impl.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    return new Cmd(0, m.invoke(impl, args));
                }
            }
            return new Cmd(-8, "method not found:" + name);
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            return new Cmd(t instanceof Exception ? (Exception) t : new RuntimeException(t));
        } catch (Exception e) {
            return new Cmd(e);
        }
    }
}
