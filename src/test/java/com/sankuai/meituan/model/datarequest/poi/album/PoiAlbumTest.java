/*
 * Parses a PoiAlbum from JSON with the app's shared Gson and checks the picture count it derives.
 */
package com.sankuai.meituan.model.datarequest.poi.album;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.pai.util.GsonProvider;

import org.junit.Test;

public class PoiAlbumTest {

    @Test
    public void countsTheUrlsOfEveryPartsPictures() {
        PoiAlbum album = GsonProvider.getInstance().get().fromJson(
                "{\"count\":3,\"data\":[{\"imgs\":[{\"url\":[\"a\",\"b\"]},{}]},"
                        + "{\"imgs\":[{\"url\":[\"c\",\"d\",\"e\"]}]}]}",
                PoiAlbum.class);

        assertEquals(3, album.getPics().size());
        // 5 is the sizes of the url lists summed: 2, 0 for the image without one, and 3.
        assertEquals(5, album.getPicsCount());
    }
}
