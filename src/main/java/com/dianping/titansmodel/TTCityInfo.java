package com.dianping.titansmodel;

public class TTCityInfo extends TTResult {
}
