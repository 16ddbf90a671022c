/*
 * Annotated @JsonBean, it holds a count, a default stid string and a map from Long keys to stid
 * strings, with getters that return the stored objects themselves.
 */
package com.sankuai.meituan.model.datarequest;

import com.sankuai.meituan.model.JsonBean;

import java.util.Map;

@JsonBean
public class StidRequestExtra
{
    private int count;
    private String defaultStid;
    /**
     * getStidMap returns this same instance, not a copy, so changes made through it affect this
     * object.
     */
    private Map<Long, String> stidMap;
    
    public int getCount()
    {
        return this.count;
    }
    
    public String getDefaultStid()
    {
        return this.defaultStid;
    }
    
    public Map<Long, String> getStidMap()
    {
        return this.stidMap;
    }
    
    public void setCount( int count )
    {
        this.count = count;
    }
    
    public void setDefaultStid( String defaultStid )
    {
        this.defaultStid = defaultStid;
    }
    
    public void setStidMap( Map<Long, String> stidMap )
    {
        this.stidMap = stidMap;
    }
}
