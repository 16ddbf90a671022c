/*
 * Base for sampler events that reports "default" as both event name and group unless a subclass
 * overrides them, and that shares one number formatter.
 */
package com.meituan.metrics.sampler;

import com.meituan.metrics.model.AbstractEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class AbstractSampleEvent extends AbstractEvent {

    /**
     * Keeps at most two decimals and drops trailing zeros, with a '.' separator under any device
     * locale, for example 3.14159 becomes "3.14" and 2.0 becomes "2".
     */
    protected static final DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

    @Override
    public String getEventName() {
        return "default";
    }

    @Override
    public String getEventGroup() {
        return "default";
    }
}
