/*
 * Debug screen that shows network-layer settings as a column of MapiDebugPanelView rows, plus the
 * current remote config. For eight of the switches, onCreate first copies the current value from
 * the MapiSettings singleton into the panel. It then registers a listener that writes each toggle
 * straight back to that singleton, so the screen keeps no state of its own. The last panel shows
 * the cached "mapi_sdk_config_v2" JSON from Horn as indented text.
 */
package com.dianping.debug;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CompoundButton;

import com.dianping.dataservice.mapi.R;
import com.dianping.dataservice.mapi.utils.MapiSettings;
import com.dianping.util.DebugGate;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.risk.mapi.RiskSwitch;

import org.json.JSONObject;

public class MapiDebugActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapi_debug);

        // The layout is already set, but once DebugGate.flag reaches Integer.MAX_VALUE the
        // activity closes before any panel is bound or any listener registered.
        if (DebugGate.flag >= Integer.MAX_VALUE) {
            finish();
            return;
        }

        // 风控开关
        MapiDebugPanelView mapiRiskSwitch = (MapiDebugPanelView) findViewById(R.id.sw_risk);
        // The checked state is set before the listener is registered. The panel forwards changes
        // only to a listener it already holds, so this first setSwitchChecked call does not write
        // the value back to MapiSettings.
        mapiRiskSwitch.setSwitchChecked(MapiSettings.getInstance().isRiskEnabled());
        mapiRiskSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Runs on every user toggle. The new value goes to the singleton immediately, with
                // no confirm or undo step.
                MapiSettings.getInstance().setRiskEnabled(isChecked);
            }
        });

        // This panel only displays the state RiskSwitch reports for the MAPI channel. No change
        // listener is registered on it here, so toggling it stores nothing.
        MapiDebugPanelView mapiRiskRemoteSwitch = (MapiDebugPanelView) findViewById(R.id.sw_risk_remote);
        mapiRiskRemoteSwitch.setSwitchChecked(RiskSwitch.isEnabled(this, RiskSwitch.Channel.MAPI));

        // 强制 Sign 开关
        MapiDebugPanelView mapiForceSignSwitch = (MapiDebugPanelView) findViewById(R.id.sw_force_sign);
        mapiForceSignSwitch.setSwitchChecked(MapiSettings.getInstance().isForceSignEnabled());
        mapiForceSignSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setForceSignEnabled(isChecked);
            }
        });

        // 动态安全的请求加密
        MapiDebugPanelView mapiSafeRequestSwitch = (MapiDebugPanelView) findViewById(R.id.sw_wrap_safe_request);
        mapiSafeRequestSwitch.setSwitchChecked(MapiSettings.getInstance().isWrapSafeRequest());
        mapiSafeRequestSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setWrapSafeRequest(isChecked);
            }
        });

        // Lfp Header 开关
        MapiDebugPanelView mapiLfpHeaderSwitch = (MapiDebugPanelView) findViewById(R.id.sw_enable_lfp_header);
        mapiLfpHeaderSwitch.setSwitchChecked(MapiSettings.getInstance().isEnableLfpHeader());
        mapiLfpHeaderSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setEnableLfpHeader(isChecked);
            }
        });

        // 自定义线程池
        MapiDebugPanelView mapiSchedulerSwitch = (MapiDebugPanelView) findViewById(R.id.sw_enable_custom_scheduler);
        mapiSchedulerSwitch.setSwitchChecked(MapiSettings.getInstance().isEnableCustomScheduler());
        mapiSchedulerSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setEnableCustomScheduler(isChecked);
            }
        });

        // 是否打印 Request 日志
        MapiDebugPanelView mapiRequestLogSwitch = (MapiDebugPanelView) findViewById(R.id.sw_output_request_log);
        mapiRequestLogSwitch.setSwitchChecked(MapiSettings.getInstance().isOutputRequestLog());
        mapiRequestLogSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setOutputRequestLog(isChecked);
            }
        });

        // 是否打印 Sign 日志
        MapiDebugPanelView mapiSignLogSwitch = (MapiDebugPanelView) findViewById(R.id.sw_output_force_sign_log);
        mapiSignLogSwitch.setSwitchChecked(MapiSettings.getInstance().isOutputForceSignLog());
        mapiSignLogSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setOutputForceSignLog(isChecked);
            }
        });

        // Uses the same read-then-listen order as the panels above, for the Lfp log setting.
        MapiDebugPanelView mapiLfpLogSwitch = (MapiDebugPanelView) findViewById(R.id.sw_output_lfp_log);
        mapiLfpLogSwitch.setSwitchChecked(MapiSettings.getInstance().isOutputLfpLog());
        mapiLfpLogSwitch.setSwitchChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapiSettings.getInstance().setOutputLfpLog(isChecked);
            }
        });

        // mapi config
        MapiDebugPanelView hornContent = (MapiDebugPanelView) findViewById(R.id.content_horn);
        // Stays empty if the cache lookup or the parsing fails. Throwable is caught so that a null
        // or non-JSON cached value cannot crash the screen. toString(2) indents nested JSON by two
        // spaces per level for the subtitle.
        String configString = "";
        try {
            configString = new JSONObject(Horn.accessCache("mapi_sdk_config_v2")).toString(2);
        } catch (Throwable ignored) {}
        hornContent.setSubTitle(configString);
    }


}
