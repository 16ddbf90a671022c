/*
 * Exposes a bridge method under the module name mainBoard that looks up each key the caller passes
 * in the MainBoard singleton and returns all results as one JSON object, both through the callback
 * and as the method's return value.
 */
package com.dianping.picasso.commonbridge;

import android.support.annotation.Keep;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

/**
 * MainBoard模块，提供MainBoard的GET接口
 */
@Keep
@PCSBModule(name = "mainBoard")
public class MainBoardModule {
    @Keep
    @PCSBMethod
    public Value get(PCSHost host, final KeysArgument args, final PCSCallback callback) {
        JSONBuilder builder=new JSONBuilder();
        // A null or empty key array skips the loop, so the caller still receives an empty object.
        if (args.keys != null && args.keys.length > 0) {
            for (String key : args.keys) {
                builder.put(key,MainBoard.getInstance().getBundleValue(key));
            }
        }
        // The same builder content is sent to the callback and also wrapped in a Value for the
        // synchronous return.
        callback.onSuccess(builder.toJSONObject());
        return new Value(builder.toJSONObject());
    }

    /**
     * 用于解析PCSBMethod方法中传入的参数
     */
    @PCSModel
    @Keep
    public static class KeysArgument {
        public String[] keys;
    }
}
