/*
 * Lists the image files of the directory given in the dir_name extra and lets the user pick up to
 * the max_size extra (default 1). That limit is stored in the static ImageShowConfig.maxSize,
 * which the adapter also reads. A background task filters and sorts the files, then streams each
 * path to the grid on the main thread. Selection changes come back through OnSelectImageListener
 * and drive the finish button. Finishing returns the picks as the image_list extra with result
 * code 20001 and also copies them into SelectedImages.
 */
package com.sankuai.meituan.pai.imagebrowser;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ImageShowListActivity extends BaseActivity {

    public static final int RESULT_CODE = 20001;

    private TextView resultInfo, finishButton;
    private RelativeLayout titleBack;
    private ImageListAdapter adapter;

    private List<String> selectedImages = new ArrayList<>();

    /**
     * Receives the adapter's live selection list after every check box change.
     */
    interface OnSelectImageListener {
        void onImagesSelected(List<String> paths);
    }

    /**
     * 统一管理完成按钮
     *
     * @param isEnable
     * @param selectedNum
     */
    private void updateFinishButton(boolean isEnable, int selectedNum) {
        // With maxSize 3 and two picks the label reads 完成(2/3); disabling the button drops the
        // count.
        if (isEnable) {
            finishButton.setText("完成(" + selectedNum + "/" + ImageShowConfig.maxSize + ")");
        } else {
            finishButton.setText("完成");
        }
        finishButton.setEnabled(isEnable);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        // 文件父目录
        String filePathPar = getIntent().getStringExtra("dir_name");
        // 可选择的图片数量
        ImageShowConfig.maxSize = getIntent().getIntExtra("max_size", 1);

        resultInfo = (TextView) findViewById(R.id.result_info);

        titleBack = (RelativeLayout) findViewById(R.id.title_back_rl);
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each failed check only shows a message, and the finish button, grid and task are set up
        // only for an existing directory. updateFinishButton is reached only through the adapter
        // listener created in that same branch, so finishButton is assigned whenever it is used.
        if (TextUtils.isEmpty(filePathPar)) {
            resultInfo.setText("你没有指定目录名称");
        } else {
            File dir = new File(filePathPar);
            // The title comes from the path's last segment, even before the directory has been
            // checked.
            setTitle(dir.getName());

            if (!dir.exists()) {
                resultInfo.setText("此目录不存在");
            } else if (!dir.isDirectory()) {
                resultInfo.setText("此路径不是一个文件目录");
            } else {
                finishButton = (TextView) findViewById(R.id.image_browse_finish);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedImages.size() > ImageShowConfig.maxSize) {
                            Toast.makeText(ImageShowListActivity.this, "最多选择" + ImageShowConfig.maxSize
                                    + "张照片", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent result = new Intent();
                            // The cast holds because selectedImages is either the initial
                            // ArrayList or the adapter's selection list, which is also an
                            // ArrayList.
                            result.putStringArrayListExtra("image_list", (ArrayList<String>) selectedImages);
                            // The shared SelectedImages list is cleared first, so it ends up
                            // holding exactly this selection instead of adding to an earlier one.
                            SelectedImages.getSelectedImages().clear();
                            SelectedImages.getSelectedImages().addAll(selectedImages);

                            ImageShowListActivity.this.setResult(RESULT_CODE, result);
                            ImageShowListActivity.this.finish();
                        }
                    }
                });
                GridView gridView = (GridView) findViewById(R.id.grid_view);
                adapter = new ImageListAdapter(this, new ArrayList<String>());
                gridView.setAdapter(adapter);

                // 添加选择监听事件
                adapter.setOnSelectImageListener(new OnSelectImageListener() {
                    @Override
                    public void onImagesSelected(List<String> paths) {
                        // An empty list leaves selectedImages as it is. After the first non-empty
                        // call it already is the adapter's list, so it empties along with that
                        // list.
                        if (paths == null || paths.isEmpty()) {
                            updateFinishButton(false, 0);
                        } else {
                            selectedImages = paths;
                            updateFinishButton(true, selectedImages.size());
                        }
                    }
                });

                new GetFileListTask().execute(filePathPar);
            }
        }
    }

    private class GetFileListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread; its return value reaches onPostExecute on the main thread.
            return loadImageFiles(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            showResult(s);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the main thread once for each publishProgress call, so the adapter is
            // changed only there.
            addImageToAdapter(values);
        }

        /**
         * 1. 过滤出目录下所有的图片文件
         * 2. 按照时间排序
         * 3. 异步逐一显示在界面中
         *
         * @param strings
         * @return
         */
        protected String loadImageFiles(String... strings) {
            String result = "";
            File dir = new File(strings[0]);
            // Keeps regular files whose extension, dot included and with the case as written, is
            // in ImageShowConfig.getImageFormats(). listFiles returns null if the directory can't
            // be read, which leads to the no-photos message.
            File[] fileList = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile() &&
                            ImageShowConfig.getImageFormats().contains(FileUtils.getFileExtension(pathname));
                }
            });
            if (fileList != null && fileList.length > 0) {

                FileUtils.sortByLastModified(fileList);

                // 耗时操作，添加异步队列显示
                for (File file : fileList) {
                    // Each path is published separately, so cells appear one by one in
                    // newest-first order.
                    publishProgress(file.getAbsolutePath());
                }
            } else {
                result = "无历史大厦照片，请选择拍照";
            }
            // When images were found the result is empty, so showResult clears the message view.
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            resultInfo.setText(result);
        }

        protected void addImageToAdapter(String... strings) {
            super.onProgressUpdate(strings);

            adapter.addItem(strings[0]);
            adapter.notifyDataSetChanged();
        }
    }
}
