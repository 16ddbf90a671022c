package com.meituan.passport.pojo;

/**
 * The push that signs a user out on this device: {"data": {"userid", "message"}}.
 */
public class UserDeviceLogoutMessage {
    public Data data;

    public static class Data {
        public long userid;
        public String message;
    }
}
