// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc.calling;

/** One call: its id, the other party, and a state that answer() and hangup() move on. */
public class Call {

    private final String callId;
    private final String remoteUserId;
    private volatile CallState state = CallState.INITIATING;

    Call(String callId, String remoteUserId) {
        this.callId = callId;
        this.remoteUserId = remoteUserId;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    /**
     * Only the state changes here; the Sinch SDK also signals the other party and the call's
     * listeners.
     */
    public void answer() {
        if (state != CallState.ENDED) {
            state = CallState.ESTABLISHED;
        }
    }

    public void hangup() {
        state = CallState.ENDED;
    }
}
