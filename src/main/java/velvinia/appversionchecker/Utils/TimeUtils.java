/*
 * Builds and parses compact timestamps made of eight date digits yyyyMMdd, then HHmm and optional
 * ss, and turns them into words such as 2:05PM, 3rd March. The *_str methods format a Calendar, or
 * the current local or UTC time when given null, and getTimestamp joins their output. The
 * getCalendar overloads parse such strings, or date and time integers, back into a Calendar.
 * convertToTimezone parses, shifts by whole hours and reformats through these same helpers.
 * Parsing reads fixed substring positions, so input must have exactly these digit widths.
 */
package velvinia.appversionchecker.Utils;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Selectors for getTimestampWord: the date in words, the time in words, or the time followed
     * by the date.
     */
    public static final int TYPE_DATEONLY = 1;
    public static final int TYPE_TIMEONLY = 2;
    public static final int TYPE_DATETIMEBOTH = 3;

    public TimeUtils() {
    }

    /**
     * True gives the device's default time zone and false gives UTC.
     */
    public static Calendar getCalendar(boolean localTime) {
        Calendar c = null;
        if (localTime) {
            c = Calendar.getInstance();//current local time
        } else {
            c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));//current UTC time
        }
        return c;
    }

    /**
     * Puts HHmm or HHmmss after the eight date digits, so 14:05:09 adds 1405, or 140509 when getMs
     * is true.
     */
    public static String getTimestamp(Calendar c, boolean getMs, boolean localTime) {

        String timestamp = "";

        timestamp += getDate_str(c, localTime);
        timestamp += getTime_str(getMs, c, localTime);

        return timestamp;
    }

    /**
     * @param negative if this is true then the offset is negative otherwise it is positive
     */
    public static String convertToTimezone(String timestamp, int hours, boolean negative) {
        // Starts from the current local time, so the fields not parsed, such as seconds when the
        // input has none, keep the current values.
        Calendar c = getCalendar(true);

        if (timestamp != null && timestamp.length() > 0) {
            // Input longer than 12 characters is taken to have seconds, and the output then keeps
            // them.
            boolean getMs = (timestamp.length() > 12) ? true : false;

            c.set(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(timestamp.substring(4, 6)) - 1);
            c.set(Calendar.DATE, Integer.parseInt(timestamp.substring(6, 8)));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestamp.substring(8, 10)));
            c.set(Calendar.MINUTE, Integer.parseInt(timestamp.substring(10, 12)));

            if (getMs) {
                c.set(Calendar.SECOND, Integer.parseInt(timestamp.substring(12, 14)));
            }
            // Calendar.add carries over into the date, so 2300 plus 2 hours becomes 0100 on the
            // next day.
            c.add(Calendar.HOUR_OF_DAY, ((negative) ? -1 : 1) * hours);
            timestamp = getTimestamp(c, getMs, false);

            if (!getMs) {
                timestamp = timestamp.substring(0, 12);
            }
        } else {
            // Null or empty input gives an empty string.
            timestamp = "";
        }
        return timestamp;
    }


    /**
     * Null, empty or "0" input gives an empty string. A NumberFormatException is caught, and the
     * method returns whatever word held at that point.
     */
    public static String getTimestampWord(String timestamp, int type, Context context) {
        String word = "";
        try {
            if (timestamp != null && timestamp.length() > 0 && timestamp.compareTo("0") != 0) {
                switch (type) {
                    case TYPE_DATEONLY:
                        word = getDateWord(timestamp.substring(0, 8));
                        // getDateWord ends with ", yyyy", so cutting at the first ", " leaves text
                        // such as 3rd March.
                        word = word.substring(0, word.indexOf(", "));//removes the year all together
                        break;

                    case TYPE_TIMEONLY:
                        //short form
                        while (timestamp.length() < 4) {
                            timestamp = "0" + timestamp;
                        }
                        word = getTimeWord(timestamp.substring(0, 4));
                        break;
                    case TYPE_DATETIMEBOTH:
                        //short form
                        word += getDateWord(timestamp.substring(0, 8));
                        word = word.substring(0, word.indexOf(", "));//removes the year all together

                        if (timestamp.length() > 8) {
                            // The time goes in front, as in 2:05PM, 3rd March, only when there is
                            // more than the eight date digits.
                            word = getTimeWord(timestamp.substring(8, 12)) + ", " + word;
                        }
                        break;
                }
            }
        } catch (NumberFormatException e) {
        }

        return word;
    }

    /**
     * Pads the hours, the minutes and, when getMs is true, the seconds to two digits each.
     */
    public static String getTime_str(boolean getMs, Calendar c, boolean localTime) {
        String timestamp = "";
        if (c == null) {
            c = getCalendar(localTime);
        }
        timestamp += (c.get(Calendar.HOUR_OF_DAY) < 10) ? "0" : "";
        timestamp += Integer.toString(c.get(Calendar.HOUR_OF_DAY));
        timestamp += (c.get(Calendar.MINUTE) < 10) ? "0" : "";
        timestamp += Integer.toString(c.get(Calendar.MINUTE));
        if (getMs) {
            timestamp += (c.get(Calendar.SECOND) < 10) ? "0" : "";
            timestamp += Integer.toString(c.get(Calendar.SECOND));
        }
        return timestamp;
    }

    public static String getDate_str(Calendar c, boolean localTime) {
        String timestamp = "";
        if (c == null) {
            c = getCalendar(localTime);
        }
        timestamp += Integer.toString(c.get(Calendar.YEAR));
        timestamp += (c.get(Calendar.MONTH) + 1 < 10) ? "0" : "";//January is element 0 i.e. month
        timestamp += Integer.toString(c.get(Calendar.MONTH) + 1);
        timestamp += (c.get(Calendar.DATE) < 10) ? "0" : "";
        timestamp += Integer.toString(c.get(Calendar.DATE));

        return timestamp;
    }

    /**
     * Parses as much of the date, time and seconds as the string holds, then shifts by value units
     * of the Calendar field given in type, so Calendar.DATE with -1 gives the day before. fetchUtc
     * goes to getCalendar's localTime flag, so true selects the default zone.
     */
    public static Calendar getCalendar(String timestamp, int type, int value, boolean fetchUtc) {

        Calendar c = getCalendar(fetchUtc);

        if (timestamp != null && timestamp.length() > 0) {
            c.set(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(timestamp.substring(4, 6)) - 1);
            c.set(Calendar.DATE, Integer.parseInt(timestamp.substring(6, 8)));

            if (timestamp.length() > 8) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestamp.substring(8, 10)));
                c.set(Calendar.MINUTE, Integer.parseInt(timestamp.substring(10, 12)));

                if (timestamp.length() > 12) {
                    c.set(Calendar.SECOND, Integer.parseInt(timestamp.substring(12, 14)));
                }
            }
        }
        // This runs even when the timestamp is empty, so the shift is then counted from now.
        c.add(type, value);

        return c;
    }

    /**
     * Reads the last two characters as minutes and the rest as the hour, and shows hours 0 and 12
     * as 12. So 0005 gives 12:05AM and 1330 gives 1:30PM.
     */
    private static String getTimeWord(String timestamp) {
        int padded = 0;
        int hour = 0;
        while ((timestamp.length() < 4) && padded < (4 - timestamp.length())) {
            timestamp = "0" + timestamp;
            padded++;
        }
        hour = Integer.parseInt(timestamp.substring(0, timestamp.length() - 2));
        String meridiem = (hour < 12) ? "AM" : "PM";

        return ((hour % 12 == 0) ? 12 : hour % 12) + ":" + timestamp.substring(timestamp.length() - 2, timestamp.length()) + meridiem;
    }

    /**
     * Expects yyyyMMdd. Returns the day with its ordinal suffix, the month name and the year. Day
     * 11 takes the default th, and day 22 gives 22nd. A month outside 1 to 12 adds no name.
     */
    private static String getDateWord(String timestamp) {
        String date = "" + Integer.parseInt(timestamp.substring(6, 8));
        switch (Integer.parseInt(timestamp.substring(6, 8))) {
            case 1:
            case 31:
            case 21:
                date += "st";
                break;

            case 2:
            case 22:
                date += "nd";
                break;

            case 3:
            case 23:
                date += "rd";
                break;

            default:
                date += "th";
                break;
        }
        switch (Integer.parseInt(timestamp.substring(4, 6))) {
            case 1:
                date += " January";
                break;

            case 2:
                date += " February";
                break;

            case 3:
                date += " March";
                break;

            case 4:
                date += " April";
                break;

            case 5:
                date += " May";
                break;

            case 6:
                date += " June";
                break;

            case 7:
                date += " July";
                break;

            case 8:
                date += " August";
                break;

            case 9:
                date += " September";
                break;

            case 10:
                date += " October";
                break;

            case 11:
                date += " November";
                break;

            case 12:
                date += " December";
                break;
        }
        date += ", " + timestamp.substring(0, 4);
        return date;
    }


    /**
     * date is an eight-digit yyyyMMdd int. time is an HHmm int that may have lost its leading
     * zeros, so 905 becomes 0905. A time of zero or less keeps the current hour and minute, and
     * seconds are never set.
     */
    public static Calendar getCalendar(int date, int time, boolean fetchUtc) {

        String datetimeTmp = Integer.toString(date);
        String timeTmp = Integer.toString(time);
        Calendar c = getCalendar(fetchUtc);

        c.set(Calendar.YEAR, Integer.parseInt(datetimeTmp.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(datetimeTmp.substring(4, 6)) - 1);
        c.set(Calendar.DATE, Integer.parseInt(datetimeTmp.substring(6, 8)));

        //time
        if (time > 0) {
            while (timeTmp.length() < 4) {
                timeTmp = "0" + timeTmp;
            }
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTmp.substring(0, 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(timeTmp.substring(2, 4)));
        }

        return c;
    }

}
