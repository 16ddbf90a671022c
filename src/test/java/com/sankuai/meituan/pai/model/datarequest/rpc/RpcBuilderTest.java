/*
 * Checks the wire form RpcBuilder produces: a "json" key and a one-element JSON array holding
 * method, v and params.
 */
package com.sankuai.meituan.pai.model.datarequest.rpc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

public class RpcBuilderTest {

    static class Query {
        int page = 2;
        String city = "bj";
    }

    @Test
    public void aCallIsSentAsAJsonArrayUnderJson() {
        RpcBuilder builder = new RpcBuilder("task.list");
        builder.setParams(new Query());
        builder.addParam("size", 20);
        String[] params = builder.genRpcParams();
        assertEquals("json", params[0]);
        // The params object lists the fields in declaration order, page then city, with the size
        // from addParam after them.
        assertEquals("[{\"method\":\"task.list\",\"v\":1,\"params\":{\"page\":2,\"city\":\"bj\",\"size\":20}}]",
                params[1]);
        assertEquals(params[1], builder.toString());
        assertEquals(params[1], RpcBuilder.genRpcParams(Collections.singletonList(builder))[1]);
    }
}
