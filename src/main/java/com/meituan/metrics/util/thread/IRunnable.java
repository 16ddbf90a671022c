/*
 * Runnable whose finished flag turns true on run and back to false on reset, which lets callers
 * poll isFinished.
 */
package com.meituan.metrics.util.thread;

public class IRunnable implements Runnable {
    protected boolean finished = false;
    
    public void reset () {
        finished = false;
    }
    
    public boolean isFinished () {
        return finished;
    }
    
    @Override
    public void run () {
        finished = true;
    }
}
