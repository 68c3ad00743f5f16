package util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers in the device's time zone. Day indexes run from 0 for Sunday to 6 for Saturday.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Today at the given hour (0-23) and minute, with seconds and milliseconds at 0.
     */
    public static Date buildTime(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The day of the given date at midnight.
     */
    public static Date datePart(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The time of day of the given date, on 1 January 1970.
     */
    public static Date timePart(Date date) {
        Calendar time = toCalendar(date);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, time.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    /**
     * The day of {@code date} at the time of day of {@code time}.
     */
    public static Date combine(Date date, Date time) {
        Calendar calendar = toCalendar(date);
        Calendar timeOfDay = toCalendar(time);
        calendar.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, timeOfDay.get(Calendar.MILLISECOND));
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = toCalendar(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static boolean isPast(Date date) {
        return date.getTime() < System.currentTimeMillis();
    }

    public static int getHour(Date date) {
        return toCalendar(date).get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return toCalendar(date).get(Calendar.MINUTE);
    }

    /**
     * 0 for Sunday to 6 for Saturday.
     */
    public static int getDayIndex(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * The index of the day after the given date's day: Saturday (6) is followed by Sunday (0).
     */
    public static int getNextDayOfWeek(Date date) {
        return (getDayIndex(date) + 1) % 7;
    }

    public static String formatHour24(Date date) {
        return format("HH", date);
    }

    public static String formatHour12(Date date) {
        return format("h", date);
    }

    public static String formatMinutes(Date date) {
        return format("mm", date);
    }

    public static String formatAmPm(Date date) {
        return format("a", date);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
