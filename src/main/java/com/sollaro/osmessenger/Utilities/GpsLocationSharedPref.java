/*
 * Stores the last latitude and longitude as strings in the private "OsMessengerLocation"
 * preferences file. It reads them back as a map keyed by LATITUDE_GPS and LONGITUDE_GPS.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class GpsLocationSharedPref {

    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public static final String LATITUDE_GPS = "latitudeGps";
    public static final String LONGITUDE_GPS = "longitudeGps";
    public static final String PREF_NAME = "OsMessengerLocation";


    public GpsLocationSharedPref(Context context) {

        this.context = context;

        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLocationValues(String latitudeGps, String longitudeGps) {

        editor.putString(LONGITUDE_GPS, longitudeGps);
        editor.putString(LATITUDE_GPS, latitudeGps);

        // commit writes the values before it returns.
        editor.commit();
    }

    public HashMap<String, String> getLocationValues() {

        HashMap<String, String> location = new HashMap<>();
        // A missing value comes back as "0.0", so an unset location looks the same as one stored
        // as "0.0".
        location.put(LONGITUDE_GPS,pref.getString(LONGITUDE_GPS,"0.0"));
        location.put(LATITUDE_GPS,pref.getString(LATITUDE_GPS,"0.0"));
        return location;
    }

    public void deleteLocationValues() {

        // clear removes every key in this preferences file, not just the two coordinates.
        editor.clear();
        editor.commit();
    }
}
