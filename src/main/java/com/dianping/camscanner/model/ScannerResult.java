/*
 * Holds a scan result whose payload is a list of OpenCV points, on top of the message and
 * timestamp passed to BaseResult. Points come in through a list, a JSON object under the "result"
 * key, or a Parcel, and go out through toJson, getPoints and writeToParcel. Every constructor puts
 * a List<Point> of its own into payload, and every read casts it back to that type.
 */
package com.dianping.camscanner.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.core.Point;

public class ScannerResult extends BaseResult {



    public ScannerResult(Message msg) {
        this(msg, null, System.currentTimeMillis());
    }

    public ScannerResult(Message msg, List<Point> payload) {
        this(msg, payload, System.currentTimeMillis());
    }

    /**
     * The given list is copied into a new one, so later changes to the caller's list do not reach
     * this result. A null list leaves an empty payload.
     */
    public ScannerResult(Message msg, List<Point> payload, long timeStamp) {
        super(msg, timeStamp);
        this.payload = new ArrayList<>(4);
        if (payload != null) {
            ((List<Point>) this.payload).addAll(payload);
        }
    }

    /**
     * Entries of the "result" array that are not objects are skipped. An object missing x or y
     * still adds a point, with NaN for that coordinate because optDouble returns NaN. A missing
     * array leaves an empty payload.
     */
    public ScannerResult(@NonNull JSONObject resJson) {
        super(resJson);
        payload = new ArrayList<>(4);
        JSONArray jsonArray = resJson.optJSONArray("result");
        if (jsonArray == null) {
            return;
        }
        JSONObject tmp;
        for (int i = 0; i < jsonArray.length(); i++) {
            tmp = jsonArray.optJSONObject(i);
            if (tmp == null) {
                continue;
            }
            ((List<Point>) payload).add(new Point(tmp.optDouble("x"), tmp.optDouble("y")));
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        if (payload == null) return jsonObject;
        JSONArray jsonArray = new JSONArray();
        JSONObject tmp;
        // JSONObject.put rejects NaN and infinite doubles. So one such point, for example one read
        // from JSON without an x key, throws here, and the whole "result" key is left out of the
        // returned object.
        try {
            for (Point point : (List<Point>) payload) {
                tmp = new JSONObject();
                tmp.put("x", point.x);
                tmp.put("y", point.y);
                jsonArray.put(tmp);
            }
            jsonObject.put("result", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns a new list on each call, so callers can add or remove entries without touching the
     * payload. The Point objects themselves are shared, not copied.
     */
    public List<Point> getPoints() {
        List<Point> list = new ArrayList<>(((List<Point>) payload).size());
        list.addAll((List<Point>) payload);
        return list;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public Object getPayload() {
        return getPoints();
    }

    protected ScannerResult(Parcel in) {
        super(in);
        readPoints(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writePoints(dest, (List<Point>) payload);
    }

    /**
     * Writes the size, then the x array, then the size, then the y array. Parcel.readDoubleArray
     * needs a destination of exactly the written length, so the extra size ints let readPoints
     * allocate matching arrays. This order must stay in step with readPoints.
     */
    private void writePoints(Parcel dest, List<Point> points) {
        double[] xs = new double[points.size()];
        double[] ys = new double[points.size()];
        for (int i = 0; i < points.size(); i++) {
            xs[i] = points.get(i).x;
            ys[i] = points.get(i).y;
        }
        dest.writeInt(points.size());
        dest.writeDoubleArray(xs);
        dest.writeInt(points.size());
        dest.writeDoubleArray(ys);
    }

    /**
     * Reads back in the exact order writePoints wrote. The loop runs over xs and relies on ys
     * having been written with the same length.
     */
    private void readPoints(Parcel in) {
        double[] xs = new double[in.readInt()];
        in.readDoubleArray(xs);
        double[] ys = new double[in.readInt()];
        in.readDoubleArray(ys);

        payload = new ArrayList<>();

        for (int i = 0; i < xs.length; i++) {
            ((List<Point>) payload).add(new Point(xs[i], ys[i]));
        }
    }

    public static final Parcelable.Creator<ScannerResult> CREATOR = new Parcelable.Creator<ScannerResult>() {
        @Override
        public ScannerResult createFromParcel(Parcel in) {
            return new ScannerResult(in);
        }

        @Override
        public ScannerResult[] newArray(int size) {
            return new ScannerResult[size];
        }
    };
}
