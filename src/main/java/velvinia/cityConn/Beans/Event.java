/*
 * Holds one event's settings and decides whether a named feature is switched on for it. The
 * constructor copies each value and parses the feature-switch text into featureSwitches_json,
 * which isFeatureSwitch reads later. isFeatureSwitch builds its answer in layers: a built-in
 * default per feature, then the event's own switches, then a caller-supplied override JSON text,
 * and last a rule that turns any feature still off back on for events tagged demo.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    String id;
    String name;
    String details;
    int accessLevel;
    int endDate;
    boolean isUserAccess;
    String imageRelativeURL;
    String imageUpdateDate;
    String eventURL;
    boolean isCustomLook;
    String appVersion;
    String tags;
    int numAttendees;
    String firstVenueName;
    String firstVenueId;
    String firstItinerarySessionTimestamp;
    JSONObject featureSwitches_json;
    boolean isCustomProfile;
    boolean isCustomFeedback;
    boolean isEventJoined;
    String clientName;

    /**
     * Possible accessLevel values, kept as plain ints.
     */
    public static final int ACCESSLEVEL_PROTECTED=0;
    public static final int ACCESSLEVEL_SEMIPROTECTED=1;
    public static final int ACCESSLEVEL_OPEN=2;

    /**
     * Keys looked up both in featureSwitches_json and in the override JSON text passed to
     * isFeatureSwitch.
     */
    public static final String FEATURESWITCH_VENDOR="isVendor";
    public static final String FEATURESWITCH_FEEDBACK="isFeedback";
    public static final String FEATURESWITCH_ISHELPUSER="isHelpUser";
    public static final String FEATURESWITCH_CONTESTPOLLS="contestPolls";
    public static final String FEATURESWITCH_USERLIST="userList";
    public static final String FEATURESWITCH_USERMULTIMEDIA="userMultimedia";
    public static final String FEATURESWITCH_RSVP="isRSVP";
    public static final String FEATURESWITCH_SPEAKER="isSpeaker";


    public Event(String id, String name, String details, int accessLevel, int endDate, boolean isUserAccess, boolean isCustomLook, String appVersion,
                 String tags, int numAttendees, String firstVenueId, String firstVenueName, String firstItinerarySessionTimestamp, String featureSwitches_jsonStr,
                 boolean isCustomProfile, boolean isCustomFeedback, String imageRelativeURL, String imageUpdateDate, boolean isEventJoined, String eventURL, Context context) {
        this.id=id;
        this.name=name;
        this.details=details;
        this.accessLevel=accessLevel;
        this.endDate=endDate;
        this.isUserAccess=isUserAccess;
        this.isCustomLook=isCustomLook;
        this.appVersion=appVersion;
        this.tags=tags;
        this.numAttendees=numAttendees;
        this.firstVenueId=firstVenueId;
        this.firstVenueName=firstVenueName;
        this.firstItinerarySessionTimestamp=firstItinerarySessionTimestamp;
        this.isCustomProfile=isCustomProfile;
        this.isCustomFeedback=isCustomFeedback;
        this.imageRelativeURL=imageRelativeURL;
        this.imageUpdateDate=imageUpdateDate;
        this.isEventJoined=isEventJoined;
        this.eventURL=eventURL;
        // Null switch text is replaced by empty text, and any other text goes through
        // StringUtils.decodeSQL first. If parsing throws, the error is reported and
        // featureSwitches_json stays null, which isFeatureSwitch treats as having no event
        // switches.
        try {
            if(featureSwitches_jsonStr==null)
                featureSwitches_jsonStr="";
            else
                featureSwitches_jsonStr= StringUtils.decodeSQL(featureSwitches_jsonStr);

            this.featureSwitches_json = new JSONObject(featureSwitches_jsonStr);
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "Event :: Event()", context);
        }
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDetails() { return details; }
    public int getAccessLevel() { return accessLevel; }
    public int getEndDate() { return endDate; }
    public boolean isUserAccess() { return isUserAccess; }
    public String getImageRelativeURL() {return imageRelativeURL;}
    public String getImageUpdateDate(){return imageUpdateDate;}
    public String getEventURL(){return eventURL;}
    public boolean isCustomLook() { return isCustomLook; }
    public String getAppVersion() { return appVersion; }
    public String getTags_str() {return tags; }
    /**
     * Splits tags on single spaces, e.g. "demo vip" gives ["demo", "vip"]; doubled spaces yield
     * empty elements. Returns null, not an empty array, when tags is null or empty, so callers
     * must check for null.
     */
    public String[] getTags_arr(){
        String[] tags_arr=null;
        if(tags!=null && tags.length()>0){
            tags_arr=tags.split(" ");
        }
        return tags_arr;
    }
    public int getNumAttendees() { return numAttendees; }
    public String getFirstVenueName() { return firstVenueName; }
    public String getFirstItinerarySessionTimestamp() { return firstItinerarySessionTimestamp; }
    public JSONObject getFeatureSwitches_json(){ return featureSwitches_json; }
    public boolean isCustomProfile(){return isCustomProfile;}
    public boolean isCustomFeedback(){return isCustomFeedback;}

    /**
     * featureString must not be null, since a switch on a null String throws NullPointerException.
     * event and the override text may be null; each step that needs them is then skipped.
     */
    public static boolean isFeatureSwitch(String featureString, Event event, String featureSwitches_ov_jsonStr, Context context){
        boolean isFeatureAvailable=false;
        // Built-in default: on only for RSVP, user list and user multimedia; every other key,
        // unknown ones included, starts off.
        switch(featureString){
            case Event.FEATURESWITCH_RSVP:
            case Event.FEATURESWITCH_USERLIST:
            case Event.FEATURESWITCH_USERMULTIMEDIA:
                isFeatureAvailable=true;
                break;
            default:
                isFeatureAvailable=false;
        }

        try {
            // The event's own switch replaces the default only when the key is present. If
            // getBoolean throws here, the catch returns the default and skips both the override
            // and the demo rule.
            if(event!=null && event.getFeatureSwitches_json()!=null){
                if(event.getFeatureSwitches_json().has(featureString)){
                    isFeatureAvailable=event.getFeatureSwitches_json().getBoolean(featureString);
                }
            }
            // Malformed override text makes the JSONObject constructor throw, so the answer stays
            // at what the event step gave and the demo rule is skipped.
            if(featureSwitches_ov_jsonStr != null && featureSwitches_ov_jsonStr.length()>0) {
                JSONObject featureSwitches_ov_json = new JSONObject(featureSwitches_ov_jsonStr);
                // A key missing from the override keeps the earlier value. getBoolean throws when
                // the key holds a non-boolean. The catch then keeps the earlier value, and the
                // demo-tag rule below is skipped.
                if(featureSwitches_ov_json.has(featureString))
                    isFeatureAvailable = featureSwitches_ov_json.getBoolean(featureString);
            }

            // The demo rule can only turn a feature on, never off: e.g. an event switch
            // {"isVendor": false} with tags "demo day" still returns true. It matches substrings,
            // so any tag text containing "demo" counts.
            if(!isFeatureAvailable && event!=null){
                if(StringUtils.isValid(event.getTags_str())) {
                    if (event.getTags_str().contains("autodemo") || event.getTags_str().contains("demo")) {
                        isFeatureAvailable = true;
                    }
                }
            }
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "Event :: isFeatureSwitch()", context);
        }

        return isFeatureAvailable;
    }
}
