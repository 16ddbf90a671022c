/*
 * Stand-in for the Umeng feedback SDK (UserInfo): the contact details sent with a conversation.
 */
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
