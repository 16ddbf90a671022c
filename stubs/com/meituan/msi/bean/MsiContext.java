/*
 * Stand-in for the MSI container's call context (MsiContext), a host that is not in the program: the page
 * that calls an API, the container's inner context (its permission guard) and its file provider, whose
 * temp folder (with a trailing separator) is where the page's "wdfile://" names point.
 */
package com.meituan.msi.bean;

import android.app.Activity;

import com.meituan.msi.context.InnerContext;
import com.meituan.msi.privacy.permission.MsiPermissionGuard;

import java.io.File;

public class MsiContext {
    private final Activity activity;
    private final InnerContext containerContext;
    private final String tempDir;

    /** The container's context for a page: the page's own context and the container's guard. */
    public MsiContext(Activity activity) {
        this.activity = activity;
        this.containerContext = new InnerContext(() -> activity, new MsiPermissionGuard());
        File dir = new File(activity.getCacheDir(), "msi/tmp");
        dir.mkdirs();
        this.tempDir = dir.getAbsolutePath() + File.separator;
    }

    public Activity getActivity() {
        return activity;
    }

    public FileProvider getFileProvider() {
        return () -> tempDir;
    }

    public Container getContainer() {
        return () -> containerContext;
    }

    public interface FileProvider {
        String getTempDir();
    }

    public interface Container {
        InnerContext getContainerContext();
    }
}
