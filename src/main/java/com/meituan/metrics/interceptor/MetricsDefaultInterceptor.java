/*
 * Splits the two interceptor callbacks by concrete event type so a subclass overrides only the
 * per-type hooks it needs; every hook here does nothing. The instanceof checks run in a fixed
 * order and stop at the first match, so an event matching several listed types reaches only the
 * earliest hook. Events of any other type are ignored.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.laggy.LaggyEvent;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.sampler.cpu.CpuEvent;
import com.meituan.metrics.sampler.fps.FpsEvent;
import com.meituan.metrics.sampler.memory.MemoryEvent;
import com.meituan.metrics.speedmeter.SpeedMeterEvent;
import com.meituan.metrics.traffic.TrafficEvent;

/**
 * Adapter that dispatches events to empty per-type callbacks
 */
public class MetricsDefaultInterceptor implements MetricsInterceptor {

    @Override
    public void onNewEvent(AbstractEvent event) {
        // Order is CPU, memory, FPS, speed meter, traffic, laggy; reordering changes which hook
        // receives an event that matches more than one type.
        if (event instanceof CpuEvent) {
            onNewCpuEvent((CpuEvent) event);
        } else if (event instanceof MemoryEvent) {
            onNewMemoryEvent((MemoryEvent) event);
        } else if (event instanceof FpsEvent) {
            onNewFpsEvent((FpsEvent) event);
        } else if (event instanceof SpeedMeterEvent) {
            onNewSpeedMeterEvent((SpeedMeterEvent) event);
        } else if (event instanceof TrafficEvent) {
            onNewTrafficEvent((TrafficEvent) event);
        } else if (event instanceof LaggyEvent) {
            onNewLaggyEvent((LaggyEvent) event);
        }
    }

    /**
     * Empty hooks for new events, meant to be overridden by subclasses.
     */
    public void onNewCpuEvent(CpuEvent cpuEvent) {
    }

    public void onNewMemoryEvent(MemoryEvent memoryEvent) {
    }

    public void onNewFpsEvent(FpsEvent fpsEvent) {
    }

    public void onNewSpeedMeterEvent(SpeedMeterEvent speedMeterEvent) {
    }

    public void onNewTrafficEvent(TrafficEvent trafficEvent) {
    }

    public void onNewLaggyEvent(LaggyEvent laggyEvent) {
    }


    /**
     * Same dispatch order as onNewEvent, applied to events being reported.
     */
    @Override
    public void onReportEvent(AbstractEvent event) {
        if (event instanceof CpuEvent) {
            onReportCpuEvent((CpuEvent) event);
        } else if (event instanceof MemoryEvent) {
            onReportMemoryEvent((MemoryEvent) event);
        } else if (event instanceof FpsEvent) {
            onReportFpsEvent((FpsEvent) event);
        } else if (event instanceof SpeedMeterEvent) {
            onReportSpeedMeterEvent((SpeedMeterEvent) event);
        } else if (event instanceof TrafficEvent) {
            onReportTrafficEvent((TrafficEvent) event);
        } else if (event instanceof LaggyEvent) {
            onReportLaggyEvent((LaggyEvent) event);
        }
    }

    /**
     * Empty hooks for reported events, meant to be overridden by subclasses.
     */
    public void onReportCpuEvent(CpuEvent cpuEvent) {
    }

    public void onReportMemoryEvent(MemoryEvent memoryEvent) {
    }

    public void onReportFpsEvent(FpsEvent fpsEvent) {
    }

    public void onReportSpeedMeterEvent(SpeedMeterEvent speedMeterEvent) {
    }

    public void onReportTrafficEvent(TrafficEvent trafficEvent) {
    }

    public void onReportLaggyEvent(LaggyEvent laggyEvent) {
    }
}
