/*
 * Each test builds or serializes one record, reads it back through an Unarchiver with the model's
 * FACTORY or DECODER, and compares fields; the tests share no state.
 */
package com.dianping.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.sankuai.meituan.pai.model.WalletListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Response models travel as archive records: a model written by toDPObject reads back through its
 * own FACTORY and decode, nested models included, and unknown members are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ArchiveModelTest {

    @Test
    public void modelRoundTripsThroughArchive() throws Exception {
        KV kv = new KV();
        kv.key = "city";
        kv.value = "上海";
        kv.extra = new ModulesExtra();
        kv.extra.frame = 7;
        // The Unknown string array is added only to the wire copy, after toDPObject, so the read
        // must skip a member the model lacks.
        byte[] wire = kv.toDPObject().edit().put("Unknown", new String[] {"x"}).build().serialize();

        // The FACTORY rebuilds the nested extra with its frame, and the non-ASCII value comes back
        // unchanged.
        KV back = new Unarchiver(wire).readObject(KV.FACTORY);
        assertTrue(back.isPresent);
        assertEquals("city", back.key);
        assertEquals("上海", back.value);
        assertEquals(7, back.extra.frame);
    }

    @Test
    public void walletItemKeepsItsStatusThroughArchive() throws Exception {
        WalletListItem item = new WalletListItem();
        item.title = "Appeal";
        item.status = 2;
        WalletListItem back = new Unarchiver(item.toDPObject().serialize()).readObject(WalletListItem.DECODER);
        assertEquals("Appeal", back.title);
        assertEquals(2, back.status);
    }

    @Test
    public void recordOfAnotherClassIsNotPresent() throws Exception {
        // The record's class name is Other rather than the model's own.
        byte[] wire = new DPObject("Other").edit().put("Key", "k").build().serialize();
        KV back = new Unarchiver(wire).readObject(KV.FACTORY);
        // isPresent is false for the wrong class name, yet the Key member is still read into key.
        assertFalse(back.isPresent);
        assertEquals("k", back.key);
    }

    @Test
    public void serverMessageDecodesAsSimpleMsg() throws Exception {
        CommonSimpleMsg sent = new CommonSimpleMsg();
        sent.title = "Error";
        sent.content = "no such task";
        sent.statusCode = 404;
        // SimpleMsg.DECODER is expected to read the content and status code from a CommonSimpleMsg
        // record.
        SimpleMsg msg = new Unarchiver(sent.toDPObject().serialize()).readObject(SimpleMsg.DECODER);
        assertEquals("no such task", msg.getContent());
        assertEquals(404, msg.statusCode);
        // decode over these two bytes is expected to return null rather than a record.
        assertNull(DPObject.decode(new byte[] {'O', 0}, 0, 2));
    }
}
