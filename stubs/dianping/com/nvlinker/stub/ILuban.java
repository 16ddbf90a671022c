// Stand-in for the NVLinker SDK's view of the Luban config center: the config under a key.
package dianping.com.nvlinker.stub;

import com.google.gson.JsonObject;

public interface ILuban {
    JsonObject get(String key);
}
