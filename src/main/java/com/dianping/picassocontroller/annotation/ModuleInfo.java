/*
 * Wraps one bridge module class: construction creates a single shared instance and indexes its
 * public PCSBMethod methods by exported name. invoke picks a method by name and calls it according
 * to its parameter count, passing the host, a converted argument and a PCSCallback built from the
 * host ID and callback string; it then wraps the return value in a Value. describe reports the
 * exported names and the stringify flag.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {

    private Class moduleClass;
    /**
     * Stays null if construction fails; calling an instance method then throws inside invoke and
     * yields Value(false).
     */
    private Object instance;
    /**
     * Methods sharing an exported name overwrite one another, and getMethods gives no fixed order.
     */
    private Map<String,Method> methods = new HashMap<>();

    /**
     * Set by registerModule from the module annotation and only reported by describe here.
     */
    public boolean stringify = false;

    public ModuleInfo(Class cl){
        moduleClass = cl;
        try {
            instance = moduleClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Method[] methods = moduleClass.getMethods();
        if(methods != null){
            for(Method method : methods){
                PCSBMethod mAnnotation = method.getAnnotation(PCSBMethod.class);
                if(mAnnotation != null){
                    if(TextUtils.isEmpty(mAnnotation.name())){
                        this.methods.put(method.getName(),method);
                    }else{
                        this.methods.put(mAnnotation.name(),method);
                    }
                }
            }
        }
    }

    public Value invoke(PCSHost host,String methodName, Value argument,String callback){
        Value result;
        Method method = methods.get(methodName);
        if (method == null) {
            result = new Value(false);
        } else {
            Class[] parameterTypes = method.getParameterTypes();
            try {
                Object res;
                // Methods with one or more parameters take the host first; a method with more than
                // three parameters gets three arguments, throws, and returns Value(false).
                if(parameterTypes.length <= 0){
                    res = method.invoke(instance);
                }else if(parameterTypes.length == 1){
                    res = method.invoke(instance, host);
                }else{
                    Object param = argument;
                    // The second parameter's type decides conversion: Value is passed through,
                    // JSONObject and JSONArray are parsed from the argument's string, and any
                    // other type is decoded from the archived form, possibly to null.
                    if(parameterTypes[1] != Value.class) {
                        if(parameterTypes[1] == JSONObject.class) {
                            param = new JSONObject(argument.string());
                        }else if(parameterTypes[1] == JSONArray.class) {
                            param = new JSONArray(argument.string());
                        }else{
                            param = AnnotationUtil.decodeValue(argument.getUnarchived(), parameterTypes[1]);
                        }
                    }
                    if(parameterTypes.length == 2){
                        res = method.invoke(instance, host, param);
                    }else{
                        res = method.invoke(instance, host, param, new PCSCallback(host.getHostId(), callback));
                    }
                }

                // Void methods, null results and types not listed here, such as Long, all become
                // Value(true).
                if(res instanceof Value){
                    result = (Value) res;
                }else if(res instanceof String){
                    result = new Value((String) res);
                }else if(res instanceof Integer){
                    result = new Value(((Integer) res).intValue());
                }else if(res instanceof Float){
                    result = new Value(((Float) res).floatValue());
                }else if(res instanceof Double){
                    result = new Value(((Double) res).doubleValue());
                }else if(res instanceof Boolean){
                    result = new Value(((Boolean) res).booleanValue());
                }else{
                    result = new Value(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new Value(false);
            }
        }
        return result;
    }

    /**
     * Example result: {"methods":["show","hide"],"stringify":false}, with names in HashMap
     * iteration order rather than declaration order.
     */
    public JSONObject describe(){
        JSONObject obj = new JSONObject();
        JSONArray names = new JSONArray();
        for (String key : methods.keySet()){
            names.put(key);
        }
        try {
            obj.put("methods",names);
            obj.put("stringify",stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
