// Stand-in for the dynamic delivery SDK's resource (com.meituan.met.mercury): a delivered
// resource known by its name and version.
package com.meituan.met.mercury.load.core;

public class DDResource {

    private final String name;
    private final String version;

    public DDResource(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
