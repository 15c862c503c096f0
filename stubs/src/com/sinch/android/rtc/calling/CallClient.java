// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc.calling;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the client's calls by id; an outgoing call reaches nobody. */
public class CallClient {

    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<>();

    public void setRespectNativeCalls(boolean respectNativeCalls) {
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /**
     * The call is only recorded here, with no listener and no network; the Sinch SDK places the
     * call through its service.
     */
    public Call callUser(String userId, Map<String, String> headers) {
        Call call = new Call(UUID.randomUUID().toString(), userId);
        calls.put(call.getCallId(), call);
        return call;
    }

    public Call getCall(String callId) {
        return callId == null ? null : calls.get(callId);
    }

    /** Stand-in only: called by SinchClient for a relayed call push. */
    public void incoming(String callId, String callerId) {
        Call call = new Call(callId, callerId);
        calls.put(callId, call);
        for (CallClientListener l : listeners) {
            l.onIncomingCall(this, call);
        }
    }
}
