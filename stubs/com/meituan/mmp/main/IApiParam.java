// Stand-in for the mini-program engine's (MMP) marker of an API's parameter class (read from the page's JSON).
package com.meituan.mmp.main;

public interface IApiParam {
}
