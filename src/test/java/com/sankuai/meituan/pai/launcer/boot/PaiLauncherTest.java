/*
 * Checks the startup launcher in two ways. The first test agrees to the protocol on the real
 * application with a local ApiServer and expects Flutter routing and the shared MApi service to be
 * wired up. The second launches six recording tasks given out of order. Each one appends its
 * simple class name to RUN, so the list shows what ran and in what order. Loader's entry appears
 * only once the main looper idles.
 */
package com.sankuai.meituan.pai.launcer.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.sankuai.kmm_flutter_mapi.KmmFlutterMapiPlugin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.flutter.PaidianFlutterPlatform;
import com.sankuai.meituan.pai.util.MApiUtils;
import com.sankuai.mtflutter.mt_flutter_route.container.RouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The startup tasks: the user's agreement runs them, in their timings and after what they depend on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class PaiLauncherTest {

    /**
     * Static so that the nested task classes can write to it. The test clears it first because a
     * static list outlives a single test instance.
     */
    private static final List<String> RUN = new ArrayList<>();

    @Test
    public void agreeingRunsTheStartupTasks() throws Exception {
        ApiServer server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        try {
            PaiApplication app = (PaiApplication) RuntimeEnvironment.getApplication();
            app.onProtocolAgreed();
            assertTrue(RouteManager.getInstance().getConfig() instanceof PaidianFlutterPlatform);
            // The Flutter MApi plugin must hold the same service instance as MApiUtils.
            assertSame(MApiUtils.getInstance(app).mApiService, KmmFlutterMapiPlugin.mapiService);
        } finally {
            MApiServiceConfig.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void tasksRunByTimingAfterTheirDependenciesAndTheLoadersWhenIdle() {
        RUN.clear();
        // The list is scrambled on purpose; only timing, process and dependencies may decide the
        // run order.
        PaiLauncher.launch(RuntimeEnvironment.getApplication(), Arrays.<PaiLauncherTask>asList(
                new Business(), new Later(), new Route(), new Shadow(), new Fetch(), new Guard()));
        // The basic-timing Guard, Fetch and Route run first, in their dependency chain. Business
        // follows as the BIZ timing, and it waits on Route. Later runs last as DELAY_LOAD. Shadow
        // is declared only for the SHADOW process and does not run here.
        assertEquals(Arrays.asList("Guard", "Fetch", "Route", "Business", "Later"), RUN);

        shadowOf(Looper.getMainLooper()).idle();
        // Loader, registered by Later, runs only once the main looper idles, after every task
        // above.
        assertEquals("Loader", RUN.get(RUN.size() - 1));
    }

    /**
     * Fixed answers for each launcher question. async() is false, and the assertion right after
     * launch relies on every task having run before launch returns.
     */
    static class Recorded implements PaiLauncherTask {
        private final LaunchTiming timing;
        private final LaunchProcess process;
        private final String dependsOn;

        Recorded(LaunchTiming timing, LaunchProcess process, String dependsOn) {
            this.timing = timing;
            this.process = process;
            this.dependsOn = dependsOn;
        }

        @Override
        public LaunchTiming timing() {
            return timing;
        }

        @Override
        public boolean async() {
            return false;
        }

        @Override
        public List<LaunchProcess> process() {
            return Collections.singletonList(process);
        }

        @Override
        public LaunchHost host() {
            return LaunchHost.PAI_SOURCE;
        }

        @Override
        public boolean blockIntoHomePage() {
            return true;
        }

        @Override
        public List<String> dependsOn() {
            // null means no dependency; otherwise the single name is a task's simple class name,
            // as RUN records it.
            return dependsOn == null ? null : Collections.singletonList(dependsOn);
        }

        @Override
        public void execute(Application application) {
            RUN.add(getClass().getSimpleName());
        }
    }

    static class Guard extends Recorded {
        Guard() {
            super(LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC, LaunchProcess.MAIN, null);
        }
    }

    static class Fetch extends Recorded {
        Fetch() {
            super(LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC, LaunchProcess.MAIN, "Guard");
        }
    }

    static class Route extends Recorded {
        Route() {
            super(LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC, LaunchProcess.MAIN, "Fetch");
        }
    }

    static class Shadow extends Recorded {
        Shadow() {
            super(LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BASIC, LaunchProcess.SHADOW, null);
        }
    }

    static class Business extends Recorded {
        Business() {
            // LaunchProcess.ALL, so this task runs in the main process even though it is BIZ
            // timing.
            super(LaunchTiming.APPLICATION_CREATE_AFTER_AGREEMENT_BIZ, LaunchProcess.ALL, "Route");
        }
    }

    static class Later extends Recorded {
        Later() {
            super(LaunchTiming.DELAY_LOAD, LaunchProcess.MAIN, null);
        }

        @Override
        public void execute(Application application) {
            super.execute(application);
            // Only the class is registered, not an instance.
            LazyLauncher.register(Loader.class);
        }
    }

    public static class Loader implements ILazyLauncherLoader {
        @Override
        public void execute() {
            RUN.add("Loader");
        }
    }
}
