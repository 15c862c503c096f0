/*
 * Hands out the current time as a new Date on each call.
 */
package com.sollaro.osmessenger.Utilities;

import java.util.Date;

public class TimeProvider {

    public Date getDate() {

        return new Date();
    }
}
