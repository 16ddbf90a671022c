/*
 * Geodesy helpers for Coordinate: ellipsoidal distance, distance from a point to a line, a short
 * offset step, and conversion between a Coordinate and "lat,lon" text. formatLatLon and
 * parseCoordinate round-trip through the shared NUMBER_FORMAT.
 */
package com.meituan.mars.android.libmain.offline;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public final class CoordinateUtil {

    private static final String SEPARATOR = ",";
    private static final NumberFormat NUMBER_FORMAT;

    static {
        // Formatting uses a point as decimal mark on every device, so parseCoordinate reads the
        // output back. Trailing zeros are dropped.
        NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);
        NUMBER_FORMAT.setMaximumFractionDigits(6);
        NUMBER_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
    }

    private CoordinateUtil() {
    }

    /**
     * Vincenty's inverse formula on the WGS-84 ellipsoid: lambda is refined up to 20 times until
     * its relative change is below 1e-12, then the distance in meters comes from sigma and
     * deltaSigma.
     */
    public static double vincentyDistance(double lat, double lon,
                                          double lat2, double lon2) {
        double L = lon2 * (Math.PI / 180) - lon * (Math.PI / 180);
        double a = 6378137, b = 6356752.3142;
        double f = (a - b) / a;
        double fc = (1 - f) * Math.tan(lat * (Math.PI / 180));
        double U1 = Math.atan(fc);
        double ds = (1 - f) * Math.tan(lat2 * (Math.PI / 180));
        double U2 = Math.atan(ds);
        double cosU1 = Math.cos(U1);
        double cosU2 = Math.cos(U2);
        double sinU1 = Math.sin(U1);
        double sinU2 = Math.sin(U2);
        double sinU1sinU2 = sinU1 * sinU2;
        double cosU1cosU2 = cosU1 * cosU2;
        double sigma = 0, deltaSigma = 0;
        double A = 0;
        double sinSigma;
        double cosSigma;

        double lambda = L, lambdaP, sinLambda, cosLambda;
        int iterationLimit = 20;
        do {
            sinLambda = Math.sin(lambda);
            cosLambda = Math.cos(lambda);
            double s1 = (cosU2 * sinLambda);
            double s2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(s1 * s1 + s2 * s2);
            cosSigma = sinU1sinU2 + (cosU1cosU2 * cosLambda);
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = (sinSigma == 0) ? 0.0 : cosU1cosU2 * sinLambda / sinSigma;
            double cosSqAlpha = 1 - sinAlpha * sinAlpha;
            double cos2SM = (cosSqAlpha == 0) ? 0 : cosSigma - 2 * sinU1sinU2 / cosSqAlpha;
            double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            double ll = lambda;
            double uSq = cosSqAlpha * ((a * a - b * b) / (b * b));
            A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
            double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
            double cos2SMS = cos2SM * cos2SM;
            double sinSigS = sinSigma * sinSigma;
            deltaSigma = B * sinSigma *
                    (cos2SM + B / 4 * (cosSigma * (-1 + 2 * cos2SMS) -
                            B / 6 * cos2SM * (-3 + 4 * sinSigS) * (-3 + 4 * cos2SMS)));
            lambdaP = L + (1 - c) * f * sinAlpha *
                    (sigma + c * sinSigma * (cos2SM + c * cosSigma * (-1 + 2 * cos2SM * cos2SM)));
            lambda = lambdaP;
            double tolerance = 1e-12;
            // With equal longitudes lambdaP stays 0, so the ratio is NaN and never passes; all 20
            // passes run, yet the meridian distance still comes out.
            if (Math.abs((lambdaP - ll) / lambdaP) < tolerance) {
                break;
            }
        } while (--iterationLimit > 0);
        double s = b * A * (sigma - deltaSigma);
        // The float cast keeps about seven significant digits: near 1000 km the step is 0.0625 m.
        return (float) s;
    }

    public static double distanceBetween(Coordinate c1, Coordinate c2) {
        return vincentyDistance(c1.getLatitude(), c1.getLongitude(), c2.getLatitude(),
                c2.getLongitude());
    }

    /**
     * Height of the triangle from c1 onto the line through c2 and c3: p2 = |A^2 - B^2 + C^2| / 2C
     * is the distance from c2 to the foot of the perpendicular, then Pythagoras. Example: A = 3, B
     * = 5, C = 4 give p2 = 0 and height 3. If c2 equals c3, the result is NaN.
     */
    public static double triangleSideLength(Coordinate c1, Coordinate c2, Coordinate c3) {
        final double sideA = distanceBetween(c1, c2);
        final double sideB = distanceBetween(c1, c3);
        final double sideC = distanceBetween(c2, c3);
        double p1 = Math.abs(sideA * sideA - sideB * sideB + sideC * sideC);
        double p2 = p1 / (sideC * 2);
        double pdv = p2 * p2;
        return Math.sqrt(sideA * sideA - pdv);
    }

    /**
     * Flat-earth step: the angle runs from north toward east. Going 1000 m at 0 degrees adds 1000
     * / 6372814 rad, about 0.00899 degrees of latitude. Near a pole the longitude step grows
     * without bound and the Coordinate constructor can throw.
     */
    public static Coordinate offsetCoordinate(Coordinate c, double angleInDegrees, double distance) {
        double ad = angleInDegrees * (Math.PI / 180);
        double ox = Math.cos(ad) * distance;
        double oy = Math.sin(ad) * distance;
        // earth radius in meters
        double r = 6372814;
        double clat = c.getLatitude();
        double clon = c.getLongitude();
        double dLat = ox / r;
        double dLon = oy / (r * Math.cos(Math.PI * clat / 180));
        return new Coordinate(clat + (180 * dLat / Math.PI),
                clon + (180 * dLon / Math.PI));
    }

    public static Coordinate parseCoordinate(String string) {
        // Text after a second comma is ignored; a missing part throws
        // ArrayIndexOutOfBoundsException, a non-number NumberFormatException.
        String[] latLon = string.split(SEPARATOR);
        double lat = Double.valueOf(latLon[0].trim());
        double lon = Double.valueOf(latLon[1].trim());
        return new Coordinate(lat, lon);
    }

    public static String formatLatLon(double lat, double lon) {
        StringBuilder sb = new StringBuilder(25);
        // Example: 39.12345678 becomes "39.123457" and 116.5 stays "116.5"; valid values stay
        // below 1000, so no grouping comma clashes with SEPARATOR.
        String latStr = NUMBER_FORMAT.format(lat);
        sb.append(latStr).append(SEPARATOR);
        String lonStr = NUMBER_FORMAT.format(lon);
        sb.append(lonStr);
        return sb.toString();
    }

    public static String formatCoordinate(Coordinate c)  {
        return formatLatLon(c.getLatitude(), c.getLongitude());
    }

}
