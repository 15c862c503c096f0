// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc;

import android.content.Context;

/** Collects the client settings; only the user id matters to the stand-in. */
public class SinchClientBuilder {

    private Context context;
    private String userId;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * The key, secret and host are ignored here; the Sinch SDK needs them to reach its service.
     */
    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        if (context == null || userId == null || userId.isEmpty()) {
            throw new IllegalArgumentException("context and userId are required");
        }
        return new SinchClient(userId);
    }
}
