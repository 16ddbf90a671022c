// Stand-in for the mini-program engine's (MMP) provider of a host API: the engine asks it for a new
// instance of the API at each call (the host's user module, GetUserInfoApi, is handed in this way).
package com.meituan.mmp.lib.api;

public interface ApiProvider {
    ApiFunction<?, ?> a();
}
