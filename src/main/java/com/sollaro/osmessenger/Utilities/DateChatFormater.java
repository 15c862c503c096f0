/*
 * Parses one timestamp once, in the constructor, and formats the parsed Date on each call. A null
 * input becomes "", and text that does not parse leaves date null, so both getters return the text
 * unchanged.
 */
package com.sollaro.osmessenger.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats a "yyyy-MM-dd HH:mm:ss" time for chat bubbles and the chat list; text it cannot parse is shown as given. */
public class DateChatFormater {
    private final String dateTime;
    private Date date;

    public DateChatFormater(String dateTime) {
        this.dateTime = dateTime == null ? "" : dateTime;
        try {
            // Locale.US keeps the digits ASCII on any device locale; parse reads from the start
            // and ignores any text after the seconds.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(this.dateTime);
        } catch (ParseException e) {
            date = null;
        }
    }

    /** The bubble time, "HH:mm". */
    public String getTanggal() {
        if (date == null) return dateTime;
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /** The chat list time: "HH:mm" when it is today, else "dd/MM/yyyy". */
    public String getTanggalChatlist() {
        if (date == null) return dateTime;
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Compares calendar days in the device time zone, so a time from yesterday, even a minute
        // before midnight, falls to the day/month/year form.
        if (day.format(date).equals(day.format(new Date()))) {
            return getTanggal();
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
    }
}
