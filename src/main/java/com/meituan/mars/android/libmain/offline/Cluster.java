/*
 * Ranks a group of Gps points as one candidate position. addGps sorts points by type into a static
 * list (type 0) and a moving list (positive types). updateScore folds both into score, discounting
 * each list by the age of its newest point. compareTo orders clusters by score, highest first, and
 * computeCenterGps reduces the points to one Gps carrying that score, so updateScore must run
 * before sorting or computing the center.
 */
package com.meituan.mars.android.libmain.offline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Cluster implements Comparable {

    private static final int MAX_ACCURACY = 300;
    private static final int MIN_ACCURACY = 30;

    private static final int FUSED_TYPE = 2;
    private static final int INDOOR_TYPE = 5;

    // Linear decay over 300 days, clamped to [0.1, 0.98]
    private static double clampedTimeDecay(long date) {
        // Zero means no point set a newest time, as with an empty list, so the floor factor is
        // used.
        if (date == 0) {
            return 0.1;
        }
        double today = (double) (new Date().getTime()) / 1000;
        // Times are in seconds since the epoch: a point 150 days old gives 1 - 150/300 = 0.5, and
        // one seen now gives 1, capped to 0.98.
        double timeSince = date - today;
        timeSince /= 3600 * 24 * 300;
        double time = 1 + timeSince;
        if (time > 0.98) {
            time = 0.98;
        } else if (time <= 0.1) {
            time = 0.1;
        }
        return time;
    }

    private static double clampedRangeWeight(int distance) {
        // Offsets 1 to 70 and -69 to -1 weigh 1.5; zero, 71 and up, and -70 and below weigh 1.0.
        if ((distance > 0 && distance <= 70) || (distance < 0 && distance > -70))
            return 1.5;
        else
            return 1.0;
    }

    private static double rangeWeight(int distance) {
        if ((distance > 0 && distance <= 70) || (distance < 0 && distance > -70))
            return 1.5;
        else
            return 1.0;
    }

    // Halves the weight every 60 days
    private static double timeDecay(long date) {
        if (date == 0) {
            return 0.1;
        }
        double today = (double) (new Date().getTime()) / 1000;
        double timeSince = today - date;
        timeSince /= 3600 * 24 * 60;
        // A future time returns the floor 0.1 instead of a factor above 1; a point 120 days old
        // gives 1/2^2 = 0.25.
        if (timeSince < 0) {
            return 0.1;
        }
        double power = 2;
        return 1 / Math.pow(power, timeSince);
    }

    public double score;

    private ArrayList<Gps> staticGps;

    private ArrayList<Gps> movingGps = new ArrayList<Gps>();

    public Cluster() {
        staticGps = new ArrayList<Gps>();
        score = 0;
    }

    /**
     * Descending order, so Collections.sort puts the best cluster first; equal scores, and NaN,
     * compare as 0.
     */
    public int compareByScore(Cluster other) {

        if (other.score - this.score > 0) {
            return 1;
        } else if (this.score - other.score > 0) {
            return -1;
        } else {
            return 0;
        }
    }

    public void updateScore() {

        long lastStaticAppearence = 0;
        long lastMovingAppearence = 0;

        double staticScore = 0;
        double movingScore = 0;
        for (Gps gps : staticGps) {
            if (lastStaticAppearence < gps.getTime()) {
                lastStaticAppearence = gps.getTime();
            }
            staticScore += gps.getScore();
        }
        for (Gps gps : movingGps) {
            if (lastMovingAppearence < gps.getTime()) {
                lastMovingAppearence = gps.getTime();
            }
            movingScore += gps.getScore();
        }
        movingScore *= clampedTimeDecay(lastMovingAppearence);
        staticScore *= timeDecay(lastStaticAppearence);

        // Example: no moving points and four static points with decayed sum 2 give 0.1 * 2.1 + 0 +
        // sqrt(4) * 2 = 4.21. The product rewards having both kinds, and the 0.1 offsets keep it
        // above zero when one kind is missing.
        score = (3 * movingScore + 0.1) * (staticScore + 0.1) + (3 * movingScore + Math.sqrt(staticGps.size()) * staticScore);

    }

    public void addGps(Gps point) {
        // Negative types join neither list and count nowhere.
        if (point.getType() == 0) {
            this.staticGps.add(point);
        } else if (point.getType() > 0) {
            this.movingGps.add(point);
        }
    }

    public Gps computeCenterGps() {
        int maxAccuracy = 0;
        double centerLat = 0;
        double centerLon = 0;
        double sumLonWeight = 0;
        double sumLatWeight = 0;
        int cnt = 3;
        Map<String, String> droppedReasonMap = new HashMap<String, String>();
        if (movingGps.isEmpty()) {
            cnt = 0;
        }
        // When static points exist, moving points only affect cnt; the position is the
        // range-weighted mean of the static points.
        if (!staticGps.isEmpty()) {
            double curWeight = 0;
            ArrayList<Integer> accuracy = new ArrayList<Integer>();
            for (Gps gps : staticGps) {
                accuracy.add(gps.getAccuracy());
                curWeight = rangeWeight(gps.getRange());
                centerLon += gps.getLongitude() * curWeight;
                centerLat += gps.getLatitude() * curWeight;
                sumLonWeight += curWeight;
                sumLatWeight += curWeight;
                droppedReasonMap.put(gps.getKey(), gps.getLatitude() + "," + gps.getLongitude());
            }
            // median accuracy of the static points
            Collections.sort(accuracy);
            // Upper median for even counts: [20, 40, 60, 80] gives index 2, so 60, then clamped
            // into [30, 300].
            if (accuracy.size() == 1)
                maxAccuracy = accuracy.get(0);
            else
                maxAccuracy = accuracy.get(accuracy.size() / 2);
            if (maxAccuracy > MAX_ACCURACY)
                maxAccuracy = MAX_ACCURACY;
            else if (maxAccuracy < MIN_ACCURACY)
                maxAccuracy = MIN_ACCURACY;
            return new Gps(centerLat / sumLatWeight, centerLon / sumLonWeight,
                    maxAccuracy, score, 0, 0, cnt);
        }

        // Reached only without static points: the first point of type 1 or INDOOR_TYPE in list
        // order is returned as is; otherwise the range-weighted mean is returned with the largest
        // accuracy, capped at 5000.
        for (Gps gps : movingGps) {
            if (gps.getType() == 1)
                return new Gps(gps.getLatitude(), gps.getLongitude(), gps.getAccuracy(), score, 0, 0, gps.getType());
            if (gps.getType() == INDOOR_TYPE) {
                return new Gps(gps.getLatitude(), gps.getLongitude(), gps.getAccuracy(), score, 0, 0, gps.getType());
            }
            if (maxAccuracy < gps.getAccuracy()) {
                maxAccuracy = gps.getAccuracy();
            }
            double curWeight = clampedRangeWeight(gps.getRange());
            centerLon += gps.getLongitude() * curWeight;
            centerLat += gps.getLatitude() * curWeight;
            sumLonWeight += curWeight;
            sumLatWeight += curWeight;
        }
        // Each weight is at least 1.0, so the sum is 0 only when both lists are empty, giving
        // null.
        if (sumLatWeight > 0)
            return new Gps(centerLat / sumLatWeight, centerLon / sumLonWeight,
                    (maxAccuracy < 5000) ? maxAccuracy : 5000, score, 0, 0,
                    FUSED_TYPE);
        else
            return null;
    }

    /**
     * The cast throws ClassCastException for anything but a Cluster.
     */
    @Override
    public int compareTo(Object other) {
        return this.compareByScore((Cluster) other);
    }

}
