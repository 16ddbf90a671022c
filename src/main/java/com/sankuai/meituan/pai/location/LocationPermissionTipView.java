/*
 * A tip banner that asks for location permission. It inflates the same tip layout as GPSTipView
 * but keeps the layout's own message text. Its button calls
 * LocationPermissionHelper.requestLocationPermission() and its close icon hides the banner. It
 * tags itself with locationViewTag, a different tag from the GPS banner's, so the two can be found
 * and told apart within one parent.
 */
package com.sankuai.meituan.pai.location;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.permissionhelper.LocationPermissionHelper;
import com.sankuai.meituan.pai.util.DipAndPxUtils;

public class LocationPermissionTipView extends RelativeLayout {
    public static final String locationViewTag = "location_view_tag";

    private Button gotoOpenLocationButton;
    private ImageView closeImage;

    public LocationPermissionTipView(@NonNull Context context) {
        // Both shorter constructors delegate to the three-argument one, so the layout is inflated
        // and the tag set exactly once, whichever constructor the framework or caller uses.
        this(context, null);
    }

    public LocationPermissionTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationPermissionTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation and listener wiring need the constructed view, so this comes after super().
        // The tag is set afterwards and overrides any tag the inflated content might have set on
        // this view.
        initView();

        setTag(locationViewTag);
    }

    private void initView() {
        inflate(getContext(), R.layout.view_location_permission_tip, this);

        setBackground(getResources().getDrawable(R.drawable.bg_location_permission_tip_view));
        int padding = DipAndPxUtils.dip2px(getContext(), 10);
        setPadding(padding, padding, padding, padding);

        gotoOpenLocationButton = findViewById(R.id.goto_open_location_btn);
        closeImage = findViewById(R.id.close_location_permission_tip);

        gotoOpenLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is made with no Context or view passed from here; the button only
                // triggers it.
                LocationPermissionHelper.requestLocationPermission();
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
        // INVISIBLE rather than GONE, so the banner's area stays reserved in the layout. Nothing
        // in this class makes it visible again.
        this.setVisibility(INVISIBLE);
    }

}
