/*
 * Checks ShadowPrefs storage under the shadow_file_sp directory: a root flag that reads back, a
 * model list that reads back but is not stored as plain text, and an app hit list that only grows.
 * Each test sets the static ShadowUserInfo.context before any ShadowPrefs call.
 */
package com.meituan.banma.shadow.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.meituan.banma.shadow.ShadowUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowPrefsTest {

    @Test
    public void theRootFlagTheAppReadsAndTheEncryptedListsAreKeptInTheShadowFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowUserInfo.context = app;

        // The root flag reads 0 before anything is written.
        assertEquals(0, ShadowPrefs.getIsRoot());
        ShadowPrefs.setIsRoot(1);
        // as BusinessPluginImpl reads it
        assertEquals(1, ShadowPrefs.getIsRoot());

        ShadowPrefs.saveOSModelList1("model-a,model-b");
        assertEquals("model-a,model-b", ShadowPrefs.getOSModelList1());
        // the crypto store keeps the list under a hashed name, and not in the clear
        File dir = app.getDir("shadow_file_sp", Context.MODE_PRIVATE);
        StringBuilder all = new StringBuilder();
        // Walks every file under the directory and joins them as name=content lines, so a failing
        // assertion prints what was stored.
        for (File f : Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            if (f.isFile()) {
                all.append(f.getName()).append('=').append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
            }
        }
        assertFalse(all.toString(), all.toString().contains("model-a"));
        // The root flag, unlike the list, is stored in the clear as is_root=1.
        assertTrue(all.toString(), all.toString().contains("is_root=1"));
    }

    @Test
    public void aHitIsKeptOnceForItsOwnPackageEvenWhenAnotherPackageNameContainsIt() {
        ShadowUserInfo.context = RuntimeEnvironment.getApplication();
        // Entries are package&class pairs, each appended after a # separator. The third entry is
        // dropped because com.tool is already listed, even though com.tool.helper, which contains
        // com.tool, was added first.
        ShadowPrefs.appendAppHitList1("com.tool.helper&com.tool.helper.S");
        ShadowPrefs.appendAppHitList1("com.tool&com.tool.S");
        ShadowPrefs.appendAppHitList1("com.tool&com.tool.T");
        assertEquals("#com.tool.helper&com.tool.helper.S#com.tool&com.tool.S", ShadowPrefs.getAppHitList1());
    }
}
