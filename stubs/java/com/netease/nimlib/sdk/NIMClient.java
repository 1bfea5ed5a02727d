// Stand-in for the NetEase IM SDK's NIMClient: hands out one in-memory instance per service class.
package com.netease.nimlib.sdk;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static synchronized <T> T getService(Class<T> service) {
        Object instance = SERVICES.get(service);
        if (instance == null) {
            try {
                instance = service.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            SERVICES.put(service, instance);
        }
        return service.cast(instance);
    }
}
