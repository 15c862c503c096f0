// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client for one user id. start() and terminate() tell the listeners on the main thread, as the
 * SDK does. A relayed push payload (see SinchHelpers) raises an incoming call on the call client.
 */
public class SinchClient {

    private final String userId;
    private final CallClient callClient = new CallClient();
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean started;

    SinchClient(String userId) {
        this.userId = userId;
    }

    /**
     * This and the other support and push settings do nothing in this stub; in the Sinch SDK they
     * switch on calling and push registration.
     */
    public void setSupportCalling(boolean supportCalling) {
    }

    public void setSupportManagedPush(boolean supportManagedPush) {
    }

    public void startListeningOnActiveConnection() {
    }

    public void setSupportActiveConnectionInBackground(boolean support) {
    }

    public void unregisterManagedPush() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public String getLocalUserId() {
        return userId;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Here start only sets a flag and posts onClientStarted; the Sinch SDK first connects to its
     * service and may report onClientFailed instead.
     */
    public void start() {
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener l : listeners) {
                    l.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    public void terminate() {
        started = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener l : listeners) {
                    l.onClientStopped(SinchClient.this);
                }
            }
        });
    }

    /** Raises onIncomingCall for the payload's call; returns null if it is not a call push. */
    public NotificationResult relayRemotePushNotificationPayload(Map payload) {
        final String[] call = SinchHelpers.readCall(payload);
        if (call == null) {
            return null;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callClient.incoming(call[0], call[1]);
            }
        });
        return new NotificationResult();
    }
}
