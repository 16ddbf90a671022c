/*
 * Runs the task repository against a local ApiServer started before each test. MApiServiceConfig's
 * base URL points at that server and is set back to null afterwards. Each call gets a Recorder
 * that stores the model or failure and counts finishes, and await pumps the main looper until the
 * first finish, so assertions run after the callbacks. The tests follow a claimed task through the
 * waiting list and its deletion, read the submitted income summary, and stop the server to reach
 * the failure path.
 */
package com.sankuai.meituan.pai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.ClaimtaskBin;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.PaipaiRes;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;
import com.sankuai.meituan.pai.model.TaskSubmittedMathRes;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The task repository of the waiting and submitted lists, through its network handler, against the
 * API server stand-in: each call ends in one success or one failure, then onNetworkFinish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.data.repository.start")
public class TasksRemoteRepositoryTest {
    private ApiServer server;
    private TasksRemoteRepository repository;

    /** Records what the handler was told. */
    static class Recorder<T> extends PaiNetworkHandler<T> {
        /**
         * Last model delivered on success; it stays null when none arrived.
         */
        T model;
        /**
         * Last failure message; it stays null when the request succeeded.
         */
        SimpleMsg failure;
        /**
         * Counts onNetworkFinish calls, so a test can check it fired exactly once per request.
         */
        int finished;

        @Override
        public void onNetworkSuccess(MApiRequest<T> req, T model) {
            this.model = model;
        }

        @Override
        public void onNetworkFailed(MApiRequest<T> req, SimpleMsg simpleMsg) {
            failure = simpleMsg;
        }

        @Override
        public void onNetworkFinish() {
            finished++;
        }

        /**
         * Alternates idling the main looper for 10 ms with a 10 ms real sleep, so both posted
         * callbacks and work on other threads can progress. It stops at the first finish or after
         * 3000 rounds, about 30 s of sleep. On timeout it returns quietly and leaves the
         * assertions to fail.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 3000 && finished == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        // The repository is taken from its companion instance after the base URL already points at
        // the local server.
        repository = TasksRemoteRepository.Companion.instance((Application) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Undoes setUp: the base URL is cleared first, then the server stopped.
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    @Test
    public void aClaimedTaskWaitsUntilItIsDeleted() throws Exception {
        // Claims poi 5001 by executing the request through MApiUtils's shared service, not the
        // repository, so the waiting list has one entry to read.
        ClaimtaskBin claim = new ClaimtaskBin();
        claim.poiid = 5001;
        claim.usertasksig = "sig-5001";
        Recorder<Object> claimed = new Recorder<>();
        MApiUtils.getInstance(RuntimeEnvironment.getApplication()).mApiService.exec(claim.getRequest(), claimed);
        claimed.await();
        assertNull(claimed.failure);

        Recorder<TaskNonSubmitListRes> waiting = new Recorder<>();
        repository.getWaitingTasks(waiting, 1, 20, null);
        waiting.await();
        assertNull(waiting.failure);
        assertEquals(1, waiting.finished);
        assertEquals(1, waiting.model.data.nonSubmitList.length);

        // The user task id the server assigned to the claim is read from the list and passed to
        // deleteTask.
        int id = waiting.model.data.nonSubmitList[0].userTaskId;
        Recorder<PaipaiRes> delete = new Recorder<>();
        repository.deleteTask(delete, 1, id);
        delete.await();
        assertNull(delete.failure);

        Recorder<TaskNonSubmitListRes> again = new Recorder<>();
        repository.getWaitingTasks(again, 1, 20, null);
        again.await();
        // After deletion the list may come back null, and that is counted as zero entries.
        int after = again.model.data.nonSubmitList == null ? 0 : again.model.data.nonSubmitList.length;
        assertEquals(0, after);
    }

    @Test
    public void submittedCountsFollowTheAuditStatus() throws Exception {
        Recorder<TaskSubmittedMathRes> math = new Recorder<>();
        // Most filters are null. The expected summary shows one pending and no passed entry, with
        // a total income of "320.00".
        repository.getSubmittedTasksIncome(math, null, null, "1", "2026-11", null, null);
        math.await();
        assertNull(math.failure);
        assertEquals(1, math.model.data.counts[0].pendingCount);
        assertEquals(0, math.model.data.counts[0].passCount);
        assertEquals("320.00", math.model.data.sumIncome);
    }

    @Test
    public void aFailedRequestReportsAMessageAndFinishes() throws Exception {
        // Stopping the server first makes the request fail. The handler then gets a failure
        // message and no model, and onNetworkFinish still runs exactly once.
        server.stop();
        Recorder<TaskNonSubmitListRes> waiting = new Recorder<>();
        repository.getWaitingTasks(waiting, 1, 20, null);
        waiting.await();
        assertNull(waiting.model);
        assertNotNull(waiting.failure);
        assertEquals(1, waiting.finished);
    }
}
