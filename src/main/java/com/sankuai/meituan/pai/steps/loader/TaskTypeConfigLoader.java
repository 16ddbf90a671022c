/*
 * Builds the take-photo page's component list from the POI task-detail answer. load sends one
 * uncached request for the POI. The answer's rendered components become TaskComponent entries in
 * the server's order, wrapped in a TaskTypeConfig and handed to callback.onSuccess. A transport
 * failure, a missing answer, a non-zero code or missing data reaches callback.onFailure instead.
 */
package com.sankuai.meituan.pai.steps.loader;

import android.content.Context;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.sankuai.meituan.pai.apimodel.RendertaskdetailBin;
import com.sankuai.meituan.pai.base.callback.ResultCallback;
import com.sankuai.meituan.pai.model.CompsRender;
import com.sankuai.meituan.pai.model.RenderTaskDetailRes;
import com.sankuai.meituan.pai.network.api.model.TaskComponent;
import com.sankuai.meituan.pai.network.api.model.TaskTypeConfig;
import com.sankuai.meituan.pai.util.MApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A POI task's photo components, for the take-photo page: the task detail that the task info page
 * renders too (task/rendertaskdetail, by the POI's id), each rendered component as a TaskComponent.
 * That answer names no task type, so the config carries none (and so no tutorial).
 */
public class TaskTypeConfigLoader {

    public static void load(Context context, long poiId, final ResultCallback<TaskTypeConfig> callback) {
        RendertaskdetailBin bin = new RendertaskdetailBin();
        bin.poiid = (int) poiId;
        // Caching is off, so each load asks the server again rather than reusing a stored task
        // detail.
        bin.cacheType = CacheType.DISABLED;
        MApiUtils.getInstance(context).mApiService.exec(bin.getRequest(), new ModelRequestHandler<RenderTaskDetailRes>() {
            @Override
            public void onRequestFinish(MApiRequest<RenderTaskDetailRes> request, RenderTaskDetailRes res) {
                // A non-zero code or an answer without data is treated the same as a failed
                // request.
                if (res == null || res.code != 0 || res.data == null) {
                    callback.onFailure();
                    return;
                }
                List<TaskComponent> components = new ArrayList<TaskComponent>();
                // A null component list is not a failure: the config is still delivered, with an
                // empty component list.
                if (res.data.compsRender != null) {
                    for (CompsRender render : res.data.compsRender) {
                        TaskComponent component = new TaskComponent();
                        // Each field is copied across under a new name: compId becomes the
                        // component type and title becomes the name shown.
                        component.setCompKey(render.compKey);
                        component.setCompType(render.compId);
                        component.setShowName(render.title);
                        component.setOptional(render.optional);
                        components.add(component);
                    }
                }
                // Only the components are set on the config.
                TaskTypeConfig config = new TaskTypeConfig();
                config.setComponents(components);
                callback.onSuccess(config);
            }

            @Override
            public void onRequestFailed(MApiRequest<RenderTaskDetailRes> request, SimpleMsg msg) {
                callback.onFailure();
            }
        });
    }
}
