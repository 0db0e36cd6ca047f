/*
 * Describes one itinerary session: event id, check-in venue, session id, name and details, start
 * and end dates and times stored as ints, check-in, feedback and unique-check-in flags, and a
 * colour code. Apart from id and name, every field is filled through setters after one of the two
 * constructors. getSessionStr turns the stored dates and times into text through TimeUtils.
 * toString returns only the session name.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Utils.TimeUtils;

public class Itinerary {
    String eventId;
    String checkinVenueName;
    String checkinVenueId;

    int sessionId;
    String sessionName;
    String sessionDetails;
    int sessionDate;
    int sessionEndDate;
    int startTime;
    int endTime;

    boolean isCheckin;
    boolean isFeedback;
    boolean isUniqueCheckin;

    String colourHexCode;

    /**
     * Leaves every field at its default: null strings, zero ints and false flags.
     */
    public Itinerary() {
    }

    /**
     * Sets only the id and name. Dates and times stay 0 until their setters run.
     */
    public Itinerary(int sessionId, String sessionName) {
        this.sessionId = sessionId;
        this.sessionName = sessionName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public int getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(int sessionDate) {
        this.sessionDate = sessionDate;
    }

    public int getSessionEndDate() {
        return sessionEndDate;
    }

    public void setSessionEndDate(int sessionEndDate) {
        this.sessionEndDate = sessionEndDate;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime1) {
        startTime = startTime1;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime1) {
        endTime = endTime1;
    }

    public void setColourHexCode(String colourHexCode) {
        this.colourHexCode = colourHexCode;
    }

    public String getSessionDetails() {
        return sessionDetails;
    }

    public void setSessionDetails(String sessionDetails) {
        this.sessionDetails = sessionDetails;
    }

    public boolean isCheckin() {
        return isCheckin;
    }

    public void setIsCheckin(boolean checkin) {
        isCheckin = checkin;
    }

    public String getCheckinVenueName() {
        return checkinVenueName;
    }

    public void setCheckinVenueName(String checkinVenueNameInput) {
        checkinVenueName = checkinVenueNameInput;
    }

    public String getCheckinVenueId() {
        return checkinVenueId;
    }

    public void setCheckinVenueId(String checkinVenueIdInput) {
        checkinVenueId = checkinVenueIdInput;
    }

    public boolean isFeedback() {
        return isFeedback;
    }

    public void setIsFeedback(boolean feedback) {
        isFeedback = feedback;
    }

    public boolean isUniqueCheckin() {
        return isUniqueCheckin;
    }

    public void setUniqueCheckin(boolean uniqueCheckin) {
        isUniqueCheckin = uniqueCheckin;
    }

    //Others
    public String getSessionStr(Context context) {
        String sessionStr = "";
        String startDateTimeStr = TimeUtils.getTimestampWord(
                TimeUtils.getDateTimeStr(getSessionDate(), getStartTime()),
                3, context);
        String endDateTimeStr = TimeUtils.getTimestampWord(
                TimeUtils.getDateTimeStr(getSessionEndDate(), getEndTime()),
                getSessionDate() == getSessionEndDate() ? 2 : 3,
                context);

        sessionStr = getSessionName() + " From " + startDateTimeStr + " To " + endDateTimeStr;

        return sessionStr;
    }

    //Overrides
    @Override
    public String toString() {
        // Returns null when the session name was never set.
        return sessionName;
    }
}
