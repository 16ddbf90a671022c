/*
 * Contract for a pluggable module that describes itself through ModuleInfo, reports whether it
 * supports a given JsMessage, and returns the JsNativeCommand for a message.
 */
package com.meituan.android.interfaces;

public interface JsNativeModule  {
    /**
     * Mutable descriptor holding name, id and version strings, each null until its setter is
     * called.
     */
    class ModuleInfo{
        private String name;
        private String id;
        //此模块的版本号
        private String version;

        public String getName(){
            return name;
        }

        public void setName(String name){
            this.name = name;
        }
        public String getVersion(){
            return version;
        }
        public void setVersion(String version){
            this.version = version;
        }

        public String getId(){
            return id;
        }
        public void setId(String id){
            this.id = id;
        }
    }

    //获取info
    ModuleInfo getInfo();

    //判断是否支持该命令
    boolean isSupport(JsMessage msg);

    //获取相应的命令
    JsNativeCommand getCommand(JsMessage jsNativeCommand);
}
