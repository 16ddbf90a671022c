package com.sankuai.meituan.pai.model.datarequest.params;

import java.util.HashMap;

/**
 * The named parameters of a request, as text.
 */
public class RequestParams extends HashMap<String, String> {
}
