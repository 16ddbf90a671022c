package com.sankuai.network.debug.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * One backend's server on the debug domain screen: its hint names the backend, its text is the
 * server.
 */
public class DebugDomainItem extends EditText {

    public DebugDomainItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDomain(String domain) {
        setText(domain);
    }

    public String getCurrentDomain() {
        return getText().toString().trim();
    }
}
