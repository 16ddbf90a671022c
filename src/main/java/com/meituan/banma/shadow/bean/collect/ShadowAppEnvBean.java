/*
 * Report body that pairs two environment check results with a bill number and the name of the
 * interface that triggered it.
 */
package com.meituan.banma.shadow.bean.collect;

public class ShadowAppEnvBean extends ShadowContentBaseBean{

    public String yrsf; //YRI1结果
    public String ijsf; //智能体运行沙盒环境检测结果
    public String billId;         //运单号
    public String action;         //trigger_submit接口名称

    public ShadowAppEnvBean(String yrsf, String ijsf, String billId, String action) {
        addCommonParam();
        this.yrsf = yrsf;
        this.ijsf = ijsf;
        this.billId = billId;
        this.action = action;
    }

    /**
     * Works like the four-argument form but also sets uuid. Otherwise uuid keeps the base default
     * of "", because addCommonParam never touches it.
     */
    public ShadowAppEnvBean(String yrsf, String ijsf, String billId, String action, String uuid) {
        addCommonParam();
        this.yrsf = yrsf;
        this.ijsf = ijsf;
        this.billId = billId;
        this.action = action;
        this.uuid = uuid;
    }

}
