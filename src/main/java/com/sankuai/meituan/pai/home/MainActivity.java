/*
 * Acts as the app's home screen: it hosts a MainFragment that holds the tabs, and its creation
 * starts several independent loads. For a logged-in user it fetches red-dot data into the shared
 * StatusCenter. While the activity is started it is registered as a StatusListener, and
 * refreshStatus turns the StatusCenter flags into tab points on the fragment. It also schedules a
 * delayed update check, fetches home banner pictures for the current location, and fetches
 * uncommitted tasks to decide whether to open the web list. A WhiteBoard subscription lets other
 * screens open the message center, and onNewIntent lets them switch tabs.
 */
package com.sankuai.meituan.pai.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.base.request.BaseRequest;
import com.sankuai.meituan.pai.data.WhiteBoard;
import com.sankuai.meituan.pai.data.WhiteBoardUtils;
import com.sankuai.meituan.pai.home.api.HomePagePicsApi;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.mine.message.MessageApi;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.status.StatusListener;
import com.sankuai.meituan.pai.model.datarequest.task.commit.NotSubmitTaskOrPoiVo;
import com.sankuai.meituan.pai.model.datarequest.task.commit.UncommittedTaskListResult;
import com.sankuai.meituan.pai.network.api.model.HomePagePics;
import com.sankuai.meituan.pai.network.api.model.RedDot;
import com.sankuai.meituan.pai.personcenter.MessageCenterActivity;
import com.sankuai.meituan.pai.task.request.FetchUncommittedTasksRequest;
import com.sankuai.meituan.pai.update.UpdateChecker;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.NoFastClickUtils;
import com.sankuai.meituan.pai.webknb.WebKnbLauncher;

import rx.Subscription;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements StatusListener {
    /**
     * Injected preferences that initUpdateCheck passes on to the UpdateChecker.
     */
    @Inject
    @Named("status")
    private SharedPreferences statusPreferences;
    /**
     * Shared red-dot state: loadRedDots writes it, refreshStatus reads it, and this activity is
     * registered with it only between onStart and onStop.
     */
    @Inject
    @Named("status_center")
    private StatusCenter statusCenter;

    /**
     * Created in initUpdateCheck together with updateChecker; onDestroy uses it to drop the check
     * if it is still pending.
     */
    private Handler handler;
    private UpdateChecker updateChecker;
    private MainFragment mainFragment;
    /**
     * Kept so onDestroy can end the WhiteBoard subscription that onCreate opens.
     */
    private Subscription openDrawerSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_layout);
        getToolbar().setVisibility(View.GONE);
        initFragment();
        loadRedDots();
        showProtocolIfNeeded();
        initUpdateCheck();
        //加载首页banner图
        loadHomePics();
        //获取未提交列表页
        loadUncommittedTasks();
        // The tabs' message button (MineFragment, WalletFragment, HomeFragment) opens the message center.
        openDrawerSubscription = WhiteBoard.getInstance().getObservable(WhiteBoardUtils.MES_SEND_OPEN_DRAWER).subscribe(new Action1() {
            @Override
            public void call(Object open) {
                // Only a stored true opens the message center, and the value is removed from the
                // board before the screen opens, so the board no longer holds the request.
                if (Boolean.TRUE.equals(open)) {
                    WhiteBoard.getInstance().removeData(WhiteBoardUtils.MES_SEND_OPEN_DRAWER);
                    startActivity(new Intent(MainActivity.this, MessageCenterActivity.class));
                }
            }
        });
    }

    private void initFragment() {
        mainFragment = new MainFragment();
        FragmentUtils.addFragment(getSupportFragmentManager(),
                mainFragment, R.id.main_layout, false, true);
    }

    /**
     * Does nothing when createIntent returns null, which happens only for a null context.
     */
    public static void start(Context context) {
        Intent intent = createIntent(context);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a context that is not an Activity, such as an application or service
        // context, start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows visibility: refreshStatus can be called as a listener only while
        // the activity is started, and onStop undoes the registration.
        statusCenter.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusCenter.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        openDrawerSubscription.unsubscribe();
        // The update check is posted with a 1000 ms delay; removing it here keeps it from running
        // after the activity is destroyed.
        if (updateChecker != null) {
            handler.removeCallbacks(updateChecker);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);

        if (mainFragment != null) {
            // Each re-delivery selects the tab it names (a push, a link, a finished shot), else the shop tab.
            mainFragment.selectTab(intent.getIntExtra("NAME_TAB_INDEX", mainFragment.shopIndex));
        }
    }

    private void initUpdateCheck() {
        handler = new Handler();
        updateChecker = new UpdateChecker(this, statusPreferences);
        // Runs the UpdateChecker on this thread's looper one second after onCreate.
        handler.postDelayed(updateChecker, 1000);
    }

    private void loadRedDots() {
        // Red dots are requested only when a token exists and the user is logged in; otherwise
        // StatusCenter keeps whatever flags it already had.
        if (!TextUtils.isEmpty(LoginUtil.getInstance(this).getToken()) && LoginUtil.getInstance(this).isLoggedIn()) {
            MessageApi.fetchRedDot(this, new ResultCallback<RedDot>() {

                @Override
                public void onSuccess(RedDot redDot) {
                    if (redDot != null) {
                        RedDot.MessageRedDot myMessage = redDot.getMyMessage();
                        // A missing message entry counts as 0, so the message dot shows only for a
                        // positive count: 3 shows it and 0 hides it.
                        int myMessageNumber = myMessage != null ? myMessage.getValue() : 0;
                        statusCenter.setMessageShow(myMessageNumber > 0);

                        RedDot.MessageRedDot myIncome = redDot.getMyIncome();
                        // A missing income entry leaves the income flag as it was, unlike the
                        // message flag, which is always set on success.
                        if (myIncome != null) {
                            statusCenter.setIncomeShow(myIncome.isShow());
                        }
                        statusCenter.notifyStatusChanged();
                    } else {
                        // A null body, like a failed call below, clears both dots before
                        // notifying.
                        statusCenter.setMessageShow(false);
                        statusCenter.setIncomeShow(false);
                        statusCenter.notifyStatusChanged();
                    }
                }

                @Override
                public void onFailure() {
                    statusCenter.setMessageShow(false);
                    statusCenter.setIncomeShow(false);
                    statusCenter.notifyStatusChanged();
                }
            });
        }
    }

    public void loadHomePics() {
        Location location = RealTimeLocation.getInstance(this).getLocation();
        // Coordinates are sent as integer micro-degrees, truncated toward zero: a latitude of
        // 39.915123 becomes 39915123.
        final int lat = (int) (location.getLatitude() * 1e6);
        final int lng = (int) (location.getLongitude() * 1e6);
        HomePagePicsApi.fetchHomePagePics(this, lat, lng, new ResultCallback<HomePagePics>() {
            @Override
            public void onSuccess(HomePagePics homePagePics) {
                // The banner screen opens only when the list is non-empty, the show flag is set
                // and the toolbar still has a navigation icon; in any other case nothing happens,
                // as on failure.
                if (homePagePics != null && homePagePics.getList() != null && !homePagePics.getList().isEmpty() && homePagePics.isShow() && getToolbar().getNavigationIcon() != null) {
                    Intent intent = new Intent(MainActivity.this, BannerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("homepagepics", homePagePics);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void refreshStatus() {
        if (mainFragment != null) {
            // The mine tab gets a point when an income or a message is flagged, and the more tab
            // gets one when there is a notice or an update.
            boolean minePoint = statusCenter.isIncomeShow() || statusCenter.isMessageShow();
            boolean morePoint = statusCenter.hasMoreNotice() || statusCenter.hasMoreUpdate();
            mainFragment.updateTabPoints(minePoint, morePoint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // support double click to exit
        boolean handled = false;
        // A non-back key, or a back press for which isFastClick returns true, goes to the fragment
        // and then to the default handling; any other back press only shows the exit tip and
        // returns false without calling super, so the activity stays open.
        if (keyCode != KeyEvent.KEYCODE_BACK || NoFastClickUtils.isFastClick()) {
            if (mainFragment != null) {
                mainFragment.handleKeyDown(keyCode, event);
            }
            handled = super.onKeyDown(keyCode, event);
        } else {
            Toast.makeText(this, R.string.tip_exit, Toast.LENGTH_SHORT).show();
        }
        return handled;
    }

    public void loadUncommittedTasks() {
        Bundle bundle = new Bundle();
        // Asks for the first page (offset 0) of up to 20 entries of type 1 for the current login
        // token.
        bundle.putString("token", LoginUtil.getInstance(this).getToken());
        bundle.putInt("type", 1);
        bundle.putInt("offset", 0);
        bundle.putInt("limit", 20);
        FetchUncommittedTasksRequest request = new FetchUncommittedTasksRequest(this, new BaseRequest.RequestCallback<UncommittedTaskListResult>() {
            @Override
            public void onResult(Loader<UncommittedTaskListResult> loader, UncommittedTaskListResult result) {
                boolean isEmpty = true;
                // A null result opens nothing; an empty list, or one whose entries are all null or
                // expired, opens the web list.
                if (result != null) {
                    if (result.getList() == null || result.getList().size() == 0) {
                        //webview加载待提交列表
                        launchWebKnb();
                    } else {
                        for (int i = 0; i < result.getList().size(); i++) {
                            NotSubmitTaskOrPoiVo list = result.getList().get(i);
                            // The first non-null entry that has not expired ends the scan: for
                            // [expired, valid, expired] the loop stops at the second entry and no
                            // web page opens.
                            if (list != null && !list.isExpired()) {
                                isEmpty = false;
                                break;
                            }
                        }
                        //全部过期或为空，webview加载待提交列表
                        if (isEmpty) {
                            launchWebKnb();
                        }
                    }
                }
            }
        });
        request.execute(bundle);
    }

    private void launchWebKnb() {
        WebKnbLauncher.launch(this);
    }
}
