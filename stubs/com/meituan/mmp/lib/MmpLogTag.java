// Stand-in for the mini-program engine's (MMP) log tag class.
package com.meituan.mmp.lib;

public class MmpLogTag {
}
