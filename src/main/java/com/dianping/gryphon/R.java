package com.dianping.gryphon;

public final class R {
}
