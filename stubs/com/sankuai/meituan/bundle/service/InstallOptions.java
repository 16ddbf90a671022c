// Stand-in for the bundle service SDK: how an installed bundle is handed back (unzip: as a folder
// of its entries, else as the zip file).
package com.sankuai.meituan.bundle.service;

public class InstallOptions {
    public boolean unzip;
}
