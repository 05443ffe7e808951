/*
 * Compares a new fix with the current best one, first by how much newer or older it is against
 * MIN_GPS_WAIT_TIME, then by accuracy, with the provider deciding for a newer fix that is only
 * slightly less accurate.
 */
package com.jalrera.starcke.utils;

import android.location.Location;

/**
 * Decides whether a new fix should replace the current best one, weighing its age and accuracy.
 */
public class CheckLocationAccuricy {

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // any fix is better than none
            return true;
        }

        // Positive when location is newer; a gap beyond MIN_GPS_WAIT_TIME in either direction
        // decides on age alone and accuracy is never compared.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > ConstantUtils.MIN_GPS_WAIT_TIME;
        boolean isSignificantlyOlder = timeDelta < -ConstantUtils.MIN_GPS_WAIT_TIME;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius, so smaller is better; the cast truncates toward zero, so 12.7
        // against 12.2 gives 0, which counts as neither more nor less accurate and lets a newer
        // fix win in the second branch.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > ConstantUtils.MIN_ACCURACY_OF_LOCATION;
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe; two null providers count as the same.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
