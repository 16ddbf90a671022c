/*
 * Data model of the stored preload config: a launch list plus one list of page configs per level,
 * with each field tagged with the key it belongs to. Config items point to an item one level lower
 * through inherit, and launch items name a page and the level to preload it at on startup.
 */
package com.sankuai.meituan.android.knb.preload;

import com.google.gson.annotations.Expose;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import org.json.JSONObject;

public class PreloadEntity {


    /**
     * Key "launch", returned by PreloadConfig.getLaunchItems.
     */
    @Name(value = PreloadConfig.LAUNCH)
    @Expose
    List<PreloadLaunchItem> launchItems;


    /**
     * The level0 to level3 lists are returned by PreloadConfig.getConfigItems for the matching
     * key.
     */
    @Name(value = PreloadConfig.LEVEL0)
    @Expose
    List<PreloadConfigItem> level0Items;

    @Name(value = PreloadConfig.LEVEL1)
    @Expose
    List<PreloadConfigItem> level1Items;

    @Name(value = PreloadConfig.LEVEL2)
    @Expose
    List<PreloadConfigItem> level2Items;

    @Name(value = PreloadConfig.LEVEL3)
    @Expose
    List<PreloadConfigItem> level3Items;

    class PreloadConfigItem {
        /**
         * The name is the lookup key in collectConfigChain, and it is also the URL loaded into the
         * WebView for the first item of a chain.
         */
        @Name(value = "name")
        @Expose
        String name;
        /**
         * Name of the item one level down that this item builds on; an empty value ends the chain.
         */
        @Name(value = "inherit")
        @Expose
        String inherit;
        /**
         * Passed as the third argument to TitansLoader.invokePreload when this level runs.
         */
        @Name(value = "content")
        @Expose
        JSONObject content;
    }

    class PreloadLaunchItem {
        /**
         * Level the page is preloaded to; 0 to 3 correspond to the level lists.
         */
        @Name(value = "level")
        @Expose
        int level;
        @Name(value = "name")
        @Expose
        String name;
        @Name(value = "query")
        @Expose
        JSONObject query;

    }


    /**
     * Runtime retention lets the key be read by reflection.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface Name {
        String value() default "";
    }

}
