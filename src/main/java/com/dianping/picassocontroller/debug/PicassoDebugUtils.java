/*
 * In debug mode, applies a changed layout file from the debug server to a PicassoView. The change
 * applies when its file name is the input's name plus ".js" or ".jsData", or whenever the input is
 * the playground. Its content replaces the input's layoutString, the input is recomputed, and each
 * computed input is set on the view. Recompute errors are sent back to the server through
 * LiveLoadWebSocketClient while debug mode is on. For the playground, the input name becomes the
 * changed file's base name during recomputation and is set back to the playground name on both
 * success and error.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;

import org.json.JSONObject;

/**
 * <ul>
 * <li> {@link #applyDebugLayout(com.dianping.picasso.PicassoView, JSONObject, PicassoInput)} 的作用是，每当代码发生变更之后，就应用变更的代码，并重新渲染 PicassoView
 * </ul>
 */
public class PicassoDebugUtils {

    /**
     * 调试模式下如果jsonData对应当前输入, 就会动态更新PicassoView并且重新渲染
     *
     * @param picassoView 当前的PicassoView
     * @param jsonData    变更数据的JSONObject， 如果为null则不做处理
     * @param input       当前的PicassoInput对象
     */
    public static void applyDebugLayout(final PicassoView picassoView, JSONObject jsonData, final PicassoInput input) {

        if (!PicassoManager.isDebugMode() || jsonData == null || input == null)
            return;

        final String layoutFileName = jsonData.optString("layoutFileName");

        if (layoutFileName == null)
            return;

        final String content = jsonData.optString("content");

        if (content == null)
            return;

        final Context context = picassoView.getContext();
        final boolean isPlayground = "picasso_playground".equals(input.name);
        // With input.name "list", a change to "list.js" or "list.jsData" applies and one to
        // "detail.js" is ignored, unless the input is the playground, which takes every change.
        if (layoutFileName.equals(input.name + ".js") || layoutFileName.equals(input.name + ".jsData") || isPlayground) {
            input.layoutString = content;
            // For a playground change named "home.js", the text before the first dot gives the
            // temporary name "home".
            if (isPlayground) {
                // playground临时使用变更文件名, 处理结束后恢复
                input.name = layoutFileName.substring(0, layoutFileName.indexOf("."));
            }
            //重新计算输入并刷新PicassoView
            input.computePicassoInput(context).subscribe(new PicassoSubscriber<PicassoInput>() {

                public void applyInput(PicassoInput picassoInput) {
                    picassoView.setPicassoInput(picassoInput);
                    if (PicassoManager.isDebugMode()) {
                    }
                    if (isPlayground) {
                        // Restores the playground name so the next change is again accepted as a
                        // playground change.
                        input.name = "picasso_playground";
                    }
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    if (PicassoManager.isDebugMode()) {
                        // Errors are reported with message type 0, and only if debug mode is still
                        // on when they occur.
                        LiveLoadWebSocketClient.getInstance().sendMessage(throwable.toString(), 0);
                    }
                    if (isPlayground) {
                        input.name = "picasso_playground";
                    }
                }

                @Override
                public void onNext(PicassoInput picassoInput) {
                    // Each emitted input goes through applyInput; onCompleted does nothing.
                    applyInput(picassoInput);
                }
            });
        }
    }
}
