/*
 * Stand-in for the Tencent map SDK's heat map utility (Gradient): the colours of a heat map and where each starts.
 */
package com.tencent.map.sdk.utilities.heatmap;

public class Gradient {

    final int[] colors;
    final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        if (colors.length != startPoints.length || colors.length == 0) {
            throw new IllegalArgumentException("colors and startPoints need the same, non-zero length");
        }
        this.colors = colors;
        this.startPoints = startPoints;
    }
}
