// Stand-in for the judas exposure SDK's user info (an outside analytics SDK, kept in the
// com.dianping.widget.view package like the helpers that read it): the business fields of an
// event under the SDK's one-letter names, written into an event's fields by name.
package com.dianping.widget.view;

import java.util.Map;

public class GAUserInfo {
    /** query id */
    public String a;
    /** sort id */
    public Integer b;
    /** keyword */
    public String c;
    /** deal id */
    public Integer e;
    /** category id */
    public Integer f;
    /** coupon id */
    public Integer g;
    /** order id */
    public Integer h;
    /** region id */
    public Integer i;
    /** utm */
    public String n;
    /** shop id */
    public Integer o;
    /** index */
    public Integer q;
    /** action index */
    public String t;
    /** marketing source */
    public String u;
    /** ab test */
    public String A;

    /** Writes these fields into nodes, then those of extra over them. */
    public void a(Map<String, String> nodes, GAUserInfo extra) {
        a(nodes);
        if (extra != null) {
            extra.a(nodes);
        }
    }

    /** Writes the fields that are set into nodes. */
    public void a(Map<String, String> nodes) {
        put(nodes, "query_id", a);
        put(nodes, "sort_id", b);
        put(nodes, "keyword", c);
        put(nodes, "deal_id", e);
        put(nodes, "category_id", f);
        put(nodes, "coupon_id", g);
        put(nodes, "order_id", h);
        put(nodes, "region_id", i);
        put(nodes, "utm", n);
        put(nodes, "shop_id", o);
        put(nodes, "index", q);
        put(nodes, "action_index", t);
        put(nodes, "marketing_source", u);
        put(nodes, "abtest", A);
    }

    private static void put(Map<String, String> nodes, String key, Object value) {
        if (value != null) {
            nodes.put(key, value.toString());
        }
    }
}
