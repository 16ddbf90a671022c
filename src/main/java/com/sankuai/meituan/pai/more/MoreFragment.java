/*
 * Screen of rows that open the offline map, newbie help, about and feedback screens. When its view
 * is created it binds the row clicks, starts a CacheSizeTask and creates a Locator seeded with the
 * location RealTimeLocation holds, passing itself as the callback. onStatusChanged writes a flag
 * into the shared StatusCenter and tells its listeners. Between onStart and onStop the fragment is
 * registered with StatusCenter, and its refreshStatus shows or hides the two status markers.
 */
package com.sankuai.meituan.pai.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseFragment;
import com.sankuai.meituan.pai.interfacepack.ObjectItemInterface;
import com.sankuai.meituan.pai.location.RealTimeLocation;
import com.sankuai.meituan.pai.login.LoginUtil;
import com.sankuai.meituan.pai.model.status.StatusCenter;
import com.sankuai.meituan.pai.model.status.StatusListener;
import com.sankuai.meituan.pai.more.help.NewbieHelpActivity;
import com.sankuai.meituan.pai.more.offlinemap.OfflineMapActivity;
import com.sankuai.meituan.pai.setting.AboutMeituanPaiActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class MoreFragment extends BaseFragment implements View.OnClickListener, StatusListener {
    
    @Inject
    @Named("status_center")
    StatusCenter statusCenter;
    @Inject
    @Named("status")
    SharedPreferences statusPreferences;

    // 离线地图
    @InjectView(R.id.offline_map_entry)
    private RelativeLayout offlineMapEntry;
    
    @InjectView(R.id.newbie_help_entry)
    private RelativeLayout newbieHelpEntry;

    @InjectView(R.id.about_entry)
    private RelativeLayout aboutEntry;

    @InjectView(R.id.toggle_entry)
    private RelativeLayout toggleEntry;
    
    @InjectView(R.id.feedback_entry)
    private RelativeLayout feedbackEntry;

    @InjectView(R.id.first_status)
    private TextView firstStatusView;

    @InjectView(R.id.second_status)
    private TextView secondStatusView;
    
    private FeedbackAgent feedbackAgent;
    
    /**
     * firstLoad lets the toggle row trigger one extra cache-size load per fragment instance;
     * viewCreated is set true once the view exists and cleared again before that extra load.
     */
    boolean firstLoad  = true;
    boolean viewCreated = false;

    public static Fragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_more, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindClicks dereferences the @InjectView row fields, so it stays after
        // super.onViewCreated rather than moving into onCreateView.
        bindClicks();
        viewCreated = true;
        loadCacheSize();
        // A new Locator is made each time the view is created. It starts from the last location
        // RealTimeLocation holds.
        startLocating();
    }


    private void bindClicks() {
        offlineMapEntry.setOnClickListener(this);
        newbieHelpEntry.setOnClickListener(this);
        aboutEntry.setOnClickListener(this);
        toggleEntry.setOnClickListener(this);
        feedbackEntry.setOnClickListener(this);
    }
    
    private Locator locator = null;
    ObjectItemInterface updateListener = new UpdateHandler(this);

    private void startLocating() {
        locator = new Locator(getActivity(), this);
        locator.locate(RealTimeLocation.getInstance(getActivity()).getLocation());
    }

    @Override
    public void onStatusChanged(boolean enabled) {
        // The flag is stored first and listeners are notified second, so any listener reading
        // StatusCenter during the notification sees the new value.
        statusCenter.setFirstStatus(enabled);
        statusCenter.notifyStatusChanged();
    }

    private void loadCacheSize() {
        // getActivity() must be non-null here; that holds in onViewCreated and in onClick once its
        // activity check has passed.
        Context context = getActivity().getApplicationContext();
        // The task is started with an empty argument array; it gets both this fragment and the
        // application context.
        new CacheSizeTask(this, context).execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        // Drops clicks that arrive while the fragment is detached or its activity is finishing,
        // because every branch below needs a live activity to start a screen or build the feedback
        // agent.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        switch (view.getId()) {
        case R.id.offline_map_entry:
            startActivity(new Intent(getActivity(), OfflineMapActivity.class));
            break;
        case R.id.newbie_help_entry:
            startActivity(new Intent(getActivity(), NewbieHelpActivity.class));
            break;
        case R.id.about_entry:
            startActivity(new Intent(getActivity(), AboutMeituanPaiActivity.class));
            break;
        case R.id.toggle_entry:
            // Only the first tap on the toggle row reloads the cache size, with viewCreated reset
            // to false just before; later taps do nothing because firstLoad is then false.
            if (firstLoad) {
                viewCreated = false;
                loadCacheSize();
                firstLoad = false;
            }
            break;
            // The feedback case has no break and falls into default, which only breaks, so nothing
            // else runs after openFeedback.
            case R.id.feedback_entry:
                openFeedback();
        default:
            break;
        }
    }
    
    private void openFeedback(){
        // A new FeedbackAgent is built on each open, and the login identity is attached as contact
        // info before the feedback screen starts.
        feedbackAgent = new FeedbackAgent(getActivity());
        LoginUtil userCenter = LoginUtil.getInstance(getActivity());
        UserInfo info = new UserInfo();
        Map<String,String> contact = new HashMap<String, String>();
        // A user id of 0 or -1 counts as not logged in and gets a fixed not-logged-in label
        // instead of a number; any other id is stored as decimal text, e.g. 12345 becomes "12345".
        contact.put("userId", (userCenter.getUserId() == 0 || userCenter.getUserId() == -1) ? "未登录用户" : (userCenter.getUserId() + ""));
        // A null or empty username also gets the same not-logged-in label.
        contact.put("userName", (userCenter.getUsername() == null || "".equals(userCenter.getUsername())) ? "未登录用户" : userCenter.getUsername());
        info.setContact(contact);
        feedbackAgent.setUserInfo(info);
        
        feedbackAgent.startFeedbackActivity();
    }

    @Override
    public void refreshStatus() {
        // INVISIBLE rather than GONE keeps a hidden marker's space, so the row layout does not
        // shift when a status toggles.
        firstStatusView.setVisibility(statusCenter.isFirstStatus() ? View.VISIBLE : View.INVISIBLE);
        secondStatusView.setVisibility(statusCenter.isSecondStatus() ? View.VISIBLE :View.INVISIBLE);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Pairs with unregister in onStop, so the fragment is registered with StatusCenter only
    	// while it is started.
    	statusCenter.register(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    	statusCenter.unregister(this);
    }

}
