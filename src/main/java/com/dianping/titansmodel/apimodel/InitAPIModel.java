/*
 * Contract for models that fill their own fields from a JSON object.
 */
package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

public interface InitAPIModel {

    void initFromJson(JSONObject obj);
}
