/*
 * Takes a snapshot of device environment lists in one step. The constructor fills the shared
 * report fields first, then asks ArbiterUtils for six lists and keeps each one only as its
 * toString() text.
 */
package com.meituan.banma.shadow.bean.collect;

import com.meituan.banma.arbiter.utils.ArbiterUtils;

import java.util.ArrayList;

public class ShadowAllinBean extends ShadowContentBaseBean {
    public String netstat; //列表中这些IP地址及其对应的端口的链接
    public String process; //列表中这些ROOT进程中所包含的关键字
    public String buildprop; //build.prop中关键属性的属性值
    public String mockapps; //已安装列表中这些app的名字
    public String usbdevices; //已连接USB设备厂商::产品名列表
    public String userca; //用户证书MD5值::issuer::subject列表


    /**
     * All collection runs inside the constructor, so every new instance repeats every lookup. Each
     * helper is expected to return a non-null list, because toString is called on it directly.
     */
    public ShadowAllinBean() {
        addCommonParam();
        ArrayList<String> netstatLists = ArbiterUtils.get_runnetstat();
        ArrayList<String> processLists = ArbiterUtils.get_runprocess();
        ArrayList<String> buildpropLists = ArbiterUtils.get_prop();
        ArrayList<String> mockappsLists = ArbiterUtils.get_mockapps();
        ArrayList<String> usbdevicesLists = ArbiterUtils.getUsbdevices();
        ArrayList<String> useracertLists = ArbiterUtils.getUserCertInfo();
        // ArrayList.toString gives the bracketed, comma-separated form, such as [a, b], or [] for
        // an empty list.
        netstat = netstatLists.toString();
        process = processLists.toString();
        buildprop = buildpropLists.toString();
        mockapps = mockappsLists.toString();
        usbdevices = usbdevicesLists.toString();
        userca = useracertLists.toString();
    }

}
