/*
 * Holds a parsed server reply: a status flag, a message and an array of Flower records, each
 * exposed through a getter.
 */
package com.sollaro.osmessenger.Activities.Ktp;

import com.sollaro.osmessenger.Activities.Ktp.model.Flower;

public class JSONResponse {
    private Flower[] content;
    private Boolean status;
    private String message;

    public Flower[] getContent() {
        return content;
    }

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
