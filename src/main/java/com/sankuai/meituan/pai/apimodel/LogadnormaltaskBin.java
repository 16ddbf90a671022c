/*
 * Reports a problem with a task as a POST request, carrying a reason, free-text content, a photo
 * reference and the task id. buildParams turns whichever of these are set into name and value
 * pairs, and the reply is decoded as a PaipaiRes.
 */
package com.sankuai.meituan.pai.apimodel;

import com.dianping.apimodel.BasePostRequestBin;
import com.sankuai.meituan.pai.model.PaipaiRes;

import java.util.ArrayList;

public final class LogadnormaltaskBin extends BasePostRequestBin {
    private final String apiUrl = "https://api.service.example/poi/paipai/streetsnap/logadnormaltask.bin";
    private final Integer idempotency = Integer.valueOf(0);
    private final Integer signature = Integer.valueOf(0);

    public String reason;

    public String content;

    public String photo;

    public Integer taskid;

    public LogadnormaltaskBin() {
        this.protocolType = 1;
        this.decoder = PaipaiRes.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }

    @Override
    protected  String[] buildParams() {
        // Names and values alternate in a fixed order: reason, content, photo, taskid. Null fields
        // are skipped, so reason "x" and taskid 7 alone give ["reason","x","taskid","7"].
        ArrayList<String> parms = new ArrayList<String>();
        if (reason != null) {
            parms.add("reason");
            parms.add(reason);
        }
        if (content != null) {
            parms.add("content");
            parms.add(content);
        }
        if (photo != null) {
            parms.add("photo");
            parms.add(photo);
        }
        if (taskid != null) {
            parms.add("taskid");
            // taskid is an Integer, so it is turned into text before it goes into the String list.
            parms.add(taskid.toString());
        }
        return parms.toArray(new String[parms.size()]);
    }

    @Override
    protected String buildUrl() {
        return apiUrl;
    }
}
