/*
 * Reports protocol-jump outcomes to the Skyeye monitor. hookEvent turns an activity's onCreate
 * into a success event, and onError turns a jump failure into an "other" event plus a sniffer
 * record. Both first ask MonitorRuleDelegate about the protocol_jump module, read the current
 * activity and Arbiter loading state from SkyeyeCenter, and in debug mode print either the params
 * or a block notice.
 */
package com.sankuai.meituan.skyeye.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.sniffer.SnifferProxy;
import com.sankuai.meituan.skyeye.library.core.MonitorRuleDelegate;
import com.sankuai.meituan.skyeye.library.core.SkyeyeCenter;
import com.sankuai.meituan.skyeye.library.core.SkyeyeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 协议跳转监控实现
 */
class ArbiterMonitorImpl implements ArbiterMonitor {
    @Override
    public void hookEvent(String className, String methodName, boolean isBefore) {
        // A success counts only in the before phase of "OnCreate", when the rule allows, when the
        // class is not the Arbiter loading activity, and while no Arbiter load is in progress.
        if(TextUtils.equals("OnCreate", methodName) && isBefore && MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.protocolJumpModule, null, false) && !TextUtils.equals("com.sankuai.meituan.router.ArbiterLoadingActivity", className) && !SkyeyeCenter.isLoadingArbiter()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("belong", SkyeyeCenter.getCurrentActivityName());
            if(SkyeyeCenter.isDebug()){
                System.out.println(SkyeyeConstants.logTag + ":" + "Page:Normal:" + params.toString());
            }
            SkyeyeCenter.getMonitor().report(SkyeyeConstants.sdkName,SkyeyeConstants.protocolJumpModule,SkyeyeConstants.protocolJumpSuccessEvent,params);
        } else if (SkyeyeCenter.debug) {
            // This runs whenever any of those conditions fails, not only when the rule blocks, so
            // in debug mode every non-onCreate hook event prints a block line.
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" ,  SkyeyeConstants.protocolJumpModule ,"null"  ));
        }
    }

    @Override
    public void onError(String tag, Throwable throwable, Bundle bundle) {
        // Passes when the rule allows and either no Arbiter load is in progress or the tag starts
        // with "NORMAL-".
        if(MonitorRuleDelegate.getInstance().allow(SkyeyeConstants.protocolJumpModule, null, false) && !(SkyeyeCenter.isLoadingArbiter() && !tag.startsWith("NORMAL-"))) {
            String intent = "";
            if(bundle != null && bundle.getParcelable("err_info_intent") != null && bundle.getParcelable("err_info_intent") instanceof Intent) {
                Intent errIntent = bundle.getParcelable("err_info_intent");
                intent = errIntent.toString();
                if(errIntent.getExtras() != null) {
                    intent = intent + ", Extras: " + errIntent.getExtras().toString();
                }
            }

            String message = throwable == null ? "" : throwable.getMessage();
            // For example, throwable message "timeout" with an intent found gives "timeout, Error
            // intent: Intent {...}"; with no intent there is no suffix.
            message = message + (TextUtils.isEmpty(intent)?"":", Error intent: " + intent);
            // Only the cause's stack trace is recorded, not the stack trace of the throwable
            // itself.
            String cause = throwable == null ? "" : SkyeyeUtils.getStackTrace(throwable.getCause());

            SnifferProxy.getSniffer().smell("met","Arbiter", tag, message, cause);

            String sourcePage = "";
            Uri uri = null;
            if(bundle != null) {
                // Prefers the bundle's "intent" entry, falls back to err_info_intent, and takes
                // that intent's data URI; a missing intent or URI throws inside the try, leaving
                // sourcePage empty.
                try {
                    Intent sourceIntent = (Intent) bundle.get("intent");
                    if(sourceIntent == null && bundle.getParcelable("err_info_intent") != null && bundle.getParcelable("err_info_intent") instanceof Intent) {
                        sourceIntent = bundle.getParcelable("err_info_intent");
                    }
                    uri = sourceIntent.getData();
                    sourcePage = uri.toString();
                } catch (Exception e) {
                    //ignore this exception
                }
            } else if(!TextUtils.isEmpty(tag) && tag.startsWith("NORMAL-")){
                // With no bundle, a tag such as "NORMAL-xyz" yields sourcePage "xyz".
                sourcePage = tag.substring("NORMAL-".length());
            }

            String jumpErrorType = "";
            if(throwable != null){
                jumpErrorType =  throwable.getMessage();
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("belong", SkyeyeCenter.getCurrentActivityName());
            // The URL found above goes under protocolUrl, while sourcePage and belong both hold
            // the current activity name.
            params.put("protocolUrl", sourcePage);
            params.put("sourcePage", SkyeyeCenter.getCurrentActivityName());
            params.put("destinationPage", "");
            params.put("jumpErrorType", jumpErrorType);

            if(SkyeyeCenter.isDebug()){
                System.out.println(SkyeyeConstants.logTag + ":" + "Page:Error:" + params.toString());
            }
            SkyeyeCenter.getMonitor().reportWithExtra(SkyeyeConstants.sdkName,SkyeyeConstants.protocolJumpModule,SkyeyeConstants.protocolJumpOtherEvent,"云途协议跳转监控-其他",params);
        } else if (SkyeyeCenter.debug) {
            System.out.println(String.format( SkyeyeConstants.logTag + ":" + "Report-Block:[module:%s],[type:%s]" , SkyeyeConstants.protocolJumpModule ,"null"  ));
        }
    }

}
