/*
 * Covers the self-update screen UpdateVersion end to end against StubServer. A login with an app
 * version other than the server's leads to an UpdateVersion intent. Building the screen from that
 * intent downloads the file and then starts an install intent, and the saved bytes must equal the
 * file the server holds. Two more tests check that a failed download finishes the screen and that
 * a screen without a URL stays open.
 */
package com.sollaro.osmessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.Activities.UpdateVersion;
import com.sollaro.osmessenger.Networks.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The self-update offered at the login, downloading through the Fetch2 replacement from the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    @Before
    public void setUp() {
        // The result is ignored: null only means another class loader already runs the server.
        TestServer.start();
    }

    private static ActivityController<UpdateVersion> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateVersion.class);
        if (url != null) intent.putExtra("url_download", url);
        return Robolectric.buildActivity(UpdateVersion.class, intent).setup();
    }

    /** Lets the download thread run and delivers its callbacks, until done() or 10 s. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The wait gives up silently after 200 × 50 ms, so each test asserts afterwards itself.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginOfferingUpdateDownloadsItThenAsksToInstall() throws Exception {
        // an older app than the server's update.json version: the login answer carries url_download
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Backend.login adds url_download whenever the appVersion it receives differs from the
        // version in update.json.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("andi");
        ((EditText) login.findViewById(R.id.login_password)).setText("andi123");
        login.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(login::isFinishing);
        Intent offered = shadowOf(app).getNextStartedActivity(); // the latest start: on top of the home screen
        assertEquals(UpdateVersion.class.getName(), offered.getComponent().getClassName());
        // The server answers a relative path, "api/update/" plus the file name, which the app puts
        // after Url.baseUrl.
        assertEquals(Url.baseUrl + "api/update/OSmessenger.apk", offered.getStringExtra("url_download"));
        assertEquals(MainCircleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<UpdateVersion> screen = Robolectric.buildActivity(UpdateVersion.class, offered).setup();
        final Intent[] install = new Intent[1];
        // Each poll keeps the intent it took, and the loop stops at the first one started.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The APK is handed over through a content URI whose authority is the app's profidence
        // string.
        assertEquals(app.getString(R.string.profidence), install[0].getData().getAuthority());
        File apk = new File(app.getExternalCacheDir(), "OSmessenger/OSmessenger.apk");
        // The relative path is resolved from the working directory, so the test must run from the
        // project root.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/update/OSmessenger.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        screen.pause().stop().destroy();
    }

    @Test
    public void failedDownloadClosesScreen() throws Exception {
        // The server holds no message with this id, so no file comes back.
        final UpdateVersion screen = start(Url.urlGetPersonalFile + "599999999999999999").get();
        waitFor(screen::isFinishing);
        // waitFor does not fail on timeout, so this assertion is what catches a screen left open.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noDownloadLeavesWithoutCrash() {
        ActivityController<UpdateVersion> screen = start(null);
        // Without a url_download extra the screen stays open, and the test ends the lifecycle
        // itself.
        assertFalse(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
