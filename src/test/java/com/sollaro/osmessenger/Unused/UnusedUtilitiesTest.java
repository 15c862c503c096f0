/*
 * Calls the helpers in Utilities directly against the Robolectric application and checks what each
 * gives back. The checks cover the file size rule, the current time, the GPS check, the location
 * kept in shared preferences, and how a profile picture is written to the external cache.
 */
package com.sollaro.osmessenger.Unused;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import com.sollaro.osmessenger.Utilities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/** The first-commit helpers that nothing calls yet: file size, time, GPS, stored location, profile picture writes. */
@RunWith(RobolectricTestRunner.class)
public class UnusedUtilitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fileSizeRuleIsStrictlyBelowTheMaximum() throws Exception {
        File f = File.createTempFile("size", ".bin");
        Files.write(f.toPath(), new byte[10]);
        FileSizeHelper h = new FileSizeHelper();
        // The check holds only when the length is below the limit: 10 bytes against 11 is true,
        // and against 10 is false.
        assertTrue(h.fileSizeChecker(f, 11));
        assertFalse(h.fileSizeChecker(f, 10));
        // A directory and a missing file both give false, even with a limit of Long.MAX_VALUE.
        assertFalse(h.fileSizeChecker(f.getParentFile(), Long.MAX_VALUE));
        assertFalse(h.fileSizeChecker(new File(f.getPath() + ".gone"), Long.MAX_VALUE));
    }

    @Test
    public void timeProviderGivesNow() {
        long before = System.currentTimeMillis();
        Date now = new TimeProvider().getDate();
        assertTrue(now.getTime() >= before && now.getTime() <= System.currentTimeMillis());
    }

    @Test
    public void gpsCheckIsTrueWhenGpsIsOff() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // cekGps() gives true while the GPS provider is disabled and false once it is enabled.
        assertTrue(new GpsChecker(app).cekGps());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertFalse(new GpsChecker(app).cekGps());
    }

    @Test
    public void storedLocationIsReadBackAndDeleted() {
        new GpsLocationSharedPref(app).setLocationValues("-6.2", "106.8");
        GpsLocationSharedPref pref = new GpsLocationSharedPref(app);
        // The TreeMap sorts the keys, so the text does not depend on the order of the returned
        // map.
        assertEquals("{latitudeGps=-6.2, longitudeGps=106.8}", new TreeMap<>(pref.getLocationValues()).toString());
        pref.deleteLocationValues();
        // A fresh reader after the delete gives "0.0" for both values.
        assertEquals("{latitudeGps=0.0, longitudeGps=0.0}", new TreeMap<>(new GpsLocationSharedPref(app).getLocationValues()).toString());
    }

    private static ResponseBody body(String s) {
        return ResponseBody.create(MediaType.parse("image/jpeg"), s.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void profilePictureIsWrittenInItsFolderOnly() throws Exception {
        DownloadProfileWriteToDisk disk = new DownloadProfileWriteToDisk(app);
        File media = new File(app.getExternalCacheDir(), "OSmessenger/Media");
        File pic = new File(media, "1000000000000001");

        // The picture is written to a file named by the id, in OSmessenger/Media under the
        // external cache.
        assertTrue(disk.writeResponseBodyToDisk(body("picture-1"), "1000000000000001"));
        assertEquals("picture-1", read(pic));
        // The same size counts as already downloaded: nothing is written.
        assertTrue(disk.writeResponseBodyToDisk(body("picture-2"), "1000000000000001"));
        assertEquals("picture-1", read(pic));
        // "new picture" is 11 bytes against the stored 9, so this one is written.
        assertTrue(disk.writeResponseBodyToDisk(body("new picture"), "1000000000000001"));
        assertEquals("new picture", read(pic));

        // An id with "../" gives false, and no file appears in the folder one level up.
        assertFalse(disk.writeResponseBodyToDisk(body("evil"), "../x"));
        assertFalse(new File(media.getParentFile(), "x").exists());
    }
}
