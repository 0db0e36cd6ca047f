/*
 * Replays HTTP requests that were stored as unsent records. On ACTION_SEND, onHandleWork calls
 * sendUnsentHTTP, which loads all records through UnsentDAO and rebuilds each record's parameter
 * map from its serialized string. It resends each record through NetworkUtils and, when a response
 * arrives, routes it by the record's type to the static processResponse method of the service that
 * stores that data. Each record is deleted after its attempt. Once no records remain,
 * InternetConnectionReceiver is switched inactive. The TYPE_ constants are shared with the other
 * services, which pass them to NetworkUtils with their own requests.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Beans.Unsent;
import velvinia.cityConn.DAO.UnsentDAO;
import velvinia.cityConn.Receivers.InternetConnectionReceiver;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.lordelor.giftinglib.Services.GiftService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * sends the stored 'unsent' records to the server and processes the responses
 * according to the type of each record
 */
public class UnsentService extends JobIntentService {
    public static final int ACTION_SEND = 0;

    /**
     * Record types. A service passes one of these with each request, and sendUnsentHTTP switches
     * on the stored type to pick the response handler. Types with no case there, such as
     * TYPE_FEEDBACK or TYPE_FOLLOWUSER, are still resent, but their response is not processed.
     */
    public static final int TYPE_NOACTION = 0;
    public static final int TYPE_TIMELINE = 2;
    public static final int TYPE_FEEDBACK = 3;
    public static final int TYPE_ITINERARY = 6;
    public static final int TYPE_MULTIMEDIA = 7;
    public static final int TYPE_POLLGET = 8;
    public static final int TYPE_POLLSENDRESPONSE = 9;
    public static final int TYPE_GCM = 10;
    public static final int TYPE_SIGNOFLIFE = 11;
    public static final int TYPE_LOCATIONVISIBILITY = 13;
    public static final int TYPE_GRANTPRIVATEPROFILE = 14;
    public static final int TYPE_REQUESTPRIVATEPROFILE = 15;
    public static final int TYPE_VIEWPROFILE = 16;
    public static final int TYPE_UPDATETWITTER = 17;
    public static final int TYPE_UPDATEFB = 18;
    public static final int TYPE_MESSAGERECEIVE = 19;
    public static final int TYPE_MESSAGESEND = 20;
    public static final int TYPE_UPDATEEVENTACCESS = 22;
    public static final int TYPE_SELFPROFILEPRIVATE = 23;
    public static final int TYPE_CHECKIN_SEND = 24;
    public static final int TYPE_CHECKIN_GET = 25;
    public static final int TYPE_ANNOUNCEMENT_GET = 26;
    public static final int TYPE_EXITEVENT = 27;
    public static final int TYPE_LOOKS = 28;
    public static final int TYPE_GETEVENTUSERS = 29;
    public static final int TYPE_EVENTFEATURE = 32;
    public static final int TYPE_GIFT_GETWISHLIST = 33;
    public static final int TYPE_GIFT_GETFORMATTER = 34;
    public static final int TYPE_GIFT_SENDGIFTDETAILS = 35;
    public static final int TYPE_EVENTDEFAULTATTENDEES = 36;
    public static final int TYPE_MULTIMEDIALIKE = 37;
    public static final int TYPE_WEDDINGDETAILS = 38;
    public static final int TYPE_DOCUMENTGET = 39;
    public static final int TYPE_TRAVELINFOGET = 40;
    public static final int TYPE_DEMOSTART = 41;
    public static final int TYPE_RSVPGETLEADERLIST = 42;
    public static final int TYPE_RSVPINSERTFOLLOWER = 43;
    public static final int TYPE_RSVPGET = 44;
    public static final int TYPE_RSVPINSERT = 45;
    public static final int TYPE_GETFOLLOWERS = 46;
    public static final int TYPE_FOLLOWUSER = 47;
    public static final int TYPE_QRCODEREGISTRATION = 48;
    public static final int TYPE_CUSTOMPROFILE = 49;
    public static final int TYPE_CUSTOMPROFILEINSERT = 50;
    public static final int TYPE_CUSTOMFEEDBACKGET = 51;
    public static final int TYPE_CUSTOMFEEDBACKINSERT = 52;
    public static final int TYPE_SPEAKERS = 53;
    public static final int TYPE_GETSPEAKERQUESTIONS = 54;
    public static final int TYPE_INSERTQUESTION = 55;
    public static final int TYPE_SENDSPEAKERQUESTIONVOTE = 56;

    public static final int TYPE_VENDORSGET = 57;
    public static final int TYPE_VENDORSUSERCONNECT = 58;

    /**
     * True only while sendUnsentHTTP runs; an ACTION_SEND seen while it is true is dropped instead
     * of starting a second pass.
     */
    boolean isSendingUnsent = false;
    Context context = this;

    @Override
    protected void onHandleWork(Intent intent) {
        // The default is -1, not 0, because ACTION_SEND is 0 and an intent without the extra would
        // otherwise trigger a send.
        int actionId = intent.getIntExtra("actionId", -1);
        switch(actionId) {
            case ACTION_SEND:
                if(!isSendingUnsent) {
                    isSendingUnsent = true;
                    sendUnsentHTTP();
                    isSendingUnsent = false;
                }

                break;
        }
    }

    /**
     * send based on the URL itself and params taken from params string
     */
    public void sendUnsentHTTP() {
        // A null result is treated as zero records by the loop condition below.
        ArrayList<Unsent> allUnsentHTTP = new UnsentDAO(context).getAllUnsentHTTP();
        for(int i = 0; allUnsentHTTP != null && i < allUnsentHTTP.size(); i++) {   //cycling thru every record
            Unsent unsent = allUnsentHTTP.get(i);
            // Stays empty when isGetOrPost() is true, because the parse loop only runs when it is
            // false; params.get("eventId") in the switch then yields null.
            HashMap<String, String> params = new HashMap<>();

            try {
                //parsing params from serialized param string (>=0 params)
                for(int j = 0; !unsent.isGetOrPost() && unsent.getParams() != null && unsent.getParams().length() > 0 && j < unsent.getParams().split(" ::: ").length; j++) {
                    // Entries are separated by " ::: " and key and value by " ### ". For example,
                    // "eventId ### 12 ::: isNotify ### true" gives {eventId=12, isNotify=true}. An
                    // entry with no " ### ", or only a trailing one (split drops trailing empty
                    // strings), gets the value "". Only the first value part is kept, and a
                    // repeated key keeps its last value.
                    params.put(unsent.getParams().split(" ::: ")[j].split(" ### ")[0], unsent.getParams().split(" ::: ")[j].split(" ### ").length > 1 ? unsent.getParams().split(" ::: ")[j].split(" ### ")[1] : "");
                }

                // The record's own method flag, URL and type are reused, so the resent request
                // matches the one originally stored.
                NetworkUtils networkUtils = new NetworkUtils(context, params, unsent.isGetOrPost(), unsent.getUrl(), unsent.getType(), true, true);
                String response = networkUtils.getResponse();

                //the response is only processed when one was received
                if(networkUtils.isResponseReceived()) {
                    // Each case reads the event id from the rebuilt params rather than from the
                    // record's getEventId().
                    switch (unsent.getType()) {
                        //each type hands the response to the service that stores its data
                        case TYPE_TIMELINE:
                            EventTimelineService.processResponse(params.get("eventId"), response, context);
                            break;
                        case TYPE_MULTIMEDIA:
                            MultimediaService.processResponse(response, params.get("eventId"), context);
                            break;
                        case TYPE_WEDDINGDETAILS:
                            WeddingService.processResponse_downloadDetails(response, params.get("eventId"), context);
                            break;
                        case TYPE_ITINERARY:
                            ItineraryService.processResponse(response, params.get("eventId"), context);
                            break;
                        case TYPE_DOCUMENTGET:
                            DocumentService.processResponse(response, params.get("eventId"), context);
                            break;
                        case TYPE_CHECKIN_GET:
                            CheckinService.processResponse(response, params.get("eventId"), context);
                            break;
                        case TYPE_MESSAGERECEIVE:
                            MessageService.processResponse_get(response, params.get("eventId"), context);
                            break;
                        case TYPE_LOOKS:
                            EventService.processResponse_looks(response, params.get("eventId"), context);
                            break;
                        case TYPE_GETEVENTUSERS:
                            UserService.processResponse_getEventUsers(response, params.get("eventId"), context);
                            break;
                        case TYPE_EVENTDEFAULTATTENDEES:
                            EventService.processResponse_EventDefaultUsers(response, params.get("eventId"), context);
                            break;
                        case TYPE_POLLGET:
                        case TYPE_POLLSENDRESPONSE:
                            // TYPE_POLLSENDRESPONSE shares the poll list handler. A missing or
                            // non-"true" isNotify parses as false.
                            PollService.processResponse_getEventPolls(response, params.get("eventId"), Boolean.parseBoolean(params.get("isNotify")), context);
                            break;
                        case TYPE_GIFT_GETWISHLIST:
                            GiftService.processResponse_getWishlist(response, params.get("eventId"), context);
                            break;
                        case TYPE_ANNOUNCEMENT_GET:
                            AnnouncementService.processResponse(response, params.get("eventId"), context);
                            break;
                        case TYPE_TRAVELINFOGET:
                            TravelInfoService.processResponse_get(response, params.get("eventId"), context);
                            break;
                        case TYPE_RSVPGETLEADERLIST:
                            RSVPService.processResponse_getLeaderList(response, params.get("eventId"), context);
                            break;
                        case TYPE_RSVPINSERTFOLLOWER:
                            RSVPService.processResponse_insertFollower(response, params.get("eventId"), context);
                            break;
                        case TYPE_RSVPGET:
                            RSVPService.processResponse_getRSVP(response, params.get("eventId"), context);
                            break;
                        case TYPE_GETFOLLOWERS:
                            UserService.processResponse_getFollowers(response, params.get("eventId"), context);
                            break;
                        case TYPE_CUSTOMPROFILE:
                            ProfileService.processResponse_getCustomProfile(response, params.get("eventId"), context);
                            break;
                        case TYPE_CUSTOMFEEDBACKGET:
                            FeedbackService.processResponse_getCustomFeedback(response, params.get("eventId"), context);
                            break;
                        case TYPE_SPEAKERS:
                            SpeakerService.processResponse_speakers(response, params.get("eventId"), context);
                            break;
                        case TYPE_GETSPEAKERQUESTIONS:
                            SpeakerService.processResponse_questions(response, params.get("eventId"), context);
                            break;
                        case TYPE_INSERTQUESTION:
                            SpeakerService.processResponse_askQuestion(response, params.get("eventId"), context);
                            break;
                        case TYPE_SENDSPEAKERQUESTIONVOTE:
                            // A vote's response goes to the same questions handler as
                            // TYPE_GETSPEAKERQUESTIONS.
                            SpeakerService.processResponse_questions(response, params.get("eventId"), context);
                            break;
                        case TYPE_VENDORSGET:
                            VendorService.processResponse_getVendors(response, params.get("eventId"), context);
                            break;
                    }
                }
            } catch(ArrayIndexOutOfBoundsException e) {
                // Arises during parameter parsing, for example when an entry is only the " ### "
                // separator, which splits into an empty array. Only this exception type is caught
                // here.
                ErrorService.reportError("ArrayIndexOutOfBoundsException", e.getStackTrace(), "UnsentService :: sendUnsentHTTP() :: " + unsent.getUrl() + "->" + unsent.getParams() + "->" + unsent.getEventId(), context);
            } finally {
                //removing from table
                new UnsentDAO(context).deleteUnsentHTTP(unsent);
            }
        }

        //check if there are any unsent records
        if(new UnsentDAO(context).getAllUnsentHTTP() == null)
            InternetConnectionReceiver.changeActiveState(false, context);
    }
}
