// Stand-in for the event statistics SDK: an IEnvironment whose values are all unknown (null) until
// a host overrides them.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment implements IEnvironment {
    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public String getCh() {
        return null;
    }

    @Override
    public String getCityId() {
        return null;
    }

    @Override
    public String getImsi() {
        return null;
    }

    @Override
    public String getLat() {
        return null;
    }

    @Override
    public String getLch() {
        return null;
    }

    @Override
    public String getLng() {
        return null;
    }

    @Override
    public String getLoginType() {
        return null;
    }

    @Override
    public String getMno() {
        return null;
    }

    @Override
    public String getPs() {
        return null;
    }

    @Override
    public String getPushId() {
        return null;
    }

    @Override
    public String getSubcid() {
        return null;
    }

    @Override
    public String getUid() {
        return null;
    }

    public String getLocateCityId() {
        return null;
    }

    public String getApn() {
        return null;
    }
}
