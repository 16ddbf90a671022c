package com.sankuai.meituan.pai.imagebrowser;

import com.sankuai.meituan.pai.model.datarequest.commit.model.PhotoInfo;
import com.sankuai.meituan.pai.upload.PhotoCommitRequest;

/**
 * The picture browser's side of an upload: once a task's photos are uploaded they are no longer
 * the last pick's (SelectedImages), which the mini-program lists. What the take-photo pages hand it
 * an uploaded task for is read from where they call it (a guess).
 */
public class ImageBrowser {

    public static void onTaskUploaded(PhotoCommitRequest task) {
        if (task == null || task.getPhotos() == null) {
            return;
        }
        for (PhotoInfo photo : task.getPhotos()) {
            SelectedImages.getSelectedImages().remove(photo.getPath());
        }
    }
}
