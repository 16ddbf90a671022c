/*
 * Stand-in for the map SDK's own render engine (RenderEngine), a renderer that is not in the program: the
 * object whose methods the engine's calls are invoked on.
 */
package com.sankuai.meituan.mapsdk.core.render;

public class RenderEngine {
}
