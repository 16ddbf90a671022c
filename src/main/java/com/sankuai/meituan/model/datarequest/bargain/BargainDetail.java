/*
 * Annotated @JsonBean, it extends Deal with two extra string fields, cateDesc and mdcLogoUrl. All
 * other state and behaviour are inherited from Deal.
 */
package com.sankuai.meituan.model.datarequest.bargain;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.Deal;

@JsonBean
public class BargainDetail extends Deal
{
    private String cateDesc;
    private String mdcLogoUrl;
    
    public String getCateDesc()
    {
        return this.cateDesc;
    }
    
    public String getMdcLogoUrl()
    {
        return this.mdcLogoUrl;
    }
    
    public void setCateDesc( String cateDesc )
    {
        this.cateDesc = cateDesc;
    }
    
    public void setMdcLogoUrl( String mdcLogoUrl )
    {
        this.mdcLogoUrl = mdcLogoUrl;
    }
}
