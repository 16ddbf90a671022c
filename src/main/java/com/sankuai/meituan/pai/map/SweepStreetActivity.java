/*
 * Hosts the street-map fragment below a title bar whose back control closes the screen and whose
 * right-hand text opens BookingTaskActivity. onCreate sets the content view, finds the views,
 * wires listeners and attaches the fragment in that order, since the listeners need the views
 * found first. Each onResume fetches the booked count from the server with caching off and shows
 * it as a badge. A new intent delivered to this activity makes the fragment reload its map data
 * after a short delay.
 */
package com.sankuai.meituan.pai.map;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.apimodel.GetfrontcountBin;
import com.sankuai.meituan.pai.base.BaseActivity;
import com.sankuai.meituan.pai.home.BookingTaskActivity;
import com.sankuai.meituan.pai.model.FrontCountRes;
import com.sankuai.meituan.pai.util.FragmentUtils;
import com.sankuai.meituan.pai.util.MApiUtils;

public class SweepStreetActivity extends BaseActivity {
    public RelativeLayout container;
    private RelativeLayout backLayout;
    private RelativeLayout rightLayout;
    private TextView rightText;
    private TextView badgeText;
    private SweepStreetFragment streetFragment;


    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBookingTask();
            }
        });
    }

    private void startBookingTask() {
        Intent intent = new Intent(this, BookingTaskActivity.class);
        startActivity(intent);
    }

    private void initFragment() {
        // A fragment is created and added only when the one in streetFragment is not already in
        // the manager. When the field is null, a fragment restored into the container is reused.
        if (streetFragment == null && getSupportFragmentManager().findFragmentById(R.id.sweet_map_lt) instanceof SweepStreetFragment) {
            streetFragment = (SweepStreetFragment) getSupportFragmentManager().findFragmentById(R.id.sweet_map_lt);
        }
        // getFragments() holding the instance means it is already attached, so no duplicate is
        // added over it in the container.
        if (!getSupportFragmentManager().getFragments().contains(streetFragment)) {
            streetFragment = new SweepStreetFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(), streetFragment, R.id.sweet_map_lt, false, false);
        }
    }

    public void findViews() {
        backLayout = (RelativeLayout) findViewById(R.id.sweet_title_back_rt);
        badgeText = (TextView) findViewById(R.id.sweet_map_title_right_num);
        rightText = (TextView) findViewById(R.id.sweet_map_title_right);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window format is in place before any
        // content is created.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweep_street);
        findViews();
        setListeners();
        initFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on initFragment having set streetFragment during onCreate; the reload itself is
        // posted 500 ms later by the fragment.
        streetFragment.scheduleRefresh();
    }

    /**
     * A failed request is ignored, so the badge keeps whatever count it last showed.
     */
    private ModelRequestHandler<FrontCountRes> frontCountHandler = new ModelRequestHandler<FrontCountRes>() {

        @Override
        public void onRequestFailed(MApiRequest request, SimpleMsg msg) {
        }

        @Override
        public void onRequestFinish(MApiRequest request, FrontCountRes response) {
            handleFrontCount(request, response);
        }

        public void handleFrontCount(MApiRequest request, FrontCountRes response) {
            // The badge changes only for code 0 with data present; any other answer leaves it as
            // it was.
            if (response != null && response.code == 0 && response.data != null) {
                setBookedCount(response.data.bookedCount);
            }
        }
    };

    /**
     * Counts above 9 collapse to "9+" (e.g. 12 shows "9+", 3 shows "3"); zero or a negative count
     * hides the badge entirely.
     */
    public void setBookedCount(int count) {
        if (count > 0) {
            badgeText.setVisibility(View.VISIBLE);
            if (count > 9) {
                badgeText.setText("9+");
            } else {
                badgeText.setText(String.valueOf(count));
            }
        } else {
            badgeText.setVisibility(View.GONE);
        }
    }

    /**
     * Caching is disabled so each call reaches the server and reflects bookings made since the
     * last visit.
     */
    public void requestFrontCount() {
        GetfrontcountBin bin = new GetfrontcountBin();
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(this).mApiService.exec(bin.getRequest(), frontCountHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestFrontCount();
    }
}
