package com.sollaro.osmessenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

/** The self-update screen downloading through the Fetch2 replacement from the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static ActivityController<UpdateVersion> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateVersion.class);
        if (url != null) intent.putExtra("url_download", url);
        return Robolectric.buildActivity(UpdateVersion.class, intent).setup();
    }

    /** Lets the download thread run and delivers its callbacks, until done() or 10 s. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsThenAsksToInstall() throws Exception {
        ActivityController<UpdateVersion> screen = start(Url.urlGetPersonalFile + "500000000000000001");
        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.profidence), install[0].getData().getAuthority());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "OSmessenger/500000000000000001");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/laporan.txt").toPath()),
                Files.readAllBytes(apk.toPath()));
        screen.pause().stop().destroy();
    }

    @Test
    public void failedDownloadClosesScreen() throws Exception {
        final UpdateVersion screen = start(Url.urlGetPersonalFile + "599999999999999999").get();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noDownloadLeavesWithoutCrash() {
        ActivityController<UpdateVersion> screen = start(null);
        assertFalse(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
