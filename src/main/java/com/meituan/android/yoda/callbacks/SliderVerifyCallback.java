/*
 * Verifies a slider drag. BehaviorBuilder collects environment values and drag trajectories and
 * serializes them as JSON. execute sends that string under "behavior" through requestAlternate
 * with method 71 and the stored token, and reports through verifyListener.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.IFragmentSwitchListener;
import com.meituan.android.yoda.network.NetworkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * 校验滑动验证的 Callback
 */

public final class SliderVerifyCallback extends BaseCallback {

    private static final String TAG = SliderVerifyCallback.class.getSimpleName();
    private String behavior;
    private String token;

    public SliderVerifyCallback(FragmentActivity fragmentActivity, IFragmentSwitchListener switchListener
            , String behavior, String token) {
        super(fragmentActivity);
        this.switchListener = switchListener;
        this.behavior = behavior;
        this.token = token;
    }

    @Override
    public void execute(String requestCode) {
        HashMap<String, String> input = new HashMap<>();
        input.put("behavior", behavior);
        NetworkHelper.getInstance().requestAlternate(TAG, 71,
                token, requestCode,
                "0", input, verifyListener()
        );
    }

    /**
     * Setters write into env under fixed keys and return the builder for chaining; build wraps env
     * and trajectory in one map and turns it into a JSON string.
     */
    public static class BehaviorBuilder {
        private Map<String, Object> env = new HashMap<>();
        private Map<String, Object> payload = new HashMap<>();
        private HashMap<String, Object>[] trajectory;
        /**
         * Next free slot in trajectory, advanced once per non-empty list.
         */
        private int index = 0;

        public BehaviorBuilder setClient(float width, float height) {
            float[] clients = {width, height};
            env.put("client", clients);
            return this;
        }

        public BehaviorBuilder setCount(int count) {
            env.put("count", count);
            return this;
        }

        public BehaviorBuilder setTimeout(int timeout) {
            env.put("timeout", timeout);
            return this;
        }

        public BehaviorBuilder setZone(float width, float height) {
            float[] zones = {width, height};
            env.put("zone", zones);
            return this;
        }

        public BehaviorBuilder setTimestamp(long start, long end) {
            long[] timestamps = {start, end};
            env.put("Timestamp", timestamps);
            return this;
        }

        public BehaviorBuilder setTrajectory(Queue<List<float[]>> payload) {
            // A null or empty queue leaves trajectory unset.
            if (payload == null || payload.size() == 0)
                return this;

            // One slot per list; skipped empty lists leave the trailing slots null.
            trajectory = new HashMap[payload.size()];
            for (List<float[]> list : payload) {
                int size = list.size();
                if (size <= 0)
                    continue;

                // Four values are copied per point, so every float[] must hold at least four.
                float[][] points = new float[size][4];

                // truncate each value to three decimal places
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < 4; j++) {
                        // Cuts to three decimals toward zero: 12.34567 * 1000 = 12345.67, cast to
                        // 12345, divided gives 12.345; -1.2345 becomes -1.234.
                        points[i][j] = (int) (list.get(i)[j] * 1000) / 1000f;
                    }
                }
                trajectory[index] = new HashMap<>();
                trajectory[index].put("point", points);
                // The orientation is always "h", and the post-increment moves to the next slot
                // after both puts.
                trajectory[index++].put("orientation", "h");
            }

            return this;
        }

        public String build() {
            payload.put("env", env);
            payload.put("trajectory", trajectory);
            JSONObject jsonObject = new JSONObject(payload);
            return jsonObject.toString();
        }
    }
}
