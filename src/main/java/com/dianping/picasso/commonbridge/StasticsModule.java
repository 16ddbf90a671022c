/*
 * Forwards analytics events from script code to the Statistics library: module clicks, module
 * views, page views and MGE events. Each method reads a channel, a cid and a label object from its
 * JSON argument and copies the label's entries into a map. It then writes the event against a page
 * key generated from the host's context. An empty channel sends the event to the default channel,
 * otherwise to the named one.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.vc.PCSHost;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 统计模块，支持PV、MC、MV、MGE
 */
@PCSBModule(name = "statistics", stringify = true)
@Keep
public class StasticsModule {

    /**
     * 点击统计
     */
    @Keep
    @PCSBMethod(name = "trackMC")
    public void trackMC(PCSHost host, final JSONObject map) {
        // Missing string fields read as empty strings rather than null, because optString is used.
        final String bid = map.optString("bid");
        final String channel = map.optString("channel");
        String val_cid = map.optString("cid");
        JSONObject val_lab = map.optJSONObject("val_lab");
        // Label values are copied as the raw objects opt returns, so nested JSON objects and
        // arrays stay as org.json types inside the map.
        Map<String, Object> lab_map = new HashMap<>();
        if (val_lab != null) {
            Iterator<String> it = val_lab.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                lab_map.put(key, val_lab.opt(key));
            }
        }
        Context context = host.getContext();
        // Both a missing channel key and an explicit empty string select the default channel.
        if (TextUtils.isEmpty(channel)){
            Statistics.getChannel().writeModelClick(AppUtil.generatePageInfoKey(context), bid, lab_map, val_cid);
        } else {
            Statistics.getChannel(channel).writeModelClick(AppUtil.generatePageInfoKey(context), bid, lab_map, val_cid);
        }
    }

    /**
     * MGE统计
     */
    @Keep
    @PCSBMethod(name = "trackMGE")
    public void trackMGE(PCSHost host, final JSONObject map) {
        // Here the element id comes from elementId and the label from userInfo, not from bid and
        // val_lab as in the other tracking methods.
        final String bid = map.optString("elementId");
        final String eventType = map.optString("eventType");
        EventInfo info = new EventInfo();
        info.element_id = bid;
        final String channel = map.optString("channel");
        // A missing index defaults to Integer.MAX_VALUE and is sent as its decimal string,
        // 2147483647.
        int index = map.optInt("index", Integer.MAX_VALUE);
        String val_cid = map.optString("cid");
        JSONObject val_lab = map.optJSONObject("userInfo");
        Map<String, Object> lab_map = new HashMap<>();
        if (val_lab != null) {
            Iterator<String> it = val_lab.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                lab_map.put(key, val_lab.opt(key));
            }
        }

        info.nm = EventName.MGE;
        info.isAuto = 4;
        // val_bid is built only when an element id is present. It joins the page name, element id
        // and event type with underscores, renaming click to tap; for example, page P, element btn
        // and eventType click give P_btn_tap. Without an element id, val_bid is left unset.
        if (!TextUtils.isEmpty(info.element_id)) {
            info.val_bid = Statistics.getPageName() + "_" + info.element_id + "_"
                    + ("click".equals(eventType)?"tap":eventType);
        }
        // event_type keeps the original eventType, so click stays click here even though val_bid
        // says tap.
        info.event_type = eventType;
        info.index = String.valueOf(index);
        info.val_cid = val_cid;
        info.val_lab = lab_map;
        Context context = host.getContext();
        if (TextUtils.isEmpty(channel)){
            Statistics.getChannel().writeEvent(AppUtil.generatePageInfoKey(context), info);
        } else {
            Statistics.getChannel(channel).writeEvent(AppUtil.generatePageInfoKey(context), info);
        }
    }

    /**
     * 曝光统计
     */
    @Keep
    @PCSBMethod(name = "trackMV")
    public void trackMV(PCSHost host, final JSONObject map) {
        // Reads the same fields as trackMC; only the write call differs, recording a module view
        // instead of a click.
        final String bid = map.optString("bid");
        final String channel = map.optString("channel");
        String val_cid = map.optString("cid");
        JSONObject val_lab = map.optJSONObject("val_lab");
        Map<String, Object> lab_map = new HashMap<>();
        if (val_lab != null) {
            Iterator<String> it = val_lab.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                lab_map.put(key, val_lab.opt(key));
            }
        }
        Context context = host.getContext();
        if (TextUtils.isEmpty(channel)){
            Statistics.getChannel().writeModelView(AppUtil.generatePageInfoKey(context), bid, lab_map, val_cid);
        } else {
            Statistics.getChannel(channel).writeModelView(AppUtil.generatePageInfoKey(context), bid, lab_map, val_cid);
        }
    }

    /**
     * PV统计
     */
    @Keep
    @PCSBMethod(name = "trackPV")
    public void trackPV(PCSHost host, final JSONObject map) {
        // Page views carry no bid. The cid and label map are passed to writePageView in that
        // order, which differs from the argument order of the module click and view calls.
        final String channel = map.optString("channel");
        String val_cid = map.optString("cid");
        JSONObject val_lab = map.optJSONObject("val_lab");
        Map<String, Object> lab_map = new HashMap<>();
        if (val_lab != null) {
            Iterator<String> it = val_lab.keys();
            String key;
            while (it.hasNext()) {
                key = it.next();
                lab_map.put(key, val_lab.opt(key));
            }
        }
        Context context = host.getContext();
        if (TextUtils.isEmpty(channel)){
            Statistics.getChannel().writePageView(AppUtil.generatePageInfoKey(context), val_cid, lab_map);
        } else {
            Statistics.getChannel(channel).writePageView(AppUtil.generatePageInfoKey(context), val_cid, lab_map);
        }
    }
}
