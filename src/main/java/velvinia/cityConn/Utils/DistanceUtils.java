/*
 * Formats distances for display and computes great-circle distances in kilometres between two
 * latitude and longitude points given in degrees.
 */
package velvinia.cityConn.Utils;

import java.text.DecimalFormat;

public class DistanceUtils {

    static int radiusEarth = 6371;// kilometers
    static final String prefix = " - ";
    static final String suffix = " Kms.";


    public static String getDistanceForDisplay(double distance, String prefix, String suffix){
        // A null prefix or suffix falls back to the defaults, so 3.46 becomes " - 3.5 Kms.".
        return (prefix == null ? DistanceUtils.prefix : prefix)+(new DecimalFormat("#0.0")).format(distance)+(suffix == null ? DistanceUtils.suffix : suffix);
    }

    // Great-circle distance by the spherical law of cosines
    public static double calculateDistance(double lat1, double lon1,
                                           double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double radLon1 = Math.toRadians(lon1);
        double radLon2 = Math.toRadians(lon2);

        // Math.min keeps rounding error for identical points from pushing the acos argument above
        // 1, which would give NaN. Multiplying by the radius gives kilometres.
        return Math.acos(Math.min(1.0, Math.sin(radLat1) * Math.sin(radLat2) +
                Math.cos(radLat1) * Math.cos(radLat2) *
                        Math.cos(radLon2 - radLon1))) * radiusEarth;
    }

}
