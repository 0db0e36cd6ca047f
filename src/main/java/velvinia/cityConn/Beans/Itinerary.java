/*
 * Holds one session of an event's itinerary through plain getters and setters and turns its packed
 * date and time integers into a Calendar. getCalendarForSession reads either the start pair
 * (sessionDate with startTime) or the end pair (sessionEndDate with endTime), so both members of
 * the chosen pair must be set before it is called.
 */
package velvinia.cityConn.Beans;

import velvinia.cityConn.Utils.TimeUtils;

import java.util.Calendar;

public class Itinerary {
    String eventId;
    int sessionId;
    String sessionName;
    /**
     * getCalendarForSession reads dates as eight digits, year then month then day (YYYYMMDD), and
     * times as hours then minutes (HHMM).
     */
    int sessionDate;
    int sessionEndDate;
    int startTime;
    int endTime;
    String colourHexCode;
    String sessionDetails;
    boolean isFeedback;
    boolean isFeedbackDone;

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public int getSessionId() { return sessionId; }
    public void setSessionId(int sessionId) { this.sessionId = sessionId; }
    public String getSessionName() { return sessionName; }
    public void setSessionName(String sessionName) { this.sessionName = sessionName; }
    public int getSessionDate() { return sessionDate; }
    public void setSessionDate(int sessionDate) { this.sessionDate = sessionDate; }
    public int getSessionEndDate() { return sessionEndDate; }
    public void setSessionEndDate(int sessionEndDate) { this.sessionEndDate = sessionEndDate; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public String getColourHexCode() { return colourHexCode; }
    public void setColourHexCode(String colourHexCode) { this.colourHexCode = colourHexCode; }
    public String getSessionDetails() { return sessionDetails; }
    public void setSessionDetails(String sessionDetails) { this.sessionDetails = sessionDetails; }
    public boolean isFeedback() { return isFeedback; }
    public void setIsFeedback(boolean isFeedback) { this.isFeedback = isFeedback; }
    public boolean isFeedbackDone() { return isFeedbackDone; }
    public void setIsFeedbackDone(boolean isFeedbackDone) { this.isFeedbackDone = isFeedbackDone; }

    public Calendar getCalendarForSession(boolean isStartTime){
        // Only year, month, day, hour and minute are set below; seconds, milliseconds and time
        // zone stay as TimeUtils.getCalendar(false) returned them.
        Calendar dateTimeCal= TimeUtils.getCalendar(false);
        int year, monthOfYear, dayOfMonth, hourOfDay, minute;
        if(isStartTime){
            // A date with fewer than eight digits makes substring throw
            // StringIndexOutOfBoundsException; digits past the eighth are ignored.
            year = Integer.parseInt(Integer.toString(sessionDate).substring(0, 4));
            monthOfYear = Integer.parseInt(Integer.toString(sessionDate).substring(4, 6));
            dayOfMonth = Integer.parseInt(Integer.toString(sessionDate).substring(6, 8));
        } else {
            year = Integer.parseInt(Integer.toString(sessionEndDate).substring(0, 4));
            monthOfYear = Integer.parseInt(Integer.toString(sessionEndDate).substring(4, 6));
            dayOfMonth = Integer.parseInt(Integer.toString(sessionEndDate).substring(6, 8));
        }
        String time= Integer.toString(isStartTime?startTime:endTime);
        // Pads the time to four digits, e.g. 930 becomes "0930" and 5 becomes "0005".
        while(time.length()<4){
            time="0"+time;
        }
        // Example: 930 pads to "0930", giving hour 9 and minute 30; 1745 gives hour 17 and minute
        // 45.
        hourOfDay = Integer.parseInt(time.substring(0, 2));
        minute = Integer.parseInt(time.substring(2, 4));
        dateTimeCal.set(Calendar.YEAR, year);
        // Calendar.MONTH counts from zero, so the packed month 1 to 12 is shifted down by one,
        // e.g. 03 becomes 2.
        dateTimeCal.set(Calendar.MONTH, monthOfYear - 1);
        dateTimeCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        dateTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        dateTimeCal.set(Calendar.MINUTE, minute);
        return dateTimeCal;
    }
}
