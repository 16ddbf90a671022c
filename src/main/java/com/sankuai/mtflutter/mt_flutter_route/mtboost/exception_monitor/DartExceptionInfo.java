/*
 * Turns a raw Dart error string and stack trace into report fields. First it scans the error text
 * for flap markers and a caught_in library. Then it derives message, method and package, trying a
 * method-channel PlatformException first, then the first application frame of the stack, then the
 * error's first line. The message and method this produces are what the monitor uses to throttle
 * repeats and the reporter uses as the grouping hash.
 */
package com.sankuai.mtflutter.mt_flutter_route.mtboost.exception_monitor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DartExceptionInfo {
    @NonNull
    public final String error;

    /**
     * Reporting treats message as both the display text and the grouping hash, so two exceptions
     * with the same derived message fall into one group.
     */
    @NonNull
    public final String stackTrace;

    /**
     * Set from a package: frame such as package:app/src/x.dart, which gives app, or to flutter for
     * method-channel errors; otherwise null.
     */
    @Nullable
    public final String packageName;

    /**
     * Comes from the caught_in: line of the error or, when that is absent, from the method-channel
     * branch ("method channel"); otherwise null.
     */
    @Nullable
    public final String libraryName;

    @NonNull
    public final String message;

    /**
     * Also serves as the rate-limit key in DartExceptionMonitor, so exceptions sharing a method
     * are throttled together.
     */
    @NonNull
    public final String method;

    /**
     * Non-null only when the error text carries a flapId: line; then it holds flapId, flutterType
     * and, if present, flapModule.
     */
    @Nullable
    public final Map<String, String> userInfo;

    /**
     * 异常解析，主要从error和stackTrace中提取信息
     */
    public static DartExceptionInfo resolve(@NonNull String error, @NonNull String stackTrace) {
        // Index 0 is the caught_in library, index 1 the flap userInfo map or null.
        Object[] result = resolveLibraryAndUserInfo(error);
        return new DartExceptionInfo(error, stackTrace, (String) result[0], (Map<String, String>) result[1]);
    }

    /**
     * 构造函数，libraryName和userInfo允许为空，如为空则需要检索解析
     */
    public DartExceptionInfo(@NonNull String error, @NonNull String stackTrace, @Nullable String libraryName,
            @Nullable Map<String, String> userInfo) {
        this.error = error;
        this.stackTrace = stackTrace;
        // A null userInfo triggers a fresh scan of the error text, which again returns null when
        // no flapId line exists, so the field can stay null.
        if (userInfo == null) {
            Object[] result = resolveLibraryAndUserInfo(error);
            this.userInfo = (Map<String, String>) result[1];
        } else {
            this.userInfo = userInfo;
        }
        String[] detail = resolveExceptionDetail();
        this.message = detail[0];
        this.method = detail[1];
        this.packageName = detail[2];
        // An explicitly passed library name wins; only when it is null does the method-channel
        // label fill in, and otherwise the field remains null.
        if (libraryName == null && detail[3] != null) {
            this.libraryName = detail[3];
        } else {
            this.libraryName = libraryName;
        }
    }

    /**
     * 从错误堆栈中分辨异常来源于flap还是主工程，并提取
     */
    private static Object[] resolveLibraryAndUserInfo(@NonNull String error) {
        Object[] tmp = new Object[2];
        String moduleName = null;
        String flapId = null;
        String libraryName = null;

        // Only the first occurrence of each marker counts; the substring offsets equal each
        // prefix's length, so "flapId: 42" yields "42".
        for (String line : error.split("\n")) {
            if (moduleName == null && line.startsWith("moduleName:")) {
                moduleName = line.substring(11).trim();
            }

            if (flapId == null && line.startsWith("flapId:")) {
                flapId = line.substring(7).trim();
            }

            if (libraryName == null && line.startsWith("caught_in:")) {
                libraryName = line.substring(10).trim();
            }

            // Stops early once all three markers are found, since later lines can no longer change
            // the result.
            if (null != moduleName && null != flapId && null != libraryName) {
                break;
            }
        }

        tmp[0] = libraryName;

        // A moduleName line without a flapId line is discarded, because the map is only built when
        // a flapId exists.
        if (flapId != null) {
            Map<String, String> userInfo = new HashMap<>();
            userInfo.put("flapId", flapId);
            userInfo.put("flutterType", "is_flap");
            if (moduleName != null) {
                userInfo.put("flapModule", moduleName);
            }
            tmp[1] = userInfo;
        }

        return tmp;
    }

    /**
     * 根据error和stackTrace解析异常的细节信息
     */
    private String[] resolveExceptionDetail() {
        String[] detail = new String[4];
        // Order matters: the narrower method-channel rule runs before the generic stack scan,
        // which would otherwise pick the MethodChannel frame itself.
        if (!resolveMethodChannelException(detail) && !resolveMessageFromErrorStack(detail)) {
            // In the fallback, package and library entries stay null. A first line of 150
            // characters is cut to 100, and an empty first line becomes "Unknown error".
            String message = error.split("\n")[0];
            if (message.length() > 100) {
                message = message.substring(0, 100);
            }
            detail[0] = message.isEmpty() ? "Unknown error" : message;
            detail[1] = "Unknown method";
        }
        return detail;
    }

    /**
     * 查找错误堆栈中第一个应用级Library的Method作为Message
     */
    private boolean resolveMessageFromErrorStack(String[] detail) {
        // The error text is searched too, so frames embedded in the error string count as well.
        String fullError = error + "\n" + stackTrace;
        // Matches frame lines such as "#3 build (package:app/page.dart:10:5)", where group 1 is
        // the member and group 2 the location inside the parentheses.
        Pattern pattern = Pattern.compile("^#\\d+\\s*(.+)\\s*\\((.+)\\)\\s*$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(fullError);

        String message = null;
        String method = null;
        String packageName = null;

        while (matcher.find()) {
            String module = matcher.group(2);
            boolean isSystemModule = DartExceptionMonitor.getInstance().isFromSystemLibrary(module);
            // The first frame is kept as a fallback even when it is a system frame. It is replaced
            // by the first non-system frame, after which the loop stops.
            if (method == null || !isSystemModule) {
                method = matcher.group(1);
                message = method + " (" + module + ")";
                if (module.startsWith("package:")) {
                    packageName = module.substring(8).split("/")[0];
                }
            }

            if (!isSystemModule) {
                break;
            }
        }

        if (message != null) {
            detail[0] = message;
            detail[1] = method;
            detail[2] = packageName;
            return true;
        }

        return false;
    }

    /**
     * MethodChannel类异常需要筛选出有用的信息
     */
    private boolean resolveMethodChannelException(String[] detail) {
        // All three checks must pass: the error starts with PlatformException(, the first stack
        // line is frame #0, and that frame is MethodChannel._invokeMethod.
        if (!error.startsWith("PlatformException(")) {
            return false;
        }
        String firstLine = stackTrace.split("\n")[0];
        if (!firstLine.startsWith("#0")) {
            return false;
        }
        // Drops the "#0" prefix, so "#0 MethodChannel._invokeMethod (package:flutter/...)" becomes
        // "MethodChannel._invokeMethod (package:flutter/...)".
        String method = firstLine.substring(2).trim();
        if (!method.startsWith("MethodChannel._invokeMethod")) {
            return false;
        }
        // Captures from a name: marker through method: and the following word, so
        // "PlatformException(err, name: foo method: bar)" becomes the message
        // "PlatformException(name: foo method: bar)".
        Matcher matcher = Pattern.compile("^PlatformException\\([\\s\\S]*(name:.+method:\\s*\\w+)").matcher(error);
        if (matcher.find()) {
            detail[0] = String.format("PlatformException(%s)", matcher.group(1));
            detail[1] = method;
            detail[2] = "flutter";
            detail[3] = "method channel";
            return true;
        } else {
            return false;
        }
    }

    /**
     * flap模块名
     */
    @Nullable
    public String getFlapModule() {
        if (userInfo != null) {
            return userInfo.get("flapModule");
        }

        return null;
    }

    /**
     * flap的flapId
     */
    @Nullable
    public String getFlapId() {
        if (userInfo != null) {
            return userInfo.get("flapId");
        }

        return null;
    }
}
