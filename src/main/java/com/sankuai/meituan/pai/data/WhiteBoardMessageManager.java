/*
 * Keeps handlers registered under message names and, on a query, calls each handler whose name
 * matches and returns their answers. register stores each handler under a fresh id in an
 * insertion-ordered map, so answers come back in registration order. remove drops entries by name,
 * by handler identity, or by both. The map and the id counter are guarded by the instance lock,
 * while the handlers themselves run outside it.
 */
package com.sankuai.meituan.pai.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named message handlers of a WhiteBoard. Each registration gets an id; a query asks every
 * handler registered under the message name and collects their answers in registration order.
 */
public class WhiteBoardMessageManager {

    /**
     * Holds a handler with the name it answers to; the handler is typed as Object because it may
     * be either handler interface.
     */
    private static final class Registration {
        final String messageName;
        final Object handler;

        Registration(String messageName, Object handler) {
            this.messageName = messageName;
            this.handler = handler;
        }
    }

    private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();
    private int nextId;

    public void onCreate() {
    }

    public synchronized void onDestroy() {
        registrations.clear();
    }

    public String registerMessageHandler(String messageName, WhiteBoard.MessageHandler handler) {
        return register(messageName, handler);
    }

    public String registerMessageHandler(String messageName, WhiteBoard.MessageHandlerWithKey handler) {
        return register(messageName, handler);
    }

    private synchronized String register(String messageName, Object handler) {
        // Ids come from one counter shared by all names, and onDestroy does not reset it:
        // registering "a" and then "b" gives "a#0" and "b#1".
        String id = messageName + "#" + (nextId++);
        registrations.put(id, new Registration(messageName, handler));
        return id;
    }

    public ArrayList<Object> queryMessage(String messageName, Object message) {
        ArrayList<Registration> matching = new ArrayList<Registration>();
        // Matches are copied while the lock is held, and the handlers run after it is released, so
        // a handler that registers or removes handlers does not change the map during this
        // iteration.
        synchronized (this) {
            for (Registration registration : registrations.values()) {
                if (registration.messageName.equals(messageName)) {
                    matching.add(registration);
                }
            }
        }
        ArrayList<Object> answers = new ArrayList<Object>();
        for (Registration registration : matching) {
            // An object that implements both interfaces is called as a MessageHandler, without the
            // name.
            if (registration.handler instanceof WhiteBoard.MessageHandler) {
                answers.add(((WhiteBoard.MessageHandler) registration.handler).handleMessage(message));
            } else {
                answers.add(((WhiteBoard.MessageHandlerWithKey) registration.handler).handleMessage(messageName, message));
            }
        }
        return answers;
    }

    public void removeMessageHandler(WhiteBoard.MessageHandler handler) {
        remove(null, handler);
    }

    public void removeMessageHandler(WhiteBoard.MessageHandlerWithKey handler) {
        remove(null, handler);
    }

    public void removeMessageHandler(String messageName) {
        remove(messageName, null);
    }

    public void removeMessageHandler(String messageName, WhiteBoard.MessageHandler handler) {
        remove(messageName, handler);
    }

    public void removeMessageHandler(String messageName, WhiteBoard.MessageHandlerWithKey handler) {
        remove(messageName, handler);
    }

    private synchronized void remove(String messageName, Object handler) {
        Iterator<Registration> it = registrations.values().iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            // A null name or a null handler matches anything; handlers match by identity, so with
            // no name given, one handler registered under several names is removed from all of
            // them.
            if ((messageName == null || registration.messageName.equals(messageName))
                    && (handler == null || registration.handler == handler)) {
                it.remove();
            }
        }
    }
}
