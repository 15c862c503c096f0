// Stand-in for the Sinch calling SDK (com.sinch.android.rtc): it does no real calling; it only lets SinchService run.
package com.sinch.android.rtc;

import org.json.JSONObject;

import java.util.Map;

/**
 * The stand-in's call push is a data map with the key "sinch" whose value is the JSON
 * {"type":1,"user_id":"<caller id>","session_id":"<call id>"}.
 */
public final class SinchHelpers {

    private SinchHelpers() {
    }

    public static boolean isSinchPushPayload(Map payload) {
        return payload != null && payload.get("sinch") != null;
    }

    /** {call id, caller id} of a call push, or null. */
    static String[] readCall(Map payload) {
        if (!isSinchPushPayload(payload)) {
            return null;
        }
        try {
            JSONObject sinch = new JSONObject(String.valueOf(payload.get("sinch")));
            return new String[]{sinch.getString("session_id"), sinch.getString("user_id")};
        } catch (Exception e) {
            return null;
        }
    }
}
