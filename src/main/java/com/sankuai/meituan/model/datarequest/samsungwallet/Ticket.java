/*
 * Maps a ticket lookup reply: a numeric cid, the ticket string taken from the JSON key ticketid,
 * and an exists flag, with plain accessors only.
 */
package com.sankuai.meituan.model.datarequest.samsungwallet;

import com.google.gson.annotations.SerializedName;
import com.sankuai.meituan.model.JsonBean;

@JsonBean
public class Ticket {
    private long cid;
    @SerializedName("ticketid")
    private String ticket;
    /**
     * False by default when the key is missing, which reads the same as an explicit false.
     */
    private boolean exists;

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }
}
