package com.dornemex.youshang.android.scm.common.event;

import android.os.Message;

import com.dornemex.youshang.android.scm.common.eventbus.annotation.EventBusSubscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus for result and error codes. A registered object's public methods marked
 * {@link EventBusSubscribe} (one android.os.Message parameter) receive every code posted, as
 * Message.what, with the posted data as Message.obj. Delivery is synchronous on the posting
 * thread; receivers that touch views hand the message to their UI handler.
 */
public class ErrorCodeNotifier {

    private static final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();

    /**
     * @throws IllegalArgumentException if the object is already registered
     */
    public static void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(EventBusSubscribe.class) && types.length == 1
                    && types[0] == Message.class) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        synchronized (subscribers) {
            if (subscribers.containsKey(subscriber)) {
                throw new IllegalArgumentException(subscriber + " is already registered.");
            }
            subscribers.put(subscriber, methods);
        }
    }

    /**
     * @throws IllegalArgumentException if the object is not registered
     */
    public static void unregister(Object subscriber) {
        synchronized (subscribers) {
            if (subscribers.remove(subscriber) == null) {
                throw new IllegalArgumentException(subscriber + " is not registered.");
            }
        }
    }

    /** Posts the code with no data. */
    public static void post(int code) {
        post(code, null);
    }

    /** Posts the code with its data to every registered receiver. */
    public static void post(int code, Object data) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (subscribers) {
            targets = new ArrayList<Map.Entry<Object, List<Method>>>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> target : targets) {
            for (Method method : target.getValue()) {
                Message message = Message.obtain();
                message.what = code;
                message.obj = data;
                try {
                    method.invoke(target.getKey(), message);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.getCause().printStackTrace();
                }
            }
        }
    }

    public static void notifyError(int code) {
        post(code);
    }

    public static void notifyError(int code, Object data) {
        post(code, data);
    }

    public static void notifyErrorCode(int code) {
        post(code);
    }

    public static void notifyCode(int code) {
        post(code);
    }
}
