// Stand-in for the event statistics SDK (page views, module clicks and other events sent to an
// analytics server): what the host tells it about the app, the user and the place, read each time
// an event is written.
package com.meituan.android.common.statistics.Interface;

public interface IEnvironment {
    String getAppName();

    String getCh();

    String getCityId();

    String getImsi();

    String getLat();

    String getLch();

    String getLng();

    String getLoginType();

    String getMno();

    String getPs();

    String getPushId();

    String getSubcid();

    String getUid();
}
