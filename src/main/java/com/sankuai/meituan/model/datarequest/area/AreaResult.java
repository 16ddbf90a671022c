/*
 * Annotated @JsonBean, it holds two lists of Area objects, areasinfo and subareasinfo, and a list
 * of Long ids in hotareas. Each list is whatever was last set, and null if nothing was set.
 */
package com.sankuai.meituan.model.datarequest.area;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class AreaResult
{
    private List<Area> areasinfo;
    /**
     * Holds bare Long values rather than Area objects.
     */
    private List<Long> hotareas;
    private List<Area> subareasinfo;
    
    public List<Area> getAreasinfo()
    {
        return this.areasinfo;
    }
    
    public List<Long> getHotareas()
    {
        return this.hotareas;
    }
    
    public List<Area> getSubareasinfo()
    {
        return this.subareasinfo;
    }
    
    public void setAreasinfo( List<Area> areasinfo )
    {
        this.areasinfo = areasinfo;
    }
    
    public void setHotareas( List<Long> hotareas )
    {
        this.hotareas = hotareas;
    }
    
    public void setSubareasinfo( List<Area> subareasinfo )
    {
        this.subareasinfo = subareasinfo;
    }
}
