/*
 * Opens the photo picker on a temporary folder and checks what it lists, how far it lets the user
 * select and what it returns. open passes the folder path as dir_name and the limit as max_size.
 * It makes AsyncTask work run inline, then idles the main looper so the loaded list and any
 * message are on screen before the test reads them. The first test uses two images and a text file
 * with a limit of one. The second covers a missing path, a plain file and an empty folder.
 */
package com.sankuai.meituan.pai.imagebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sankuai.meituan.pai.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Picking saved photos of a folder (opened by the take-photo pages with dir_name and max_size). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sankuai.meituan.pai.start")
public class ImageShowListActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageShowListActivity open(String dir, int maxSize) {
        // With Runnable::run as executor, background work runs at once on the calling thread, and
        // the idle that follows delivers the results posted back to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent().putExtra("dir_name", dir).putExtra("max_size", maxSize);
        ImageShowListActivity activity = Robolectric.buildActivity(ImageShowListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void picksUpToTheLimitAndReturnsThePaths() throws Exception {
        File older = folder.newFile("a.jpg");
        // The modification times order the list: b.PNG is newer, so it comes first. Its upper-case
        // extension still counts as an image, while notes.txt is left out, giving 2 items.
        older.setLastModified(1_000_000L);
        File newer = folder.newFile("b.PNG");
        newer.setLastModified(2_000_000L);
        folder.newFile("notes.txt");
        ImageShowListActivity activity = open(folder.getRoot().getPath(), 1);

        GridView grid = activity.findViewById(R.id.grid_view);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(2, adapter.getCount());
        // Items are absolute path strings, so the path is compared in that form.
        assertEquals(new File(newer.getPath()).getAbsolutePath(), adapter.getItem(0));

        // A null convertView makes the adapter build a new row, and clicking that row selects the
        // picture.
        View first = adapter.getView(0, null, grid);
        first.performClick();
        TextView finish = activity.findViewById(R.id.image_browse_finish);
        assertTrue(finish.isEnabled());
        // The finish button shows the number selected over the limit: 1 of a limit of 1.
        assertEquals("完成(1/1)", finish.getText().toString());

        View second = adapter.getView(1, null, grid);
        second.performClick();
        // The limit is already reached, so clicking the second picture leaves the count at 1/1.
        assertEquals("完成(1/1)", finish.getText().toString());

        finish.performClick();
        assertTrue(activity.isFinishing());
        // The result carries RESULT_CODE and an image_list holding only the selected path.
        assertEquals(ImageShowListActivity.RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList(newer.getAbsolutePath())),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("image_list"));
    }

    @Test
    public void saysWhatIsWrongWithTheFolder() throws Exception {
        // The "gone" folder is never created, so the path does not exist.
        TextView info = open(new File(folder.getRoot(), "gone").getPath(), 3).findViewById(R.id.result_info);
        assertEquals("此目录不存在", info.getText().toString());

        // A file path instead of a folder gets its own message.
        info = open(folder.newFile("x.jpg").getPath(), 3).findViewById(R.id.result_info);
        assertEquals("此路径不是一个文件目录", info.getText().toString());

        info = open(folder.newFolder("empty").getPath(), 3).findViewById(R.id.result_info);
        assertEquals("无历史大厦照片，请选择拍照", info.getText().toString());
    }
}
