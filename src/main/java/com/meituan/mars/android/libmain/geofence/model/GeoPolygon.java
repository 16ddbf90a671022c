/*
 * A polygon geofence whose vertex list is a closed ring, with the last vertex joined back to the
 * first. The constructor caps the list at 20 vertices and rejects rings in which two non-adjacent
 * edges cross strictly. contains first runs a ray-casting parity count on raw degrees. If that
 * fails and accuracy is considered, it turns the capped accuracy into a degree radius by shifting
 * the point in latitude. It then accepts the point if its planar distance to any edge is below
 * that radius.
 */
package com.meituan.mars.android.libmain.geofence.model;

import java.util.List;

//多边形围栏，各边之间不能交叉
public class GeoPolygon extends GeoShape {
    //限制子形的顶点数量
    private static final int MAX_VERTEX_COUNT = 20;

    //子形顶点
    private List<GeoPoint> vertices;

    /**
     * 创建一个多边形实例
     *
     * @param vertices 多边形顶点
     * @throws IllegalArgumentException 边数大于 {@link GeoPolygon#MAX_VERTEX_COUNT} 或者边有交叉则抛出异常
     */
    public GeoPolygon(List<GeoPoint> vertices) throws IllegalArgumentException {
        //判断子形是否超点数
        if (vertices.size() > MAX_VERTEX_COUNT) {
            // The count is checked before the field is set, so the crossing scan never runs on an
            // oversized list; a null list throws NullPointerException at size().
            throw new IllegalArgumentException("too much vertex");
        }
        // The field must be set before isValid, because hasNoCrossingEdges reads it.
        this.vertices = vertices;
        //判断是否有自相交
        if (!isValid()) {
            throw new IllegalArgumentException("line segment is cross");
        }
    }

    //返回较大的值
    private static final double max(double a, double b) {
        if (a > b) {
            return a;
        }
        return b;
    }

    //返回较小的值
    private static final double min(double a, double b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    //点 (x0, y0) 到线段 (x1, y1)-(x2, y2) 的距离
    private static final double pointToSegmentDistance(double x0, double y0, double x1, double y1, double x2, double y2) {
        // dot1 is the dot product of the segment direction and the vector from endpoint 1 to the
        // point. A value of 0 or less means the nearest point is endpoint 1, and this also handles
        // a zero-length segment before any division.
        double dot1 = (x2 - x1) * (x0 - x1) + (y2 - y1) * (y0 - y1);
        if (dot1 <= 0) {
            return Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
        }

        // dot2 is the squared segment length. dot1 >= dot2 means the projection lies past endpoint
        // 2.
        double dot2 = (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1);
        //点到点的距离
        if (dot1 >= dot2) {
            return Math.sqrt((x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2));
        }

        // Moves (x1, y1) to the foot of the perpendicular. Example: point (1,1) and segment
        // (0,0)-(2,0) give dot1 = 2, dot2 = 4 and t = 0.5, so the foot is (1,0) and the distance
        // is 1.
        double t = dot1 / dot2;
        x1 += (x2 - x1) * t;
        y1 += (y2 - y1) * t;

        return Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    /**
     * 计算坐标点偏移指定长度后的坐标点
     *
     * @param geoPoint 坐标点
     * @param meter    偏移长度
     * @return 偏移后的坐标点
     */
    private static final GeoPoint offsetPoint(GeoPoint geoPoint, double meter) {
        // Shifts north only, from arc length to radians to degrees. Example: 200 m gives 200 /
        // 6372814 * 57.2958, about 0.0018 degrees. The result passes the GeoPoint validity check
        // and has accuracy 0.
        final double EARTH_RADIUS = 6372814;

        double lat = geoPoint.getLatitude();
        double lng = geoPoint.getLongitude();

        return new GeoPoint(lat + meter / EARTH_RADIUS * 180 / Math.PI, lng);
    }

    private static final boolean segmentsIntersect(GeoPoint a, GeoPoint b, GeoPoint c, GeoPoint d) {
        // Bounding-box rejection: segments whose boxes do not overlap on either axis cannot
        // intersect.
        if (max(a.getLongitudeValue(), b.getLongitudeValue()) < min(c.getLongitudeValue(), d.getLongitudeValue()) ||
                max(a.getLatitudeValue(), b.getLatitudeValue()) < min(c.getLatitudeValue(), d.getLatitudeValue()) ||
                max(c.getLongitudeValue(), d.getLongitudeValue()) < min(a.getLongitudeValue(), b.getLongitudeValue()) ||
                max(c.getLatitudeValue(), d.getLatitudeValue()) < min(a.getLatitudeValue(), b.getLatitudeValue())) {
            return false;
        }

        // Cross products test whether a and b lie strictly on opposite sides of line cd, or c and
        // d strictly on opposite sides of line ab. True is returned only if both hold. A zero
        // product, meaning touching or collinear, does not count.
        return ((c.getLongitudeValue() - a.getLongitudeValue()) * (c.getLatitudeValue() - d.getLatitudeValue()) - (c.getLatitudeValue() - a.getLatitudeValue()) * (c.getLongitudeValue() - d.getLongitudeValue()))
                * ((c.getLongitudeValue() - b.getLongitudeValue()) * (c.getLatitudeValue() - d.getLatitudeValue()) - (c.getLatitudeValue() - b.getLatitudeValue()) * (c.getLongitudeValue() - d.getLongitudeValue())) < 0
                && ((a.getLongitudeValue() - c.getLongitudeValue()) * (a.getLatitudeValue() - b.getLatitudeValue()) - (a.getLatitudeValue() - c.getLatitudeValue()) * (a.getLongitudeValue() - b.getLongitudeValue()))
                * ((a.getLongitudeValue() - d.getLongitudeValue()) * (a.getLatitudeValue() - b.getLatitudeValue()) - (a.getLatitudeValue() - d.getLatitudeValue()) * (a.getLongitudeValue() - b.getLongitudeValue())) < 0;

    }

    private final boolean hasNoCrossingEdges() {
        int pointCount = vertices.size();
        //每条边分别与不相邻的边进行判断
        for (int i = 0; i < pointCount - 1; i++) {
            GeoPoint geoPoint1 = vertices.get(i);
            GeoPoint geoPoint2 = vertices.get(i + 1);

            //判断相交
            int lastIndex = pointCount - 2 + i;
            for (int j = i + 2; j <= lastIndex && j < pointCount; j++) {
                GeoPoint geoPoint3 = vertices.get(j % pointCount);
                GeoPoint geoPoint4 = vertices.get((j + 1) % pointCount);

                //一个边和所有边判断
                if (segmentsIntersect(geoPoint1, geoPoint2, geoPoint3, geoPoint4)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final boolean isValid() {
        return hasNoCrossingEdges();
    }

    @Override
    public final boolean contains(GeoPoint point, boolean ignoreAccuracy) {
        // rayPoint walks the ring from vertex 0. The final step, where i equals pointCount, pairs
        // the last vertex with vertex 0 to close it.
        GeoPoint rayPoint = vertices.get(0);
        int pCounter = 0;
        int pointCount = vertices.size();
        //判断射线是否和多边形的边有焦点
        for (int i = 1; i <= pointCount; i++) {
            GeoPoint p2 = vertices.get(i % pointCount);
            // An edge counts only when the point's latitude lies in (min, max]. This half-open
            // range keeps a vertex shared by two edges from being counted twice. The point must
            // also not lie east of the edge's easternmost longitude, so the ray runs toward
            // increasing longitude.
            if (point.getLatitude() > min(rayPoint.getLatitudeValue(), p2.getLatitudeValue()) && point.getLatitudeValue() <= max(rayPoint.getLatitudeValue(), p2.getLatitudeValue()) &&
                    point.getLongitudeValue() <= max(rayPoint.getLongitudeValue(), p2.getLongitudeValue())) {
                // Edges of equal latitude are skipped; this also avoids dividing by zero below.
                if (rayPoint.getLatitudeValue() != p2.getLatitudeValue()) {
                    // xInters is the edge's longitude at the point's latitude, found by linear
                    // interpolation. Example: an edge from (lat 0, lng 0) to (lat 2, lng 4) with
                    // point latitude 1 gives 1 * 4 / 2 + 0 = 2, so a point at longitude 1 counts.
                    double xInters = (point.getLatitudeValue() - rayPoint.getLatitudeValue()) * (p2.getLongitudeValue() - rayPoint.getLongitudeValue())
                            / (p2.getLatitudeValue() - rayPoint.getLatitudeValue()) + rayPoint.getLongitudeValue();
                    // For an edge of constant longitude, the earlier check already places the
                    // point at or west of it, so it counts directly.
                    if (rayPoint.getLongitudeValue() == p2.getLongitudeValue() || point.getLongitudeValue() <= xInters) {
                        pCounter++;
                    }
                }
            }
            rayPoint = p2;
        }

        // An odd number of crossings means the point is inside.
        if (pCounter % 2 != 0) {
            return true;
        }

        if (!ignoreAccuracy) {
            //获取偏移最大点
            GeoPoint pMax = offsetPoint(point, point.getAccuracy() > MAX_ACCURACY ? MAX_ACCURACY : point.getAccuracy());
            //偏移长度对应的坐标距离
            double range = Math.sqrt(Math.pow(pMax.getLatitude() - point.getLatitude(), 2) + Math.pow(pMax.getLongitude() - point.getLongitude(), 2));

            for (int i = 0; i < pointCount; i++) {
                GeoPoint p1 = vertices.get(i);
                GeoPoint p2 = vertices.get((i + 1) % pointCount);
                //获取坐标点到边的距离
                double distance = pointToSegmentDistance(point.getLongitudeValue(), point.getLatitudeValue(), p1.getLongitudeValue(), p1.getLatitudeValue(), p2.getLongitudeValue(), p2.getLatitudeValue());
                if (range > distance) return true;//坐标点距离边小于误差范围
            }
            return false;//坐标点距离所有边都不小于误差范围
        } else {
            return false;
        }
    }

    @Override
    protected final boolean isSameShape(Object shape) {
        if (shape == this) {
            return true;
        }

        if (shape instanceof GeoPolygon) {
            // Vertices are compared pairwise in order using latitude and longitude only. The same
            // ring that starts at another vertex, or runs the other way, counts as a different
            // shape.
            if (((GeoPolygon) shape).getVertices().size() == getVertices().size()) {
                for (int i = 0; i < ((GeoPolygon) shape).getVertices().size(); i++) {
                    if (!((GeoPolygon) shape).getVertices().get(i).equals(getVertices().get(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public List<GeoPoint> getVertices() {
        return vertices;
    }
}
