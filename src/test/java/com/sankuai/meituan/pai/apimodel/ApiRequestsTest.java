/*
 * Sends the app's request builders (the *Bin classes) through a DefaultMApiService to an ApiServer
 * started anew before each test, and checks the models that come back. setUp starts the server and
 * sets the base URL before it creates the service; tearDown clears the URL and stops the server.
 * The helper run sends one request and blocks, idling the main looper, until the service's
 * callback fires. Several tests change server state on purpose: claiming, submitting, booking,
 * cancelling, binding a card and marking messages read. Those tests then check the changed answers
 * on later list requests, so the steps inside each test depend on their order.
 */
package com.sankuai.meituan.pai.apimodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiServiceConfig;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apiserver.ApiServer;
import com.sankuai.meituan.pai.model.BookingListRes;
import com.sankuai.meituan.pai.model.BookingRes;
import com.sankuai.meituan.pai.model.ClaimTaskRes;
import com.sankuai.meituan.pai.model.MsgUnreadCount;
import com.sankuai.meituan.pai.model.MyAccountResp;
import com.sankuai.meituan.pai.model.MyMoneyRes;
import com.sankuai.meituan.pai.model.RenderTaskDetailRes;
import com.sankuai.meituan.pai.model.SubmitTaskRes;
import com.sankuai.meituan.pai.model.TaskListRes;
import com.sankuai.meituan.pai.model.TaskNonSubmitListRes;
import com.sankuai.meituan.pai.model.TaskSubmittedResp;
import com.sankuai.meituan.pai.model.UserMsgListRes;
import com.sankuai.meituan.pai.model.UserTaskSubmited;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's request classes, sent through the API service to the API server stand-in of stubs/:
 * the lists and details that the screens load, and what the app sends coming back on the next call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiRequestsTest {
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private ApiServer server;
    private DefaultMApiService service;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Set before the service is built and cleared in tearDown, so no later test sends requests
        // to a stopped server.
        MApiServiceConfig.setBaseUrl(server.baseUrl());
        service = new DefaultMApiService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MApiServiceConfig.setBaseUrl(null);
        server.stop();
    }

    /** Runs the request and waits on the main looper for its model. */
    @SuppressWarnings("unchecked")
    private <T> T run(MApiRequest request) throws Exception {
        // Slot 0 holds the model and slot 1 the error. An array is used because the anonymous
        // handler can only capture effectively final locals.
        final Object[] outcome = new Object[2];
        service.exec((MApiRequest<T>) request, new ModelRequestHandler<T>() {
            @Override
            public void onRequestFinish(MApiRequest<T> req, T result) {
                outcome[0] = result;
            }

            @Override
            public void onRequestFailed(MApiRequest<T> req, SimpleMsg error) {
                outcome[1] = error;
            }
        });
        // Polls up to 3000 times at 10 ms, about 30 s, and stops as soon as either slot is filled.
        // On timeout the method returns null, so the caller fails on its first field access.
        for (int i = 0; i < 3000 && outcome[0] == null && outcome[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Turns a failed request into a test failure that carries the server's message.
        if (outcome[1] != null) {
            throw new AssertionError("request failed: " + ((SimpleMsg) outcome[1]).getContent());
        }
        return (T) outcome[0];
    }

    /**
     * Builds a task-list request around one fixed point, with paging given by the caller. The test
     * later expects the first task's lat to equal the lat sent here.
     */
    private static TasklistBin taskList(String groupIds, int page, int size) {
        TasklistBin bin = new TasklistBin();
        bin.lat = 31230416L;
        bin.lng = 121473701L;
        bin.radius = 3000;
        bin.groupids = groupIds;
        bin.page = page;
        bin.size = size;
        // Later calls with the same request must see the server's changed answers, so no cached
        // answer may be used.
        bin.cacheType = CacheType.DISABLED;
        return bin;
    }

    @Test
    public void taskListComesByGroupAndPage() throws Exception {
        // Groups "1,2" with page 1 of size 20 return all 3 tasks.
        TaskListRes all = run(taskList("1,2", 1, 20).getRequest());
        assertEquals(0, all.code);
        assertEquals(3, all.data.totalCount);
        assertEquals("Green Leaf Cafe", all.data.taskList[0].pointName);
        assertEquals(31230416L, all.data.taskList[0].lat);
        assertEquals(2, all.data.taskList[0].taskIds.length);

        // Asking for group 2 alone narrows the list to its single task.
        TaskListRes group2 = run(taskList("2", 1, 20).getRequest());
        assertEquals(1, group2.data.taskList.length);
        assertEquals("Sunrise Mall: Tea Corner", group2.data.taskList[0].pointName);

        // With size 2, page 1 holds tasks 1 and 2, so page 2 holds only task 3 out of the 3.
        TaskListRes secondPage = run(taskList("1,2", 2, 2).getRequest());
        assertEquals(1, secondPage.data.taskList.length);
        assertEquals("Blue Door Bakery", secondPage.data.taskList[0].pointName);
    }

    @Test
    public void taskDetailIsTheRequestedPlaces() throws Exception {
        RendertaskdetailBin bin = new RendertaskdetailBin();
        bin.poiid = 5003;
        bin.cacheType = CacheType.DISABLED;
        RenderTaskDetailRes detail = run(bin.getRequest());
        assertEquals("sig-5003", detail.data.userTaskSig);
        assertEquals(2, detail.data.compsRender.length);
        assertEquals("door_photo", detail.data.compsRender[0].compKey);
    }

    @Test
    public void aClaimedTaskWaitsAndASubmittedOneShowsWhatWasSent() throws Exception {
        ClaimtaskBin claim = new ClaimtaskBin();
        claim.poiid = 5001;
        claim.usertasksig = "sig-5001";
        // The claim returns the new user task id, which links the waiting list, the submit and the
        // submitted detail below.
        ClaimTaskRes claimed = run(claim.getRequest());
        int userTaskId = claimed.data.userTaskIds[0];

        UsernonsubmitlistBin waiting = new UsernonsubmitlistBin();
        waiting.page = 1;
        waiting.size = 20;
        waiting.cacheType = CacheType.DISABLED;
        // The same request is sent again after the submit, to check that the task has left the
        // waiting list.
        TaskNonSubmitListRes before = run(waiting.getRequest());
        assertEquals(1, before.data.nonSubmitList.length);
        assertEquals(userTaskId, before.data.nonSubmitList[0].userTaskId);
        assertEquals("Green Leaf Cafe", before.data.nonSubmitList[0].taskName);

        SubmittaskBin submit = new SubmittaskBin();
        submit.usertaskids = String.valueOf(userTaskId);
        // compscommit is a JSON array of component results, and its txtValue shows up again in the
        // submitted detail.
        submit.compscommit = "[{\"taskCompId\":1,\"value\":\"open\",\"txtValue\":\"9:00-21:00\"}]";
        SubmitTaskRes submitted = run(submit.getRequest());
        assertTrue(submitted.data);

        // an empty list comes as none (the models archive no empty arrays)
        assertNull(((TaskNonSubmitListRes) run(waiting.getRequest())).data.nonSubmitList);

        UsersubmittedlistBin list = new UsersubmittedlistBin();
        list.page = 1;
        list.size = 20;
        list.cacheType = CacheType.DISABLED;
        // The cast fixes run's type parameter, because this call has no typed target.
        UserTaskSubmited[] done = ((com.sankuai.meituan.pai.model.TaskSubmittedListRes) run(list.getRequest())).data.submittedList;
        assertEquals(2, done.length);
        // The new submission comes second of two, after one other entry already on the list.
        assertEquals(userTaskId, done[1].userTaskId);
        assertEquals("Green Leaf Cafe", done[1].taskName);

        TasksubmitteddetailBin detail = new TasksubmitteddetailBin();
        // The submitted detail is looked up by the user task id that the claim returned.
        detail.offsetid = userTaskId;
        detail.cacheType = CacheType.DISABLED;
        TaskSubmittedResp shown = run(detail.getRequest());
        assertEquals("12 Garden Road", shown.data.address);
        assertEquals("9:00-21:00", shown.data.submittedComps[0].submitData[0].txtValue);
    }

    @Test
    public void aBookingIsListedUntilCancelled() throws Exception {
        BookingtaskBin book = new BookingtaskBin();
        book.taskId = 8001;
        BookingRes booked = run(book.getRequest());
        // The booking id is only checked to be positive and is then used to cancel the booking.
        assertTrue(booked.bookingId > 0);

        BookinglistBin list = new BookinglistBin();
        list.cacheType = CacheType.DISABLED;
        BookingListRes bookings = run(list.getRequest());
        assertEquals(1, bookings.data.length);
        assertEquals("River Road, north side", bookings.data[0].pointName);

        CancelbookingBin cancel = new CancelbookingBin();
        cancel.bookingid = booked.bookingId;
        cancel.cacheType = CacheType.DISABLED;
        run(cancel.getRequest());
        // After the cancel the empty list arrives as null data, not as an empty array.
        assertNull(((BookingListRes) run(list.getRequest())).data);
    }

    @Test
    public void aBoundBankCardShowsInTheAccountAndWallet() throws Exception {
        BindbankcardBin bind = new BindbankcardBin();
        bind.bankid = 2;
        bind.cardno = "6222000011112222";
        bind.realName = "Wang Ming";
        bind.cacheType = CacheType.DISABLED;
        // The answer is not read, but run still fails the test if the bind fails.
        run(bind.getRequest());

        MyaccountBin account = new MyaccountBin();
        account.cacheType = CacheType.DISABLED;
        MyAccountResp cards = run(account.getRequest());
        assertEquals(1, cards.data.length);
        assertEquals("Harbor Savings", cards.data[0].bankName);
        assertEquals("Wang Ming", cards.data[0].acctName);

        MywalletBin wallet = new MywalletBin();
        wallet.cacheType = CacheType.DISABLED;
        MyMoneyRes money = run(wallet.getRequest());
        assertEquals("Harbor Savings", money.data.bankName);
        // The wallet reports the bound card's bank and a card status of 1 once the bind has
        // succeeded.
        assertEquals(1, money.data.cardStatus);
        assertEquals("56.50", money.data.availableMoney);
    }

    @Test
    public void readingAMessageTypeClearsItsUnreadMessages() throws Exception {
        MsgtotalunreadcountBin unread = new MsgtotalunreadcountBin();
        unread.cacheType = CacheType.DISABLED;
        // The total starts at 2 unread messages.
        assertEquals(2, ((MsgUnreadCount) run(unread.getRequest())).count);

        UsermsglistBin list = new UsermsglistBin();
        list.msgTypeId = 1;
        list.pageNo = 1;
        list.pageSize = 10;
        list.cacheType = CacheType.DISABLED;
        UserMsgListRes messages = run(list.getRequest());
        assertEquals(2, messages.totalCount);
        assertEquals("Task approved", messages.data[0].title);
        // The first message of type 1 is still unread (status 0) before the read request.
        assertEquals(0, messages.data[0].status);

        UsermsgreadBin read = new UsermsgreadBin();
        read.msgTypeId = 1;
        // Marking type 1 as read drops the total from 2 to 1, so only one of the unread messages
        // was of type 1.
        run(read.getRequest());
        assertEquals(1, ((MsgUnreadCount) run(unread.getRequest())).count);
        // The message that was unread before now has status 1.
        assertEquals(1, ((UserMsgListRes) run(list.getRequest())).data[0].status);
    }
}
