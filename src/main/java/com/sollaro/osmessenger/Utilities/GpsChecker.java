/*
 * Wraps LocationManager to report whether the device's GPS provider is switched off.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.location.LocationManager;

public class GpsChecker {

    Context context;

    public GpsChecker(Context context) {

        this.context = context;
    }

    // true when the GPS provider is disabled
    public boolean cekGps() {


        boolean provide = false;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; having network location on does not change the result.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            provide = true;
        }
        
         return provide;
    }
}
