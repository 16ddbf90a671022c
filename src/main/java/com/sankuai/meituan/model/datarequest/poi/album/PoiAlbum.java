/*
 * Holds an album as a count plus a list of parts. getPics flattens the image lists of all parts,
 * and getPicsCount sums the url lists of those images.
 */
package com.sankuai.meituan.model.datarequest.poi.album;

import com.sankuai.meituan.model.JsonBean;

import java.util.ArrayList;
import java.util.List;

@JsonBean
public class PoiAlbum {

    private long count;
    private List<PoiAlbumPart> data;

    
    public long getCount() {
        return count;
    }

    
    public void setCount(long count) {
        this.count = count;
    }

    
    public List<PoiAlbumPart> getData() {
        return data;
    }

    
    public void setData(List<PoiAlbumPart> data) {
        this.data = data;
    }

    /**
     * Returns a new list on each call; a null data list yields an empty one.
     */
    public List<PoiPic> getPics() {
        List<PoiPic> pics = new ArrayList<>();

        if (data != null) {
            for (PoiAlbumPart part : data) {
                pics.addAll(part.getImgs());
            }
        }

        return pics;
    }

    /**
     * Counts urls rather than pictures and skips pictures whose url list is null. For example, two
     * pictures with 3 and 2 urls give 5.
     */
    public int getPicsCount() {
        List<PoiPic> pics = getPics();

        int res = 0;

        for (PoiPic pic : pics) {
            if (pic.getUrl() != null) {
                res += pic.getUrl().size();
            }
        }

        return res;
    }
}
