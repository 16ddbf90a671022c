/*
 * Sends the nine-diagram answer for checking. The constructor keeps the behavior text and the
 * token. execute posts that text under the key "behavior" through NetworkHelper.requestAlternate,
 * with type 103, list index "0" and the listener from verifyListener(). BehaviorBuilder produces
 * the behavior text: its setters fill env and the view and root arrays in any order, and build
 * adds the trace points and returns the whole JSON string.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.network.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 校验九宫格拼图验证的 Callback: sends the encrypted finger trace as "behavior" with id 103.
 */
public final class NineDiagramVerifyCallback extends BaseCallback {

    private static final String TAG = NineDiagramVerifyCallback.class.getSimpleName();
    private String behavior;
    private String token;

    public NineDiagramVerifyCallback(FragmentActivity fragmentActivity, IFragmentSwitchListener switchListener,
                                     String behavior, String token) {
        super(fragmentActivity);
        this.switchListener = switchListener;
        this.behavior = behavior;
        this.token = token;
    }

    @Override
    public void execute(String requestCode) {
        // The map carries only the behavior. The token travels as its own argument of the request.
        HashMap<String, String> input = new HashMap<>();
        input.put("behavior", behavior);
        NetworkHelper.getInstance().requestAlternate(TAG, 103, token, requestCode, "0", input,
                verifyListener());
    }

    /**
     * Builds the behavior JSON: {"env": {"moveCount", "view": [x, y, width, height],
     * "root": [x, y, width, height], "times": [init, start]}, "trace": [[0, x, y, time, pressure], ...]}.
     */
    public static class BehaviorBuilder {
        private final JSONObject env = new JSONObject();
        private final int[] view = new int[4];
        private final int[] root = new int[4];
        /**
         * Starts out empty, so a build without setTrace writes "trace": [].
         */
        private float[][] trace = new float[0][];

        /**
         * moveCount goes into env at once, but view and root wait until build, so later setter
         * calls on them still count.
         */
        public BehaviorBuilder setMoveCount(int moveCount) {
            put("moveCount", moveCount);
            return this;
        }

        public BehaviorBuilder setTrace(float[][] trace) {
            this.trace = trace;
            return this;
        }

        public BehaviorBuilder setViewLocation(int x, int y) {
            view[0] = x;
            view[1] = y;
            return this;
        }

        public BehaviorBuilder setRootLocation(int x, int y) {
            root[0] = x;
            root[1] = y;
            return this;
        }

        public BehaviorBuilder setViewSize(int width, int height) {
            view[2] = width;
            view[3] = height;
            return this;
        }

        public BehaviorBuilder setRootSize(int width, int height) {
            root[2] = width;
            root[3] = height;
            return this;
        }

        public BehaviorBuilder setTimes(long initTime, long startTime) {
            put("times", new JSONArray().put(initTime).put(startTime));
            return this;
        }

        /**
         * view and root are written into env on each build, so the last setter values win. For
         * example, setViewLocation(10, 20) and setViewSize(300, 400) give "view": [10, 20, 300,
         * 400]. Each trace row becomes one inner array. A JSONException, such as one from a NaN or
         * infinite float that org.json refuses, makes the result "" instead of a partial JSON.
         */
        public String build() {
            JSONArray points = new JSONArray();
            try {
                for (float[] row : trace) {
                    JSONArray point = new JSONArray();
                    for (float value : row) {
                        point.put((double) value);
                    }
                    points.put(point);
                }
                put("view", new JSONArray(view));
                put("root", new JSONArray(root));
                return new JSONObject().put("env", env).put("trace", points).toString();
            } catch (JSONException e) {
                return "";
            }
        }

        /**
         * A value that org.json rejects is dropped here without a sign, and its key is left out of
         * env.
         */
        private void put(String key, Object value) {
            try {
                env.put(key, value);
            } catch (JSONException ignored) {
            }
        }
    }
}
