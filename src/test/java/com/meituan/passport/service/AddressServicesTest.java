/*
 * Runs the address services against the server from PassportStandIn.start() for a freshly
 * signed-in account. run sends one request and waits for the next outcome, success value or
 * failure string, on a shared list. It hands that outcome back, so each test can chain add, edit,
 * list and delete and use the ids the server assigns. A second test swaps the stored token for one
 * the server never issued and expects the address list to fail with 401.
 */
package com.meituan.passport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.ApiService;
import com.meituan.passport.api.PassportStandIn;
import com.meituan.passport.clickaction.Param;
import com.meituan.passport.pojo.Address;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.AddressParams;
import com.meituan.passport.pojo.request.BaseParams;
import com.meituan.passport.pojo.request.OneParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user's delivery addresses kept on the passport server: added, made default,
 * edited, deleted; a sign-in that the server no longer knows gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressServicesTest {
    /**
     * Takes values of any type, whether an Address, a list, a deleted id or a failure string, so
     * that run can return whatever came last.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Adds the account, opens a FragmentActivity themed before setup, signs in, and stores the
     * user in UserCenter for the services to use.
     */
    private FragmentActivity signedIn(long id, String mobile, String password) throws Exception {
        PassportStandIn.start().addAccount(id, "user_" + id, mobile, password);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(R.style.PassportTheme);
        FragmentActivity activity = controller.setup().get();
        User user = ApiService.getInstance().create(AccountApi.class)
                .loginv7(mobile, password, "", "", "", "").toBlocking().single();
        UserCenter.getInstance(activity).loginSuccess(user, 100);
        return activity;
    }

    /**
     * Records the size, starts the service and polls until one entry is added. It then returns
     * that entry cast to R without a check. On failure, the entry is the "code message" string
     * rather than an R.
     */
    private <P extends BaseParams, R> R run(NetWorkService<P, R> service, FragmentActivity activity, P params)
            throws InterruptedException {
        int before = events.size();
        service.setActivity(activity);
        service.setParams(params);
        service.setSuccessCallbacks(events::add);
        service.setFailedCallbacks((error, global) -> {
            events.add(error.code + " " + error.getMessage());
            return false;
        });
        service.start();
        for (int i = 0; i < 3000 && events.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", events.size() > before);
        return (R) events.get(events.size() - 1);
    }

    /**
     * Every address uses the same phone, region codes and zip code. Setting addressId makes
     * AddAddressService edit that address instead of adding one, as the third call in the first
     * test does.
     */
    private static AddressParams address(String name, String street, boolean isDefault, Long id) {
        AddressParams params = new AddressParams();
        params.name = Param.of(name);
        params.phoneNumber = Param.of("13900000061");
        params.province = Param.of(110000L);
        params.city = Param.of(110100L);
        params.district = Param.of(110105L);
        params.address = Param.of(street);
        params.zipCode = Param.of("100020");
        params.isDefault = Param.of(isDefault);
        if (id != null) {
            params.addressId = Param.of(id);
        }
        return params;
    }

    @Test
    public void addressesAreAddedMadeDefaultEditedAndDeleted() throws Exception {
        FragmentActivity activity = signedIn(61, "13900000061", "pw-61");

        // home is added as not default and work as default. The server's answers give each one its
        // id.
        Address home = run(new AddAddressService(), activity, address("Li", "1 Home Rd", false, null));
        Address work = run(new AddAddressService(), activity, address("Li", "2 Work St", true, null));
        // Editing home with isDefault true must take the default away from work.
        run(new AddAddressService(), activity, address("Li Lei", "1 Home Road", true, home.getId()));
        List<Address> list = run(new AddressListService(), activity, new BaseParams());

        // After the edit, there are still only two addresses: the edit did not add a third.
        assertEquals(2, list.size());
        assertEquals("1 Home Road", list.get(0).getAddress());
        assertEquals("Li Lei", list.get(0).getName());
        assertTrue("the last default wins", list.get(0).isDefault() && !list.get(1).isDefault());
        // The district code sent is the one read back.
        assertEquals(110105L, list.get(1).getDistrict());

        // Deleting answers with the deleted id, which must equal work's id.
        assertEquals(Long.valueOf(work.getId()), run(new DeleteAddressService(), activity, new OneParam<>(Param.of(work.getId()))));
        list = run(new AddressListService(), activity, new BaseParams());
        assertEquals(1, list.size());
        assertEquals(home.getId(), list.get(0).getId());
    }

    @Test
    public void aSignInThatTheServerNoLongerKnowsGetsNoAddresses() throws Exception {
        FragmentActivity activity = signedIn(62, "13900000062", "pw-62");
        // The token is replaced with one the server never issued, and setUser stores it as the
        // signed-in user.
        User stale = UserCenter.getInstance(activity).getUser();
        stale.token = "expired-token";
        UserCenter.getInstance(activity).setUser(stale);

        // The list service reports the failure as "401 登录已失效", so no addresses come back.
        assertEquals("401 登录已失效", run(new AddressListService(), activity, new BaseParams()));
    }
}
