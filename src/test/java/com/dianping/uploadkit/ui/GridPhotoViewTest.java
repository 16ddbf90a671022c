/*
 * Exercises GridPhotoView's selection rules against real image files. setUp writes square PNGs of
 * 200, 300 and 50 pixels into a temporary folder, adds a path to a file that is never created, and
 * gives the grid all four paths. Each tap on a select mark taken from the adapter is checked in
 * three ways: the mark's selected state, the list the select listener last received, and the
 * latest toast text. The adapter count is one more than the number of photos because of the
 * leading cell.
 */
package com.dianping.uploadkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;

import com.dianping.uploadkit.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridPhotoViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GridPhotoView grid;
    /**
     * Cleared and refilled on every listener call, so it always mirrors the whole selection the
     * grid last reported.
     */
    private final List<String> chosen = new ArrayList<>();
    private String big1, big2, small;

    /**
     * Writes a blank size-by-size ARGB bitmap as a PNG at quality 100 and returns its path; the
     * tests vary only the dimensions.
     */
    private String png(String name, int size) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Before
    public void setUp() throws Exception {
        big1 = png("a.png", 200);
        big2 = png("b.png", 300);
        small = png("c.png", 50);
        grid = new GridPhotoView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.Theme_AppCompat_Light));
        grid.setSelectListener(new GridPhotoView.PhotoSelectListener() {
            @Override
            public void onPhotoSelected(int position, boolean isSelected, ArrayList<String> selectedPhotos) {
                chosen.clear();
                chosen.addAll(selectedPhotos);
            }
        });
        // The fourth path names a file that does not exist, so it stands for a photo deleted after
        // it was listed.
        grid.setPhotos(new ArrayList<>(Arrays.asList(big1, big2, small, folder.getRoot() + "/gone.png")));
    }

    /** The photo at grid position p + 1 (after the camera cell): its select mark. */
    private View mark(int photo) {
        // Passing null as the convert view asks for a new item view each time, so tests keep the
        // returned mark to check its state after a click.
        return grid.getAdapter().getView(photo + 1, null, grid).findViewById(R.id.photo_select);
    }

    /** A tap on a photo's mark selects it and hands the chosen paths on; a second tap takes it back. */
    @Test
    public void tapsChooseAndUnchoosePhotos() {
        assertEquals(5, grid.getAdapter().getCount());
        View mark = mark(0);
        mark.performClick();
        assertTrue(mark.isSelected());
        // The listener receives the full selection, not just the tapped path.
        assertEquals(Arrays.asList(big1), chosen);
        mark.performClick();
        assertFalse(mark.isSelected());
        assertTrue(chosen.isEmpty());
    }

    @Test
    public void photosThatAreTooSmallOrGoneAreRefused() {
        View tooSmall = mark(2);
        tooSmall.performClick();
        assertFalse(tooSmall.isSelected());
        // The 50-pixel image is refused and only a toast tells why.
        assertEquals("This photo is too small", ShadowToast.getTextOfLatestToast());
        View gone = mark(3);
        gone.performClick();
        assertFalse(gone.isSelected());
        assertEquals("This photo has been deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLimitStopsMoreChoicesUnlessOneIsPickedAtATime() {
        // With a limit of one in the default mode, a second choice is refused and the first one
        // stays chosen.
        grid.setMaxCount(1);
        mark(0).performClick();
        View second = mark(1);
        second.performClick();
        assertFalse(second.isSelected());
        assertEquals("You can choose up to 1 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(big1), chosen);

        // In mode 1 a tap replaces the earlier choice instead of adding to it, so the limit does
        // not block it and the list holds only the second photo.
        grid.setSelectMode(1);
        second.performClick();
        assertTrue(second.isSelected());
        assertEquals(Arrays.asList(big2), chosen);
    }
}
