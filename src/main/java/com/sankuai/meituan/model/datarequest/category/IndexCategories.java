/*
 * Annotated @JsonBean, it groups categories into one single Category in hot and two lists,
 * homepage and morepage. Getters return the stored objects as they are.
 */
package com.sankuai.meituan.model.datarequest.category;

import com.sankuai.meituan.model.JsonBean;

import java.util.List;

@JsonBean
public class IndexCategories
{
    /**
     * A single Category, not a list like the other two fields.
     */
    private Category hot;
    private List<Category> homepage;
    private List<Category> morepage;
    
    public Category getHot()
    {
        return this.hot;
    }
    
    public List<Category> getHomepage()
    {
        return this.homepage;
    }
    
    public List<Category> getMorepage()
    {
        return this.morepage;
    }
    
    public void setHot( Category hot )
    {
        this.hot = hot;
    }
    
    public void setHomepage( List<Category> homepage )
    {
        this.homepage = homepage;
    }
    
    public void setMorepage( List<Category> morepage )
    {
        this.morepage = morepage;
    }
}
