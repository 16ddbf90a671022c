/*
 * Checks how hotel JSON from the API is mapped by custom Gson deserializers and stored through the
 * DAO session. The first test parses a hotel and stores it with one session. It reads the hotel
 * back with a session from a second provider, then inserts a group relation. The second test
 * covers the two shapes the unavailable-date field takes.
 */
package com.sankuai.model.hotel;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.model.hotel.dao.DaoSession;
import com.sankuai.model.hotel.dao.GroupInfo;
import com.sankuai.model.hotel.dao.Hotel;
import com.sankuai.model.hotel.dao.HotelGroupRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HotelStoreTest {

    @Test
    public void aHotelFromTheApiIsStoredAndReadBack() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Hotel.class, new HotelDeserializer()).create();
        // The registered deserializer maps zlSourceType to partner and rangeName to range. It
        // keeps the groupInfo array as its JSON text rather than as objects.
        Hotel hotel = gson.fromJson("{\"id\":7,\"name\":\"Lakeside\",\"zlSourceType\":3,\"rangeName\":\"West\","
                + "\"groupInfo\":[{\"did\":11,\"title\":\"Room\"}]}", Hotel.class);
        assertEquals(Integer.valueOf(3), hotel.getPartner());
        assertEquals("West", hotel.getRange());
        assertEquals("[{\"did\":11,\"title\":\"Room\"}]", hotel.getGroupInfo());

        DaoSession session = new HotelDaoSessionProvider(RuntimeEnvironment.getApplication()).get();
        session.getHotelDao().insertOrReplace(hotel);
        // A second provider and session do the read, so the test compares the stored row, not the
        // instance it just inserted.
        DaoSession other = new HotelDaoSessionProvider(RuntimeEnvironment.getApplication()).get();
        Hotel stored = other.getHotelDao().load(7L);
        assertEquals("Lakeside", stored.getName());
        assertEquals(hotel.getGroupInfo(), stored.getGroupInfo());

        // A relation inserted without a hotel id gets the row id as its key.
        HotelGroupRelation relation = new HotelGroupRelation(null, "11,12", 5L);
        // insert returns the row id. With a null hotel id, the assertions expect that id to be
        // written back into the entity, so key and getHotelId agree.
        long key = other.getHotelGroupRelationDao().insert(relation);
        assertEquals(Long.valueOf(key), relation.getHotelId());
        assertEquals("11,12", other.getHotelGroupRelationDao().load(key).getDealIds());
    }

    @Test
    public void aDealsUnavailableDatesAreKeptAsTextAndOtherFormsAsEmpty() {
        Gson gson = new GsonBuilder().registerTypeAdapter(GroupInfo.class, new GroupInfoDeserializer()).create();
        // did maps to the id. An object-valued unavailableDate is kept as its JSON text.
        GroupInfo info = gson.fromJson("{\"did\":11,\"unavailableDate\":{\"weekday\":[6,7]}}", GroupInfo.class);
        assertEquals(Long.valueOf(11), info.getId());
        assertEquals("{\"weekday\":[6,7]}", info.getUnavailableDate());
        GroupInfo plain = gson.fromJson("{\"did\":12,\"unavailableDate\":\"none\"}", GroupInfo.class);
        // A plain string such as none becomes the empty string, so only object-shaped dates
        // survive as text.
        assertEquals("", plain.getUnavailableDate());
    }
}
