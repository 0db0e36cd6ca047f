/*
 * Works out, for one event, which setup items are present, then builds a numbered alert that names
 * at most two of the missing ones. The constructor does all the lookups once: it loads the event
 * through EventsDAO and asks each feature's DAO for data. The getters return the stored flags, and
 * getAlertMsg combines them with the message fragments passed to the constructor. If no event is
 * found, every flag stays false and context stays null.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelorAdmin.lib.DAO.AnnouncementDAO;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.DAO.MultimediaDAO;
import velvinia.lordelorAdmin.lib.DAO.VenuesDAO;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class EventConfig {
    /**
     * Upper limit on how many missing items getAlertMsg lists.
     */
    static final int ALERTNUM_MAX = 2;

    boolean isName;
    boolean isDetails;
    boolean isPassword;
    boolean isImage;

    boolean isAnnouncements;
    boolean isItinerary;
    boolean isInvite;
    boolean isMultimedia;

    boolean isWishlist;
    boolean isVenues;

    String eventActionMsgMain;
    String eventActionMsgWishlist;
    String eventActionMsgItinerary;
    String eventActionMsgVenue;
    String eventActionMsgInvite;
    String eventActionMsgAnnouncement;
    String eventActionMsgMultimedia;

    Context context;

    public EventConfig(String eventId, String eventActionMsgMain_, String eventActionMsgWishlist_,
                       String eventActionMsgItinerary_, String eventActionMsgVenue_, String eventActionMsgInvite_,
                       String eventActionMsgAnnouncement_, String eventActionMsgMultimedia_, Context c) {
        EventsDAO eDB = new EventsDAO(eventId, c);
        ArrayList<Event> eArr = eDB.getEvents();
        Event e = null;
        // Only the first event returned for eventId is used.
        if (eArr != null && eArr.size() > 0) {
            e = eArr.get(0);
        }

        eventActionMsgMain = eventActionMsgMain_;
        eventActionMsgWishlist = eventActionMsgWishlist_;
        eventActionMsgItinerary = eventActionMsgItinerary_;
        eventActionMsgVenue = eventActionMsgVenue_;
        eventActionMsgInvite = eventActionMsgInvite_;
        eventActionMsgAnnouncement = eventActionMsgAnnouncement_;
        eventActionMsgMultimedia = eventActionMsgMultimedia_;

        if (e != null) {
            // A name or detail counts as set only when it is valid and does not begin with '.'.
            isName = StringUtils.isValid(e.getName()) && e.getName().charAt(0) != '.';
            isDetails = StringUtils.isValid(e.getDetails()) && e.getDetails().charAt(0) != '.';
            isPassword = false;

            // Only semi-protected events need a valid password. Every other access level counts as
            // having one.
            if (e.getAccessLevel() == Event.EVENTACCESS_SEMIPROTECTED) {
                isPassword = StringUtils.isValid(e.getPassword());
            } else {
                isPassword = true;
            }

            // Uses the local path, which prefers localImageLocation, and checks that a regular
            // file exists there.
            isImage = (new File(e.getImageURL(false, false))).isFile();

            // Each feature counts as present whenever its DAO returns any non-null result.
            isAnnouncements = ((new AnnouncementDAO(eventId, c)).getAnnouncements() != null);

            isItinerary = ((new ItineraryDAO(eventId, c)).getSessionsInItinerary() != null);

            isInvite = false;

            isMultimedia = ((new MultimediaDAO(eventId, c)).getMultimedia(null) != null);

            isWishlist = ((new GiftDAO(eventId, c)).getWishlist(false) != null);

            isVenues = ((new VenuesDAO(eventId, c)).getVenues(null) != null);

            context = c;
        }
    }

    //Gets
    public boolean isAnnouncements() {
        return isAnnouncements;
    }

    public boolean isItinerary() {
        return isItinerary;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public boolean isMultimedia() {
        return isMultimedia;
    }

    public boolean isWishlist() {
        return isWishlist;
    }

    public boolean isVenues() {
        return isVenues;
    }

    public boolean isName() {
        return isName;
    }

    public boolean isDetails() {
        return isDetails;
    }

    public boolean isImage() {
        return isImage;
    }

    public boolean isPassword() {
        return isPassword;
    }

    /**
     * Returns null only when all six feature flags are true. Otherwise it checks the features in a
     * fixed order: wishlist, itinerary, venues, invite, announcements, multimedia. It appends "n.
     * fragment" for each missing one until two have been added. For example, with the wishlist and
     * venues missing, the result is main + "1. " + wishlistMsg + "2. " + venueMsg, minus the trim
     * below.
     */
    public String getAlertMsg() {
        String eventActionMsg = null;

        if (isAnnouncements() && isItinerary() && isInvite() && isMultimedia() && isWishlist() && isVenues()) {
            return eventActionMsg;
        } else {
            eventActionMsg = eventActionMsgMain;
            int alertNum = 0;

            if (!isWishlist) {
                alertNum = alertNum + 1;
                eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgWishlist;
            }

            if (alertNum < ALERTNUM_MAX) {
                if (!isItinerary) {
                    alertNum = alertNum + 1;
                    eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgItinerary;
                }
            }

            if (alertNum < ALERTNUM_MAX) {
                if (!isVenues) {
                    alertNum = alertNum + 1;
                    eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgVenue;
                }
            }

            if (alertNum < ALERTNUM_MAX) {
                if (!isInvite) {
                    alertNum = alertNum + 1;
                    eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgInvite;
                }
            }

            if (alertNum < ALERTNUM_MAX) {
                if (!isAnnouncements) {
                    alertNum = alertNum + 1;
                    eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgAnnouncement;
                }
            }

            if (alertNum < ALERTNUM_MAX) {
                if (!isMultimedia) {
                    alertNum = alertNum + 1;
                    eventActionMsg = eventActionMsg + alertNum + ". " + eventActionMsgMultimedia;
                }
            }

            // Drops the last four characters of the assembled text. If the text were shorter than
            // four characters, substring would throw StringIndexOutOfBoundsException.
            eventActionMsg = eventActionMsg.substring(0, eventActionMsg.length() - 4);

            return eventActionMsg;
        }
    }
}
