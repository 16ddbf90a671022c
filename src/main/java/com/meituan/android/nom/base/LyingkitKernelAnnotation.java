package com.meituan.android.nom.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The table of one kylin flag's services, which the kernel loads by name
 * (LyingkitConstants.packageName + "." + LyingkitConstants.kernelName + "_" + flag): each service
 * key ("flag_service") gives the service's class, each alias ("flag_service_api") the name of the
 * method that a service marks with that api name, and its parameter types (the trace body first).
 * A subclass fills the three maps from the services' NomServiceInterface/NomApiInterface marks.
 */
public abstract class LyingkitKernelAnnotation {
    protected final Map<String, Class<?>> serviceMap = new HashMap<>();
    protected final Map<String, String> apiMap = new HashMap<>();
    protected final Map<String, Class<?>[]> paramsMap = new HashMap<>();

    public Class<?> getRealServiceClass(String serviceKey) {
        return serviceMap.get(serviceKey);
    }

    public String getRealApiName(String alias) {
        return apiMap.get(alias);
    }

    public Class<?>[] getApiParams(String alias) {
        return paramsMap.get(alias);
    }
}
