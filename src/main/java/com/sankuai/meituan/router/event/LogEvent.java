/*
 * Records the outcome of one route: the origin, the requested target and the final target (each as
 * an activity and a URI), a result code, an error code, a downgrade value and an accumulated
 * reason text. It is Parcelable, so the Parcel constructor and writeToParcel must keep the same
 * field order. recordError fills the error fields, and toString renders a multi-line summary for
 * logs.
 */
package com.sankuai.meituan.router.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class LogEvent implements Parcelable {
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_SYSTEM = 1;
    public static final int ERROR_DOWNGRADE = 2;
    public static final int ERROR_NOT_FOUND = 3;
    public static final int ERROR_SECURITY = 4;
    /**
     * Both platform methods delegate to the typed helpers, so createFromParcel always yields a
     * LogEvent built by the Parcel constructor.
     */
    public static final Creator<LogEvent> CREATOR = new Creator() {
        public LogEvent readFromParcel(Parcel in) {
            return new LogEvent(in);
        }

        public LogEvent[] newLogEventArray(int size) {
            return new LogEvent[size];
        }

        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public Object[] newArray(int size) {
            return newLogEventArray(size);
        }
    };
    public String downgrade;
    public int errorCode;
    public String originActivity;
    public String originUri;
    public int routeResult;
    public String routeReason;
    public String targetFinalActivity;
    public String targetFinalUri;
    public String targetSrcActivity;
    public String targetSrcUri;

    public LogEvent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, then routeResult,
     * routeReason, downgrade and errorCode. Reordering on one side misaligns every later field.
     */
    protected LogEvent(Parcel in) {
        this.originActivity = in.readString();
        this.originUri = in.readString();
        this.targetSrcActivity = in.readString();
        this.targetSrcUri = in.readString();
        this.targetFinalActivity = in.readString();
        this.targetFinalUri = in.readString();
        this.routeResult = in.readInt();
        this.routeReason = in.readString();
        this.downgrade = in.readString();
        this.errorCode = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.originActivity);
        dest.writeString(this.originUri);
        dest.writeString(this.targetSrcActivity);
        dest.writeString(this.targetSrcUri);
        dest.writeString(this.targetFinalActivity);
        dest.writeString(this.targetFinalUri);
        dest.writeInt(this.routeResult);
        dest.writeString(this.routeReason);
        dest.writeString(this.downgrade);
        dest.writeInt(this.errorCode);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Always overwrites errorCode, but appends to routeReason rather than replacing it. With
     * routeReason "timeout" and reason "no match", the result is "timeout;no match". A null or
     * empty reason leaves routeReason untouched.
     */
    public void recordError(int errorCode, String reason) {
        this.errorCode = errorCode;
        if (!TextUtils.isEmpty(reason)) {
            if (TextUtils.isEmpty(this.routeReason)) {
                this.routeReason = reason;
                return;
            }
            this.routeReason += ";" + reason;
        }
    }

    /**
     * Empty or null string fields are skipped, while routeResult, errorCode and downgrade are
     * always appended, so a null downgrade prints as "null".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(this.originActivity)) {
            builder.append("originActivity:").append(this.originActivity);
        }
        if (!TextUtils.isEmpty(this.originUri)) {
            builder.append(";\noriginUri:").append(this.originUri);
        }
        if (!TextUtils.isEmpty(this.targetSrcActivity)) {
            builder.append(";\ntargetSrcActivity:").append(this.targetSrcActivity);
        }
        if (!TextUtils.isEmpty(this.targetSrcUri)) {
            builder.append(";\ntargetSrcUri:").append(this.targetSrcUri);
        }
        if (!TextUtils.isEmpty(this.targetFinalActivity)) {
            builder.append(";\ntargetFinalActivity:").append(this.targetFinalActivity);
        }
        if (!TextUtils.isEmpty(this.targetFinalUri)) {
            builder.append(";\ntargetFinalUri:").append(this.targetFinalUri);
        }
        builder.append(";\nrouteResult:").append(this.routeResult);
        if (!TextUtils.isEmpty(this.routeReason)) {
            builder.append(";\nrouteReason:").append(this.routeReason);
        }
        builder.append(";\nerrorCode:").append(this.errorCode);
        builder.append(";\ndowngrade:").append(this.downgrade);
        return builder.toString();
    }
}
