/*
 * Checks the LBS replies screen. After login it lists the server's two replies as maps of title
 * and detail. A tap swaps the list for a detail panel with the reply's cell rows, and back returns
 * to the list without closing the screen. The second test opens the screen with a token the server
 * rejects, so it shows the server's error and the empty view. It then logs in and delivers a type
 * 911 push through the messaging service, which makes the open screen load the list again.
 */
package com.sollaro.osmessenger.Ktp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.sollaro.osmessenger.Activities.Lbs.LbsActivity;
import com.sollaro.osmessenger.Notifications.MyFirebaseMessagingService;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** LBS replies: the server's list, a reply's cell details, and the refresh on an LBS push. */
@RunWith(RobolectricTestRunner.class)
public class LbsTest extends KtpBase {

    @Test
    public void listsServerRepliesAndTapShowsCellDetails() throws Exception {
        login("andi", "andi123");
        LbsActivity screen = open(LbsActivity.class);
        ListView list = screen.findViewById(R.id.lbs_list);
        // The count is compared with exactly 2, so the wait ends only when both replies are in.
        waitFor(() -> list.getCount() == 2);
        // A title joins the number with the reply time in parentheses.
        assertEquals("6281398765432 (2024-05-03 14:40:00)", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
        assertEquals("Posisi target terdeteksi di Coblong, Bandung", ((Map<?, ?>) list.getItemAtPosition(1)).get("detail"));

        list.performItemClick(null, 0, 0);
        assertTrue(visible(screen, R.id.lbs_ly_detail));
        assertEquals("6281398765432", text(screen, R.id.lbs_detail_title));
        // Seven name / value rows, where row 3 carries the cid.
        List<String> cgi = rows(screen.findViewById(R.id.lbs_detail));
        assertEquals(7, cgi.size());
        assertEquals("cid / 11873", cgi.get(3));

        // Back is consumed while the detail shows: it brings back the list and the activity keeps
        // running.
        screen.onBackPressed();
        assertTrue(visible(screen, R.id.lbs_ly_list));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refreshesOnIncomingLbsPush() throws Exception {
        // The screen opens with a session the server does not know: nothing to list.
        new SessionLoginSharedPref(RuntimeEnvironment.getApplication()).createLoginSession("1000000000000001", "Andi Pratama", "andi@osmessenger.local", "", "", "expired", true, "");
        LbsActivity screen = open(LbsActivity.class);
        ListView list = screen.findViewById(R.id.lbs_list);
        // The server's rejection reaches the user as a toast.
        waitFor(() -> "Invalid access token".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        assertTrue(visible(screen, R.id.lbs_empty));

        // Logged in again, the LBS push (type 911) makes the open screen fetch the list again.
        login("andi", "andi123");
        Bundle data = new Bundle();
        data.putString("type", "911");
        data.putString("message", "Balasan LBS");
        data.putString("timestamp", "2024-05-04 10:00:00");
        // The service is created on its own and onMessageReceived is called directly with a
        // RemoteMessage built from the bundle. The refresh still reaches the screen that is
        // already open.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitFor(() -> list.getCount() == 2);
        assertFalse(visible(screen, R.id.lbs_empty));
    }
}
