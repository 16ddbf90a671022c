/*
 * Plain public-field holder: a map from strings to integers, the mtUserId string and an int self.
 */
package com.meituan.banma.arbiter;

import java.util.Map;

public class PraiseData {

    public Map<String, Integer> data;
    public String mtUserId;
    public int self;
}
