package com.meituan.metrics.traffic;

import com.meituan.metrics.model.AbstractEvent;

/**
 * An event of the network traffic, as the interceptors tell it apart from the other events; no
 * traffic sampler of this version records one.
 */
public abstract class TrafficEvent extends AbstractEvent {
}
