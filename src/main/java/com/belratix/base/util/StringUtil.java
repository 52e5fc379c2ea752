package com.belratix.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Text for amounts and time spans. */
public class StringUtil {

    /** 1234567 gives "1,234,567". */
    public static String stringWithAmount(long amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /** How long ago, e.g. "1 minute ago" or "3 days ago". */
    public static String friendlyStringForTimeInterval(long seconds) {
        List<String> parts = maturityStrings(seconds);
        return parts.get(0) + " " + parts.get(1) + " ago";
    }

    /** A span as [number, unit] in its largest whole unit, e.g. 7200 gives ["2", "hours"]. */
    public static List<String> maturityStrings(long seconds) {
        long n;
        String unit;
        if (seconds < 60) {
            n = seconds; unit = "second";
        } else if (seconds < 3600) {
            n = seconds / 60; unit = "minute";
        } else if (seconds < 86400) {
            n = seconds / 3600; unit = "hour";
        } else {
            n = seconds / 86400; unit = "day";
        }
        List<String> parts = new ArrayList<String>(2);
        parts.add(String.valueOf(n));
        parts.add(n == 1 ? unit : unit + "s");
        return parts;
    }

    /** Time left (part seconds round up) in its two largest units, e.g. "1d 2h", "3h 5m", "4m 10s" or "9s". */
    public static String shortTimeRemainingString(double secondsLeft) {
        long seconds = Math.max(0, (long) Math.ceil(secondsLeft));
        long d = seconds / 86400, h = seconds % 86400 / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (d > 0) {
            return d + "d " + h + "h";
        }
        if (h > 0) {
            return h + "h " + m + "m";
        }
        if (m > 0) {
            return m + "m " + s + "s";
        }
        return s + "s";
    }
}
