/*
 * Models a line segment by two endpoints and gives the geometry to compare, merge and intersect
 * segments. Length, angle and the ax + by + c = 0 coefficients are computed on first use and
 * cached, with zero meaning not yet computed. setEndpoints and copyTo clear those caches.
 * getCoefficients fixes a sign convention that mergeIfSimilar relies on. distanceToImageCenter
 * needs setImageSize to have been called first.
 */
package com.dianping.camscanner;

import com.dianping.util.Log;

import org.opencv.core.Point;
import org.opencv.core.Size;


public class Line {

    public static final String TAG = Line.class.getSimpleName();

    public Point start; // 起始点
    public Point end; // 终止点

    /**
     * Zero marks the cache as empty, so an exactly horizontal line recomputes its angle on every
     * call.
     */
    private double cachedAngle; // 缓存角度
    private double cachedLength; // 缓存线条长度

    private Size imageSize; // 图片尺寸

    /**
     * When all three are zero, getCoefficients treats the cache as empty and recomputes.
     */
    private double coefA;
    private double coefB;
    private double coefC;

    private Type type;

    public enum Type {
        XY, X, Y, NONE
    }

    public Line() {
        this.start = new Point();
        this.end = new Point();
    }

    public Line(double x1, double y1, double x2, double y2) {
        this.start = new Point(x1, y1);
        this.end = new Point(x2, y2);
    }

    public Line(double x1, double y1, double x2, double y2, Type type) {
        this(x1, y1, x2, y2);
        this.type = type;
    }

    /**
     * Stores the given Point references without copying them, so later changes to those Points
     * move this line.
     */
    public Line(Point start, Point end) {
        super();
        this.start = start;
        this.end = end;
    }

    /**
     * Writes this line's endpoint values into the target's own Point objects and clears the
     * target's caches so they are rebuilt. The target's imageSize and type are left unchanged.
     */
    private void copyTo(Line line) {
        line.cachedAngle = 0;
        line.cachedLength = 0;
        line.coefA = 0;
        line.coefB = 0;
        line.coefC = 0;
        line.end.x = this.end.x;
        line.end.y = this.end.y;
        line.start.x = this.start.x;
        line.start.y = this.start.y;
    }

    public double getAngle() {
        if (cachedAngle == 0) {
            // Acute angle to the x-axis, from 0 to 90 degrees, using the absolute slope:
            // (0,0)-(10,10) gives 45. A vertical line divides by zero to Infinity, and atan of
            // that gives 90.
            cachedAngle = Math.toDegrees(Math.atan(Math.abs(start.y - end.y) / Math.abs(start.x - end.x)));
        }
        return cachedAngle;
    }

    public double midpointDistance(Line l) {
        // 获取当前线段的中点
        double x1 = (start.x + end.x) / 2.0;
        double y1 = (start.y + end.y) / 2.0;
        // 获取另外一条直线的中点
        double x2 = (l.start.x + l.end.x) / 2.0;
        double y2 = (l.start.y + l.end.y) / 2.0;
        // 计算两个中点的距离
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    public Line setEndpoints(Point start, Point end) {
        // Cached values came from the old endpoints, so they are cleared before the new ones are
        // stored.
        cachedAngle = 0;
        cachedLength = 0;
        coefA = 0;
        coefB = 0;
        coefC = 0;
        this.start = start;
        this.end = end;
        return this;
    }

    public Point intersectionPoint(Line line, double extensionLength) {
        // Parallel lines make intersect return (0,0), which is then tested against both segments
        // like any other point.
        Point p = intersect(line);
        if (!isPointOnSegment(p, extensionLength)) {
            return null;
        }
        if (!line.isPointOnSegment(p, extensionLength)) {
            return null;
        }
        return p;
    }

    public void setImageSize(Size size) {
        if (size != null) {
            imageSize = size;
        }
    }


    public boolean isPointOnSegment(Point pt, boolean testWithInfinity) {
        // true allows any distance along the line, so only the on-line test remains. false limits
        // the point to the segment itself.
        double maxDistance = testWithInfinity ? Double.MAX_VALUE : 0;
        return isPointOnSegment(pt, maxDistance);
    }

    /**
     * 确定某个点是否在线段上
     *
     * @param pt              待判定的点
     * @param extensionLength 可以延长的长度（相对于线段长度的倍数）
     * @return
     */
    public boolean isPointOnSegment(Point pt, double extensionLength) {
        if (pt == null) {
            return false;
        }

        // 先判定点是否在直线上
        double[] ABC = getCoefficients();
        // The residual is not divided by the normal length, so the tolerance of 1 tightens as the
        // segment grows. Example: a horizontal segment (0,0)-(100,0) has b=100, so only |y| <=
        // 0.01 passes.
        double aa = Math.abs(ABC[0] * pt.x + ABC[1] * pt.y + ABC[2]);
        if (aa > 1) {
            return false;
        }

        // 中点到端点的距离是长度的一半，所以先获取当前line的中点，然后计算该点到中点的距离，
        // 这个距离 <= (0.5+extensionLength)*lengthOnSegment，表明该点在这个范围内
        Point mid = getMidpoint();
        double lengthOnSegment = getLength();
        double dx = mid.x - pt.x;
        double dy = mid.y - pt.y;
        // Example: length 10 with extensionLength 0.5 accepts points up to 10 from the midpoint,
        // which is 5 beyond each end.
        if (Math.sqrt(dx * dx + dy * dy) <= lengthOnSegment * (0.5 + extensionLength)) {
            return true;
        }

        return false;
    }

    public double getLength() {
        // Same zero-means-empty cache as the angle, so a zero-length segment recomputes on each
        // call.
        if (cachedLength == 0) {
            cachedLength = Math.sqrt((start.x - end.x) * (start.x - end.x)
                    + (start.y - end.y) * (start.y - end.y));
        }
        return cachedLength;
    }

    /**
     * 在判定两条线段的相似度的时候，先先判定它们的倾斜角度是否相似，不相似直接返回false
     * 如果相似的话，判定两条线段的端点是否相同（相差小于4），其中有一个端点过于接近，
     * 那么就更新线段；否则判定两条的距离，如果距离过近，那么也更新该线段
     *
     * @param line
     * @return
     */
    public boolean mergeIfSimilar(Line line) {
        // The direction difference in degrees is folded modulo 180, and min with 180 minus it
        // treats opposite directions as parallel. Example: 179 and -179 degrees give 358 % 180 =
        // 178, then min(178, 2) = 2, which passes.
        double angleDiff = Math.abs(Math.toDegrees(Math.atan2(end.y - start.y, end.x - start.x)
                - Math.atan2(line.end.y - line.start.y, line.end.x - line.start.x))) % 180;
        if (Math.min(angleDiff, 180 - angleDiff) > 2) {
            return false;
        }

        // If one of the endpoints are eq.
        if (Math.abs(line.start.x - start.x) < 4 && Math.abs(line.start.y - start.y) < 4) {
            // Keeps whichever line is closer to the image center by copying it into this one. Both
            // lines must have an image size set.
            if (this.distanceToImageCenter() > line.distanceToImageCenter()) {
                line.copyTo(this);
            }
            return true;
        } else if (Math.abs(line.end.x - end.x) < 4 && Math.abs(line.end.y - end.y) < 4) {
            if (this.distanceToImageCenter() > line.distanceToImageCenter()) {
                line.copyTo(this);
            }
            return true;
        }

        // Else if the distance between the two lines is small enough, they are similar
        double[] coef1 = line.getCoefficients();
        double[] coef2 = getCoefficients();
        double c1 = coef1[0], c2 = coef2[0], d1 = coef1[1], d2 = coef2[1], e1 = coef1[2], e2 = coef2[2];
        // This is the gap between near-parallel lines: each C divided by its own normal length,
        // then subtracted. It relies on getCoefficients giving both lines the same sign convention.
        double n1 = Math.sqrt(c1 * c1 + d1 * d1), n2 = Math.sqrt(c2 * c2 + d2 * d2);
        double distance = Math.abs(e1 / n1 - e2 / n2);
        
        Log.print(TAG, "distance is->" + distance + "line 1:" + line.toString() + " line2: " + toString());
        // Example: (0,10)-(100,10) and (0,25)-(100,25) give coefficients (0,100,-1000) and
        // (0,100,-2500), which scale to -10 and -25, a distance of 15. That is under 20, so they
        // merge.
        boolean isSimilar = (distance < 20);
        // When the lines are similar, this line takes the shorter line's endpoints.
        if (isSimilar && line.getLength() < getLength()) {
            line.copyTo(this);
        }
        return isSimilar;
    }

    public Point getMidpoint() {
        double x = (start.x + end.x) / 2.0;
        double y = (start.y + end.y) / 2.0;
        return new Point(x, y);
    }

    /**
     * 计算当前线段与参数line的交点
     *
     * @param line
     * @return
     */
    public Point intersect(final Line line) {
        double[] ABC1 = this.getCoefficients();
        double[] ABC2 = line.getCoefficients();
        double A1 = ABC1[0], B1 = ABC1[1], C1 = ABC1[2], A2 = ABC2[0], B2 = ABC2[1], C2 = ABC2[2];

        Point intersection = new Point();
        // Denominator
        double den = A1 * B2 - A2 * B1;
        // Parallel or coincident lines make den zero and leave the point at (0,0).
        if (den != 0) {
            // Cramer's rule on a1x + b1y = -c1 and a2x + b2y = -c2. Example: y=10 as (0,100,-1000)
            // with x=5 as (10,0,-50) gives den -1000, so x=5 and y=10.
            intersection.x = (B1 * C2 - B2 * C1) / den;
            intersection.y = (C1 * A2 - A1 * C2) / den;
        }
        return intersection;
    }

    public double distanceToImageCenter() {
        double[] ABC = getCoefficients();
        double A = ABC[0], B = ABC[1], C = ABC[2];
        // Perpendicular distance from (width/2, height/2) to the infinite line. Without
        // setImageSize, imageSize is null and this throws NullPointerException.
        return Math.abs(C + (imageSize.width * A / 2 + imageSize.height * B / 2))
                / Math.sqrt(A * A + B * B);
    }

    /**
     * 计算当前直线的直线方程的系数
     * 假设当前直线的方程是 ax + by + c = 0 ，那么该方法返回的是 <a, b, c>
     *
     * @return
     */
    public double[] getCoefficients() {
        // If we do not have calculated coefficients, we calculate them
        if (coefA == 0 && coefB == 0 && coefC == 0) {
            // 起始点
            double x1 = start.x;
            double y1 = start.y;
            // 终止点
            double x2 = end.x;
            double y2 = end.y;
            // Both endpoints satisfy ax + by + c = 0. Example: (0,0)-(10,10) gives a=10, b=-10,
            // c=0, which the sign rule below flips to (-10, 10, 0).
            double a = y2 - y1;
            double b = x1 - x2;
            double c= (x2 - x1) * y1 - x1 * (y2 - y1);
            // 统一符号：保证b >= 0，b为0时保证a >= 0
            if (b < 0) {
                coefA = -a;
                coefB = -b;
                coefC = -c;
            } else if (b == 0 && a < 0) {
                coefA = -a;
                coefC = -c;
            } else {
                coefA = a;
                coefB = b;
                coefC = c;
            }
            // A fresh array is returned each time, so callers cannot alter the cached fields.
            return new double[]{coefA, coefB, coefC};
        } else {
            return new double[]{coefA, coefB, coefC};
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Line) {
            // Endpoints are compared in order, so a segment and its reverse are not equal.
            return ((this.start.equals(((Line) obj).start)) && this.end.equals(((Line) obj).end));
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Calls getAngle, which fills the angle cache as a side effect.
        return "start:(" + start.x + "," + start.y + ") === end:(" + end.x + "," + end.y
                + ")" + "degrees:" + getAngle();
    }
}
