package com.dianping.picassocontroller.debug;

/**
 * A file change that the live-load debugger pushes: the changed file, its content and its project.
 */
public class PicassoDebugData {
    public String layoutFileName;
    public String content;
    public String projectName;
}
