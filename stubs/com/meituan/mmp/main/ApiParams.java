// Stand-in for the mini-program engine's (MMP) other marker of an API's parameter class.
package com.meituan.mmp.main;

public interface ApiParams extends IApiParam {
}
