/*
 * Holds four comment totals read from JSON. Gson @SerializedName ties each field to a JSON key
 * whose name differs from the field's name.
 */
package com.sankuai.meituan.model.datarequest.comment;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class PoiCommentCount
{
    /**
     * The Java field names can be renamed freely, but changing an annotation value changes which
     * JSON key is read. If a key is missing from the JSON, its int field stays at 0 rather than
     * becoming null.
     */
    @SerializedName( "total" )
    private int commentCount;
    @SerializedName( "total_noempty" )
    private int commentNoEmptyCount;
    @SerializedName( "total_withall" )
    private int commentWithAllCount;
    @SerializedName( "total_withpic" )
    private int commentWithPicCount;
    
    public int getCommentCount()
    {
        return this.commentCount;
    }
    
    public int getCommentNoEmptyCount()
    {
        return this.commentNoEmptyCount;
    }
    
    public int getCommentWithAllCount()
    {
        return this.commentWithAllCount;
    }
    
    public int getCommentWithPicCount()
    {
        return this.commentWithPicCount;
    }
    
    public void setCommentCount( int commentCount )
    {
        this.commentCount = commentCount;
    }
    
    public void setCommentNoEmptyCount( int commentNoEmptyCount )
    {
        this.commentNoEmptyCount = commentNoEmptyCount;
    }
    
    public void setCommentWithAllCount( int commentWithAllCount )
    {
        this.commentWithAllCount = commentWithAllCount;
    }
    
    public void setCommentWithPicCount( int commentWithPicCount )
    {
        this.commentWithPicCount = commentWithPicCount;
    }
}
