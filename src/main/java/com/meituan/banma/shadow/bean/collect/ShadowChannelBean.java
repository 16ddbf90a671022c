/*
 * Turns one Shielddata detection record into a report body. The constructor copies the package
 * name, port list, feature and feature type, and resolves a display name for the package. For
 * feature types 2 and 3 it also gathers extra package details. toString renders every field as
 * text.
 */
package com.meituan.banma.shadow.bean.collect;

import com.meituan.banma.arbiter.Arbiter;
import com.meituan.banma.arbiter.Shielddata;
import com.meituan.banma.arbiter.utils.ArbiterUtils;
import com.meituan.banma.shadow.ShadowUserInfo;

public class ShadowChannelBean extends ShadowContentBaseBean {
    public String packageName;
    public String appName;
    public String tcpIpPort; //Top3进程已开放的监听端口列表
    public String feature; //和YRI1命中特征库相关信息
    public int featureType;//命中特征库类型
    public String extra;  //例如 1、cmd line 2、sha256 3、cert sh256 4、已安装列表5、服务源码 6、meta-data

    public ShadowChannelBean(Shielddata shielddata) {
        addCommonParam();
        this.packageName = shielddata.packageName;
        // The name lookup reads the static ShadowUserInfo.context at construction time.
        this.appName = Arbiter.PackageNameToAppName(ShadowUserInfo.context, this.packageName, false);
        this.tcpIpPort = shielddata.tcpIpPort;
        this.feature = shielddata.feature;
        this.featureType = shielddata.featureType;
        // For any other type, extra stays null. For types 2 and 3 it becomes three parts joined by
        // '#', in the form cmdline#services#metadata. A null part shows as the text null because
        // of string concatenation.
        if(featureType == 2 || featureType == 3) {
            this.extra = ArbiterUtils.getAppFeatureInfo(shielddata.packageName); //命令行
            this.extra += "#";
            this.extra += ArbiterUtils.getAppService(shielddata.packageName);  //服务源
            this.extra += "#";
            this.extra += ArbiterUtils.getMetaDataStr(shielddata.packageName); //meta-data

        }
    }

    @Override
    public String toString() {
        return "ShadowChannelBean{" +
                "packageName='" + packageName + '\'' +
                "appName='" + appName + '\'' +
                ", tcpIpPort='" + tcpIpPort + '\'' +
                ", feature='" + feature + '\'' +
                ", featureType='" + featureType + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
