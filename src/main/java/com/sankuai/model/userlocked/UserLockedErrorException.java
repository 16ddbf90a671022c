package com.sankuai.model.userlocked;

/**
 * The server's answer that the signed-in user's account is locked; the message is the server's.
 */
public class UserLockedErrorException extends RuntimeException {

    public UserLockedErrorException(String message) {
        super(message);
    }
}
