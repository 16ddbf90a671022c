/*
 * Represents a resource by name and version as a value object. Equality and hash code depend on
 * both fields and treat two nulls as equal, so instances work as keys in sets and maps.
 * transformToList copies the name and version of each DDResource through a Builder into a new list
 * in the same order.
 */
package com.meituan.met.mercury.load.bean;

import android.support.annotation.Keep;

import com.meituan.met.mercury.load.core.DDResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Keep
public class ResourceNameVersion {
    private String version;
    private String name;

    public ResourceNameVersion() {
    }

    public ResourceNameVersion(String name, String version) {
        this.version = version;
        this.name = name;
    }

    /**
     * A null input yields null rather than an empty list; duplicates in the input remain
     * duplicates in the output.
     */
    public static List<ResourceNameVersion> transformToList(List<DDResource> ddResourceList) {
        if (ddResourceList == null) {
            return null;
        }

        List<ResourceNameVersion> resNameVerList = new ArrayList<ResourceNameVersion>();
        // One builder is reused across the loop. This works because build creates a fresh object
        // from the current values, and both setters run on each pass.
        Builder builder = new Builder();
        for (DDResource res : ddResourceList) {
            builder.setName(res.getName());
            builder.setVersion(res.getVersion());
            resNameVerList.add(builder.build());
        }

        return resNameVerList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceNameVersion)) {
            return false;
        }
        ResourceNameVersion version = (ResourceNameVersion) o;
        return Objects.equals(name, version.name) && Objects.equals(this.version, version.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, version);
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ResourceNameVersion{" +
                "name='" + name + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public static final class Builder {
        private String name;
        private String version;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        /**
         * Objects built earlier are unaffected by later setter calls on the same builder, since
         * the values are copied into a new instance.
         */
        public ResourceNameVersion build() {
            ResourceNameVersion bizResource = new ResourceNameVersion();
            bizResource.name = this.name;
            bizResource.version = this.version;
            return bizResource;
        }
    }
}
