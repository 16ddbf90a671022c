/*
 * Holds two process-wide flags in one eagerly created instance; setting the debug flag also passes
 * the value to Logger, while the verbose flag is only stored and read back.
 */
package com.dianping.nvtunnelkit.debug;

import com.dianping.nvtunnelkit.logger.Logger;

public class DebugManager {

    private static final DebugManager instance = new DebugManager();
    private boolean debug;
    private boolean verbose;

    private DebugManager() {
    }

    public static DebugManager getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        Logger.setDebug(debug);
    }

    public boolean getDebug() {
        return debug;
    }

    public void setVerbose(boolean verbose){
        this.verbose = verbose;
    }

    public boolean getVerbose(){
        return this.verbose;
    }
}
