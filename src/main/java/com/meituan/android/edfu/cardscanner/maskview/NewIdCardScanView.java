/*
 * Shows a scanning bar animating over one of two ID-card guide images: headImage for TYPE_FRONT
 * and nationImage for any other type. The constructor inflates the layout, scales the three images
 * from a 750-wide design to the real screen width, and starts the bar animation immediately.
 * setType switches which guide image is visible, and detaching from the window clears the
 * animation.
 */
package com.meituan.android.edfu.cardscanner.maskview;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meituan.android.edfu.cardscanner.R;

/**
 * <p>拍摄身份证样式，大致是一个半透明的蒙层、一个抠挖出来的高亮区域，一个移动的扫描框<p/>
 * <p>这里不放扣挖的东西，只实现扫描框的ui</p>
 */
public class NewIdCardScanView extends FrameLayout {

    /**
     * 人头照
     */
    public static final int TYPE_FRONT = 0;

    /**
     * 国徽面
     */
    public static final int TYPE_BACK = 1;

    private final ImageView headImage;

    private final ImageView nationImage;

    private final ImageView scanBar;

    /**
     * Defaults to 0 (TYPE_FRONT), but visibility is applied only by setType. Until setType is
     * called, the layout's own visibility settings apply.
     */
    private int type;

    public NewIdCardScanView(@NonNull Context context) {
        this(context, null);
    }

    public NewIdCardScanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as the root, so the lookups below must come after this call.
        LayoutInflater.from(context).inflate(R.layout.layout_new_idcard_scan_view, this);

        headImage = (ImageView) findViewById(R.id.img_head);
        nationImage = (ImageView) findViewById(R.id.img_nation);
        scanBar = (ImageView) findViewById(R.id.img_scan_bar);

        // Must follow the lookups, because it reads the layout params of all three images.
        adaptViewSizes();
        startScanAnimation();
    }

    /**
     * Any value other than TYPE_FRONT shows nationImage, so unknown types look like TYPE_BACK.
     */
    public void setType(int type) {
        this.type = type;
        updateTypeVisibility();
    }

    private void startScanAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scan_animation);
        scanBar.startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the bar animation that the constructor started.
        scanBar.clearAnimation();
    }

    /**
     * 呈现人头照或者国徽照
     */
    private void updateTypeVisibility() {
        if (type == TYPE_FRONT) {
            headImage.setVisibility(VISIBLE);
            nationImage.setVisibility(GONE);
        } else {
            headImage.setVisibility(GONE);
            nationImage.setVisibility(VISIBLE);
        }
    }

    /**
     * 以750为设计屏幕宽，按实际屏幕宽等比缩放各控件尺寸
     */
    private void adaptViewSizes() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // The ratio is screen width divided by 750. On a 1080-wide screen it is 1.44, giving after
        // truncation headImage 295×345, nationImage 197×211 and scanBar 959×138.
        float ratio = point.x * 1.0f / 750;

        headImage.getLayoutParams().width = (int) (205 * ratio);
        headImage.getLayoutParams().height = (int) (240 * ratio);

        nationImage.getLayoutParams().width = (int) (137 * ratio);
        nationImage.getLayoutParams().height = (int) (147 * ratio);

        scanBar.getLayoutParams().width = (int) (666 * ratio);
        scanBar.getLayoutParams().height = (int) (96 * ratio);
    }
}
