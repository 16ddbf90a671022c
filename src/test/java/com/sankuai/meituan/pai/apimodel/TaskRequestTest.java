/*
 * Checks that request models survive encoding and decoding by the API layer. Each network test
 * serializes a model into the local test server's answer field and sends a request through a new
 * DefaultMApiService. It then compares the decoded fields, and the server also keeps the paths it
 * was asked for. The last test sends nothing: it edits a serialized record and decodes it
 * directly, to check how unknown members and missing nested records are handled.
 */
package com.sankuai.meituan.pai.apimodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.MapiTestServer;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.model.RecommendTaskRes;
import com.sankuai.meituan.pai.model.Task;
import com.sankuai.meituan.pai.model.TaskComp;
import com.sankuai.meituan.pai.model.TaskDetailMergeRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // PaiApplication is not in the build yet
public class TaskRequestTest {

    /**
     * Answers every request with the bytes in its answer field and records each path in order.
     */
    private MapiTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new MapiTestServer();
        // Set after the server exists, so requests reach its port, and cleared in tearDown.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /**
     * Builds the shared answer. Its single component sets only id and key, so the component's
     * nested records, such as cost, stay unset.
     */
    private static TaskDetailMergeRes answer() {
        TaskComp comp = new TaskComp();
        comp.compId = 12;
        comp.compKey = "door";
        TaskDetailMergeRes res = new TaskDetailMergeRes();
        res.msg = "ok";
        res.doTaskMode = 2;
        res.taskIds = new long[]{5L, 6L};
        res.compList = new TaskComp[]{comp};
        // Leaves this list null on purpose, so the answer carries no such member.
        res.tempAttrList = null;
        return res;
    }

    /** Runs the request through the app's API service and gives its model, or its error. */
    private static <T> Object exec(MApiRequest<T> request) throws InterruptedException {
        // One slot holds either the model or the error. A failure therefore shows up at the
        // caller's cast as a ClassCastException, with a SimpleMsg instead of the model.
        final Object[] outcome = new Object[1];
        new DefaultMApiService(RuntimeEnvironment.getApplication()).exec(request,
                new ModelRequestHandler<T>() {
                    @Override
                    public void onRequestFinish(MApiRequest<T> request, T result) {
                        outcome[0] = result;
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<T> request, SimpleMsg error) {
                        outcome[0] = error;
                    }
                });
        // Polls up to 3000 times at 10 ms, about 30 s. On timeout the method returns null.
        for (int i = 0; i < 3000 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome[0];
    }

    /** A task detail request goes to the configured server and comes back as its model. */
    @Test
    public void taskDetailComesBackAsItsModel() throws Exception {
        // Must be set before the request, because the server replies with whatever bytes are set
        // when the request arrives.
        server.answer = answer().toDPObject().serialize();
        TaskdetailmergeBin bin = new TaskdetailmergeBin();
        bin.poiId = 99L;

        TaskDetailMergeRes res = (TaskDetailMergeRes) exec(bin.getRequest());
        // The first recorded path is the request's endpoint. The poiId that was sent is not
        // checked.
        assertEquals("/poi/paipai/task/taskdetailmerge.bin", server.paths.get(0));
        assertEquals("ok", res.msg);
        assertEquals(2, res.doTaskMode);
        assertArrayEquals(new long[]{5L, 6L}, res.taskIds);
        assertEquals(12, res.compList[0].compId);
        assertEquals("door", res.compList[0].compKey);
    }

    /** A recommended task keeps its settle price, audit state, mall flag, mode and finish time. */
    @Test
    public void recommendedTaskComesBackWithItsSettleAndAuditFields() throws Exception {
        Task task = new Task();
        task.settlePrice = "12.5";
        task.auditReason = "blurred";
        task.auditStatus = 3;
        task.isMallTask = true;
        task.doTaskMode = 2;
        // A millisecond value above the int range, so it checks that a 64-bit field comes back
        // whole.
        task.finishTime = 1700000000000L;
        RecommendTaskRes sent = new RecommendTaskRes();
        sent.data = new Task[]{task};
        server.answer = sent.toDPObject().serialize();

        // A recommend-list request with no fields set.
        Task back = ((RecommendTaskRes) exec(new RecommendlistBin().getRequest())).data[0];
        assertEquals("12.5", back.settlePrice);
        assertEquals("blurred", back.auditReason);
        assertEquals(3, back.auditStatus);
        assertTrue(back.isMallTask);
        assertEquals(2, back.doTaskMode);
        assertEquals(1700000000000L, back.finishTime);
    }

    /** Members a model does not know are skipped; a missing nested record decodes as absent. */
    @Test
    public void unknownMembersAreSkippedAndAbsentRecordsStayAbsent() throws Exception {
        // Adds a member that the model has no field for, and replaces code with 7.
        DPObject object = answer().toDPObject().edit()
                .put("newServerField", new String[]{"a", "b"})
                .put("code", 7)
                .build();

        // Decodes the whole byte array from offset 0 straight into the model, without the network.
        TaskDetailMergeRes res = DPObject.decode(object.serialize(), 0, object.serialize().length)
                .decodeToObject(TaskDetailMergeRes.DECODER);

        // A record decoded from real bytes is marked present.
        assertTrue(res.isPresent);
        assertEquals(7, res.code);
        assertEquals("door", res.compList[0].compKey);
        // cost was never set on the component, so it decodes as an absent record rather than
        // failing.
        assertFalse(res.compList[0].cost.isPresent);
    }
}
