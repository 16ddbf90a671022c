/*
 * Tests the task camera entry. A deep link with a poiid parameter must start the card scanner with
 * scan type 9 and finish the entry activity, and the scan result must be saved in the photo folder
 * as a file named with poi_<id>_. A second test checks that a TaskScanProcessor registered with
 * the scanner manager passes on only the first result or error it receives, and writes a file only
 * for a result.
 */
package com.sankuai.meituan.pai.taskinfo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.meituan.android.edfu.cardscanner.CardScannerActivity;
import com.meituan.android.edfu.cardscanner.CardScannerManager;
import com.meituan.android.edfu.cardscanner.recognize.RecognizeResult;
import com.meituan.poi.camera.ui.CameraCallback;
import com.meituan.poi.camera.ui.TaskScanProcessor;
import com.sankuai.meituan.pai.util.PhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The task camera: a link with a poi id opens the card scanner, and the shot is kept for the poi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraTaskActivityTest {

    /**
     * A 4 by 4 bitmap is enough for a non-empty file to be written.
     */
    private static RecognizeResult shot() {
        RecognizeResult result = new RecognizeResult();
        result.image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return result;
    }

    /**
     * Lists files in the photo folder whose names start with poi_<id>_. The trailing underscore
     * keeps one poi's shots apart from another's, so 4021 does not match a file for 40210.
     */
    private static List<String> poiShots(String poiId) {
        List<String> names = new ArrayList<>();
        for (String name : new File(PhotoUtil.getPhotoDirPath()).list()) {
            if (name.startsWith("poi_" + poiId + "_")) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void aLinkWithAPoiOpensTheScannerAndTheShotIsStoredForThePoi() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraTaskActivity.class)
                .setData(Uri.parse("paidian://cameratask?poiid=4021"));
        CameraTaskActivity activity = Robolectric.buildActivity(CameraTaskActivity.class, intent).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(9, CardScannerManager.getInstance().getScanConfig().getScanType());
        // The entry activity is already finishing once it hands over to the scanner; the shot is
        // still stored afterwards, when the result reaches the singleton manager.
        assertTrue(activity.isFinishing());

        CardScannerManager.getInstance().notifyResult(9, shot());
        assertEquals(1, poiShots("4021").size());
        assertTrue(new File(PhotoUtil.getPhotoDirPath(), poiShots("4021").get(0)).length() > 0);
    }

    /** A processor serves one scan: after its result or error it hears no more of the scanner. */
    @Test
    public void theProcessorHandsOnOneScanAndThenStopsListening() {
        final List<String> heard = new ArrayList<>();
        CameraCallback callback = new CameraCallback() {
            @Override
            public void onRecognizeSuccess(int resultType, RecognizeResult result) {
                heard.add("result");
            }

            @Override
            public void onRecognizeFail(int errCode, String msg) {
                heard.add("error " + errCode);
            }
        };
        CardScannerManager.getInstance().addCallback(new TaskScanProcessor(callback, "77"));
        CardScannerManager.getInstance().notifyError(1002, "cancelled");
        // The result that comes after the error is not passed on and writes no file, because the
        // processor stopped listening after the error.
        CardScannerManager.getInstance().notifyResult(9, shot());
        assertEquals("[error 1002]", heard.toString());
        assertTrue(poiShots("77").isEmpty());

        heard.clear();
        CardScannerManager.getInstance().addCallback(new TaskScanProcessor(callback, "78"));
        CardScannerManager.getInstance().notifyResult(9, shot());
        // A second result is ignored, leaving one entry in heard and one file for the poi.
        CardScannerManager.getInstance().notifyResult(9, shot());
        assertEquals("[result]", heard.toString());
        assertEquals(1, poiShots("78").size());
    }
}
