/*
 * Static helpers for Coordinate cover five jobs: parsing and printing the comma-separated text
 * form, moving a point by a bearing and a distance, measuring the ellipsoidal distance between two
 * points, and measuring the distance from a point to the line through two others. Both create and
 * format use one shared NumberFormat. getVerticalDistance builds on getDistance, and the
 * Coordinate overload of getDistance delegates to the four-double version. The private constructor
 * prevents instances.
 */
package com.meituan.android.common.locate.offline;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public final class CoordinateUtil
{
    /**
     * Shared formatter with a point as decimal mark on every device, so create reads its output
     * back. It keeps six fraction digits and rounds half-up, so 39.9042156 becomes 39.904216.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat
            .getNumberInstance(Locale.US);

    static
    {
        CoordinateUtil.NUMBER_FORMAT.setMaximumFractionDigits(6);
        CoordinateUtil.NUMBER_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    private static final String DEFAULT_SEPARATOR = ",";

    private CoordinateUtil()
    {

    }

    /**
     * Takes the first two comma-separated parts and trims them, so " 39.9, 116.4 " works and any
     * third part is ignored. Fewer than two parts throws ArrayIndexOutOfBoundsException, a
     * non-number throws NumberFormatException, and out-of-range values throw the Coordinate
     * constructor's IllegalArgumentException.
     */
    public static Coordinate create(final String strCoordinate)
    {
        final String[] latitudeAndLongitude = strCoordinate.split(CoordinateUtil.DEFAULT_SEPARATOR);
        return new Coordinate(Double.valueOf(latitudeAndLongitude[0].trim()),
                Double.valueOf(latitudeAndLongitude[1].trim()));
    }

    /**
     * Grouping stays on, but valid latitudes and longitudes never reach four integer digits, so no
     * thousands separator appears to break create.
     */
    public static String format(final double latitude, final double longitude)
    {
        final StringBuilder sb = new StringBuilder(25);
        return sb.append(CoordinateUtil.NUMBER_FORMAT.format(latitude))
                .append(CoordinateUtil.DEFAULT_SEPARATOR)
                .append(CoordinateUtil.NUMBER_FORMAT.format(longitude))
                .toString();
    }

    public static String format(final Coordinate coordinate)
    {
        return CoordinateUtil.format(coordinate.getLatitude(),
                coordinate.getLongitude());
    }

    public static Coordinate getCourseCoordinate(
            final Coordinate originalPoint, final double courseAngle,
            final double distance)
    {
        // courseAngle is measured in degrees from the latitude axis: the cosine part dx moves
        // north and the sine part dy moves east, so an angle of 90 moves due east.
        final double dx = distance * Math.cos(0.017453292519943295 * courseAngle);
        final double dy = distance * Math.sin(0.017453292519943295 * courseAngle);
        // 地球半径
        final double radius = 6372814;
        final double originalLatitude = originalPoint.getLatitude();
        final double originalLongitude = originalPoint.getLongitude();
        // 换算
        final double mpu = radius * Math.cos(Math.PI * originalLatitude / 180);
        // This is a flat step that is only accurate for short distances. For example, 1000 m at
        // angle 0 gives 1000 / 6372814 = 1.569e-4 rad, so latitude grows by about 0.00899 degrees.
        final double deltaLatitude = dx / radius;
        // 弧度换算成角度
        final double newLatitude = originalLatitude + 180 * deltaLatitude
                / Math.PI;
        final double deltaLongitude = dy / mpu;
        // 弧度换算成角度
        final double newLongitude = originalLongitude + 180 * deltaLongitude
                / Math.PI;
        // No wrapping is applied, so a result past ±90 or ±180 makes the Coordinate constructor
        // throw.
        return new Coordinate(newLatitude, newLongitude);
    }

    /**
     * Distance between two points on the WGS84 ellipsoid using Vincenty's
     * iterative formula.
     * 
     * @return distance in meters, rounded to float precision
     */
    public static double getDistance(final double lat1, final double lon1,
            final double lat2, final double lon2)
    {
        // Caps the number of refinement passes; the loop stops sooner once the relative change in
        // lambda falls below 1e-12.
        final int MAXITERS = 20;
        final double a = 6378137;
        final double b = 6356752.3142;
        final double f = (a - b) / a;
        double aSqMinusBSq = (a * a - b * b) / (b * b);
        final double L = 0.017453292519943295 * lon2 - 0.017453292519943295 * lon1;
        double A = 0.0;
        final double U1 = Math.atan((1.0 - f) * Math.tan(0.017453292519943295
                * lat1));
        final double U2 = Math.atan((1.0 - f) * Math.tan(0.017453292519943295
                * lat2));
        final double cosU1 = Math.cos(U1);
        final double cosU2 = Math.cos(U2);
        final double sinU1 = Math.sin(U1);
        final double sinU2 = Math.sin(U2);
        final double cosU1cosU2 = cosU1 * cosU2;
        final double sinU1sinU2 = sinU1 * sinU2;
        double sigma = 0.0;
        double deltaSigma = 0.0;
        double cosSqAlpha;
        double cosSigma;
        double sinSigma;
        double cosLambda = 0.0;
        double sinLambda = 0.0;
        double lambda = L; // initial guess
        for (int iter = 0; iter < MAXITERS; iter++)
        {
            final double lambdaOrig = lambda;
            cosLambda = Math.cos(lambda);
            sinLambda = Math.sin(lambda);
            final double t1 = cosU2 * sinLambda;
            final double t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            final double sinSqSigma = t1 * t1 + t2 * t2;
            sinSigma = Math.sqrt(sinSqSigma);
            cosSigma = sinU1sinU2 + cosU1cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            final double sinAlpha = sinSigma == 0 ? 0.0 : cosU1cosU2 * sinLambda
                    / sinSigma;
            cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            double cos2SM = cosSqAlpha == 0.0 ? 0.0 : cosSigma - 2.0 * sinU1sinU2
                    / cosSqAlpha;
            final double uSquared = cosSqAlpha * aSqMinusBSq;
            A = 1 + uSquared / 16384
                    * (4096 + uSquared * (-768 + uSquared * (320 - 175 * uSquared)));
            final double B = uSquared / 1024
                    * (256 + uSquared * (-128 + uSquared * (74 - 47 * uSquared)));
            final double C = f / 16 * cosSqAlpha
                    * (4 + f * (4 - 3 * cosSqAlpha));
            final double cos2SMSq = cos2SM * cos2SM;
            deltaSigma = B
                    * sinSigma
                    * (cos2SM + B
                            / 4
                            * (cosSigma * (-1 + 2 * cos2SMSq) - B / 6 * cos2SM
                                    * (-3 + 4 * sinSigma * sinSigma)
                                    * (-3 + 4 * cos2SMSq)));
            lambda = L
                    + (1 - C)
                    * f
                    * sinAlpha
                    * (sigma + C * sinSigma
                            * (cos2SM + C * cosSigma * (-1 + 2 * cos2SMSq)));
            // When both longitudes are equal, lambda stays 0 and this is 0/0 = NaN. The test then
            // fails, all 20 passes run, and the values from the last pass are used.
            final double delta = (lambda - lambdaOrig) / lambda;
            if (Math.abs(delta) < 1.0E-12)
            {
                break;
            }
        }

        // Identical points give sinSigma 0, sigma 0 and a distance of 0. The cast to float drops
        // precision before the value is widened back to double.
        float distance = (float) (b * A * (sigma - deltaSigma));
        return distance;
    }

    public static double getDistance(final Coordinate coordinate1,
            final Coordinate coordinate2)
    {
        return CoordinateUtil.getDistance(coordinate1.getLatitude(),
                coordinate1.getLongitude(), coordinate2.getLatitude(),
                coordinate2.getLongitude());
    }

    /**
     * 计算点A到BC边上的距离
     * 
     * @return distance
     */
    public static double getVerticalDistance(final Coordinate pointA,
            final Coordinate pointB, final Coordinate pointC)
    {
        final double distA = CoordinateUtil.getDistance(pointA, pointB);
        final double distB = CoordinateUtil.getDistance(pointA, pointC);
        // If B equals C, distC is 0, the division below yields an infinite or NaN projection, and
        // the result is NaN.
        final double distC = CoordinateUtil.getDistance(pointB, pointC);
        // 余弦定理
        double hcLength = (distA * distA - distB * distB + distC * distC)
                / (2 * distC);
        // hcLength is |AB|·cos(B), the signed distance from B to the foot of A on line BC. Taking
        // abs drops the sign, so the result is the distance to the infinite line, not clamped to
        // the segment. Example: with B=(0,0), C=(4,0), A=(0,3), the projection is (9 - 25 + 16) /
        // 8 = 0 and the height is sqrt(9) = 3.
        hcLength = Math.abs(hcLength);
        return Math.sqrt(distA * distA - hcLength * hcLength);
    }
}
