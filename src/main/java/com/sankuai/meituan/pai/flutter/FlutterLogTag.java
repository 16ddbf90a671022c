package com.sankuai.meituan.pai.flutter;

/**
 * The code log's tag of the Flutter and upload bridges: the logs of the mini program's image upload
 * go under it.
 */
public class FlutterLogTag {
}
