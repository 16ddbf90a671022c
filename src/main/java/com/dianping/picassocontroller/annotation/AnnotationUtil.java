/*
 * Keeps two process-wide registries, bridge modules by name and reflective decoders by model
 * class, and routes script-side calls to module methods. callModule looks a module up by name and,
 * on a miss, asks MappingUtils to load the class recorded for that name from the mapping asset.
 * decodeValue turns tagged archive data into model objects or arrays, building and caching a
 * ModelInfo the first time a class is seen. initMappings must run before mapped modules or views
 * can resolve; it registers the built-in modules first, then reads the per-app module and view
 * mapping files.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picassocontroller.module.BroadcastModule;
import com.dianping.picassocontroller.module.ModalModule;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.module.NetworkModule;
import com.dianping.picassocontroller.module.PickerModule;
import com.dianping.picassocontroller.module.StatusBarModule;
import com.dianping.picassocontroller.module.StorageModule;
import com.dianping.picassocontroller.module.TimerModule;
import com.dianping.picassocontroller.module.VCModule;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AnnotationUtil {

    /**
     * Decoders keyed by model class, filled eagerly by registerModule for nested PCSModel classes
     * and lazily by decodeValue for any other class.
     */
    private static Map<Class,ModelInfo> modelInfos = new ConcurrentHashMap<>();

    /**
     * Package-visible so MappingUtils can skip mapping lines whose name is already registered; a
     * later put under the same name replaces the earlier ModuleInfo.
     */
    static Map<String,ModuleInfo> modules = new ConcurrentHashMap<>();

    public static Value callModule(PCSHost host,String moduleName, String methodName, Value argument,String callback){
        ModuleInfo moduleInfo = modules.get(moduleName);
        // The mapping fallback runs only on a miss; registerMappedModule registers the class under
        // moduleName itself, so the second lookup finds it when the class has a PCSBModule
        // annotation.
        if(moduleInfo == null && MappingUtils.registerMappedModule(moduleName)){
            moduleInfo = modules.get(moduleName);
        }
        // An unknown module yields Value(false), the same result ModuleInfo.invoke gives for an
        // unknown method or a failed call.
        return moduleInfo == null ? new Value(false) : moduleInfo.invoke(host,methodName,argument,callback);
    }

    /**
     * Returns null for the null tag, for any tag other than object or array, and for an array tag
     * when cl is not an array type.
     */
    public static <T> T decodeValue(Unarchived v, Class<T> cl) {
        Object obj = null;
        byte type = v.peek();
        // type tags: 'N' (78) null, 'O' (79) object, 'A' (65) array
        if (type != 78) {
            switch (type) {
                case 79:
                {
                    ModelInfo modelInfo = modelInfos.get(cl);
                    if(modelInfo != null){
                        obj = modelInfo.readModel(v);
                    } else {
                        // First decode of an unregistered class builds its field table once and
                        // caches it for later calls.
                        modelInfo = new ModelInfo(cl);
                        modelInfos.put(cl,modelInfo);
                        obj = modelInfo.readModel(v);
                    }
                }
                break;
                case 65:
                    if(cl.isArray()) {
                        Class elementType = cl.getComponentType();
                        try {
                            // The element count is read as a 16-bit value ahead of the elements.
                            int count = v.readMemberHash16();
                            obj = Array.newInstance(elementType, count);
                            for (int i = 0; i < count; i++) {
                                // Recursing with the component type lets nested arrays such as
                                // Foo[][] and arrays of models decode element by element.
                                Object elem = decodeValue(v, elementType);
                                Array.set(obj, i, elem);
                            }
                        } catch (ArchiveException e) {
                            e.printStackTrace();
                        }
                    }
                default:
                break;
            }
        }
        return (T)obj;
    }

    /**
     * Each module is stored under its annotation name or simple class name; loadModuleMapping
     * calls this before reading the mapping file, so file lines reusing these names are skipped.
     */
    static void registerBuiltinModules(){
        registerModule(BroadcastModule.class);
        registerModule(ModalModule.class);
        registerModule(NavigatorModule.class);
        registerModule(NetworkModule.class);
        registerModule(StorageModule.class);
        registerModule(TimerModule.class);
        registerModule(VCModule.class);
        registerModule(StatusBarModule.class);
        registerModule(PickerModule.class);
    }

    public static void initMappings(Context context){
        MappingUtils.loadModuleMapping(context);
        MappingUtils.loadViewMapping(context);
    }


    public static void registerModule(Class cl) {
        // A null name makes the overload below derive the name from the annotation or the class.
        registerModule(null,cl);
    }


    /**
     * Classes without PCSBModule are ignored. Name rule: a non-empty argument wins, then the
     * annotation's name, then the last dot segment of the class name, e.g. "com.example.FooModule"
     * gives "FooModule".
     */
    public static void registerModule(String name,Class cl) {
        PCSBModule mAnnotation = (PCSBModule)cl.getAnnotation(PCSBModule.class);
        if(mAnnotation != null){
            if(TextUtils.isEmpty(name)) {
                String mName = mAnnotation.name();
                if (TextUtils.isEmpty(mName)) {
                    String[] names = cl.getName().split("\\.");
                    if (names != null && names.length > 0) {
                        mName = names[names.length - 1];
                    }
                }
                name = mName;
            }
            // Constructing ModuleInfo creates the module's single shared instance now, not on
            // first call.
            ModuleInfo moduleInfo = new ModuleInfo(cl);
            moduleInfo.stringify = mAnnotation.stringify();
            modules.put(name,moduleInfo);
            // getClasses returns public member classes; only those marked PCSModel get a decoder
            // built in advance.
            Class[] classes = cl.getClasses();
            for(Class c : classes){
                PCSModel modelAnno = (PCSModel)c.getAnnotation(PCSModel.class);
                if(modelAnno != null){
                    ModelInfo modelInfo = new ModelInfo(c);
                    modelInfos.put(c,modelInfo);
                }
            }
        }
    }


    public static boolean registerViewType(int type) {
        try {
            // An empty table triggers a lazy load through the global context, for calls that
            // arrive before initMappings.
            if(MappingUtils.viewMappings.size() == 0){
                MappingUtils.loadViewMapping(PicassoEnvironment.globalContext);
            }
            String className = MappingUtils.viewMappings.get(String.valueOf(type));
            // For a type with no mapping, className is null and Class.forName throws; the catch
            // turns that into false.
            Class vcls = Class.forName(className);
            PicassoViewMap.addCreator(type, (BaseViewWrapper) vcls.newInstance());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Produces, for example, {"Foo":{"methods":["show"],"stringify":false}}, one entry per
     * registered module name.
     */
    public static JSONObject describeModules(){
        JSONBuilder builder = new JSONBuilder();
        for(String name : modules.keySet()){
            ModuleInfo moduleInfo = modules.get(name);
            if(moduleInfo != null){
                builder.put(name,moduleInfo.describe());
            }
        }
        return builder.toJSONObject();
    }
}
