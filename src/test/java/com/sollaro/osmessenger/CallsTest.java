/*
 * Drives SinchService end to end under Robolectric. Each test creates a service and registers its
 * binder with the shadow application, so every bindService made by the app's screens receives that
 * same binder. Calls are placed or received through the binder. An incoming call push makes the
 * service start IncomingCallActivity, and the test builds that screen from the captured intent and
 * presses its buttons. App work is posted to the main looper, so tests call idle() before checking
 * results. One test sends the push through MyFirebaseMessagingService to cover both foreground and
 * background handling.
 */
package com.sollaro.osmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;
import com.sollaro.osmessenger.Activities.CallVoiceIP.IncomingCallActivity;
import com.sollaro.osmessenger.Activities.CallVoiceIP.IncomingTransparentCallActivity;
import com.sollaro.osmessenger.Notifications.MyFirebaseMessagingService;
import com.sollaro.osmessenger.Services.SinchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Voice calls on the Sinch stand-in: SinchService, the call push and the call screens. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    private static final String ME = "1000000000000001";
    private static final String BUDI = "1000000000000002";
    /**
     * The Robolectric application; its shadow records the activities started and answers the
     * service binds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A created SinchService, handed to every bindService of the app. */
    private SinchService.SinchServiceInterface bindSinch() {
        // create() runs onCreate; the framework never binds the service here, so onBind(null) is
        // called directly to get its binder.
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        SinchService.SinchServiceInterface binder = (SinchService.SinchServiceInterface) service.onBind(null);
        // Every later bindService for SinchService, such as the one in
        // CustomBaseActivity.onCreate, connects to this binder; calling bindSinch again replaces
        // it with a new instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), binder);
        return binder;
    }

    private static Map<String, String> callPush(String callId) {
        Map<String, String> data = new HashMap<>();
        // The "sinch" entry is a JSON string with type 1, the caller and a session id;
        // openedCallScreen checks that this session id arrives as the call id.
        data.put("sinch", "{\"type\":1,\"user_id\":\"" + BUDI + "\",\"session_id\":\"" + callId + "\"}");
        return data;
    }

    private static void idle() {
        // Runs every task queued on the main looper right away, since the service and the screens
        // post their work there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call screen that SinchService opened, started as Android would. */
    private IncomingCallActivity openedCallScreen(String callId) {
        // getNextStartedActivity removes the intent it returns, so each started call screen can be
        // taken only once.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(callId, opened.getStringExtra(SinchService.CALL_ID));
        // setup() takes the screen through create, start and resume, as Android does on launch, so
        // it binds SinchService via its base class.
        IncomingCallActivity screen = Robolectric.buildActivity(IncomingCallActivity.class, opened).setup().get();
        idle();
        return screen;
    }

    @Test
    public void placeCall() {
        SinchService.SinchServiceInterface sinch = bindSinch();
        // idle lets the client finish starting before isStarted is checked.
        sinch.startClient(ME);
        idle();
        assertTrue(sinch.isStarted());
        assertEquals(ME, sinch.getUserName());
        Call call = sinch.callUser(BUDI);
        assertEquals(BUDI, call.getRemoteUserId());
        // getCall must return the very Call that callUser gave, so the service keeps placed calls
        // by their id.
        assertSame(call, sinch.getCall(call.getCallId()));
    }

    @Test
    public void incomingCallAnswerAndEnd() {
        SinchService.SinchServiceInterface sinch = bindSinch();
        sinch.startClient(ME);
        // A non-null result shows the started client took the payload; the call screen starts only
        // once the looper runs.
        assertNotNull(sinch.relayRemotePushNotificationPayload(callPush("call-1")));
        idle();
        IncomingCallActivity screen = openedCallScreen("call-1");
        assertEquals(BUDI, ((TextView) screen.findViewById(R.id.remoteUser)).getText().toString());

        screen.findViewById(R.id.answerButton).performClick();
        // Answering on the screen changes the call that the service holds, which shows the screen
        // found the call by the id in its intent.
        assertEquals(CallState.ESTABLISHED, sinch.getCall("call-1").getState());
        assertEquals(app.getString(R.string.call_connected), ((TextView) screen.findViewById(R.id.callState)).getText().toString());

        // The decline button also hangs up an established call and closes the screen.
        screen.findViewById(R.id.declineButton).performClick();
        assertEquals(CallState.ENDED, sinch.getCall("call-1").getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callPushInForegroundAndBackground() {
        SinchService.SinchServiceInterface sinch = bindSinch();
        sinch.startClient(ME);
        // Created directly rather than through Firebase, so onMessageReceived can take a
        // hand-built RemoteMessage.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // foreground: the push goes straight to SinchService
        fcm.onMessageReceived(new RemoteMessage.Builder("x").setData(callPush("call-2")).build());
        idle();
        openedCallScreen("call-2");

        // background: a notification that opens IncomingTransparentCallActivity
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        // With an empty process list the app has no foreground process, so this push becomes a
        // notification instead of a started screen.
        fcm.onMessageReceived(new RemoteMessage.Builder("x").setData(callPush("call-3")).build());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // Reads the intent saved in the notification's PendingIntent, which is what a tap would
        // launch.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        IncomingTransparentCallActivity relay = Robolectric.buildActivity(IncomingTransparentCallActivity.class, tapped)
                .setup().get();
        idle();
        // The relay screen finishes itself after passing the call on, and the call-3 screen then
        // appears among the started activities.
        assertTrue(relay.isFinishing());
        openedCallScreen("call-3");
    }

    @Test
    public void noUserNoClientAndLogoutStopsIt() {
        SinchService.SinchServiceInterface sinch = bindSinch();
        assertFalse(sinch.isStarted());
        // Before any user has started the client, a push payload is refused and null comes back.
        assertNull(sinch.relayRemotePushNotificationPayload(callPush("call-4")));

        // a user started it: a new service instance starts the client again from the saved user
        sinch.startClient(ME);
        // bindSinch builds a separate SinchService, so this checks state that outlives the
        // instance held in sinch.
        assertTrue(bindSinch().isStarted());

        // logout stops it, and neither a new instance nor a call push brings it back
        sinch.stopClient();
        assertFalse(sinch.isStarted());
        SinchService.SinchServiceInterface again = bindSinch();
        assertFalse(again.isStarted());
        assertNull(again.relayRemotePushNotificationPayload(callPush("call-5")));
    }
}
