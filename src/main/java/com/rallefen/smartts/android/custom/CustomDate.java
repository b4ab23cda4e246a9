/*
 * Formats a Date as year-month-day and 24-hour hours:minutes:seconds, building a new formatter on
 * each call.
 */
package com.rallefen.smartts.android.custom;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomDate {

    public static String getTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
