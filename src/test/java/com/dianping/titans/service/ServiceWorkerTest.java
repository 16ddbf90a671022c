/*
 * Checks two service helpers in plain JUnit without Android. One is ResourceRWGuarder's per-key
 * guard, where a write cannot begin while a read is open on the key and a read cannot begin while
 * a write is open. The other is ConfigSerializer round-tripping a ServiceConfig.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ServiceWorkerTest {

    @Test
    public void aResourceIsNotWrittenWhileItIsReadNorReadWhileItIsWritten() {
        // With true this opens a read on "k"; the later call with false closes it.
        assertTrue(ResourceRWGuarder.guardRead("k", true));
        // Refused while the read on the same key is open.
        assertFalse(ResourceRWGuarder.guardWrite("k", false, true));
        assertTrue(ResourceRWGuarder.guardRead("k", false));

        // Once the read is closed, the same write call succeeds. The write stays open until the
        // call with the two flags swapped.
        assertTrue(ResourceRWGuarder.guardWrite("k", false, true));
        assertFalse(ResourceRWGuarder.guardRead("k", true));
        // A second write on the same key is refused while the first is open.
        assertFalse(ResourceRWGuarder.guardWrite("k", false, true));
        assertTrue(ResourceRWGuarder.guardWrite("k", true, false));
        assertTrue(ResourceRWGuarder.guardRead("k", true));
        assertTrue(ResourceRWGuarder.guardRead("k", false));
    }

    @Test
    public void aConfigSerializerReadsBackTheTypeItIsMadeFor() {
        ServiceConfig config = new ServiceConfig();
        config.file = "app.js";
        // The serializer is bound to the class it deserializes into.
        ConfigSerializer<ServiceConfig> serializer = new ConfigSerializer<>(ServiceConfig.class);

        ServiceConfig back = serializer.deserialize(serializer.serialize(config));
        assertEquals("app.js", back.file);
    }
}
