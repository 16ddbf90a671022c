/*
 * Tests WhiteBoard, a keyed value store with Rx subscriptions, saved state and message handlers
 * found by name. The static sInstance is cleared before each test, so the shared board behind
 * WhiteBoardUtils starts empty; the other tests build their own boards directly.
 */
package com.sankuai.meituan.pai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class WhiteBoardTest {

    @Before
    public void freshBoard() {
        // Without the reset, a value stored in an earlier test would reach new subscribers first.
        WhiteBoard.sInstance = null;
    }

    /** A screen's message reaches the subscribers of its key, the stored value first. */
    @Test
    public void subscribersGetTheStoredValueThenEachChange() {
        final List<Integer> seen = new ArrayList<>();
        // Sent before subscribing, yet the subscriber still receives 1 as the stored value.
        WhiteBoardUtils.sendCancelTaskMessage(1);
        Subscription subscription = WhiteBoardUtils.subscribeCancelTaskMessage(new Action1<Integer>() {
            @Override
            public void call(Integer value) {
                seen.add(value);
            }
        });
        WhiteBoardUtils.sendCancelTaskMessage(2);
        // The delete message uses a different key, so the cancel subscriber does not see 3.
        WhiteBoardUtils.sendDeleteTaskMessage(3);
        subscription.unsubscribe();
        // After unsubscribe, 4 is not delivered, so the list ends as exactly 1 and 2.
        WhiteBoardUtils.sendCancelTaskMessage(4);

        assertEquals(Arrays.asList(1, 2), seen);
    }

    /** Only persistent values outlive a saved and restored board. */
    @Test
    public void savedStateKeepsOnlyPersistentValues() {
        WhiteBoard board = new WhiteBoard();
        board.putString("city", "Beijing");
        // The false argument makes "draft" non-persistent, while putString without a flag is kept
        // across save and restore.
        board.putInt("draft", 5, false);
        Bundle state = new Bundle();
        board.onSaveInstanceState(state);

        WhiteBoard restored = new WhiteBoard();
        // A new board restored from the saved bundle through onCreate.
        restored.onCreate(state);

        assertEquals("Beijing", restored.getString("city"));
        assertFalse(restored.containsKey("draft"));
    }

    /** Message handlers answer queries by name until they are removed. */
    @Test
    public void queriesReachHandlersOfThatNameOnly() {
        WhiteBoard board = new WhiteBoard();
        WhiteBoard.MessageHandler doubler = new WhiteBoard.MessageHandler() {
            @Override
            public Object handleMessage(Object message) {
                // Returns twice the Integer it is given, so querying "double" with 3 yields 6.
                return (Integer) message * 2;
            }
        };
        board.registerMessageHandler("double", doubler);
        // A MessageHandlerWithKey also receives the name it was registered under, which gives
        // "echo:hi".
        board.registerMessageHandler("echo", new WhiteBoard.MessageHandlerWithKey() {
            @Override
            public Object handleMessage(String key, Object message) {
                return key + ":" + message;
            }
        });

        // queryMessage returns a list with one answer per handler registered under that name.
        assertEquals(Arrays.<Object>asList(6), board.queryMessage("double", 3));
        assertEquals(Arrays.<Object>asList("echo:hi"), board.queryMessage("echo", "hi"));

        // Removal is by handler instance; afterwards "double" has no handlers and the query
        // returns an empty list, not null.
        board.removeMessageHandler(doubler);
        assertTrue(board.queryMessage("double", 3).isEmpty());
    }
}
