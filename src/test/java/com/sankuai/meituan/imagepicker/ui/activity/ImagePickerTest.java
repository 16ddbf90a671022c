/*
 * Exercises the picker's grid, preview and camera screens against a fake media provider registered
 * under the MediaStore authority, so every screen reads the rows written in setUp. The rows live
 * in a static list that setUp clears and refills before each test: two real temporary files and
 * one path that is never created, which checks where missing pictures are skipped and where they
 * still count. Tests wait for the grid's adapter with await, which idles the main looper and
 * sleeps between checks, rather than assuming it is set once setup returns. Results are read back
 * from each activity's shadow as the EXTRA_RESULTS list of file URIs.
 */
package com.sankuai.meituan.imagepicker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.meituan.imagepicker.R;
import com.sankuai.meituan.imagepicker.ui.block.ImageGridItem;
import com.sankuai.meituan.review.common.ReviewUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The image picker: the grid of the phone's pictures, its album list, the preview pager and the camera's strip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePickerTest {

    /**
     * Each test gets a fresh temporary directory, so the paths in the provider rows point at files
     * that exist during the test and are removed after it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's picture index: rows of id, path and folder, newest first; a folder's query gets its rows. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can only
         * reach the rows through the class; setUp clears the list so rows never carry over between
         * tests.
         */
        static final ArrayList<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns follow the caller's projection, so the values come back in
            // whatever order the picker asked for them.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // Any selection args act as a folder filter: only the first arg is compared with
                // the bucket id, and the selection string is ignored. With args {"1"} only the
                // rows with ids 2 and 1 come back.
                if (args != null && !args[0].equals(row[2])) {
                    continue;
                }
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Id, path and bucket id map to the row's fields, and every other requested
                    // column gets "album" plus the bucket id, so bucket 1 reads as album1, the
                    // name the album test expects.
                    values[i] = column.equals(MediaStore.Images.Media._ID) ? row[0]
                            : column.equals(MediaStore.Images.Media.DATA) ? row[1]
                            : column.equals(MediaStore.Images.Media.BUCKET_ID) ? row[2] : "album" + row[2];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File newest;
    private File oldest;

    @Before
    public void setUp() throws Exception {
        // b.jpg is created first but is listed as the newest row; the row order, not file times,
        // decides what the picker treats as newest.
        newest = folder.newFile("b.jpg");
        oldest = folder.newFile("a.jpg");
        Media.rows.clear();
        Media.rows.add(new Object[]{3L, newest.getPath(), "2"});
        // This row's file is never created and sits between the two real ones, so positions that
        // skip missing files differ from raw row positions.
        Media.rows.add(new Object[]{2L, new File(folder.getRoot(), "gone.jpg").getPath(), "1"});
        Media.rows.add(new Object[]{1L, oldest.getPath(), "1"});
        // Registers the fake under the media store authority, so queries against MediaStore URIs
        // reach Media.query.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Both permissions are granted on the application before any activity is built, so every
        // test runs with storage and camera access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /**
     * Tries up to 500 times, idling the main looper before each check and sleeping 10 ms after a
     * miss, so it gives up with an AssertionError after about five seconds.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Builds the picker's intent with the given selection limit and the other arguments null, then
     * names ImagePickActivity explicitly so Robolectric can build that activity from it.
     */
    private static Intent pick(int limit) {
        Intent intent = ImagePickActivity.createPickIntent(limit, null, null, null);
        intent.setClass(RuntimeEnvironment.getApplication(), ImagePickActivity.class);
        return intent;
    }

    /**
     * Asks the adapter for a new view at the position with nothing to recycle, so the test does
     * not depend on the grid having laid out its children.
     */
    private static ImageGridItem cell(GridView grid, int position) {
        return (ImageGridItem) grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void aPickedPictureComesBackAndTheLimitHolds() throws Exception {
        ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, pick(1)).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount()); // the camera, then the three rows
        TextView complete = (TextView) activity.findViewById(R.id.btn_complete);
        // Nothing is picked yet, so complete starts disabled.
        assertFalse(complete.isEnabled());

        // Position 1 is the first picture row, the newest file b.jpg, because the camera cell
        // takes position 0.
        CheckBox first = (CheckBox) cell(grid, 1).findViewById(R.id.imagepicker_grid_check);
        first.setChecked(true);
        assertEquals("(1)完成", complete.getText().toString());
        assertTrue(complete.isEnabled());

        // Position 3 is a.jpg; with the limit of 1 already reached, the check is expected to be
        // undone and a dialog shown.
        CheckBox second = (CheckBox) cell(grid, 3).findViewById(R.id.imagepicker_grid_check);
        second.setChecked(true);
        assertFalse(second.isChecked());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        complete.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Uri> results = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(ImagePickBaseActivity.EXTRA_RESULTS);
        // Only the first pick comes back, as the file URI of b.jpg.
        assertEquals(Arrays.asList(Uri.fromFile(newest)), results);
    }

    @Test
    public void aPictureOpensThePreviewAtItsPlaceAmongThePicturesThatStillExist() throws Exception {
        ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, pick(9)).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter() != null);

        // Clicking the image rather than the check box opens the preview, here for a.jpg.
        cell(grid, 3).findViewById(R.id.imagepicker_grid_image).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("pos", -1)); // the gone row before it doesn't count
        // The extra is read with a default of true, so the assertion passes only if the picker set
        // select_mode to false.
        assertFalse(preview.getBooleanExtra("select_mode", true));

        // Cell 0 is the camera cell: tapping it starts the photo screen by action, and the picker
        // finishes itself.
        cell(grid, 0).findViewById(R.id.imagepicker_grid_image).performClick();
        assertEquals(TakePhotoActivity.reviewPhotoAction, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGridKeepsItsPicturesWhenThePreviewHandsBackTheSelection() throws Exception {
        ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, pick(9)).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter() != null);

        // Hands back a selection of b.jpg as the preview would; the grid must still hold the
        // camera cell plus the three rows afterwards.
        Intent back = new Intent().putParcelableArrayListExtra(ImagePickBaseActivity.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(Uri.fromFile(newest))));
        activity.onActivityResult(1, Activity.RESULT_OK, back); // 1: the preview's request
        assertEquals(4, grid.getCount());
    }

    @Test
    public void anAlbumPickShowsOnlyThatFolder() throws Exception {
        final ImagePickActivity activity = Robolectric.buildActivity(ImagePickActivity.class, pick(9)).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        await(() -> grid.getAdapter() != null);

        // The album switcher lives in the action bar's custom view; its text is checked later for
        // the chosen album's name.
        TextView albumButton = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.text);
        albumButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The album fragment's root view is the list itself.
        ListView albums = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.album).getView();
        assertEquals(3, albums.getAdapter().getCount()); // all, folder 2, folder 1

        // Folder 1 has two provider rows, but the expected count text is one, so the missing file
        // is left out of the album count even though the grid below still shows its row.
        View folder1 = albums.getAdapter().getView(2, null, albums);
        assertEquals("album1", ((TextView) folder1.findViewById(R.id.imagepicker_album_name)).getText().toString());
        assertEquals("1张", ((TextView) folder1.findViewById(R.id.imagepicker_album_count)).getText().toString());
        // Position and id 2 match the folder 1 view taken from the adapter above.
        albums.performItemClick(folder1, 2, 2);

        await(() -> grid.getAdapter().getCount() == 3); // the camera, the gone row and a.jpg
        assertEquals("album1", albumButton.getText().toString());
        // Choosing an album is expected to remove the album fragment, so looking it up by its
        // container id finds nothing.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.album));
    }

    @Test
    public void thePreviewOfThePickedPicturesTogglesThemAndHandsThemBack() {
        // Starts the preview directly with a limit of 9 and both files already picked, b.jpg
        // first, so it opens on b.jpg as item one of two.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putExtra(ImagePickBaseActivity.EXTRA_LIMIT, 9);
        intent.putExtra(ImagePickBaseActivity.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(Uri.fromFile(newest), Uri.fromFile(oldest))));
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        TextView count = (TextView) activity.findViewById(R.id.count);
        CheckBox select = (CheckBox) activity.findViewById(R.id.select);
        TextView send = (TextView) activity.findViewById(R.id.send);
        assertEquals("1/2", count.getText().toString());
        assertTrue(select.isChecked());

        // Unchecking b.jpg leaves one picture picked, and the send button's label counts it.
        select.setChecked(false);
        assertEquals("选择(1)", send.getText().toString());
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Paging to a.jpg updates the position text, and the check box shows that a.jpg is still
        // picked.
        assertEquals("2/2", count.getText().toString());
        assertTrue(select.isChecked());

        // Sending returns only what is still picked, which is a.jpg alone.
        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(Uri.fromFile(oldest)), shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ImagePickBaseActivity.EXTRA_RESULTS));
    }

    @Test
    public void theCameraStripShowsTheShotsAndDeletesOneAfterAConfirm() {
        // One back camera mounted at 90 degrees is registered, so the camera screen has a camera
        // to open under Robolectric.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A limit of 3 and one earlier shot, b.jpg, so the strip should hold that shot plus empty
        // cells up to the limit.
        Intent intent = TakePhotoActivity.createIntent(3, "OK", null,
                new ArrayList<>(Arrays.asList(Uri.fromFile(newest))));
        intent.setClass(RuntimeEnvironment.getApplication(), TakePhotoActivity.class);
        ActivityController<TakePhotoActivity> controller = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup();
        TakePhotoActivity activity = controller.get();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.photo_list);
        assertEquals(3, strip.getChildCount()); // the shot and two "plus" cells, up to the limit
        // Only the shot cell offers delete; the empty cells keep their delete button invisible.
        View delete = strip.getChildAt(0).findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.INVISIBLE, strip.getChildAt(1).findViewById(R.id.btn_delete).getVisibility());

        delete.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The delete happens through the dialog's positive button, and the looper is idled so the
        // rebuilt strip is what gets read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The strip is looked up again in case the delete replaced the view.
        strip = (LinearLayout) activity.findViewById(R.id.photo_list);
        assertEquals(3, strip.getChildCount()); // the camera cell first now
        assertEquals(View.INVISIBLE, strip.getChildAt(0).findViewById(R.id.btn_delete).getVisibility());

        activity.findViewById(R.id.btn_complete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // With the only shot deleted, completing returns an empty list rather than no extra at
        // all.
        assertTrue(shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra(ImagePickBaseActivity.EXTRA_RESULTS).isEmpty());
    }

    @Test
    public void aShotIsTurnedByTheNearestQuarterOfThePhonesTurn() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);

        // The back sensor sits at 90: a phone turn of 44 rounds to 0 and gives 90, 45 rounds to 90
        // and gives 180, and 350 rounds up to 360, which wraps to 0 and gives 90. For the front
        // sensor at 270 the turn is subtracted, so 270 minus 90 gives 180.
        assertEquals(90, ReviewUtils.getCameraPhotoRotation(0, 44));
        assertEquals(180, ReviewUtils.getCameraPhotoRotation(0, 45));
        assertEquals(90, ReviewUtils.getCameraPhotoRotation(0, 350));
        assertEquals(180, ReviewUtils.getCameraPhotoRotation(1, 90)); // a front camera turns the other way
    }
}
