/*
 * Parses a JSON save answer with the app's shared Gson and takes the first similar point. It
 * writes that point to a Parcel and reads it back, then checks each field, including the nested
 * price item and tag list. The coordinates arrive as integers scaled by one million and must come
 * back as degrees.
 */
package com.sankuai.meituan.pai.network.api.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.sankuai.meituan.pai.util.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A street point of a save answer is read from JSON, then handed to the next screen in a parcel:
 * the TaskPoi part comes first, the subclass's fields (StreetPoi's poiId and taskId) after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskPoiTest {

    @Test
    public void aStreetPointSurvivesTheAnswerAndTheParcel() {
        String json = "{\"zbPoiId\":1,\"similars\":[{\"id\":7,\"pointName\":\"Shop\",\"address\":\"Road 1\","
                + "\"latitude\":39908700,\"longitude\":116397400,\"distance\":1234,"
                + "\"priceItem\":{\"price\":150},\"tags\":[{\"code\":2}],\"poiId\":99,\"taskId\":5}]}";
        // GsonProvider hands out a shared instance whose get() returns the Gson used to bind the
        // answer to NewPoiSaveResult.
        NewPoiSaveResult result = GsonProvider.getInstance().get().fromJson(json, NewPoiSaveResult.class);
        StreetPoi read = result.getSimilars().get(0);

        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name before the fields, so readParcelable can rebuild
        // a StreetPoi given that class's loader.
        parcel.writeParcelable(read, 0);
        // Rewinding to position 0 is needed before reading; otherwise the read would start at the
        // end of the data just written.
        parcel.setDataPosition(0);
        StreetPoi poi = parcel.readParcelable(StreetPoi.class.getClassLoader());
        parcel.recycle();

        assertEquals(7, poi.getId());
        assertEquals("Shop", poi.getPointName());
        assertEquals("Road 1", poi.getAddress());
        // 39908700 / 1,000,000 = 39.9087, compared within 1e-9.
        assertEquals(39.9087, poi.getLatitudeValue(), 1e-9);
        assertEquals(116.3974, poi.getLongitudeValue(), 1e-9);
        assertEquals(1234, poi.getDistance());
        assertEquals(150, poi.getPriceItem().getPrice());
        assertEquals(2, poi.getTags().get(0).getCode());
        assertEquals(99, poi.getPoiId());
        assertEquals(5, poi.getTaskId());
    }
}
