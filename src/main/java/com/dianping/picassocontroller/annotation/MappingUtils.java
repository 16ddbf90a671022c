/*
 * Reads per-app asset files that map module names and view types to class names and registers
 * those classes. File names are a prefix plus the app ID from PicassoEnvironment; each line not
 * starting with '#' is split on ':' with the key in field 0 and the class in field 2. Module lines
 * are registered at load time and also recorded so registerMappedModule can retry a name later;
 * view lines are instantiated into PicassoViewMap and recorded in viewMappings, which
 * AnnotationUtil.registerViewType reads. Both tables are plain HashMaps.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MappingUtils {

    private static final String TAG = "PicassoMapping";

    private static final String MODULE_MAPPING_PREFIX = "PicassoModuleMapping_";
    private static final String VIEW_MAPPING_PREFIX = "PicassoViewMapping_";

    /**
     * View type as a decimal string mapped to its wrapper class name; registerViewType treats an
     * empty table as not yet loaded.
     */
    static final Map<String,String> viewMappings = new HashMap<>();
    /**
     * May hold an empty class name for lines with fewer than three fields, which
     * registerMappedModule treats as unmapped.
     */
    private static final Map<String,String> moduleMappings = new HashMap<>();

    static boolean registerMappedModule(String moduleName){
        String className = moduleMappings.get(moduleName);
        if(TextUtils.isEmpty(className)){
            return false;
        }
        return registerModuleClass(moduleName, className);
    }

    /**
     * Built-ins are registered first so their names take precedence over lines in the mapping
     * file.
     */
    static void loadModuleMapping(Context context){
        AnnotationUtil.registerBuiltinModules();
        final String fileName = MODULE_MAPPING_PREFIX + PicassoEnvironment.getPicassoEnvironment(context).appID;
        // A missing asset throws here and is caught below, leaving only the built-in modules
        // registered.
        try (InputStream inputStream = context.getResources().getAssets().open(fileName)) {
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            String temp;
            while ((temp = reader.readLine()) != null) {
                if(!temp.startsWith("#")) {
                    // Example: "Foo:x:com.a.FooModule" splits into three fields; field 1 is not
                    // read. An empty line gives one empty field and records an empty name.
                    String str[] = temp.split(":");
                    if(str != null && str.length > 0){
                        String name = str[0].trim();
                        String className = "";
                        // Names already registered are neither re-registered nor recorded.
                        if(AnnotationUtil.modules.get(name) != null){
                            Log.d(TAG, String.format(Locale.getDefault(),"已存在模块:%s,不注册",name));
                            continue;
                        }
                        if(str.length > 2){
                            className = str[2].trim();
                            // The mapping is recorded even if this registration fails, so a later
                            // registerMappedModule call retries it.
                            registerModuleClass(name,className);
                        }
                        moduleMappings.put(name,className);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerView(String type,String name){
        try {
            // A non-numeric type throws NumberFormatException, which lands in the catch and is
            // logged as a failed registration.
            int viewType = Integer.valueOf(type);
            BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(viewType,false);
            // An existing wrapper for the type is kept, so the first registration of a type wins.
            if(wrapper != null){
                Log.d(TAG, String.format(Locale.getDefault(),"注册View的Type重复：ViewType:%s,class:%s",type,name));
            }else {
                Class vcls = Class.forName(name);
                // The class needs a public no-arg constructor and must extend BaseViewWrapper,
                // otherwise the catch logs the failure.
                PicassoViewMap.addCreator(viewType, (BaseViewWrapper) vcls.newInstance());
            }
        } catch (Exception e) {
            Log.e(TAG, String.format(Locale.getDefault(),"注册View失败：ViewType:%s,class:%s",type,name));
            e.printStackTrace();
        }
    }

    static void loadViewMapping(Context context) {
        final String fileName = VIEW_MAPPING_PREFIX + PicassoEnvironment.getPicassoEnvironment(context).appID;
        try (InputStream inputStream = context.getResources().getAssets().open(fileName)) {
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            String temp;
            while ((temp = reader.readLine()) != null) {
                if (!temp.startsWith("#")) {
                    String str[] = temp.split(":");
                    if (str != null && str.length > 0) {
                        String type = str[0].trim();
                        if (str.length > 2) {
                            String className = str[2].trim();
                            registerView(type, className);
                            // Recorded even when registerView failed, so registerViewType can try
                            // the class again later.
                            viewMappings.put(type,className);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a missing class reports false; a found class without PCSBModule reports true although
     * registerModule stores nothing, so callModule still returns Value(false).
     */
    private static boolean registerModuleClass(String moduleName,String name) {
        boolean result = true;
        try {
            Class vcls = Class.forName(name);
            AnnotationUtil.registerModule(moduleName, vcls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, String.format(Locale.getDefault(),"注册桥失败：moduleName:%s,class:%s", moduleName, name));
            result = false;
        }
        return result;
    }


}
