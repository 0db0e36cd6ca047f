/*
 * Replays requests that were stored locally because they could not be sent, and hands selected
 * replies to the matching service's processResponse. onHandleWork reads the connection receiver
 * and an actionId from the intent, and for ACTION_SEND runs sendUnsentHTTP. That method loads the
 * stored requests and keeps those for the event id held in shared preferences. It rebuilds each
 * one's parameters, resends it, and deletes it once a successful reply arrives. Other services
 * pass the TYPE_ constants to NetworkUtils, and the switch here reads them back from each stored
 * request to route its reply.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Beans.Unsent;
import velvinia.lordelorAdmin.lib.DAO.UnsentDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UnsentService extends JobIntentService {

    /**
     * An intent without "actionId" gets -1 in onHandleWork and does nothing. ACTION_SEND shares
     * the value 0 with TYPE_NOACTION, but one is compared with the action and the other with a
     * request type.
     */
    public static final int ACTION_SEND = 0; //send pending requests ONLY

    public static final int TYPE_NOACTION = 0; //no action (link not available)

    /**
     * The TYPE_ values run from 0 through 0x28 with no gaps or repeats, although they are declared
     * out of order. Each must stay unique, because the switch in sendUnsentHTTP matches them
     * against the type read back from a stored request.
     */
    public static final int TYPE_ADMINS_GET = 0x01; //download admins from server

    public static final int TYPE_ADMINS_DELETE = 0x02; //delete admins
    public static final int TYPE_ADMINS_ADD = 0x03; //add admins

    public static final int TYPE_ANNOUNCEMENT_SEND = 0x04; //send announcement to server
    public static final int TYPE_CHECKINS = 0x05; //send checkin info to server

    public static final int TYPE_ERROR = 0x06; //post errors to server

    public static final int TYPE_EVENT_GET = 0x07; //get event from server
    public static final int TYPE_EVENT_UPDATE = 0x08; //edit event in server

    public static final int TYPE_FEEDBACK_GET = 0x09; //get feedbacks
    public static final int TYPE_FEEDBACK_SEND = 0x0a; //send feedbacks

    public static final int TYPE_GCM = 0x0b; //send gcm to server

    public static final int TYPE_ITINERARY_GENERIC = 0x0c; //generic
    public static final int TYPE_ITINERARY_ADD = 0x0d; //add
    public static final int TYPE_ITINERARY_GET = 0x0e; //get

    public static final int TYPE_MULTIMEDIA_POST = 0x0f; //post multimedia to wall

    public static final int TYPE_POLLS_GENERIC = 0x010; //generic
    public static final int TYPE_POLLS_GET = 0x011; //get

    public static final int TYPE_USER_ADD = 0x012; //add user to server
    public static final int TYPE_USER_GET = 0x013; //get user from server

    public static final int TYPE_MESSAGE_GENERIC = 0x016; //generic
    public static final int TYPE_MESSAGE_GET = 0x017; //get
    public static final int TYPE_MESSAGE_GETNEW = 0x018; //get new

    public static final int TYPE_VENUES = 0x019; //get venues

    public static final int TYPE_ANNOUNCEMENT_GET = 0x01d; //get announcements

    public static final int TYPE_GENERATEPASSWORD = 0x01e; //generate password
    public static final int TYPE_CHECKINANDNONCHECKIN = 0x01f; //checkin and non-checkin

    public static final int TYPE_CHECKINUSER = 0x20;
    public static final int TYPE_DELETEUSER = 0x21;
    public static final int TYPE_TMPSECONDARYUSERIDS = 0x22;
    public static final int TYPE_INVITEGETMSG = 0x23;
    public static final int TYPE_USER_EDIT = 0x24;
    public static final int TYPE_INVITE_SAVE = 0x25;

    public static final int TYPE_VENDORPLANNERCATEGORIES = 0x26;
    public static final int TYPE_VENDORPLANNERGET = 0x28;
    public static final int TYPE_VENDORPLANNERINSERTEVENT = 0x27;

    public static final int TYPE_SUBGROUP_GET = 0x015; //get sub groups
    public static final int TYPE_SUBGROUP_GENERIC = 0x014; //generic (add, edit, join, leave)

    public static final int TYPE_VENUE_ADD = 0x01a; //add venue
    public static final int TYPE_VENUE_MOVE = 0x01b; //move venue
    public static final int TYPE_VENUE_DELETE = 0x01c; //delete venue

    /**
     * Static, so it is shared by every instance. Both the second constructor and each onHandleWork
     * overwrite it. sendUnsentHTTP passes it to NetworkUtils and calls changeActiveState on it at
     * the end.
     */
    static InternetConnectionReceiverInterface internetConnectionReceiver;

    Context context;
    /**
     * onHandleWork sets this to true for the length of sendUnsentHTTP, so a second ACTION_SEND
     * handled by the same object in the meantime is skipped.
     */
    boolean isSendingUnsent = false; //to stop multiple threads from running sendUnsentHTTP()

    public UnsentService() {
        // The service itself serves as the Context for the shared preferences, the DAO and the
        // network calls.
        context = this;
    }

    public UnsentService(InternetConnectionReceiverInterface internetConnectionReceiver) {
        super();
        UnsentService.internetConnectionReceiver = internetConnectionReceiver;
        context = this;
    }

    //1- send unsent HTTP
    public void sendUnsentHTTP() {
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //get all unsent from DB
        UnsentDAO unsentDAO = new UnsentDAO(context);
        // This may return null, which the loop condition checks so that the loop is skipped.
        ArrayList<Unsent> aryL_unsents = unsentDAO.getAllUnsentHTTP();

        for (int i=0; aryL_unsents!=null && i<aryL_unsents.size(); i++) {
            Unsent unsent = aryL_unsents.get(i);
            HashMap<String, String> params = new HashMap<>();

            //Only send unsent for current event
            if (eventId.compareTo(unsent.getEventId()) == 0) {

                boolean valid = true;
                // Parameters are rebuilt only when isGetOrPost() is false; otherwise the map stays
                // empty. Pairs are joined by " ::: " and each key is separated from its value by "
                // ### ". For example, "eventId ### 42 ::: id ### 7" becomes {eventId=42, id=7}.
                for (int j = 0; !unsent.isGetOrPost() && unsent.getParams() != null && unsent.getParams().length() > 0 &&
                        j < unsent.getParams().split(" ::: ").length; j++) {
                    // The -1 limit keeps trailing empty strings, so "name ### " splits into
                    // ["name", ""] and is accepted with an empty value. "a ### b ### c" gives 3
                    // parts and is rejected. valid is never reset, so every pair after the first
                    // bad one is reported again. The request is then neither sent nor deleted.
                    if (unsent.getParams().split(" ::: ")[j].split(" ### ", -1).length != 2)
                        valid = false;

                    if (valid)
                        //add params (key-Value)
                        params.put(
                                unsent.getParams().split(" ::: ")[j].split(" ### ", -1)[0],
                                unsent.getParams().split(" ::: ")[j].split(" ### ", -1)[1]);
                    else
                        ErrorService.reportError("UnsentError!", null,
                                "UnsentService :: sendUnsentHTTP() - " + unsent.getParams(), context);
                }

                if (valid) {
                    String url = unsent.getUrl();
                    NetworkUtils networkUtils = new NetworkUtils(context, params, unsent.isGetOrPost(), url, unsent.getType(),
                            true, internetConnectionReceiver, true);
                    Response response = new Response(networkUtils.getResponse(), context);

                    // If nothing was received or the reply is not a success, the request stays
                    // stored and is retried on the next run.
                    if (networkUtils.isResponseReceived() && response.isSuccess()) {
                        //actions when unsent sent and received OK
                        switch (unsent.getType()) {
                            case TYPE_ADMINS_GET:
                                // params.get("eventId") reads the rebuilt map, so it is null for a
                                // request whose parameters were left empty.
                                AdminService.processResponse(response.getResponse_jsonStr(), params.get("eventId"), context);
                                break;

                            case TYPE_ITINERARY_ADD:
                            case TYPE_ITINERARY_GET:
                                ItineraryService.processResponse(response.getResponse_jsonStr(), params.get("eventId"), context);
                                break;

                            case TYPE_EVENT_GET:
                                EventService.processResponse(response.getResponse_jsonStr(), null, context);
                                break;

                            case TYPE_ERROR:
                                ErrorService.processResponse(response.getResponse_jsonStr(), context,
                                        Integer.parseInt(params.get("id")), null);
                                break;

                            case TYPE_ANNOUNCEMENT_GET:
                                AnnouncementService.processResponse(response.getResponse_jsonStr(), params.get("eventId"), context);
                                break;

                            case TYPE_POLLS_GET:
                                PollService.processResponse(response.getResponse_jsonStr(), context);
                                break;

                            case TYPE_VENUES:
                                VenueService.processResponse(response.getResponse_jsonStr(), params.get("eventId"), context);
                                break;

                            case TYPE_INVITEGETMSG:
                                InviteService.getInviteMessage_processResponse(response.getResponse_jsonStr(), context);
                                break;
                        }
                        // Deletion follows processing, so an exception thrown while processing a
                        // reply leaves the request stored.
                        unsentDAO.deleteUnsentHTTP(unsent);
                    }
                }
            }
        }
        // The database is queried again after the loop, and a null result is taken to mean no
        // stored request remains.
        if (unsentDAO.getAllUnsentHTTP() == null)
            internetConnectionReceiver.changeActiveState(false, context);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The receiver from this intent replaces the static one for this instance and every other.
        internetConnectionReceiver = (InternetConnectionReceiverInterface) intent.getParcelableExtra("internetConnectionReceiver");
        int actionId = intent.getIntExtra("actionId", -1);

        if (actionId == ACTION_SEND && !isSendingUnsent) {
            isSendingUnsent = true;
            sendUnsentHTTP();
            isSendingUnsent = false;
        }
    }
}
