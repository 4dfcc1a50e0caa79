// Stand-in for the TDS 5.0 database server: the server's built-in functions that H2 lacks, declared
// in H2 as aliases (datepart, datename, stuff, replicate, atn2).
package standin;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;

public final class Functions {

    private Functions() {
    }

    static final String[] ALIASES = {
        "create alias datepart for 'standin.Functions.datepart'",
        "create alias datename for 'standin.Functions.datename'",
        "create alias stuff for 'standin.Functions.stuff'",
        "create alias replicate for 'standin.Functions.replicate'",
        "create alias atn2 for 'standin.Functions.atn2'",
    };

    /** The part of a date, weeks starting on Sunday (weekday 1). */
    public static Integer datepart(String part, Timestamp value) {
        if (value == null)
            return null;
        LocalDateTime d = value.toLocalDateTime();
        switch (part) {
            case "year": case "yy": case "yyyy": return d.getYear();
            case "quarter": case "qq": case "q": return (d.getMonthValue() - 1) / 3 + 1;
            case "month": case "mm": case "m": return d.getMonthValue();
            case "dayofyear": case "dy": case "y": return d.getDayOfYear();
            case "day": case "dd": case "d": return d.getDayOfMonth();
            case "week": case "wk": case "ww":
                return (d.getDayOfYear() - 1 + d.withDayOfYear(1).getDayOfWeek().getValue() % 7) / 7 + 1;
            // Sunday is always day 1 here (Sunday 7 % 7 + 1 = 1, Monday 1 % 7 + 1 = 2), and the
            // week count starts on Sunday too. On the server, set datefirst moves the first day
            // for both parts.
            case "weekday": case "dw": return d.getDayOfWeek().getValue() % 7 + 1;
            case "hour": case "hh": return d.getHour();
            case "minute": case "mi": case "n": return d.getMinute();
            case "second": case "ss": case "s": return d.getSecond();
            case "millisecond": case "ms": return d.getNano() / 1_000_000;
            default: throw new IllegalArgumentException("Unknown date part " + part);
        }
    }

    public static String datename(String part, Timestamp value) {
        if (value == null)
            return null;
        LocalDateTime d = value.toLocalDateTime();
        switch (part) {
            // Names are always English here, while the server gives month and weekday names in the
            // session's language.
            case "month": case "mm": case "m": return d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            case "weekday": case "dw": return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            default: return String.valueOf(datepart(part, value));
        }
    }

    public static String stuff(String s, int start, int length, String with) {
        if (s == null || start < 1 || start > s.length())
            return null;
        return s.substring(0, start - 1) + (with == null ? "" : with) + s.substring(Math.min(s.length(), start - 1 + length));
    }

    public static String replicate(String s, int count) {
        return s == null ? null : s.repeat(Math.max(0, count));
    }

    public static double atn2(double y, double x) {
        return Math.atan2(y, x);
    }
}
