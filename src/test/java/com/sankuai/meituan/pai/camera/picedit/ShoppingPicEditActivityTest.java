package com.sankuai.meituan.pai.camera.picedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.shoppingmall.ShoppingMallManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shop-window picture edit screen: a mall task's photos of one floor, picked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingPicEditActivityTest {
    /**
     * JUnit deletes this folder and the files created in it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Photos kept for the task on the floor, as the mini program keeps them; their paths. */
    private List<String> keep(String taskId, String floor, String... names) throws Exception {
        List<Map<String, Object>> infos = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            String path = folder.newFile(name).getPath();
            Map<String, Object> info = new HashMap<>();
            info.put("path", path);
            infos.add(info);
            paths.add(path);
        }
        // Registers the whole list for the task and floor at once; each info map holds only a
        // path.
        ShoppingMallManager.getInstance().saveLocalInfo(taskId, floor, infos);
        return paths;
    }

    private static Intent open(String query) {
        return new Intent(RuntimeEnvironment.getApplication(), ShoppingPicEditActivity.class)
                .setData(Uri.parse("paipai://shoppingpicedit" + query));
    }

    private static GridView grid(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.shopping_pic_grid);
        // Measuring with 0 specs and laying out at 1080x1920 makes the GridView create its child
        // views, so getChildAt(0) is not null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void theFloorPhotosShowAndPickedOnesAreDeletedAfterConfirming() throws Exception {
        List<String> paths = keep("7001", "F2", "a.jpg", "b.jpg");
        // A second floor of the same task shows that deleting on F2 leaves F3 untouched.
        keep("7001", "F3", "c.jpg");
        ShoppingPicEditActivity activity = Robolectric.buildActivity(ShoppingPicEditActivity.class, open("?taskid=7001&floor=F2")).setup().get();
        GridView grid = grid(activity);
        assertEquals("F2 橱窗图片", ((TextView) activity.findViewById(R.id.shopping_pic_title)).getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        View delete = activity.findViewById(R.id.shopping_pic_delete);
        // The delete button stays hidden until a photo is picked.
        assertEquals(View.GONE, delete.getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deletion waits for the dialog's confirm. The picked file is then gone from disk and from
        // the manager's map, which keeps only b.jpg's path.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_tv).performClick();

        assertFalse(new File(paths.get(0)).exists());
        assertEquals(Collections.singleton(paths.get(1)), ShoppingMallManager.getInstance().getImageInfoMap("7001", "F2").keySet());
        assertEquals(1, ShoppingMallManager.getInstance().getImageInfoMap("7001", "F3").size());
        // grid() is called again so the adapter count is read after the looper has run the
        // refresh.
        assertEquals(1, grid(activity).getAdapter().getCount());
    }

    @Test
    public void backOnThePageHandsTheFloorBackOnlyForATask() {
        ShoppingPicEditActivity activity = Robolectric.buildActivity(ShoppingPicEditActivity.class, open("?taskid=7002&floor=B1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With a taskid, back finishes with RESULT_OK and returns the floor under FLOOR_KEY.
        // Without one, the page finishes as cancelled with no result intent.
        assertEquals("B1", shadowOf(activity).getResultIntent().getStringExtra(ShoppingPicEditActivity.FLOOR_KEY));

        activity = Robolectric.buildActivity(ShoppingPicEditActivity.class, open("?floor=B1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void backWithPhotosPickedOnlyDropsThePicks() throws Exception {
        keep("7003", "F1", "d.jpg");
        ShoppingPicEditActivity activity = Robolectric.buildActivity(ShoppingPicEditActivity.class, open("?taskid=7003&floor=F1")).setup().get();
        GridView grid = grid(activity);
        ShoppingPicFragment page = (ShoppingPicFragment) activity.getSupportFragmentManager().findFragmentByTag("shoppingPicPage");
        // handleBackPressed reports whether it used back to drop picks: false with nothing picked,
        // true once a photo is picked, then false again.
        assertFalse(page.handleBackPressed());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(page.handleBackPressed());
        assertEquals(View.GONE, activity.findViewById(R.id.shopping_pic_delete).getVisibility());
        assertFalse(page.handleBackPressed());
    }
}
