// Stand-in for the mini-program engine's (MMP) empty parameter/result type.
package com.meituan.mmp.lib.api;

import com.meituan.mmp.main.IApiParam;

public class Empty implements IApiParam {
}
