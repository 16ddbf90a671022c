package com.dianping.titansmodel;

public class TTUserInfo extends TTResult {
}
