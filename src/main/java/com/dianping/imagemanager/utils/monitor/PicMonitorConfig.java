/*
 * Holds the thresholds and switches that PicMonitorHelper.computeWarningFlags reads to decide
 * which warnings an image earns. Class-wide defaults seed the numeric limits of each new instance,
 * and chainable setters then adjust that one instance. Because an instance copies the defaults
 * when it is built, changing the defaults later leaves existing instances untouched.
 */
package com.dianping.imagemanager.utils.monitor;

public class PicMonitorConfig {

    /**
     * Class-wide starting values for the numeric limits; 300 * 1024 evaluates to 307200 and 500 *
     * 1024 to 512000.
     */
    private static int defaultSizeLimit = 1400;
    private static int defaultFileSizeLimit = 300 * 1024;
    private static int defaultAnimatedFileSizeLimit = 500 * 1024;
    private static int defaultDimensionScale = 3;
    private static int defaultSmallSizeDivisor = 3;

    /**
     * Replaces all five class-wide defaults, but only instances constructed afterwards pick them
     * up, which is why PicMonitorHelper.updateConfig calls this before building its new default
     * instance.
     */
    public static void setDefaults(int defaultSizeLimit, int defaultFileSizeLimit, int defaultAnimatedFileSizeLimit, int defaultDimensionScale, int defaultSmallSizeDivisor) {
        PicMonitorConfig.defaultSizeLimit = defaultSizeLimit;
        PicMonitorConfig.defaultFileSizeLimit = defaultFileSizeLimit;
        PicMonitorConfig.defaultAnimatedFileSizeLimit = defaultAnimatedFileSizeLimit;
        PicMonitorConfig.defaultDimensionScale = defaultDimensionScale;
        PicMonitorConfig.defaultSmallSizeDivisor = defaultSmallSizeDivisor;
    }

    /**
     * In computeWarningFlags this switch gates only the large-size check; the file-size, dimension
     * and small-size checks each have their own switch.
     */
    private boolean enabled = true;

    private int sizeLimit = defaultSizeLimit;
    /**
     * False means one side above sizeLimit is enough: 2000 by 1000 with a limit of 1400 is
     * flagged. True would require both sides to be above the limit.
     */
    private boolean matchAllSizes = false;

    private boolean checkFileSize = true;
    private int fileSizeLimit = defaultFileSizeLimit;
    private int animatedFileSizeLimit = defaultAnimatedFileSizeLimit;

    /**
     * A side counts as too large when it exceeds dimensionScale times the matching view side; both
     * sides must exceed it unless matchAllDimensions is set to false.
     */
    private boolean checkDimension = true;
    private int dimensionScale = defaultDimensionScale;
    private boolean matchAllDimensions = true;

    /**
     * Off by default; when on, a side is too small if it is below the view side integer-divided by
     * smallSizeDivisor, so the divisor must not be zero.
     */
    private boolean checkSmallSize = false;
    private int smallSizeDivisor = defaultSmallSizeDivisor;
    private boolean matchAllSmallSizes = true;

    /**
     * Each setter returns this so that calls can be chained, as updateConfig does.
     */
    public PicMonitorConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PicMonitorConfig setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
        return this;
    }

    public PicMonitorConfig setMatchAllSizes(boolean matchAllSizes) {
        this.matchAllSizes = matchAllSizes;
        return this;
    }

    public PicMonitorConfig setCheckFileSize(boolean checkFileSize) {
        this.checkFileSize = checkFileSize;
        return this;
    }

    public PicMonitorConfig setFileSizeLimit(int fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
        return this;
    }

    public PicMonitorConfig setAnimatedFileSizeLimit(int animatedFileSizeLimit) {
        this.animatedFileSizeLimit = animatedFileSizeLimit;
        return this;
    }

    public PicMonitorConfig setCheckDimension(boolean checkDimension) {
        this.checkDimension = checkDimension;
        return this;
    }

    public PicMonitorConfig setDimensionScale(int dimensionScale) {
        this.dimensionScale = dimensionScale;
        return this;
    }

    public PicMonitorConfig setMatchAllDimensions(boolean matchAllDimensions) {
        this.matchAllDimensions = matchAllDimensions;
        return this;
    }

    public PicMonitorConfig setCheckSmallSize(boolean checkSmallSize) {
        this.checkSmallSize = checkSmallSize;
        return this;
    }

    public PicMonitorConfig setSmallSizeDivisor(int smallSizeDivisor) {
        this.smallSizeDivisor = smallSizeDivisor;
        return this;
    }

    public PicMonitorConfig setMatchAllSmallSizes(boolean matchAllSmallSizes) {
        this.matchAllSmallSizes = matchAllSmallSizes;
        return this;
    }


    public boolean getEnabled() {
        return enabled;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public boolean getMatchAllSizes() {
        return matchAllSizes;
    }

    public boolean getCheckFileSize() {
        return checkFileSize;
    }

    public int getFileSizeLimit() {
        return fileSizeLimit;
    }

    public int getAnimatedFileSizeLimit() {
        return animatedFileSizeLimit;
    }

    public boolean getCheckDimension() {
        return checkDimension;
    }

    public int getDimensionScale() {
        return dimensionScale;
    }

    public boolean getMatchAllDimensions() {
        return matchAllDimensions;
    }

    public boolean getCheckSmallSize() {
        return checkSmallSize;
    }

    public int getSmallSizeDivisor() {
        return smallSizeDivisor;
    }

    public boolean getMatchAllSmallSizes() {
        return matchAllSmallSizes;
    }

}
