/*
 * Annotated @JsonBean, it holds one recommendation block: display strings (title, announcement
 * title, brand name, image URL, push id), a list of Deal objects, and the same pair of stid fields
 * that StidRequestExtra has, a default stid string plus a map from Long keys to stid strings.
 * There is no logic beyond getters and setters.
 */
package com.sankuai.meituan.model.datarequest.deal;

import com.sankuai.meituan.model.JsonBean;
import com.sankuai.meituan.model.dao.Deal;

import java.util.List;
import java.util.Map;

@JsonBean
public class Recommend
{
    private String announcementtitle;
    private String brandname;
    /**
     * The list is stored and returned as the same instance. It is null if it was never set.
     */
    private List<Deal> deals;
    private String defaultStid;
    private String imgurl;
    private String pushId;
    /**
     * Keyed by Long. Looking it up with an Integer or a primitive int autoboxed to Integer will
     * not find entries.
     */
    private Map<Long, String> stidMap;
    private String title;
    
    public String getAnnouncementtitle()
    {
        return this.announcementtitle;
    }
    
    public String getBrandname()
    {
        return this.brandname;
    }
    
    public List<Deal> getDeals()
    {
        return this.deals;
    }
    
    public String getDefaultStid()
    {
        return this.defaultStid;
    }
    
    public String getImgurl()
    {
        return this.imgurl;
    }
    
    public String getPushId()
    {
        return this.pushId;
    }
    
    public Map<Long, String> getStidMap()
    {
        return this.stidMap;
    }
    
    public String getTitle()
    {
        return this.title;
    }
    
    public void setAnnouncementtitle( String announcementtitle )
    {
        this.announcementtitle = announcementtitle;
    }
    
    public void setBrandname( String brandname )
    {
        this.brandname = brandname;
    }
    
    public void setDeals( List<Deal> deals )
    {
        this.deals = deals;
    }
    
    public void setDefaultStid( String defaultStid )
    {
        this.defaultStid = defaultStid;
    }
    
    public void setImgurl( String imgurl )
    {
        this.imgurl = imgurl;
    }
    
    public void setPushId( String pushId )
    {
        this.pushId = pushId;
    }
    
    public void setStidMap( Map<Long, String> stidMap )
    {
        this.stidMap = stidMap;
    }
    
    public void setTitle( String title )
    {
        this.title = title;
    }
}
