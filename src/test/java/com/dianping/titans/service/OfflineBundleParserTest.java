/*
 * Checks parsing of an unpacked offline bundle directory. bundle.json lists the entries, and the
 * file named by an entry's position holds that entry's content. The parser calls onBundleInfo for
 * each entry that is a JSON object and passes the configs to onAllParsed, all before parse
 * returns. A directory without bundle.json, or a directory that does not exist, makes parse throw
 * a RuntimeException with its own message.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineBundleParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8, replacing any content the file already had.
     */
    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void anUnpackedBundleGivesEachEntryItsInfoAndTheScopesConfigs() throws Exception {
        File dir = tmp.newFolder("bundle");
        // Three entries: an object with its own stamp, ignoreQuery and a scope of "other"; a bare
        // object with only a url; and a string, which is not an object.
        write(new File(dir, "bundle.json"), "[{\"url\":\"https://h5.example/app/index.js?v=1\",\"ignoreQuery\":true,"
                + "\"stamp\":42,\"scope\":\"other\"},{\"url\":\"https://h5.example/app/a.css\"},\"not an object\"]");
        write(new File(dir, "0"), "js");
        write(new File(dir, "1"), "css");
        // The file for the string entry does exist, so leaving that entry out comes from the entry
        // itself, not from a missing file.
        write(new File(dir, "2"), "?");
        final List<NetResult.OffBundleResInfo> infos = new ArrayList<>();
        final List<String> entries = new ArrayList<>();
        final List<ServiceConfig> parsed = new ArrayList<>();

        OfflineBundleParser.parse("app", "g1", dir, new OfflineBundleParser.ICallback() {
            @Override
            public void onAllParsed(List<ServiceConfig> configs) {
                parsed.addAll(configs);
            }

            @Override
            public void onBundleInfo(NetResult.OffBundleResInfo info, File entry) {
                infos.add(info);
                entries.add(entry.getName());
            }
        });

        // Two of the three entries are objects, so there are two infos and two configs.
        assertEquals(2, infos.size());
        assertEquals(2, parsed.size());
        for (int i = 0; i < infos.size(); i++) {
            NetResult.OffBundleResInfo info = infos.get(i);
            // Scope and group come from the arguments given to parse, so the entry's own "other"
            // scope does not show here.
            assertEquals("app", info.scope);
            assertEquals("g1", info.group);
            // Infos are matched to entries by file name, so the check does not depend on the order
            // of the callbacks.
            if (entries.get(i).equals("0")) {
                assertEquals(42, info.stamp);
                assertTrue(info.ignoreQuery);
            } else {
                assertEquals("1", entries.get(i));
                // The entry without a stamp still gets a positive one from the parser.
                assertTrue(info.stamp > 0);
            }
        }
        NetResult.OffBundle bundle = new NetResult.OffBundle();
        bundle.name = "app";
        bundle.hash = "h1";
        OfflineBundleSerializer serializer = new OfflineBundleSerializer();
        // Round-trips a bundle through its serializer; only the hash is compared.
        assertEquals("h1", serializer.deserialize(serializer.serialize(bundle)).hash);
    }

    @Test
    public void aBundleWithoutItsInfoFileIsRefused() throws Exception {
        File dir = tmp.newFolder("bundle");
        write(new File(dir, "0"), "js");
        try {
            // The expected "no info" message shows that parse fails on the missing info file
            // before the null callback is ever used.
            OfflineBundleParser.parse("app", "g1", dir, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no info", e.getMessage());
        }
        try {
            // A directory that does not exist is reported as "no entry", which is distinct from a
            // missing info file.
            OfflineBundleParser.parse("app", "g1", new File(dir, "missing"), null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no entry", e.getMessage());
        }
    }
}
