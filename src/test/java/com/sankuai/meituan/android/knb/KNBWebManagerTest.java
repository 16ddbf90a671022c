/*
 * Tests that `KNBWebManager.init` keeps the app's context and options, and how the manager then
 * sorts URLs. A URL can be one the container loads itself (`shouldHandleUrl`) or one it hands to
 * the system (`isNativeUrl`). The answer depends on the white list passed to `init`: the default
 * set in the first test, and the app's own list in the second.
 */
package com.sankuai.meituan.android.knb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sankuai.meituan.android.knb.impl.DefaultSettingImpl;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;
import com.sankuai.meituan.pai.webknb.PaiWhiteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class KNBWebManagerTest {

    @Test
    public void initKeepsTheAppsSetupAndSortsUrlsBySchemeList() {
        Application app = RuntimeEnvironment.getApplication();
        KNBWebManager.init(app, new DefaultWhiteSetImpl(), new DefaultSettingImpl(), null, "key", 124, null);

        assertSame(app, KNBWebManager.getContext());
        assertEquals(124, KNBWebManager.getHostType());
        assertFalse(KNBWebManager.isDebug());
        // With the default settings, the timeout is 25000.
        assertEquals(25000, KNBWebManager.getTimeout());
        assertTrue(KNBConfig.isInitialized());

        // The scheme is matched regardless of case, so `HTTPS` is still handled.
        assertTrue(KNBWebManager.shouldHandleUrl("HTTPS://a.example/task?id=1"));
        assertFalse(KNBWebManager.shouldHandleUrl("tel:10086"));
        assertTrue(KNBWebManager.isNativeUrl("tel:10086"));
        // The default list treats these app schemes as native.
        assertTrue(KNBWebManager.isNativeUrl("weixin://dl/business"));
        assertFalse(KNBWebManager.isNativeUrl("https://a.example/"));
        // Under the default set, `ftp` is not native.
        assertFalse(KNBWebManager.isNativeUrl("ftp://a.example/"));
        // An empty string is not handled.
        assertFalse(KNBWebManager.shouldHandleUrl(""));
    }

    @Test
    public void theAppsOwnSchemesGoToTheSystem() {
        // as PaiApplication.initKnb hands in the app's white list
        KNBWebManager.init(RuntimeEnvironment.getApplication(), new PaiWhiteList(), null, null, "key", 124, null);

        // The app's schemes are native under its white list, while http stays with the container.
        assertTrue(KNBWebManager.isNativeUrl("paidian://web?url=x"));
        assertTrue(KNBWebManager.isNativeUrl("paiapp://home"));
        assertTrue(KNBWebManager.shouldHandleUrl("http://a.example/"));
        assertFalse(KNBWebManager.isNativeUrl("javascript:alert(1)"));
    }
}
