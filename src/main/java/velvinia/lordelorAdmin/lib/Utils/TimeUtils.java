/*
 * Builds and parses compact digit timestamps (yyyyMMdd, optionally followed by HHmm and then ss)
 * and turns them into Calendar objects or reader-facing words. getDate_str and getTime_str read
 * zero-padded fields from a Calendar, and getTimestamp joins them. The getCalendar overloads go
 * the other way: they write parsed fields into a fresh Calendar whose unset fields keep the
 * current moment. convertToTimezone chains both directions to shift a timestamp by a number of
 * seconds. getTimestampWord passes work to the private getDateWord and getTimeWord to render an
 * ordinal day with a month name and a 12-hour clock time.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Holds only static members and keeps no shared state, so callers never need an instance.
 */
public class TimeUtils
    {
        /**
         * Selectors for the timestampType argument of getTimestampWord; any other value matches no
         * case and leaves that method's result empty.
         */
        public static final int
                TYPE_DATEONLY = 1,
                TYPE_TIMEONLY = 2,
                TYPE_DATETIMEBOTH = 3;

        //get Calendar - local timezone or UTC
        public static Calendar getCalendar(boolean isLocal)
        {
            // Each call returns a new Calendar set to the current moment, in the device's default
            // zone when isLocal is true and in UTC otherwise.
            Calendar calendar = null;

            if(isLocal)
                calendar = Calendar.getInstance();
            else
                calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //UTC =GMT

            return calendar;
        }

        //Make timestamp string from Calendar
        public static String getTimestamp(Calendar calendar, boolean isLocal)
        {
            // Joins yyyyMMdd and HHmmss into fourteen digits. isLocal matters only when calendar
            // is null, and then the date and the time come from two separate current-time
            // Calendars.
            return TimeUtils.getDate_str(calendar, isLocal) + TimeUtils.getTime_str(true, calendar, isLocal);
        }

        //Add a time interval to a timestamp; addOrSubtract == true subtracts the interval
        public static String convertToTimezone(String dateTime_str, int numSecondsInterval, boolean addOrSubtract)
          {
              // The input is read as local time and needs at least twelve digits (yyyyMMddHHmm);
              // fourteen digits also set the seconds. Fields that are not set, such as
              // milliseconds, keep the values of the moment the Calendar was created.
              Calendar calendar = TimeUtils.getCalendar(true); //local timezone
              calendar.set(Calendar.YEAR, Integer.parseInt(dateTime_str.substring(0, 4)));
              calendar.set(Calendar.MONTH, Integer.parseInt(dateTime_str.substring(4, 6)) - 1); //month is between 0-11
              calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateTime_str.substring(6, 8)));
              calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateTime_str.substring(8, 10)));
              calendar.set(Calendar.MINUTE, Integer.parseInt(dateTime_str.substring(10, 12)));

              if(dateTime_str.length() > 12)
                  calendar.set(Calendar.SECOND, Integer.parseInt(dateTime_str.substring(12, 14)));

              // A true flag negates the interval so that Calendar.add subtracts it. add carries
              // overflow into the larger fields, so 2330 plus 3600 seconds becomes 0030 on the
              // next day.
              calendar.add(Calendar.SECOND, numSecondsInterval * (addOrSubtract ? -1 : 1));

              // Because the calendar is non-null, the false flag is ignored and the fields are
              // read in the calendar's own local zone, so the result is a shifted local timestamp,
              // not a UTC one; it is always fourteen digits at this point.
              String dateTme_converted_str = TimeUtils.getTimestamp(calendar, false);

              //input without seconds gives output without seconds
              if(dateTime_str.length() <= 12)
                  dateTme_converted_str = dateTme_converted_str.substring(0, 12);

              return dateTme_converted_str;
          }

        //Get user-facing timestamp
        public static String getTimestampWord(String timestamp, int timestampType, Context context)
        {
            // Stays empty when StringUtils.isValid rejects the input, when the input is "0", and
            // when the type is unknown.
            String str = "";

            try
            {
                if(StringUtils.isValid(timestamp) && timestamp.compareTo("0") != 0)
                {
                    switch (timestampType)
                    {
                        case TYPE_DATEONLY:
                            // getDateWord returns, for example, "22nd March, " followed by the
                            // year; cutting at the first ", " keeps "22nd March".
                            str = TimeUtils.getDateWord(timestamp.substring(0, 8));
                            str = str.substring(0, str.indexOf(", ")); //ignore year
                            break;
                        case TYPE_TIMEONLY:
                            // Time-only values may arrive with their leading zeros dropped; "905"
                            // is padded to "0905" and rendered as "9:05AM".
                            while(timestamp.length() < 4)
                                timestamp = "0" + timestamp;
                            str = TimeUtils.getTimeWord(timestamp.substring(0, 4));
                            break;
                        case TYPE_DATETIMEBOTH:
                            str = TimeUtils.getDateWord(timestamp.substring(0, 8));
                            str = str.substring(0, str.indexOf(", ")); //ignore year

                            // A time part needs all twelve digits and is put in front, giving for
                            // example "1:05PM, 22nd March". Input of nine to eleven digits throws
                            // StringIndexOutOfBoundsException, which this method does not catch.
                            if(timestamp.length() > 8)
                                str = TimeUtils.getTimeWord(timestamp.substring(8, 12)) + ", " + str;
                            break;
                    }
                }
            }
            catch (NumberFormatException numberFormatException)
            {
                // Parse failures are reported through ErrorService, and the method still returns
                // whatever str held at that point, which can be the date part alone in the
                // date-and-time case.
                ErrorService.reportError("NumberFormatException", numberFormatException.getStackTrace(), "TimeUtils :: getTimestampWord()", context);
            }

            return str;
        }

        //Make a time string from Calendar
        public static String getTime_str(boolean includeSeconds, Calendar calendar, boolean isLocal) //calendar can be null; if null is passed for calendar, isLocal is checked to know which timezone currentCal should be set to
        {
            // A null calendar falls back to the current moment in the zone chosen by isLocal;
            // otherwise isLocal is ignored.
            if(calendar == null)
                calendar = TimeUtils.getCalendar(isLocal);

            // Each field is left-padded to two digits, so 9:05:03 gives "0905", with "03" appended
            // when seconds are included.
            String str =  calendar.get(Calendar.HOUR_OF_DAY) < 10? "0" : "";
            str = str +  Integer.toString (calendar.get(Calendar.HOUR_OF_DAY));
            str = calendar.get (Calendar.MINUTE) < 10? str + "0" : str;
            str = str + Integer.toString(calendar.get(Calendar.MINUTE));

            if(includeSeconds)
            {
                str = calendar.get (Calendar.SECOND) < 10? str + "0" : str;
                str = str + Integer.toString(calendar.get(Calendar.SECOND));
            }

            return str;
        }

        //Make a date string from Calendar
        public static String getDate_str(Calendar calendar, boolean isLocal) //calendar can be null; if null is passed for calendar, isLocal is checked to know which timezone currentCal should be set to
        {
            if(calendar == null)
                calendar = TimeUtils.getCalendar(isLocal);

            // Produces yyyyMMdd; MONTH is zero-based, so MONTH 2 is written as "03". A year below
            // 1000 would not be padded and would shorten the string.
            String str = Integer.toString (calendar.get(Calendar.YEAR));
            str = calendar.get(Calendar.MONTH) + 1 < 10? str + "0" : str; //month is from 0-11
            str = str + Integer.toString (calendar.get(Calendar.MONTH) + 1);
            str = calendar.get(Calendar.DATE) < 10? str + "0" : str;
            str = str + Integer.toString (calendar.get(Calendar.DATE));

            return str;
        }

        //Make a calendar from a timestamp
        // Set month,day,hour,minute starting from a reference time in timestamp - only YYYYMMDD mandatory from timestamp, rest optional
        public static Calendar getCalendar(String timestamp, int timeUnitToAdd, int intervalToAdd, boolean isLocalTimezone)
        {
            // The calendar starts at the current moment, so any field the timestamp leaves out,
            // including milliseconds, keeps its current value.
            Calendar calendar = TimeUtils.getCalendar(isLocalTimezone);

            // A null or empty timestamp skips parsing, so the result is the current time shifted
            // by the interval.
            if(timestamp != null && timestamp.length() > 0)
            {
                calendar.set(Calendar.YEAR, Integer.parseInt(timestamp.substring(0, 4))); //year
                calendar.set(Calendar.MONTH, Integer.parseInt(timestamp.substring(4, 6)) - 1); //calendar starts month from 0
                calendar.set(Calendar.DATE, Integer.parseInt(timestamp.substring(6, 8)));

                // Digits past the date must include at least HHmm; a length of 9 to 11 throws
                // StringIndexOutOfBoundsException.
                if(timestamp.length() > 8)
                {
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestamp.substring(8, 10)));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timestamp.substring(10, 12)));

                    if(timestamp.length() > 12)
                        calendar.set(Calendar.SECOND, Integer.parseInt(timestamp.substring(12, 14)));
                }
            }

            // The shift is applied after all fields are set, so it carries across day, month and
            // year; Calendar.DATE with -1 moves to the previous day, and an interval of 0 leaves
            // the parsed time as it is.
            calendar.add(timeUnitToAdd, intervalToAdd);
            return calendar;
        }

        //Get User-facing 'day date' word
        private static String getDateWord(String yyyyMMdd_str)
        {
            //first part
            int date = Integer.parseInt(yyyyMMdd_str.substring(6, 8));
            // 11, 12 and 13 fall to the default and get "th", as English ordinals need.
            String str = date + "";

            switch (date)
            {
                case 1:
                case 21:
                case 31:
                    str += "st";
                    break;

                case 2:
                case 22:
                    str +=  "nd";
                    break;

                case 3:
                case 23:
                    str +=  "rd";
                    break;

                default:
                    str +=  "th";
            }

            //second part
            switch (Integer.parseInt(yyyyMMdd_str.substring(4, 6)))
            {
                // A month outside 1 to 12 matches no case and adds no name, but the ", " and the
                // year are still appended.
                case 1:
                    str = str + " January";
                    break;

                case 2:
                    str = str + " February";
                    break;

                case 3:
                    str = str + " March";
                    break;

                case 4:
                    str = str + " April";
                    break;

                case 5:
                    str = str + " May";
                    break;

                case 6:
                    str = str + " June";
                    break;

                case 7:
                    str = str + " July";
                    break;

                case 8:
                    str = str + " August";
                    break;


                case 9:
                    str = str + " September";
                    break;


                case 10:
                    str = str + " October";
                    break;


                case 11:
                    str = str + " November";
                    break;

                case 12:
                    str = str + " December";
                    break;
            }

            //third part
            str = str + ", " + yyyyMMdd_str.substring(0, 4);

            // getTimestampWord depends on the ", " before the year to strip it off.
            return str;
        }

        //Get User-facing 'time' word
        private static String getTimeWord (String hhmm_str)
        {
            String str = "";

            // Left-pads short input. The hour is taken as all the digits before the last two, so
            // "5" padded to "005" still gives hour 0 and minute "05".
            for(int insertCount = 0; hhmm_str.length() < 4 && insertCount < 4 - hhmm_str.length(); insertCount++)
                hhmm_str = "0" + hhmm_str;

            //Get H:MM or HH:MM format
            int firstDigit = Integer.parseInt (hhmm_str.substring (0, hhmm_str.length() - 2));
            // Hours 0 to 11 are AM and 12 to 23 are PM; hour 0 shows as 12 and 13 to 23 drop by
            // 12. So "0000" gives "12:00AM", "1200" gives "12:00PM" and "1345" gives "1:45PM",
            // with no space before the suffix.
            String amOrpm = firstDigit < 12 ? "AM" : "PM";
            firstDigit = firstDigit > 12 ? firstDigit - 12 : (firstDigit == 0 ? 12 : firstDigit);
            str = firstDigit + ":" +  hhmm_str.substring (hhmm_str.length() - 2, hhmm_str.length()) + amOrpm;

            return str;
        }

        //Make a calendar from date integer and time integer
        public static Calendar getCalendar(int date_int, int time_int, boolean isLocal)
        {
            // date_int must have eight digits (yyyyMMdd); time_int is HHmm with its leading zeros
            // lost, for example 905 for 09:05.
            String date_str = Integer.toString(date_int);
            String time_str = Integer.toString(time_int);

            Calendar calendar = TimeUtils.getCalendar(isLocal);
            calendar.set(Calendar.YEAR, Integer.parseInt(date_str.substring(0, 4))); //year
            calendar.set(Calendar.MONTH, Integer.parseInt(date_str.substring(4,6)) - 1); // 0-11 are Jan-Dec  // calendar starts date as 1s, so 0th month means Jan
            calendar.set(Calendar.DATE, Integer.parseInt(date_str.substring(6, 8)));

            // A time of 0 counts as absent, so midnight cannot be set here and the hour and minute
            // keep their current values; seconds and milliseconds always keep the current values.
            if(time_int > 0)
            {
                while(time_str.length() < 4)
                    time_str = "0" + time_str;

                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_str.substring(0,2))); // 0-23 are midnight-to-midnight
                calendar.set(Calendar.MINUTE, Integer.parseInt(time_str.substring(2, 4))); // 0-59 are minutes
            }

            return calendar;
        }

        //Make a timestamp from date integer and time integer
        public static String getDateTimeStr (int date, int time)
        {
            //make date, time strings
            String dateStr = Integer.toString(date);
            // The time is padded to four digits, so 905 becomes "0905" and 0 becomes "0000" before
            // being appended to the date digits.
            String timeStr = Integer.toString(time);

            while(timeStr.length() < 4)
                timeStr = "0" + timeStr;

            //make date-time string
            return dateStr + timeStr;
        }
    }
