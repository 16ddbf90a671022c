/*
 * A tip banner for when GPS is off. It inflates the location-tip layout into itself and fills its
 * two message rows with fixed text. Its button opens the system location settings through
 * LocationSettingsHelper, and its close icon hides the banner. The view tags itself with
 * gpsViewTag so a parent can find it by tag, for example with findViewWithTag.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.util.DipAndPxUtils;
import com.sankuai.meituan.pai.util.LocationSettingsHelper;

public class GPSTipView extends RelativeLayout {
    public static final String gpsViewTag = "gps_view_tag";

    private Button gotoOpenLocationButton;
    private ImageView closeImage;
    private TextView firstMessageView;
    private TextView secondMessageView;
    /**
     * Read only by the button's click listener. The three-argument constructor sets it before
     * initView, and every constructor chain passes through that one, so the later assignments in
     * the shorter constructors store the same value again.
     */
    private Context context;

    public GPSTipView(@NonNull Context context) {
        this(context, null);
        this.context = context;
    }

    public GPSTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public GPSTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Must follow super(), because inflate and findViewById need the view already constructed
        // to attach children and look them up.
        initView();

        setTag(gpsViewTag);
    }

    private void initView() {
        inflate(getContext(), R.layout.view_location_permission_tip, this);

        setBackground(getResources().getDrawable(R.drawable.bg_location_permission_tip_view));
        // 10 dp is converted to pixels by DipAndPxUtils and used for all four sides, so the
        // spacing looks the same on screens of different density.
        int padding = DipAndPxUtils.dip2px(getContext(), 10);
        setPadding(padding, padding, padding, padding);

        gotoOpenLocationButton = findViewById(R.id.goto_open_location_btn);
        closeImage = findViewById(R.id.close_location_permission_tip);
        firstMessageView = findViewById(R.id.msg_row_1);
        // These texts replace whatever the shared layout puts in the two rows. The permission
        // banner uses the same layout without replacing them.
        firstMessageView.setText("检测到GPS未开启");
        secondMessageView = findViewById(R.id.msg_row_2);
        secondMessageView.setText("开启后才能看到附近的拍店任务");
        gotoOpenLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSettingsHelper.openLocationSettings(context);
            }
        });

        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    private void hide() {
        // INVISIBLE keeps the banner's space in the parent layout. This class has no method that
        // shows it again.
        this.setVisibility(INVISIBLE);
    }
}
