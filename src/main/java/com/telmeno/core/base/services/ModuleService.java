/*
 * A static registry keyed by interface class and filled once in the static initializer; getService
 * looks up the entry and casts it.
 */
package com.telmeno.core.base.services;

import java.util.HashMap;
import java.util.Map;

/** Hands the SDK's modules the services of the others, by interface. */
public final class ModuleService {

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IModuleSceneAdService.class, new IModuleSceneAdService() {
            @Override
            public String getSDKVersionName() {
                return "2.35.0.1";
            }

            @Override
            public int getSDKVersionCode() {
                return 23501;
            }
        });
        // No WeChat login in this app: no user.
        SERVICES.put(IUserService.class, (IUserService) () -> null);
    }

    private ModuleService() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        // Returns null for an interface with no registered entry. The unchecked cast holds because
        // each value is put under its own interface.
        return (T) SERVICES.get(type);
    }
}
