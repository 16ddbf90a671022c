/*
 * Checks that JsonUtils reads any JSON value into a String field as text, skips Bundle fields both
 * when reading and when writing, and reports malformed input as BmJsonException.
 */
package com.meituan.banma.base.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonUtilsTest {

    /**
     * Test model: a String field that receives any JSON value as text, and a Bundle field the
     * utilities leave out.
     */
    static class Item {
        String name;
        Bundle extras;
    }

    @Test
    public void stringFieldsTakeAnyJsonValueAndBundlesAreLeftOut() throws Exception {
        Item item = JsonUtils.fromJson3("{\"name\":{\"a\":1},\"extras\":{\"b\":2}}", Item.class);
        // An object in a String field is kept as its JSON text; in the list, a number becomes "3"
        // and null stays null.
        assertEquals("{\"a\":1}", item.name);
        assertNull(item.extras);
        List<Item> list = JsonUtils.fromJsonList("[{\"name\":3},{\"name\":null}]", Item.class);
        assertEquals("3", list.get(0).name);
        assertNull(list.get(1).name);

        item.extras = new Bundle();
        // Writing skips the now non-null Bundle and escapes the quotes in the name, since the name
        // is a string holding JSON.
        assertEquals("{\"name\":\"{\\\"a\\\":1}\"}", JsonUtils.toJson2(item));
    }

    @Test
    public void unreadableJsonIsABmJsonException() {
        try {
            // An object where a list is expected, and a document that is cut short, both fail with
            // BmJsonException.
            JsonUtils.fromJsonList("{\"name\":1}", Item.class);
            fail();
        } catch (BmJsonException expected) {
        }
        try {
            JsonUtils.fromJson3("{\"name\":", Item.class);
            fail();
        } catch (BmJsonException expected) {
        }
    }
}
