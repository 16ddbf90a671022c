/*
 * Adapts a key/value pair to IInitParameter: the key is returned as the app id, the value as the
 * union id, and isEnabled always answers false.
 */
package com.dianping.monitor;

import com.dianping.logreportswitcher.IInitParameter;

public class CatIInitParameter implements IInitParameter {
    private String key;
    private String value;
    
    public CatIInitParameter(String key, String value){
        this.key = key;
        this.value = value;
    }

    @Override
    public String getAppId() {
        return key;
    }

    @Override
    public String getUnionId() {
        return value;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
