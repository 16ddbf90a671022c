/*
 * Holds the Flutter module's name, module version and engine version, filled in order from the
 * first three lines of the bundled asset flutter_assets/mtf_module_info.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * flutter模块信息
 */
public class ModuleInfo {
    public final String moduleName;
    public final String moduleVersion;
    public final String engineVersion;

    public ModuleInfo(String moduleName, String moduleVersion, String engineVersion) {
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.engineVersion = engineVersion;
    }

    /**
     * 通过读取 Assets 目录下的 mtf_module_info 文件填充模块信息
     */
    public static ModuleInfo createFromAssets(Context context) {
        // Empty-string defaults mean a missing asset, a read error or a file with fewer than three
        // lines still produces a ModuleInfo with empty fields rather than nulls.
        String[] temp = {"", "", ""};
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = context.getAssets().open("flutter_assets/mtf_module_info");
            String line;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            int index = 0;
            // Lines map in order to module name, module version and engine version; reading stops
            // once three are stored, so any further lines are ignored.
            while ((line = bufferedReader.readLine()) != null && index < temp.length) {
                temp[index] = line;
                index++;
            }
        } catch (IOException e) {
            // A failure partway through keeps the lines already stored in temp.
            Logger.log(e);
        } finally {
            // The reader is still null only when opening the asset failed, leaving nothing to
            // close.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Logger.log(e);
                }
            }
        }

        return new ModuleInfo(temp[0], temp[1], temp[2]);
    }
}
