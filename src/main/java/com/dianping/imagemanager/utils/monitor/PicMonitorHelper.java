/*
 * Decides which quality warnings a downloaded image deserves and runs the resulting log tasks in
 * the background. computeWarningFlags compares the image's stored size and file size with the view
 * size under a PicMonitorConfig, falling back to a shared default. updateConfig rebuilds that
 * default, and shouldReport samples which events get logged. Tasks passed to execute run one at a
 * time on a single worker thread.
 */
package com.dianping.imagemanager.utils.monitor;

import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PicMonitorHelper {

    public static boolean alwaysReport = false;
    public static boolean sampling = true;

    /**
     * One worker thread with a queue of 128; when the queue is full, the oldest waiting task is
     * dropped to admit the new one.
     */
    private static Executor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), new ThreadPoolExecutor.DiscardOldestPolicy());

    private static final Random random = new Random();
    private static PicMonitorConfig defaultConfig;

    /**
     * Bits OR-ed into the result, so large size plus large dimension gives 1 | 4 = 5.
     */
    private static final int FLAG_LARGE_SIZE = 1 << 0;
    private static final int FLAG_LARGE_FILE = 1 << 1;
    private static final int FLAG_LARGE_DIMENSION = 1 << 2;
    private static final int FLAG_SMALL_SIZE = 1 << 3;

    public static int computeWarningFlags(int width, int height, DownloadContent downloadContent, PicMonitorConfig config) {
        int warningFlags = 0;
        // A zero in frameCount or loopCount, which PicMonitorTask logs as the original width and
        // height, means no size is known, so nothing is flagged.
        if (downloadContent == null || downloadContent.frameCount == 0 || downloadContent.loopCount == 0)
            return warningFlags;
        if (config == null)
            config = getDefaultConfig();
        if (config.getEnabled()) {
            boolean isWidthLarge = downloadContent.frameCount > config.getSizeLimit();
            boolean isHeightLarge = downloadContent.loopCount > config.getSizeLimit();
            boolean isOriginalSizeLarge = config.getMatchAllSizes() ? isWidthLarge && isHeightLarge : isWidthLarge || isHeightLarge;
            if (isOriginalSizeLarge)
                warningFlags |= FLAG_LARGE_SIZE;
        }
        // GIF and animated WebP use the larger animated limit and every other type uses
        // fileSizeLimit. The else branch tests checkFileSize again, so switching it off skips both
        // comparisons.
        if (config.getCheckFileSize() && (downloadContent.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP ||
                downloadContent.getImageType() == ImageTypeHelper.ImageType.GIF)) {
            if (downloadContent.getFileSize() > config.getAnimatedFileSizeLimit())
                warningFlags |= FLAG_LARGE_FILE;
        } else {
            if (config.getCheckFileSize() && downloadContent.getFileSize() > config.getFileSizeLimit())
                warningFlags |= FLAG_LARGE_FILE;
        }
        if (config.getCheckDimension()) {
            // A zero or negative view size never counts. With width 300 and scale 3 the threshold
            // is 900, so a frameCount of 1000 is too large.
            boolean isWidthTooLarge = width > 0 && downloadContent.frameCount > config.getDimensionScale() * width;
            boolean isHeightTooLarge = height > 0 && downloadContent.loopCount > config.getDimensionScale() * height;
            boolean isDimensionTooLarge = config.getMatchAllDimensions() ? isWidthTooLarge && isHeightTooLarge : isWidthTooLarge || isHeightTooLarge;
            if (isDimensionTooLarge)
                warningFlags |= FLAG_LARGE_DIMENSION;
        }
        if (config.getCheckSmallSize()) {
            // This uses integer division: width 300 with divisor 3 gives 100, so a frameCount of
            // 80 is too small. A divisor of zero throws ArithmeticException when the view side is
            // positive.
            boolean isWidthTooSmall = width > 0 && downloadContent.frameCount < width / config.getSmallSizeDivisor();
            boolean isHeightTooSmall = height > 0 && downloadContent.loopCount < height / config.getSmallSizeDivisor();
            boolean isDimensionTooSmall = config.getMatchAllSmallSizes() ? isWidthTooSmall && isHeightTooSmall : isWidthTooSmall || isHeightTooSmall;
            if (isDimensionTooSmall)
                warningFlags |= FLAG_SMALL_SIZE;
        }
        return warningFlags;
    }

    public static void execute(PicMonitorTask task) {
        executor.execute(task);
    }

    public static void updateConfig(boolean enabled,
                                    int sizeLimit,
                                    boolean checkFileSize,
                                    int fileSizeLimit,
                                    int animatedFileLimit,
                                    boolean checkDimension,
                                    int dimensionScale,
                                    boolean checkSmallSize,
                                    int smallSideDivisor) {
        // The defaults must be set first because the new instance copies them at construction; the
        // match-all flags keep their field defaults.
        PicMonitorConfig.setDefaults(sizeLimit, fileSizeLimit, animatedFileLimit, dimensionScale, smallSideDivisor);
        defaultConfig = new PicMonitorConfig().setEnabled(enabled).setCheckFileSize(checkFileSize).setCheckDimension(checkDimension).setCheckSmallSize(checkSmallSize);
    }

    /**
     * nextInt(1000) falls below 10 for 10 of its 1000 values, about one percent; with sampling
     * off, every call returns true.
     */
    public static boolean shouldReport() {
        // 默认发送1%的日志
        return !sampling || random.nextInt(1000) < 10;
    }

    /**
     * Created on first use if updateConfig has not yet supplied a default.
     */
    private static PicMonitorConfig getDefaultConfig() {
        if (defaultConfig == null) {
            defaultConfig = new PicMonitorConfig();
        }
        return defaultConfig;
    }
}
