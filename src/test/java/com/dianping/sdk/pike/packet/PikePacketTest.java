/*
 * Checks how the long connection's packets are encoded and decoded. A login bean is turned into
 * JSON and read back with org.json, and reply beans are parsed with Gson from short-key JSON.
 * Outgoing messages take their ids from a sequence shared by every PikeSendMessage. The login test
 * then reads the last captured Logan line, so it expects onFailure to have written that line by
 * the time it returns.
 */
package com.dianping.sdk.pike.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.networklog.Logan;
import com.dianping.sdk.pike.message.PikeSendMessage;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PikePacketTest {

    /** A login goes out under the protocol's short keys, always as protocol 10. */
    @Test
    public void aLoginIsEncodedUnderTheShortKeys() throws Exception {
        LoginSendBean login = new LoginSendBean();
        login.appId = 124;
        login.clientId = "c-1";
        login.userId = "u-1";
        JSONObject json = new JSONObject(login.toJson());
        assertEquals(124, json.getInt("a"));
        assertEquals("c-1", json.getString("c"));
        assertEquals("u-1", json.getString("u"));
        assertEquals(10, json.getInt("p"));
        // getSize must equal the UTF-8 byte count of the JSON, not its character count. For this
        // all-ASCII login the two are the same, but multi-byte ids would make them differ.
        assertEquals(login.toJson().getBytes(StandardCharsets.UTF_8).length, login.getSize());
        // the log never shows a login's content while sensitive logging is off
        login.onFailure(3);
        // Only the last captured line is checked, so earlier log output from building or
        // serialising the bean does not matter.
        List<String> lines = Logan.lines();
        String last = lines.get(lines.size() - 1);
        assertTrue(last, last.endsWith("inner login failed, data: hide, errCode 3."));
    }

    /** Replies read from the server's JSON; each kind has its own success and failure codes. */
    @Test
    public void repliesDecodeAndTellSuccessFromFailureByTheirOwnCodes() {
        Gson gson = new Gson();
        // "s" holds the status, and 1 is an accepted send. "m" maps to messageId as a string.
        MessageUpReplyBean sent = gson.fromJson("{\"m\":\"7\",\"s\":1,\"b\":\"biz\"}", MessageUpReplyBean.class);
        assertEquals("7", sent.messageId);
        assertTrue(sent.isSuccess());
        // A status of 2 is neither success nor failure, so a send reply can be in a third state
        // that callers must not treat as either.
        MessageUpReplyBean duplicate = gson.fromJson("{\"m\":\"7\",\"s\":2}", MessageUpReplyBean.class);
        assertFalse(duplicate.isSuccess());
        assertFalse(duplicate.isFailure());

        // For join replies success is status 0, unlike the send reply. A "t" of 1 marks the sender
        // as a new member.
        AggJoinReplyBean joined = gson.fromJson("{\"s\":0,\"t\":1}", AggJoinReplyBean.class);
        assertTrue(joined.isSuccess());
        assertTrue(joined.isNewMember());
        assertTrue(gson.fromJson("{\"s\":-1}", AggJoinReplyBean.class).isFailure());
        // A login reply with status 0 is not a success, so the same status value means different
        // things for different reply types.
        assertFalse(gson.fromJson("{\"s\":0}", LoginReplyBean.class).isSuccess());
    }

    /** A message's id comes from the sequence; outside strict mode the business cannot set it. */
    @Test
    public void messageIdsAreAssignedInSequenceAndKept() {
        PikeSendMessage first = new PikeSendMessage();
        PikeSendMessage second = new PikeSendMessage();
        // Ids are decimal strings, and each new message takes the next value, for example 41 and
        // then 42.
        assertEquals(Integer.parseInt(first.getMessageId()) + 1, Integer.parseInt(second.getMessageId()));
        String id = second.getMessageId();
        // The test never turns strict mode on, so this call leaves the earlier id in place.
        second.setMessageId("mine");
        assertEquals(id, second.getMessageId());
    }
}
