package com.dianping.picassocontroller;

import com.dianping.picassocontroller.jse.SingletonJSEngine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The engine's base bundle: the cached bundle when there is one, else the one the build ships.
 */
public class JSBundleManager {

    public static void loadBundle(String buildFile, String cacheFile) {
        File file = cacheFile != null && new File(cacheFile).isFile() ? new File(cacheFile) : new File(buildFile);
        try {
            SingletonJSEngine.getInstance(null).loadBundle(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read JS bundle " + file.getPath(), e);
        }
    }
}
