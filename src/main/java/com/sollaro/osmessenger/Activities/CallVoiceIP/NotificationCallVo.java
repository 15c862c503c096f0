/*
 * A Serializable wrapper that lets a push's string map travel as one Intent extra.
 */
package com.sollaro.osmessenger.Activities.CallVoiceIP;

import java.io.Serializable;
import java.util.HashMap;

/** A call push's data map, carried in the notification's Intent to IncomingTransparentCallActivity. */
public class NotificationCallVo implements Serializable {

    private HashMap<String, String> data;

    public HashMap<String, String> getData() {
        return data;
    }

    public void setData(HashMap<String, String> data) {
        this.data = data;
    }
}
