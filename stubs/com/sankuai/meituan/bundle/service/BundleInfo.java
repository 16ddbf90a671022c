// Stand-in for the bundle service SDK: a bundle as the SDK installs it (its hash names it; url and
// md5 where it is downloaded).
package com.sankuai.meituan.bundle.service;

public class BundleInfo {
    public String hash;
    public String url;
    public String md5;
}
