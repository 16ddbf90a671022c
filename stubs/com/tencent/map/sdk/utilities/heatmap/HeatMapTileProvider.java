/*
 * Stand-in for the Tencent map SDK's heat map utility (HeatMapTileProvider): the tiles of a heat map; it keeps
 * its weighted points, radius, gradient and opacity; no tile is drawn.
 */
package com.tencent.map.sdk.utilities.heatmap;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatMapTileProvider implements TileProvider {

    private final List<WeightedLatLng> data;
    private final int radius;
    private final Gradient gradient;
    private final double opacity;

    private HeatMapTileProvider(Builder builder) {
        data = builder.data;
        radius = builder.radius;
        gradient = builder.gradient;
        opacity = builder.opacity;
    }

    public static class Builder {
        private final List<WeightedLatLng> data = new ArrayList<>();
        private int radius = 20;
        private Gradient gradient;
        private double opacity = 0.6;

        public Builder data(Collection<LatLng> points) {
            for (LatLng point : points) {
                data.add(new WeightedLatLng(point, 1));
            }
            return this;
        }

        public Builder weightedData(Collection<WeightedLatLng> points) {
            data.addAll(points);
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder opacity(double opacity) {
            this.opacity = opacity;
            return this;
        }

        public HeatMapTileProvider build(TencentMap map) {
            if (data.isEmpty()) {
                throw new IllegalStateException("No input data: you must use either .data or .weightedData before building");
            }
            return new HeatMapTileProvider(this);
        }
    }
}
