// Stand-in for the NVLinker SDK's Luban config listener: told the key and new config on a change.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILubanChangeListener {
    void onChange(String key, JsonObject config);
}
