// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc;

/** Entry point: hands out the builder for a client. */
public final class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
