/*
 * The main screen: a view pager of three pages with a tab bar kept in step with it, plus startup
 * work run once. onCreate wires the pager and tabs, posts a delayed startup task, enables push for
 * logged-in users, builds an image-loading configuration and asks for the first guide. Page
 * changes update the tab, the title and the page-specific guide. A timer and a pending flag give a
 * two-press back exit. While the activity is started it listens to the status center and sets tab
 * badges from its flags.
 */
package com.sankuai.meituan.pai.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.c.a.b.g_2;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.base.PaiApplication;
import com.sankuai.meituan.pai.common.view.TabBar;
import com.sankuai.meituan.pai.guide.GuideManager;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.status.StatusListener;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class HomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, StatusListener {

    @InjectView(R.id.home_content)
    private ViewPager viewPager;

    private TabBar tabBar;

    /**
     * onPageSelected looks up the title by page position, so there must be an entry for each pager
     * page.
     */
    private String[] tabTitles = new String[] { "首页", "我的" ,"更多"};

    @Inject
    @Named("guide")
    private SharedPreferences guidePreferences;

    private Handler handler;
    StartupTask startupTask;
    PushAgent pushAgent;

    private boolean exitPending; // 是否处于退出状态

    /**
     * Created on the first back press by scheduleExit and reused after that; onDestroy cancels it
     * and sets it to null.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Inject
    @Named("status_center")
    private StatusCenter statusCenter;
	@Inject
	@Named("status")
    SharedPreferences statusPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        viewPager.setAdapter(new CategoryPagerAdapter(this, getSupportFragmentManager()));
        // The pager reports page changes to this activity, which keeps the tab bar, the title and
        // the guides in step.
        viewPager.setOnPageChangeListener(this);

        tabBar = new TabBar(this, new int[] { 2130837691, 2130837783, 2130837747 },
                new int[] { 2130837692, 2130837784, 2130837748 },
                new String[] { "拍店", "我的", "更多" });
        tabBar.setViewPager(viewPager);

        LinearLayout headerTab = (LinearLayout) findViewById(R.id.header_tab);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerTab.addView(tabBar, params);
        headerTab.requestLayout();
        b().a("首页");
        b().a(false);
        b().b(false);
        b().d(false);
        b().c(true);
        // The optional "selected" extra chooses the starting page; if it is present but not an
        // int, getIntExtra falls back to page 0.
        if(getIntent().hasExtra("selected")){
            viewPager.setCurrentItem(getIntent().getIntExtra("selected",0));
        }
        handler = new Handler();
        startupTask = new StartupTask(this);
        // The handler is created on the main thread, so the startup task runs there one second
        // later unless onDestroy removes it first.
        handler.postDelayed(startupTask, 1000);

        pushAgent = PushAgent.getInstance(this);
        //开启推送
        if(super.userCenter.isLoggedIn()){
            pushAgent.enable();
            new RegisterPushTask(this,String.valueOf(userCenter.getUserId())).execute();
        }

        com.umeng.message.PushAgent.getInstance(this).onAppStart();

        File cacheDir = com.c.a.c.h.a(getApplicationContext());
        com.c.a.b.h config = new com.c.a.b.j(getApplicationContext())
                .a(480, 800)
                .a(480, 800, null)
                .a(3)
                .b(3)
                .a(com.c.a.b.a.h.FIFO)
                .a()
                .a(new com.c.a.a.b.a.b_2(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .d(13)
                .a(new com.c.a.a.a.a.b_2(cacheDir))
                .e(50 * 1024 * 1024)
                .f(100)
                .a(new com.c.a.a.a.b.b_2()).a(new com.c.a.b.d.a_2(getApplicationContext()))
                .a(new com.c.a.b.b.a_2(true))
                .a(com.c.a.b.d_2.t())
                .b().c();
        g_2.a().a(config);
        // Guide type 2 is requested when the activity is created; pages 1 and 2 request types 0
        // and 1 in onPageSelected.
        GuideManager.getInstance().showGuide(this, 2, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (startupTask != null) {
            // Removing the pending task stops it from running after the activity is destroyed.
            handler.removeCallbacks(startupTask);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses two presses: the first sets the pending flag, starts a 2000 ms timer and shows
        // a hint; a second press while the flag is still set calls exitApp and then finishes
        // normally. How long the flag stays set depends on what ExitTask does when it runs.
        if (isExitPending()) {
            exitApp();
            super.onBackPressed();
        } else {
            scheduleExit(2000);
            Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabBar.setSelectedTab(position);
        // Keeps the highlighted tab and the title in step with swipes; only pages 1 and 2 request
        // a guide here.
        b().a(tabTitles[position]);
        switch(position){
            case 1:
                GuideManager.getInstance().showGuide(this, 0, null);
                break;
            case 2:
                GuideManager.getInstance().showGuide(this,1,null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // 判断是否处于退出状态
    private boolean isExitPending()
    {
        return exitPending;
    }

    // 设置退出状态，状态所维持的时间由退出状态到启动定时器来决定
    private void setExitPending(boolean pending)
    {
        exitPending = pending;
    }

    // 进入退出状态，并在 time 毫秒后执行定时任务
    private void scheduleExit(int time)
    {
        // Sets the flag before scheduling; a time of 0 or less sets it without scheduling anything
        // to end it.
        setExitPending(true);
        if (timer == null)
        {
            timer = new Timer();
        }
        // Each press makes a new task but keeps the same Timer, so a second press before the first
        // task runs adds another task.
        timerTask = new ExitTask(HomeActivity.this);
        if (time > 0)
        {
            timer.schedule(timerTask, time);
        }
    }

    /**
     * The cast requires the app's Application class to be PaiApplication.
     */
    private void exitApp()
    {
        ((PaiApplication) getApplicationContext()).onAppExit();
    }

    @Override
    public void onStatusChanged() {
        // Tab 1 is badged when either the mine update or the mine notice flag is set, and tab 2
        // when either more flag is set; tab 0 is never badged here.
        tabBar.setTabBadge(1, statusCenter.hasMineUpdate() || statusCenter.hasMineNotice());
        tabBar.setTabBadge(2, statusCenter.hasMoreUpdate() || statusCenter.hasMoreNotice());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so badges change only while the activity is
        // visible.
        statusCenter.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        statusCenter.removeListener(this);
    }
}
