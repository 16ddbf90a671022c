/*
 * Drives marker animations through the TENCENT adapter. The first test lays out a MapView, adds a
 * marker, and applies an AnimationSet of alpha, rotation and translation with a listener. It then
 * checks that the marker ends in each animation's final state and that the listener heard start
 * first and end last. The second test converts an AnimationSet with AnimConvertUtils and checks
 * the duration the converted animation reports.
 */
package com.sankuai.meituan.mapsdk.tencentadapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

import com.sankuai.meituan.mapsdk.mapcore.preference.MapSDKSharedPreferences;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.animation.AlphaAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet;
import com.sankuai.meituan.mapsdk.maps.model.animation.RotateAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TencentMarkerAnimationTest {

    private static final LatLng WEST = new LatLng(39.90, 116.30);
    private static final LatLng EAST = new LatLng(39.95, 116.45);

    @Test
    public void aMarkersAnimationSetEndsInEachOfItsAnimationsEndState() {
        Application app = RuntimeEnvironment.getApplication();
        MapsInitializer.initialize(app, MapsInitializer.MAP_TYPE_TENCENT, 124, "device-uuid", null);
        MapSDKSharedPreferences.getInstance(app).setMapConfig("");
        // The view is created, measured and laid out at 1080x1920 before the marker is added; this
        // test does not call onResume.
        MapView mapView = new MapView(app);
        mapView.onCreate(null);
        mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, 1080, 1920);
        Marker marker = mapView.getMap().addMarker(new MarkerOptions().setPosition(WEST)
                .setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888))));

        // Records listener callbacks in the order they arrive.
        final List<String> told = new ArrayList<>();
        AnimationSet set = new AnimationSet(true);
        // The three animations end at alpha 0.3, rotation 90 degrees and position EAST; the
        // assertions below check those three values.
        set.addAnimation(new AlphaAnimation(1f, 0.3f));
        set.addAnimation(new RotateAnimation(0f, 90f));
        set.addAnimation(new TranslateAnimation(EAST));
        set.setListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {
                told.add("start");
            }

            @Override
            public void onAnimationEnd() {
                told.add("end");
            }
        });
        // The end state is read right after this call, so the animation has finished by the time
        // setAnimation returns here.
        marker.setAnimation(set);

        assertEquals(EAST, marker.getPosition());
        assertEquals(90f, marker.getRotation(), 0f);
        // Alpha is read from the engine marker obtained through getNativeMarker, cast to the
        // engine's type.
        assertEquals(0.3f, ((com.tencent.tencentmap.mapsdk.maps.model.Marker) marker.getNativeMarker()).getAlpha(), 0f);
        // Only the first and last entries are checked, so other callbacks may arrive between start
        // and end.
        assertEquals("start", told.get(0));
        assertEquals("end", told.get(told.size() - 1));
    }

    @Test
    public void aSetLastsAsLongAsItsLongestAnimationUnlessItsOwnDurationIsSet() {
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation shortOne = new AlphaAnimation(0f, 1f);
        shortOne.setDuration(300);
        RotateAnimation longOne = new RotateAnimation(0f, 45f);
        longOne.setDuration(500);
        set.addAnimation(shortOne);
        set.addAnimation(longOne);
        // With no duration on the set itself, the converted set takes the longer of its children,
        // 500 ms over 300 ms.
        assertEquals(500, AnimConvertUtils.convertAnimation(set).getDuration());

        // An explicit duration on the set wins, even when it is shorter than both children.
        set.setDuration(200);
        assertEquals(200, AnimConvertUtils.convertAnimation(set).getDuration());
    }
}
