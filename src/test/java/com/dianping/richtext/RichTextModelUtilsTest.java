/*
 * Parses style JSON with RichTextModelUtils.fromJson, where long keys (alignment, type, link) and
 * short ones (rl, tp, la) fill the same fields. It then checks that toJson writes short keys (tp,
 * lk) that fromJson reads back. This is plain JUnit, with no Robolectric runner.
 */
package com.dianping.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dianping.richtext.model.ButterflyContentInfo;
import com.dianping.richtext.model.ButterflyStyleInfo;

import org.junit.Test;

public class RichTextModelUtilsTest {

    @Test
    public void readsLongAndShortKeysAndWritesShortOnes() {
        ButterflyStyleInfo style = RichTextModelUtils.fromJson(
                "{\"alignment\":1,\"rl\":[{\"type\":2,\"link\":\"dianping://x\"},{\"tp\":3,\"la\":\"open\"}]}",
                ButterflyStyleInfo.class);

        assertEquals(Integer.valueOf(1), style.alignment);
        assertEquals(2, style.richTextList.length);
        assertEquals(Integer.valueOf(2), style.richTextList[0].type);
        assertEquals("dianping://x", style.richTextList[0].link);
        // The second entry used only the short keys tp and la.
        assertEquals("open", style.richTextList[1].linkAction);

        String json = style.richTextList[0].toJson();
        assertTrue(json, json.contains("\"tp\":2") && json.contains("\"lk\":\"dianping://x\""));
        // The second entry, written out by toJson, parses back with type 3.
        assertEquals(Integer.valueOf(3), RichTextModelUtils.fromJson(style.richTextList[1].toJson(), ButterflyContentInfo.class).type);
    }
}
