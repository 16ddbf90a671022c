/*
 * A debug screen where each widget reads or writes one developer setting: opening typed URLs, the
 * debug flag, showing the login token, barcode scanning, the Shark network panel, the Flutter
 * switch, street photo checking and the swimlane. Changes are written through
 * SharedPreferencesUtils or BaseConfigCommon as soon as the user interacts, with no separate save
 * step. Everything is wired once in onCreate.
 */
package com.sankuai.meituan.pai.debug

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner

import com.dianping.nvnetwork.debug.NVNetworkDebugFloatView
import com.sankuai.meituan.pai.R
import com.sankuai.meituan.pai.base.BaseActivity
import com.sankuai.meituan.pai.base.Navigator
import com.sankuai.meituan.pai.common.BaseConfigCommon
import com.sankuai.meituan.pai.login.LoginUtil
import com.sankuai.meituan.pai.util.SharedPreferencesUtils

class DebugActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_debug)

        // 普通跳转
        findViewById<Button>(R.id.openTestUrlBtn)!!.setOnClickListener {
            // The URL is read at click time, so edits made after the screen opens are used.
            val url = findViewById<EditText>(R.id.testUrl)!!.text.toString()
            openUrl(url)
        }

        // flutter 跳转
        val mtfUrl = "paidian://flutter/mtf?mtf_page=paidian_task_page&poiid=413653754"
        // Prefilled with a sample Flutter route that the user can edit before opening it.
        findViewById<EditText>(R.id.flutterUrl)!!.text =
            Editable.Factory.getInstance().newEditable(mtfUrl)
        findViewById<Button>(R.id.openFlutterUrlBtn)!!.setOnClickListener {
            // This button goes through Navigator, while the first button uses openUrl.
            Navigator.instance.openUrl(this, findViewById<EditText>(R.id.flutterUrl)!!.text.toString())
        }

        // 打开/关闭 Debug
        findViewById<SwitchCompat>(R.id.debugSwitch)!!
            .setOnCheckedChangeListener { _: CompoundButton?, b: Boolean ->
                SharedPreferencesUtils.setDebugFlag(b)
                // Each toggle writes the flag first and only then resets and refreshes the login
                // helper, so the refresh runs with the new flag value.
                LoginUtil.getInstance(this@DebugActivity).reset()
                LoginUtil.getInstance(this@DebugActivity).refresh()
            }

        // 显示 token
        findViewById<EditText>(R.id.token)!!.setText(
            if (LoginUtil.getInstance(this).isLoggedIn) {
                // The token is read once in onCreate and is not updated if the login state changes
                // while the screen is open.
                LoginUtil.getInstance(this).token
            } else {
                "没有登录"
            }
        )

        // 打开二维码扫描
        findViewById<Button>(R.id.mockBtn)!!.setOnClickListener {
            val intent = Intent()
            // An implicit intent carrying only a data URI; startActivity throws
            // ActivityNotFoundException if no activity handles it.
            intent.data = Uri.parse("paidian://barcodescan")
            startActivity(intent)
        }

        // 打开/关闭 Shark 调试面板
        findViewById<SwitchCompat>(R.id.sharkDebugPanelSwitch)!!
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    // The floating view is shown with this activity; unchecking the switch
                    // dismisses it.
                    NVNetworkDebugFloatView.show(this)
                } else {
                    NVNetworkDebugFloatView.dismiss()
                }
            }

        // 切换 Flutter 开关
        findViewById<Spinner>(R.id.flutterSwitch)!!.setSelection(SharedPreferencesUtils.getFlutterSwitchValue(applicationContext))
        // The spinner position is stored directly as the Flutter switch value, so position 2 is
        // saved as 2. The stored value is restored with setSelection before this listener is
        // attached.
        findViewById<Spinner>(R.id.flutterSwitch)!!
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                SharedPreferencesUtils.setFlutterSwitchValue(applicationContext, position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        // 街景照片审核开关
        findViewById<SwitchCompat>(R.id.streetPhotoCheckSwitch)!!.isChecked =
            SharedPreferencesUtils.isStreetPhotoNeedCheck()
        // The checked state is restored before the listener is attached, so setting it does not
        // write the flag back.
        findViewById<SwitchCompat>(R.id.streetPhotoCheckSwitch)!!
            .setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                SharedPreferencesUtils.setStreetCheckFlag(isChecked)
            }

        // 设置泳道
        findViewById<EditText>(R.id.swimlane)!!.setText(BaseConfigCommon.getSwimlane())
        // The text is restored with setText before the watcher is added, so that initial value is
        // not written again.
        findViewById<EditText>(R.id.swimlane)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke stores the current text, so partial values are saved while
                // typing, and clearing the field stores an empty swimlane.
                BaseConfigCommon.setSwimlane(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
}
